/*
 * Feeds a data message and a new push token into the app through AndroidHost, as the push service
 * would. The message is expected to go out once as a local pushNotification broadcast and once as
 * a system notification with its title and text; the token is expected in shared preferences and
 * in the device registration the main menu sends.
 */
package com.cylara.edu.kh;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cylara.edu.kh.host.AndroidHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: push messages and push tokens. */
public class PushMessageTest extends AppTestBase {

    @Test
    public void aPushMessageIsBroadcastLocallyAndShownAsANotification() {
        final List<String> received = new ArrayList<>();
        // Registered before the message arrives so the local broadcast is caught; only its message
        // extra is recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        Map<String, String> data = new HashMap<>();
        data.put("title", "សៀវភៅថ្មី");
        data.put("message", "មានរឿងថ្មីសម្រាប់អ្នក");
        // The body holds a timestamp; only title and message are checked below.
        data.put("body", "2026-12-16 10:00:00");
        AndroidHost.deliverMessage(data);

        // Exactly one broadcast, carrying the message text.
        assertEquals("[មានរឿងថ្មីសម្រាប់អ្នក]", received.toString());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("សៀវភៅថ្មី", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("មានរឿងថ្មីសម្រាប់អ្នក", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheRegistration() throws Exception {
        AndroidHost.deliverNewToken("f9-new-token");
        // The preferences file and the key inside it share the name DEV_TOKEN_SP_KEY.
        assertEquals("f9-new-token", app.getSharedPreferences("DEV_TOKEN_SP_KEY", Context.MODE_PRIVATE)
                .getString("DEV_TOKEN_SP_KEY", null));
        // Opening the menu sends the registration, which must carry the stored token.
        openMainMenu();
        assertTrue(host.runUntil(() -> server.records("devices").size() == 1, 10000));
        assertTrue(server.records("devices").get(0).contains("\"device_token\":\"f9-new-token\""));
    }
}
