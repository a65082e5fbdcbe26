/*
 * Collects device details once per process and hands them out through a lazily created singleton.
 * The constructor fills the public fields from android.os.Build, a device id from GeneralHelper,
 * and a token kept in private SharedPreferences. getDateTimeForNow gives the current local time as
 * text. The two time fields start empty and are not written here.
 */
package com.cylara.edu.kh.repositories.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserAgentInfo {

    public String DEVICE_NAME_OR_MODEL, DEVICE_MANUFACTURER, DEVICE_BOARD;
    public String DEVICE_BRAND, DEVICE_SERIAL, DEVICE;
    public String DEVICE_VERSION, DEVICE_PLATFORM, DEVICE_ID;
    public String DEVICE_TOKEN;
    public String USER_START_TIME_FOR_MAIN = "";
    public String USER_END_TIME_FOR_MAIN = "";

    public GeneralKeyConfig mGeneralKeyConfig;
    public Context mContext;

    private static UserAgentInfo mUserAgentInfo;

    /**
     * With a null context the constructor returns at once and every device field stays null.
     * getInstance still caches that instance, so later calls with a real context get it unchanged.
     */
    private UserAgentInfo(Context context) {
        if (context == null) {
            return;
        }
        // initialization...
        mContext = context;
        // The SharedPreferences file opened next and the key read at the end are both
        // SP_DEV_TOKEN_KEY. A missing entry gives an empty token, not null.
        mGeneralKeyConfig = GeneralKeyConfig.getInstance();

        // shared preferences
        SharedPreferences sp = mContext.getSharedPreferences(mGeneralKeyConfig.SP_DEV_TOKEN_KEY, Context.MODE_PRIVATE);

        // device information
        DEVICE_NAME_OR_MODEL = Build.MODEL;
        DEVICE_MANUFACTURER = Build.MANUFACTURER;
        DEVICE_BOARD = Build.BOARD;
        DEVICE_BRAND = Build.BRAND;
        DEVICE_SERIAL = Build.SERIAL;
        DEVICE = Build.DEVICE;
        DEVICE_VERSION = Build.VERSION.RELEASE;
        DEVICE_PLATFORM = "android";

        // cache of unique id in this app
        GeneralHelper generalHelper = new GeneralHelper();
        String currentDeviceUniqueID = generalHelper.getDeviceID(context);
        // An empty id from the helper leaves DEVICE_ID null rather than empty.
        if (!currentDeviceUniqueID.isEmpty()) {
            DEVICE_ID = currentDeviceUniqueID;
        }

        // set device token ref: sp = shared preferences
        DEVICE_TOKEN = sp.getString(mGeneralKeyConfig.SP_DEV_TOKEN_KEY,"");
    }

    /**
     * Only the context given on the first call matters. Every later call returns the cached object
     * and ignores its argument.
     */
    public static UserAgentInfo getInstance(Context context) {
        if (mUserAgentInfo == null) {
            mUserAgentInfo = new UserAgentInfo(context);
        }
        return mUserAgentInfo;
    }

    public String getDateTimeForNow() {
        String currentDateTime = "";

        try {
            Date date = new Date(System.currentTimeMillis());
            // A new formatter is built on each call, giving a 24-hour "yyyy-MM-dd HH:mm:ss" string
            // in the default locale. Any exception is printed and the empty string is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            currentDateTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentDateTime;
    }

}
