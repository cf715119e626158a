/*
 * Runs when Firebase refreshes the instance token: it reads the new token, stores it through
 * UserSession, then passes it to Intercom's push client so Intercom can send pushes to this
 * device.
 */
package com.syrivan.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syrivan.Utils.UserSession;

import io.intercom.android.sdk.push.IntercomPushClient;

public class SyrivanFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private String logTag = "MyFirebaseInstanceIDService";

    private final IntercomPushClient intercomClient = new IntercomPushClient();


    @Override
    public void onTokenRefresh() {

        //Get new instance ID
        String token = FirebaseInstanceId.getInstance().getToken();

        UserSession.saveSharedString(getApplication(), token);

        intercomClient.sendTokenToIntercom(getApplication(), token);
    }

}
