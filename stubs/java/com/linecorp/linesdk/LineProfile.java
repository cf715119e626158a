// Stand-in for the LINE SDK (not served here): a LINE profile; logins never succeed here, so none carries data.
package com.linecorp.linesdk;

public class LineProfile {
    public String getUserId() {
        return null;
    }
}
