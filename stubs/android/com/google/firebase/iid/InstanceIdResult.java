// Stand-in for Firebase instance id's result (push service, not served by the registry).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
