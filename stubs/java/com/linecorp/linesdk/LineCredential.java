// Stand-in for the LINE SDK (not served here): LINE credentials; logins never succeed here, so none carries a token.
package com.linecorp.linesdk;

public class LineCredential {
    public LineAccessToken getAccessToken() {
        return null;
    }
}
