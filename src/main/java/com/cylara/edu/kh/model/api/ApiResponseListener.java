package com.cylara.edu.kh.model.api;

import com.google.gson.JsonElement;

/**
 * Interface used to give response from API call
 */

public interface ApiResponseListener {
    public void onApiResponseSuccess(JsonElement responseBody);
    public void onApiResponseFailed();
    public void onApiResponseError(String errorMessage);
}
