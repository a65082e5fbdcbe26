package com.cylara.edu.kh.view.view_utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;

import java.util.Set;

/**
 * Reads the app's preferences file (GeneralKeyConfig.SP_NAME).
 */
public class SharePrefHelper {
    private static SharePrefHelper mSharePrefHelper;

    private SharePrefHelper() {}

    public static SharePrefHelper getInstance() {
        if (mSharePrefHelper == null)
            mSharePrefHelper = new SharePrefHelper();
        return mSharePrefHelper;
    }

    private SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(GeneralKeyConfig.getInstance().SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the keys stored in the preferences file.
     */
    public Set<String> getContainKeyPref(Context context) {
        return getPref(context).getAll().keySet();
    }

    /**
     * @return the int stored under the key, 0 when there is none.
     */
    public int getPrefIntData(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }
}
