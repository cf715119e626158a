// Stand-in for the LINE SDK (not served here): a LINE access token; logins never succeed here, so none is issued.
package com.linecorp.linesdk;

public class LineAccessToken {
    public String getTokenString() {
        return null;
    }
}
