// Stand-in for Firebase instance id (push service, not served by the registry): the token is the
// last one the push host handed to FirebaseMessagingService.onNewToken; the id is made once per
// process. The task comes from the real play-services-tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            return Tasks.forException(new IllegalStateException("No push token has been handed out yet"));
        }
        final String currentToken = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }
}
