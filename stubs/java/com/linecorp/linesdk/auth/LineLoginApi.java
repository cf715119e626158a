// Stand-in for the LINE SDK (not served here): there is no LINE sign-in. The login intent names an action no
// activity handles (starting it fails with ActivityNotFoundException), and every login result is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    private static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.stub.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineApiResponseCode.CANCEL);
    }
}
