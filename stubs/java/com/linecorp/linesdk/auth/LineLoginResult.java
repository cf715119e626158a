// Stand-in for the LINE SDK (not served here): a login result; here always a cancel without profile or credential.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;

    LineLoginResult(LineApiResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Always null: no login succeeds here. */
    public LineProfile getLineProfile() {
        return null;
    }

    /** Always null: no login succeeds here. */
    public LineCredential getLineCredential() {
        return null;
    }
}
