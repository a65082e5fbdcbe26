// Stand-in for Firebase Cloud Messaging's message (push service, not served by the registry),
// made by the push host from the message's data.
package com.google.firebase.messaging;

import android.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * A copy of the data in an ArrayMap, as the real message gives.
     */
    public Map<String, String> getData() {
        ArrayMap<String, String> copy = new ArrayMap<>();
        copy.putAll(data);
        return copy;
    }
}
