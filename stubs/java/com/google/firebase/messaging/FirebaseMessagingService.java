// Stand-in for Firebase Cloud Messaging (not served here): the Service base the system hands push messages to
// (declared with the com.google.firebase.MESSAGING_EVENT filter); here a test hands them as the system would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
