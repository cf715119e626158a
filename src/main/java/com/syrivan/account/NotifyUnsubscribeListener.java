/*
 * Reads the unsubscribe reply and shows its error_message in a dialog only when the error field is
 * true. A successful reply or unparseable text has no visible effect, and prefs is left as it is.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class NotifyUnsubscribeListener implements Response.Listener {
    final CenterHelpFragment fragment;

    NotifyUnsubscribeListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(Object response) {
		String r = (String) response;
        String errCode;
        try {
			JSONObject jo = new JSONObject(r);
			errCode = jo.getString("error");
			if(errCode.equals("true")){
                AppUtils.showYesDialog(fragment.getActivity(), jo.getString("error_message"), fragment.getString(R.string.thongbao), R.color.blue);
            }
        } catch (JSONException e1) {
            e1.fillInStackTrace();
        }
    }
}
