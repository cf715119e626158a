// Stand-in for the Intercom Android SDK (not served here): push tokens are accepted and sent nowhere.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {
    public void sendTokenToIntercom(Application application, String token) {
    }
}
