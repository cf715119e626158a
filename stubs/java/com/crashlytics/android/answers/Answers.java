// Stand-in for Crashlytics Answers (not served here): takes events and records nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Dropped: nothing is recorded here. */
    public void logSignUp(SignUpEvent event) {
    }
}
