/*
 * Turns Retrofit callbacks into the three outcomes of ApiResponseListener. Transport failures
 * reach onApiResponseFailed, and 2xx responses pass their body to onApiResponseSuccess. Any other
 * status reads the error body as JSON and forwards its "message" field to onApiResponseError.
 */
package com.cylara.edu.kh.model.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonElement;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Globally used to listen Retrofit API END Points response and error bases on it took an operation in the current UI.
 */

public class ApiRestCallBack implements Callback<JsonElement> {
    private ApiResponseListener mCallback;


    /**
     * Every callback dereferences this listener, so a null one throws at the first response.
     */
    public ApiRestCallBack (ApiResponseListener callback) {
        mCallback = callback;
    }


    @Override
    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
        // The Throwable is dropped, so the listener only learns that the call failed.
        mCallback.onApiResponseFailed();
    }

    @Override
    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
        // isSuccessful covers status codes 200 to 299, and the body may be null, for example on a
        // 204.
        if (response.isSuccessful()) {
            mCallback.onApiResponseSuccess(response.body());
        } else {
            ResponseBody errorBody = response.errorBody();
            try {
                // With a null error body, no listener method is called for this response.
                if (errorBody != null) {
                    JSONObject err = new JSONObject(errorBody.string());
                    mCallback.onApiResponseError(err.getString("message"));
                }
            } catch (Exception ex) {
                // Bad JSON or a missing "message" key ends here, and the exception text, which may
                // be null, becomes the error message.
                Log.e(ex.getClass().getName(), ex.getMessage());
                mCallback.onApiResponseError(ex.getMessage());
            }
        }
    }
}
