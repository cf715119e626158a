// Stand-in for Firebase Instance ID (not served here): the Service base told when the token changes (declared
// with the com.google.firebase.INSTANCE_ID_EVENT filter); the stand-in's token never changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when the push token changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
