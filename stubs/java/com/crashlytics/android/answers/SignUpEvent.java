// Stand-in for Crashlytics Answers (not served here): a sign-up event holding what the app puts in it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignUpEvent {
    private String method;
    private boolean success;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public SignUpEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }
}
