// Stand-in for the LINE SDK (not served here): the signed-in LINE user's profile (its user id).
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
