/*
 * Parses the order-weight accept reply. When its error field is not true, it marks the row at the
 * stored position with stepCount 1 and refreshes the list; otherwise it shows the server's
 * error_message. Every path ends by dismissing prefs.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderWeightAcceptListener implements Response.Listener {
    final CenterHelpFragment fragment;
    final int position;

    OrderWeightAcceptListener(CenterHelpFragment f, int position) {
        fragment = f;
        this.position = position;
    }

    @Override
    public void onResponse(Object response) {
		String encrypted = (String) response;
        try {
            JSONObject jo = new JSONObject(encrypted);
            // This reply is checked under error, not _error; a missing key throws into the catch,
            // which shows the generic error dialog.
            boolean error = jo.getString("error").equals("true");
            if(error){
                AppUtils.showYesDialog(fragment.getActivity(), jo.getString("error_message"), fragment.getString(R.string.thongbao), R.color.blue);
            }else{
                fragment.notifications.get(position).stepCount = 1;
                fragment.adapter.notifyDataSetChanged();
                AppUtils.showYesDialog(fragment.getActivity(), fragment.getString(R.string.center_help_fragment_request_success), fragment.getString(R.string.thongbao), R.color.blue);
            }
        } catch (JSONException e1) {
            e1.fillInStackTrace();
            AppUtils.showErrorDialog(fragment.getActivity());
        }
        fragment.prefs.dismiss();
    }
}
