// Stand-in for Firebase Cloud Messaging's service (push service, not served by the registry): the
// push host (Robolectric in runs and tests) creates the service and calls its hooks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * The new token becomes the one that FirebaseInstanceId hands out.
     */
    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
    }
}
