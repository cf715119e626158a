/*
 * Receives the Volley reply for the payment settings screen and writes its data object into
 * CauHinhThanhToanActivity's views and fields.
 */
package com.syrivan.view;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.syrivan.Utils.AppUtils;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the payment info JSON. A missing key throws JSONException, which is logged and shown to the user. Fields set
 * before that key keep their new values, and later ones keep the old.
 */
final class PaymentInfoSuccessListener implements Response.Listener {
    final CauHinhThanhToanActivity activity;

    PaymentInfoSuccessListener(CauHinhThanhToanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        // The reply is cast to String, so the request must deliver the raw body text.
        String response = (String) obj;
        try {
            // Dismissed before parsing, so the dialog closes whether or not the JSON is valid.
            LoadingDialog.dismiss();
            JSONObject reObj = new JSONObject(response);
            JSONObject jsonData = reObj.getJSONObject("data");
            // priority_payment and freeze_money are read first; if either is missing, nothing on
            // the screen changes.
            String priorityPayment = jsonData.getString("priority_payment");
            long freezeMoney = jsonData.getLong("freeze_money");
            activity.balanceText.setText(AppUtils.formatAmount(freezeMoney, AppConstants.getCurrencySymbol()));
            activity.paymentId = jsonData.getString("id");
            activity.userId = jsonData.getString("user_id");
            // A JSON null for email_nl becomes "" rather than the text "null" that getString would
            // return.
            activity.nganLuongEmail = jsonData.isNull("email_nl") ? "" : jsonData.getString("email_nl");
            // "0" shows checkIcon and hides checkIconAlt; any other value, such as "1", does the
            // reverse.
            if (priorityPayment.equals("0")) {
                activity.checkIcon.setVisibility(View.VISIBLE);
                activity.checkIconAlt.setVisibility(View.INVISIBLE);
            } else {
                activity.checkIconAlt.setVisibility(View.VISIBLE);
                activity.checkIcon.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            Log.e("PaymentInfo", "Invalid payment info response", e);
            // Keeps the email non-null, so the NganLuong intent carries "" after a failed parse; a
            // value set earlier is kept.
            if (activity.nganLuongEmail == null) {
                activity.nganLuongEmail = "";
            }
            Toast.makeText(activity, activity.getString(com.peacesoft.syrivan.R.string.error_description), Toast.LENGTH_SHORT).show();
        }
    }
}
