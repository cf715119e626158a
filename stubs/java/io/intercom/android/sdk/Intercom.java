// Stand-in for the Intercom Android SDK (not served here): the chat service is not available, so every call is accepted and does nothing visible.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
    }

    public void displayMessenger() {
    }

    public void logout() {
    }

    public void reset() {
    }
}
