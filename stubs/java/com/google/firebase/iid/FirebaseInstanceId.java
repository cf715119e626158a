// Stand-in for Firebase Instance ID (not served here): there is no push service, so there is never a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Always null: no push token is available here. */
    public String getToken() {
        return null;
    }
}
