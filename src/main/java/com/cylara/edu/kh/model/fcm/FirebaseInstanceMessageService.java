package com.cylara.edu.kh.model.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;
import com.cylara.edu.kh.view.view_utils.FCMNotificationHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseInstanceMessageService extends FirebaseMessagingService {

    private FCMNotificationHelper notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is dropped with no broadcast and no notification.
        if (remoteMessage == null)
            return;

        Map<String, String> data =  remoteMessage.getData();

        // A copy, since the loop below adds keys to data.
        Set<String> dataKeys =  new HashSet<>(data.keySet());

        for(String key : dataKeys){
            data.put(data.get(key), data.get(data.get(key)));
        }

        handleDataMessage(data);
    }

    /**
     * Broadcasts the received message locally, plays the notification sound and shows it
     * as a notification.
     *
     * @param data The data from the FCM server
     */
    private void handleDataMessage(Map<String, String> data) {
        // Receivers must register for the action "pushNotification" and read the "message" extra.
        // LocalBroadcastManager delivers only inside this app's process.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", data.get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        FCMNotificationHelper notificationUtils = new FCMNotificationHelper(this);
        notificationUtils.playNotificationSound();
        // Missing "title", "message" or "body" keys arrive here as null.
        showNotificationMessage(data.get("title"), data.get("message"), data.get("body"), pushNotification);
    }

    @Override
    public void onNewToken(String token) {
        // The token passed in is not stored. The current token is fetched again from
        // FirebaseInstanceId and saved below.
        super.onNewToken(token);
        /*
            Called when the device token changes; the current token is stored in SharedPreferences.
         */

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        String newDeviceID = instanceIdResult.getId();

                        GeneralKeyConfig general = GeneralKeyConfig.getInstance();
                        // The preferences file and the key inside it share the name
                        // SP_DEV_TOKEN_KEY, so readers must use it for both.
                        SharedPreferences.Editor editor =
                                getSharedPreferences(general.SP_DEV_TOKEN_KEY, Context.MODE_PRIVATE).edit();

                        editor.putString(general.SP_DEV_TOKEN_KEY, newToken);
                        // apply updates the in-memory value at once but writes to disk in the
                        // background, so a crash right after can lose it.
                        editor.apply();
                    }
                });

        // This listener is attached to a second getInstanceId request, separate from the one whose
        // success stores the token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });


    }

    /**
     * Show the notification message on the device status bar.
     * @param title stands for the notification banner title.
     * @param message stands for the text that will appear in the banner.
     */
    public void showNotificationMessage(String title, String message, String timestamp, Intent intent) {

        notificationUtils = new FCMNotificationHelper(FirebaseInstanceMessageService.this);

        // FCMNotificationHelper replaces these flags with CLEAR_TOP and SINGLE_TOP before its
        // notification takes the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, timestamp, intent);
    }


    /**
     * Show the notification message on the device status bar.
     * @param title stands for the notification banner title.
     * @param message stands for the text that will appear in the banner.
     * @param imageUrl stands the big image url.
     */
    public void showNotificationMessageWithBigImage(String title, String message,
                                                    String timestamp, Intent intent, String imageUrl) {

        notificationUtils = new FCMNotificationHelper(FirebaseInstanceMessageService.this);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title,
                message, timestamp, intent, imageUrl);
    }

}
