package com.cylara.edu.kh.view.view_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.cylara.edu.kh.model.data.factory.ModelFactoryData;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Small helpers shared by the screens and services: request bodies, folders, the device id, the
 * downloaded file names and a few view chores.
 */
public class GeneralHelper {

    /**
     * Runs on the main thread after the delay given to {@link #delay}.
     */
    public interface DelayCallBack {
        void postDelay();
    }

    /**
     * Puts the pair only when the value is there: not null and, for a String, not blank.
     */
    public static void initMapParamsVal(String key, Object value, Map<String, Object> map) {
        if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
            return;
        }
        map.put(key, value);
    }

    /**
     * Makes the folder when it is missing; true when the folder is there afterwards.
     */
    public boolean createFolderInStorage(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * The device's ANDROID_ID, or "" when the system gives none.
     */
    public String getDeviceID(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceID == null ? "" : deviceID;
    }

    /**
     * Adds every name of every list of the map to the given list.
     */
    public void initListUrlFromMap(Map<String, List<String>> mapUrls, List<String> listUrls) {
        for (List<String> urls : mapUrls.values()) {
            listUrls.addAll(urls);
        }
    }

    /**
     * Deletes from nbc_books the extra copies that DownloadManager writes when a name is
     * downloaded twice ("p1-1.jpg" beside "p1.jpg" when "p1.jpg" is listed). Listed files and
     * every other file stay.
     */
    public void deleteDuplicatedFileFromNBCFolder(List<String> fileNames) {
        Context context = ModelFactoryData.getInstance().context;
        if (context == null) {
            return;
        }
        File[] files = new File(context.getExternalFilesDir(null), "nbc_books").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String originalName = name.replaceFirst("-\\d+(\\.[^.]*)?$", "$1");
            if (!fileNames.contains(name) && !originalName.equals(name) && fileNames.contains(originalName)) {
                file.delete();
            }
        }
    }

    public static void delay(int millis, final DelayCallBack delayCallBack) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                delayCallBack.postDelay();
            }
        }, millis);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void refreshingUIView(View view) {
        view.invalidate();
    }

    public static void setViewInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
