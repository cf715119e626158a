/*
 * Shows one shipment's status from intent extras: a title, a status label whose colors depend on
 * the task value, and the creation time formatted from epoch seconds. A button opens an SMS
 * composer addressed to the phone extra, with a message built around the tracking code. The back
 * row and the back key both finish with a slide animation. All values are read once in onCreate,
 * and nothing is fetched from a server.
 */
package com.syrivan.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;

import java.util.Calendar;

public class StatusVanDonActivity extends Activity implements View.OnClickListener {
    private TextView tv_status_title;
    private TextView tv_status;
    private TextView tv_time_status;
    private LinearLayout ll_back;
    private RelativeLayout btnSendSMS;

    /**
     * Each starts as an empty string, so a missing bundle or key leaves text empty rather than
     * null.
     */
    private String title = "", task = "", order_status = "", time_create = "", tracking_code = "", phone = "",
            metaStatusValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_vandon);
        AppUtils.applyFonts(this);
        AppUtils.slideInFromLeft(this);

        Bundle bundle = getIntent().getExtras();

        btnSendSMS = (RelativeLayout) findViewById(R.id.btnSendSMS);
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each tap, after onCreate has filled phone. An empty phone yields a bare
                // smsto: URI with no recipient.
                Uri uri = Uri.parse("smsto:" + phone);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                // The tracking code is passed as the format argument of the string resource.
                it.putExtra("sms_body",
                        getString(R.string.status_vandon_activity_content_share, tracking_code));
                try {
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The two-argument getString returns the empty default when a key is absent.
        if (bundle != null) {
            title = bundle.getString("title", "");
            task = bundle.getString("task", "");
            order_status = bundle.getString("order_status", "");
            time_create = bundle.getString("time_create", "");
            tracking_code = bundle.getString("tracking_code", "");
            phone = bundle.getString("phone", "");
            metaStatusValue = bundle.getString("metaStatusValue", "");
        }

        tv_status_title = (TextView) findViewById(R.id.tv_status_title);
        tv_time_status = (TextView) findViewById(R.id.tv_time_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_status.setText(metaStatusValue);

        // All four recognized task values get the same yellow text and background; any other value
        // keeps the layout's styling.
        if (task.equals("WAITING_ACCEPT")) {
            tv_status.setTextColor(getResources().getColor(R.color.yellow));
            tv_status.setBackgroundResource(R.drawable.boder_hoanthanh_1);
        } else if (task.equals("PICKING")) {
            tv_status.setTextColor(getResources().getColor(R.color.yellow));
            tv_status.setBackgroundResource(R.drawable.boder_hoanthanh_1);
        } else if (task.equals("DELIVERING")) {
            tv_status.setTextColor(getResources().getColor(R.color.yellow));
            tv_status.setBackgroundResource(R.drawable.boder_hoanthanh_1);
        } else if (task.equals("DELIVERED")) {
            tv_status.setTextColor(getResources().getColor(R.color.yellow));
            tv_status.setBackgroundResource(R.drawable.boder_hoanthanh_1);
        }
        tv_status_title.setText(title);
        // time_create must be whole seconds as decimal text, because Long.parseLong throws on
        // anything else. For example, "90" becomes 90000 milliseconds.
        if (!time_create.equalsIgnoreCase("")) {
            Long timemilisecond = Long.parseLong(time_create) * 1000;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timemilisecond);
            // MONTH is zero-based, hence the +1. HOUR_OF_DAY is the 0–23 hour.
            // Fields are not zero-padded, so minute 5 prints as 5.
            String date = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) +
             "-" + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" +
                    cal.get(Calendar.MINUTE);

            // The localized label is followed by a colon and a space, then the formatted date.
            String createdLabel = getString(R.string.text_create_day);
            tv_time_status.setText(createdLabel + ": " + date);
        } else {
            // Without a creation time, the field is cleared rather than showing the label alone.
            tv_time_status.setText("");
        }

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.slideInFromRight(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Finishes directly instead of going through onBackPressed, so it applies the exit
                // animation itself.
                this.finish();
                AppUtils.slideInFromRight(this);
                break;

        }

    }

}
