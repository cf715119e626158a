// Stand-in for Firebase Cloud Messaging (not served here): an empty push message (no sender, no data, no notification).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return Collections.emptyMap();
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getTitle() {
            return null;
        }

        public String getBody() {
            return null;
        }
    }
}
