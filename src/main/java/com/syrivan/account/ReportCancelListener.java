/*
 * Parses the report-cancel reply. When its _error field is not true, it marks the row at the
 * stored position with stepCount 1 and refreshes the list. Every path ends by dismissing prefs.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ReportCancelListener implements Response.Listener {
    final CenterHelpFragment fragment;
    final int position;

    ReportCancelListener(CenterHelpFragment f, int position) {
        fragment = f;
        this.position = position;
    }

    @Override
    public void onResponse(Object response) {
		String r = (String) response;

        try {
            JSONObject jo = new JSONObject(r);
            boolean error = jo.getString("_error").equals("true");
            if(error){
                // The failure text is read from the message field here, not error_message; if it
                // is missing, the catch shows the generic error dialog.
                AppUtils.showYesDialog(fragment.getActivity(), jo.getString("message"), fragment.getString(R.string.thongbao), R.color.blue);
            }else{
                fragment.notifications.get(position).stepCount = 1;
                fragment.adapter.notifyDataSetChanged();
                AppUtils.showYesDialog(fragment.getActivity(), fragment.getString(R.string.center_help_fragment_order_cancel_success), fragment.getString(R.string.thongbao), R.color.blue);
            }
        } catch (JSONException e1) {
            e1.fillInStackTrace();
            AppUtils.showErrorDialog(fragment.getActivity());
        }
        fragment.prefs.dismiss();
    }
}
