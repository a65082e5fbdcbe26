/*
 * Reads the current orientation and requests the matching sensor variant of it.
 */
package com.cylara.edu.kh.view.view_utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Keeps a screen in the orientation it has now.
 */
public class ScreenOrientationHelper {

    public static void lockOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Sensor variants still allow a 180° turn; any value other than landscape, undefined
            // included, falls to portrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
