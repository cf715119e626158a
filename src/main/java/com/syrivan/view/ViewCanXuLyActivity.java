/*
 * Shows one order that is waiting to be handled and lets the user act on it, either by placing a
 * phone call or by posting a status change to the server. onCreate gets the order in one of two
 * ways: it fetches it using the tracking code from the intent extras, or it reads a parcelable
 * extra. On success, both paths set the layout and then call showNoInternet. That method binds the
 * views, fills them from the order's JSON string fields and uses the order's age to decide whether
 * the two option rows appear. The order's processType ("41", "15" or "OVERWEIGHT") is read again
 * by onClick and by both dialogs to choose labels, endpoints and request parameters, while
 * itemJson carries the last parsed journey entry into the status requests.
 */
package com.syrivan.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjXuLy;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back row, both call targets and both option rows, and routes each tap by
 * view id.
 */
public class ViewCanXuLyActivity extends DeepLinkActivity implements View.OnClickListener {
    private FontView callIcon;
    private FontViewRobotoCondensed nameText;
    private FontViewRobotoCondensed requestStatusText;
    private FontViewRobotoCondensed addressText;
    private FontViewRobotoCondensed cityText;
    private LinearLayout backLayout;
    private FontViewRobotoCondensed statusText;
    private FontViewRobotoCondensed noteText;
    private FontViewRobotoCondensed dateText;
    private FontViewRobotoCondensed provinceText;
    private FontViewRobotoCondensed collectMoneyText;
    private FontViewRobotoCondensed firstOptionText;
    private FontViewRobotoCondensed secondOptionText;
    private FontViewRobotoCondensed thirdOptionText;
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private FontView actionIcon;
    private RelativeLayout callLayout;
    /**
     * Shows the minutes or hours since creation, or a fixed text once the order is a day old or
     * more.
     */
    private FontViewRobotoCondensed elapsedText;
    private UserSession sessionHelper;
    FontViewRobotoCondensed titleText;
    /**
     * Keeps the edit dialog from showEditStatusDialog so its inner listeners can dismiss it.
     * showConfirmDialog uses its own local dialog instead.
     */
    private Dialog dialog;
    /**
     * Tracking code taken from the extras. When it is empty, the order is read from the parcelable
     * extra instead.
     */
    String orderCode = "";
    /**
     * Replaced when the fetch succeeds or the parcelable is read. Every click handler reads
     * processType, scCode, courier, trackingCode or toPhone from it.
     */
    OjXuLy order;
    /**
     * Set by the journey loop in showNoInternet to the last entry. It stays null if that loop
     * never runs, and then the status requests send no note.
     */
    JSONObject itemJson;
    /**
     * Intent action text, matched case-insensitively against "overweight", "pickup" and "delivery"
     * to give processType "OVERWEIGHT", "15" or "41".
     */
    String actionType = "";
    /**
     * Phone read from the order's contact JSON. It is assigned only when that field is not the
     * text "null", and it is dialled by the ll_tv3 row.
     */
    private String phone;
    FontViewRobotoCondensed noDataText;
    LinearLayout noDataLayout;
    private String extraCode = "";
    /**
     * True when the fetch path was taken without a notification class extra, false when that extra
     * was present.
     */
    private boolean pendingLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the enter transition. onBackPressed and the back row play the matching exit
        // transition.
        AppUtils.slideInFromLeft(this);
        sessionHelper = new UserSession(this);
        presenter = LoadingDialog.create(this);
        order = new OjXuLy();
        // Each extra falls back to an empty string when its key is absent. If there are no extras
        // at all, the fields keep their empty defaults.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            orderCode = b.getString(AppConstants.KEY_TRACKING_CODE, "");
            actionType = b.getString(AppConstants.KEY_ACTION, "");
            extraCode = b.getString(AppConstants.KEY_NOTIFICATION_CLASS, "");
        }
        // A non-empty tracking code means the order must be fetched. The layout is set only inside
        // the response handler, so no view exists until the server answers.
        if (orderCode != null && !orderCode.equalsIgnoreCase("")) {
            String code = orderCode;
            presenter.show();
            // For example, code "ABC" gives the server URL followed by
            // "api/public/v1/order/order-process/ABC".
            String urlString = AppConstants.getServerUrl() + "api/public/v1/order/order-process/" + code;
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, urlString,
                    response -> {
                        // Closes the loading indicator opened before the request was queued,
                        // before the response is parsed.
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jresult = new JSONObject(response);
                            // The "error" value is compared as text, so a JSON true and the string
                            // "true" both land here. The message is shown in a dialog and no
                            // layout is set.
                            if (jresult.getString("error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jresult.getString("error_message"), getString(R.string.thongbao), R.color.blue);

                            } else {
                                // getString throws JSONException for any missing key below, which
                                // sends the whole response to the no-data view in the catch block.
                                String data = jresult.getString("data");
                                JSONObject orderJson = new JSONObject(data);
                                String id = orderJson.getString("id");
                                String order_detail = orderJson.getString("order_detail");
                                String order_status = orderJson.getString("order_status");
                                String product_name = orderJson.getString("product_name");
                                // The value is not kept, but a missing "time_accept" key still
                                // fails the parse.
                                orderJson.getString("time_accept");
                                String time_create = orderJson.getString("time_create");
                                String time_update = orderJson.getString("time_update");
                                String to_address_id = orderJson.getString("to_address_id");
                                String to_email = orderJson.getString("to_email");
                                String to_name = orderJson.getString("to_name");
                                String to_phone = orderJson.getString("to_phone");
                                String total_amount = orderJson.getString("total_amount");
                                String total_weight = orderJson.getString("total_weight");
                                String tracking_code = orderJson.getString("tracking_code");
                                String verify_id = orderJson.getString("verify_id");
                                String to_order_address = orderJson.getString("to_order_address");
                                String meta_status = orderJson.getString("meta_status");
                                String pipe_journey = orderJson.getString("pipe_journey");
                                String num_delivery = orderJson.getString("num_delivery");
                                String courier_id = orderJson.getString("courier_id");
                                String status = orderJson.getString("status");
                                String over_weight = orderJson.getString("over_weight");
                                String postman = orderJson.getString("postman");
                                // Positional constructor in which every argument is a string, so
                                // the order must match OjXuLy's parameters exactly. The empty
                                // strings fill slots the response does not supply, and "1" is
                                // passed as a fixed value.
                                order = new OjXuLy("", id, order_detail, order_status, product_name, "", time_create, time_update, to_address_id, to_email, to_name, to_phone, total_amount, total_weight, tracking_code, verify_id, "", to_order_address, meta_status, courier_id, status, "", "", pipe_journey, num_delivery, over_weight, "1", postman);

                                // Only these three actions set processType. Any other action
                                // leaves whatever the constructor set.
                                if (actionType.equalsIgnoreCase("overweight")) {
                                    order.processType = "OVERWEIGHT";
                                }
                                if (actionType.equalsIgnoreCase("pickup")) {
                                    order.processType = "15";
                                }
                                if (actionType.equalsIgnoreCase("delivery")) {
                                    order.processType = "41";
                                }
                                // The layout must be set before showNoInternet, which looks up
                                // every view by id.
                                setContentView(R.layout.activity_viewcanxyly);
                                showNoInternet();
                            }


                        } catch (JSONException ex) {
                            // On a parse failure, the layout is set, the detail layout is hidden
                            // and the no-data text is shown. The requested code becomes the title
                            // and only the back row is wired.
                            setContentView(R.layout.activity_viewcanxyly);
                            noDataLayout = (LinearLayout) findViewById(R.id.view_can_xu_ly_layout);
                            noDataText = (FontViewRobotoCondensed) findViewById(R.id.view_can_xu_ly_txt_no_data);
                            noDataLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            titleText = (FontViewRobotoCondensed) findViewById(R.id.tv_title_canxuly);
                            titleText.setText(orderCode);
                            LinearLayout backLayout = (LinearLayout) findViewById(R.id.ll_back);
                            backLayout.setOnClickListener(this);
                        }
                    }, error -> {
                // On a network error the indicator is closed and the translated error message is
                // shown; no layout is set on this path.
                LoadingDialog.dismiss();
                com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserSession.getAccessToken());
                    headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Log.d("params", "parameters");

                    Map<String, String> params = new HashMap<String, String>();


                    return params;
                }
            };
            // A 25 second initial timeout with Volley's default retry count and backoff
            // multiplier. Every request here uses the same policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The second argument is the tag the request is queued under.
            AppController.getInstance().addToRequestQueue(stringRequest, "api/v1/mobile/register-new");

            // Records whether the notification class extra was absent.
            if (extraCode.equalsIgnoreCase("")) {

                pendingLoad = true;
            } else {
                pendingLoad = false;
            }
        } else {
            // Parcelable path: the order arrives already built under the key "ojViewVanDon", so
            // the layout is set and filled at once. processType is not derived from actionType
            // here.
            order = (OjXuLy) getIntent().getParcelableExtra("ojViewVanDon");
            setContentView(R.layout.activity_viewcanxyly);
            showNoInternet();
            String code = order.scCode;
            // Stored codes are kept as one concatenated string with no separator, so contains is a
            // substring test. For example, a stored "AB12CD34" already counts code "12CD" as
            // present.
            String tmp = UserSession.getStringByKey("data_tracking_code");
            if (!tmp.contains(code)) {
                tmp = tmp + code;
                SharedPreferences.Editor spf = UserSession.prefs.edit();
                spf.putString("data_tracking_code", tmp);
                // commit writes to storage synchronously before onCreate continues.
                spf.commit();
            }
        }


    }


    /**
     * Must run after setContentView. It sets the option labels for processType, fills the detail
     * views from the order's JSON strings, then shows or hides the actions by the order's age.
     */
    final void showNoInternet() {
        noteText = (FontViewRobotoCondensed) findViewById(R.id.tv_note);
        firstOptionText = (FontViewRobotoCondensed) findViewById(R.id.tv1_viewcanxuly);
        secondOptionText = (FontViewRobotoCondensed) findViewById(R.id.tv2_viewcanxuly);
        thirdOptionText = (FontViewRobotoCondensed) findViewById(R.id.tv3_viewcanxuly);
        actionIcon = (FontView) findViewById(R.id.fv_tv2_viewcanxuly);
        callLayout = (RelativeLayout) findViewById(R.id.ll_tv3_viewcanxuly);
        callLayout.setOnClickListener(this);
        // For "41", all three rows show with request-again, request-return and contact labels, and
        // the note is visible.
        if (order.processType.equals("41")) {
            actionIcon.setText(getString(R.string.fa_angle_right));
            firstOptionText.setText(getString(R.string.tv_yeucaugiaolai));
            secondOptionText.setText(getString(R.string.tv_yeucauchuyenhoan));
            thirdOptionText.setText(getString(R.string.tv_lienhebuuta));
            noteText.setVisibility(View.VISIBLE);
        } else if (order.processType.equals("15")) {
            firstOptionText.setText(getString(R.string.tv_laylaidon));
            secondOptionText.setText(getString(R.string.tv_huydon));
            actionIcon.setText(getString(R.string.fa_angle_right));
            thirdOptionText.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
            findViewById(R.id.vi).setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
        } else if (order.processType.equals("OVERWEIGHT")) {
            noteText.setVisibility(View.GONE);
            actionIcon.setText(getString(R.string.fa_phone));
            firstOptionText.setText(getString(R.string.tv_xacnhanvuotcan));
            thirdOptionText.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
            findViewById(R.id.vi).setVisibility(View.GONE);
            secondOptionText.setText(getString(R.string.tv_khuyennai));
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onClick(View v) {
                    // ACTION_CALL needs the call permission. Any exception, such as a
                    // SecurityException when that permission is not granted, is swallowed and the
                    // tap does nothing.
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:1900000000"));
                        startActivity(callIntent);
                    } catch (Exception ex) {

                    }
                }


            });
        }
        callIcon = (FontView) findViewById(R.id.img_call_canxuly);
        requestStatusText = (FontViewRobotoCondensed) findViewById(R.id.tv_status_yeucau_viewcanxuly);
        cityText = (FontViewRobotoCondensed) findViewById(R.id.tv_status_diachi_viewcanxuly);
        dateText = (FontViewRobotoCondensed) findViewById(R.id.tv_date_viewcanxuly);
        provinceText = (FontViewRobotoCondensed) findViewById(R.id.tv_diachi1_viewcanxuly);
        collectMoneyText = (FontViewRobotoCondensed) findViewById(R.id.tv_thuho_viewcanxuly);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        titleText = (FontViewRobotoCondensed) findViewById(R.id.tv_title_canxuly);
        nameText = (FontViewRobotoCondensed) findViewById(R.id.tv_name_viewcanxuly);
        addressText = (FontViewRobotoCondensed) findViewById(R.id.tv_diachi_viewcanxuly);
        statusText = (FontViewRobotoCondensed) findViewById(R.id.tv_status_viewcanxuly);
        elapsedText = (FontViewRobotoCondensed) findViewById(R.id.tv__status_canxuly);
        option1Layout = (LinearLayout) findViewById(R.id.ll1_viewcanxuly);
        option2Layout = (LinearLayout) findViewById(R.id.ll2_viewcanxuly);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        // The title shows scCode. The name row joins toName and toPhone with a comma, so name "A"
        // and phone "123" give "A,123".
        titleText.setText(order.scCode);
        nameText.setText(order.toName + "," + order.toPhone);
        String address = order.address;
        String statusInfo = order.statusInfo;
        String journey = order.journey;
        String orderDetail = order.orderDetail;
        // Creation time in epoch seconds, as text. It is multiplied by 1000 below to get
        // milliseconds.
        String created = order.createdTime;
        String cCode = order.contactInfo;

        // All four JSON strings are parsed first. If any is malformed, or a key read below is
        // missing, the rest of the block is skipped silently and those views keep their layout
        // text.
        try {
            JSONObject j = new JSONObject(orderDetail);
            JSONObject js = new JSONObject(address);
            JSONObject jt = new JSONObject(statusInfo);
            JSONArray ja = new JSONArray(journey);
            // The contact field holds the literal text "null" when there is no contact. Only
            // otherwise is the contact row shown and phone set.
            if (!cCode.equalsIgnoreCase("null")) {
                callLayout.setVisibility(View.VISIBLE);
                JSONObject code = new JSONObject(cCode);
                phone = code.getString("phone");
            } else {
                callLayout.setVisibility(View.GONE);
            }
            // Each entry overwrites the same two views, so only the last journey entry is shown,
            // with colons stripped from its city name. itemJson ends up holding that entry for the
            // later status requests.
            for (int i = 0; i < ja.length(); i++) {

                itemJson = ja.getJSONObject(i);
                cityText.setText(getString(R.string.text_local, itemJson.getString("city_name").replace(":", "")));
                requestStatusText.setText(itemJson.getString("note"));
            }

            String city_name = js.getString("city_name");
            // A JSON null read with getString comes back as the text "null", which is blanked
            // here. For example, address "12 A St", province "P" and a null city give "12 A St, P,
            // ".
            if (city_name.equalsIgnoreCase("null")) {
                city_name = "";
            }
            addressText.setText(js.getString("address") + ", " + js.getString("province_name") + ", " + city_name);

            // money_collect defaults to "0" when absent and is formatted by AppUtils with the
            // currency symbol.
            collectMoneyText.setText(getString(R.string.text_collect, AppUtils.formatLongWithDots(j.optString("money_collect", "0"), AppConstants.getCurrencySymbol())));
            provinceText.setText(js.getString("province_name"));
            statusText.setText(jt.getString("name"));


        } catch (JSONException ex) {
        }


        // The seconds are turned into milliseconds, formatted to "HH:mm dd-MM-yyyy" and parsed
        // back, so seconds are dropped before whole hours are counted. For example, creation 5 h
        // 40 min ago gives 5.
        int hours = hoursSince(formatTimestamp(Long.parseLong(created) * 1000));
        String dateStatus = "";
        int sign = 0;
        // Under one hour, minutes are computed straight from the raw timestamp. For example, 45
        // minutes ago gives 2,700,000 ms / 60000 = 45.
        if (hours <= 0) {
            int elapsed = (int) ((new Date().getTime() - Long.parseLong(created) * 1000) / 60000);
            dateStatus = getString(R.string.view_canxuly_activity_time_minute_xuly, elapsed);
            dateText.setText(getString(R.string.view_canxuly_activity_time_beet_minute, elapsed, created));
        } else if (hours > 0 && hours < 24) {
            dateStatus = getString(R.string.view_canxuly_activity_time_hours_xuly, hours);
            dateText.setText(getString(R.string.view_canxuly_activity_time_beet_hours, hours, created));
        } else if (hours >= 24) {
            sign = hours / 24;
            dateText.setText(getString(R.string.view_canxuly_activity_time_beet_day, sign, created));
        }
        // From one day onward, the elapsed view shows a fixed text instead of a count.
        if (sign > 0) {
            elapsedText.setText(getString(R.string.tv_status_xuly));
        } else {
            elapsedText.setText(dateStatus);
        }

        // For a day or older, both option rows and the call icon are hidden, and for "41" the note
        // too, so no action can be started from this screen.
        if (sign > 0) {

            if (order != null) {
                if (order.processType.equals("41")) {
                    noteText.setVisibility(View.GONE);
                }
            }
            callIcon.setVisibility(View.GONE);
            option1Layout.setVisibility(View.GONE);
            option2Layout.setVisibility(View.GONE);
        } else {
            // For a younger order, both rows are shown. The call icon to toPhone, and the note,
            // appear only for "41".
            if (order != null) {
                if (order.processType.equals("41")) {
                    noteText.setVisibility(View.VISIBLE);
                    callIcon.setVisibility(View.VISIBLE);
                } else {
                    callIcon.setVisibility(View.GONE);
                }
            }
            option1Layout.setVisibility(View.VISIBLE);
            option2Layout.setVisibility(View.VISIBLE);
        }

        // The back row gets its listener only here and in the parse-failure path, so it is not
        // wired on the fetch-error path.
        backLayout.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in AppController's activeDialog field each time it comes back to
        // the foreground.
        AppController.getInstance().activeDialog = this;

    }


    private static String formatTimestamp(long timestamp) {
        // Formats epoch milliseconds in the default time zone, and returns "xx" if formatting
        // throws. hoursSince parses with the same pattern, so the two patterns must change
        // together.
        String datetime = "xx";
        try {
            Date longDate = new Date(timestamp);
            String date = new SimpleDateFormat("HH:mm dd-MM-yyyy").format(longDate);
            datetime = date;
        } catch (Exception ex) {
            datetime = "xx";
        }
        return datetime;
    }

    // Whole hours elapsed since the given "HH:mm dd-MM-yyyy" time
    private static int hoursSince(String timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        Date parsedTime = null;

        try {
            parsedTime = formatter.parse(timestamp);
        } catch (ParseException e) {

        }
        // Integer division truncates, so 179 minutes gives 2 hours. A creation time in the future
        // gives 0 or less and takes the minute branch in showNoInternet.
        long difference = new Date().getTime() - parsedTime.getTime();
        long oneHour = 3600 * 1000;
        return (int) (difference / oneHour);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen, then plays the exit transition that matches the one from onCreate.
        this.finish();
        AppUtils.slideInFromRight(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View view) {
        switch (view.getId()) {
            // Dials the recipient's toPhone, whereas the ll_tv3 row dials the contact phone parsed
            // in showNoInternet.
            case R.id.img_call_canxuly:

                try {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + order.toPhone));
                    startActivity(callIntent);
                } catch (Exception ex) {

                }


                break;
            case R.id.ll_back:
                // Same exit as onBackPressed.
                ViewCanXuLyActivity.this.finish();
                AppUtils.slideInFromRight(this);

                break;
            // First option: "41" and "15" open the text dialog, each with its own title.
            // "OVERWEIGHT" opens the confirm dialog with action code 1, which takes its weight
            // branch.
            case R.id.ll1_viewcanxuly:

                if (order.processType.equals("41")) {
                    showEditStatusDialog(getString(R.string.view_canxuly_activity_content_request_return), order.processType);
                }
                if (order.processType.equals("15")) {
                    showEditStatusDialog(getString(R.string.view_canxuly_activity_input_address_phone), order.processType);
                }
                if (order.processType.equals("OVERWEIGHT")) {
                    showConfirmDialog(this, "", getString(R.string.view_canxuly_activity_verify_weight), 1);
                }
                break;
            // Second option: "41" and "15" open the confirm dialog with codes 41 and 15.
            // "OVERWEIGHT" dials the fixed number directly.
            case R.id.ll2_viewcanxuly:

                if (order.processType.equals("41")) {
                    showConfirmDialog(this, getString(R.string.view_canxuly_activity_order_chuyenhoan), getString(R.string.button_approve), 41);
                }
                if (order.processType.equals("15")) {
                    showConfirmDialog(this, "", getString(R.string.tv_huydon), 15);
                }
                if (order.processType.equals("OVERWEIGHT")) {
                    try {

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:1900000000"));
                        startActivity(callIntent);
                    } catch (Exception ex) {

                    }
                }
                break;
            // This row is visible only after phone was set from the contact JSON.
            case R.id.ll_tv3_viewcanxuly:

                try {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                } catch (Exception ex) {

                }

                break;

        }
    }


    /**
     * Shows a full-width text dialog whose confirm button sends the request chosen by actionCode.
     * The dialog is dismissed right after the request is queued, without waiting for the reply.
     */
    private void showEditStatusDialog(String title, final String actionCode) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_giaolai);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height
        // that fits the content.
        lp.width = -1;
        lp.height = -2;
        dialog.getWindow().setAttributes(lp);
        ((FontViewRobotoCondensed) dialog.findViewById(R.id.dTitle)).setText(title);
        final EdittextFontView editStatus = (EdittextFontView) dialog.findViewById(R.id.editStatus);
        final FontViewRobotoCondensed ftv_dongy = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_dongy);
        FontViewRobotoCondensed ftv_no = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_no);
        ftv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ftv_dongy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // For "41", posts a new pipe-journey entry built from the typed text and the
                // order's status.
                if (actionCode.equals("41")) {

                    // The text is read at tap time and captured as final so getParams can use it
                    // later.
                    final String message = editStatus.getText().toString();

                    presenter.show();
                    String urlString = AppConstants.getServerUrl() + "api/public/v1/pipe-journey/create";
                    // Method 1 is Volley's POST, so the map from getParams is sent as a
                    // form-encoded body.
                    StringRequest stringRequest = new StringRequest(1,
                            urlString, response -> {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            // A successful reply only closes the indicator. The screen is not
                            // reloaded.
                            if (jobject.getString("error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jobject.getString("error_message"), getString(R.string.thongbao), R.color.blue);


                            }


                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }


                    }, error -> {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("tracking_code", order.trackingCode);
                            params.put("type", "1");
                            // statusCode "60" selects pipe_status "903" here and group "31" below.
                            // Any other status selects "707" and "29".
                            if (order.statusCode.equals("60")) {
                                params.put("pipe_status", "903");
                            } else {
                                params.put("pipe_status", "707");
                            }
                            // Empty input sends a fixed default note in place of the typed text.
                            if (message.toString().length() == 0) {
                                params.put("note", "Khách hàng yêu cầu lấy lại hàng");
                            } else {
                                params.put("note", message.toString());
                            }
                            if (order.statusCode.equals("60")) {
                                params.put("group", "31");
                            } else {
                                params.put("group", "29");
                            }
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    AppController.getInstance().addToRequestQueue(stringRequest, "pipe-journe");


                } else if (actionCode.equals("15")) {
                    // For "15", posts acceptstatus with the status fixed by this message value.
                    final String message = "38";
                    presenter.show();
                    String urlString = AppConstants.getServerUrl() + "api/public/v1/journey/acceptstatus";
                    StringRequest stringRequest = new StringRequest(1,
                            urlString, response -> {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            // This endpoint's reply is checked under "_error", not "error". A
                            // reply without that key throws and is caught, so no dialog appears.
                            if (jobject.getString("_error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jobject.getString("error_message"), getString(R.string.thongbao), R.color.blue);


                            }


                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }


                    }, error -> {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");

                            Map<String, String> params = new HashMap<String, String>();
                            // With message "38", this chain always picks status "38". The same
                            // chain in showConfirmDialog gets "61" or "28".
                            if (message.equals("28")) {
                                params.put("status", "28");
                            } else if (message.equals("38")) {
                                params.put("status", "38");
                            } else {
                                params.put("status", "61");
                            }
                            params.put("sc_code", order.scCode);
                            params.put("courier", order.courier);
                            // The city is always sent as the fixed text "SG".
                            params.put("city", "SG");
                            try {
                                // The note is the last journey entry's note from showNoInternet.
                                // It is omitted when no journey entry was parsed.
                                if (itemJson != null) {
                                    params.put("note", itemJson.getString("note"));
                                }
                            } catch (JSONException ex) {

                            }
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(stringRequest, "api/v1/mobile/register-new");

                }
                // Runs for every actionCode, including one that sends nothing.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a yes/no dialog with a title and a centred message. Confirming sends one request by
     * actionCode: 41 and 15 post acceptstatus with status "61" and "28", and any other value posts
     * the overweight acceptance.
     */
    private void showConfirmDialog(Context context, String msg, String title, final int actionCode) {

        // This local dialog shadows the field, so it does not replace the reference held for the
        // edit dialog.
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no1);

        // A transparent window background lets the layout draw its own shape, centred by the
        // gravity set next.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        FontViewRobotoCondensed text = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_ms);
        FontViewRobotoCondensed titleText = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_title);
        text.setGravity(Gravity.CENTER);
        titleText.setText(title);
        text.setText(msg);

        final FontViewRobotoCondensed doongyButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_dongy);
        FontViewRobotoCondensed noButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_no);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        doongyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 41 comes from the second option for "41", and 15 from the second option for
                // "15".
                if (actionCode == 41) {
                    final String message = "61";
                    presenter.show();
                    String urlString = AppConstants.getServerUrl() + "api/public/v1/journey/acceptstatus";
                    StringRequest stringRequest = new StringRequest(1,
                            urlString, response -> {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            if (jobject.getString("_error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jobject.getString("error_message"), getString(R.string.thongbao), R.color.blue);


                            }


                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }


                    }, error -> {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");

                            Map<String, String> params = new HashMap<String, String>();
                            // Message "61" matches neither test and falls to the else, which sends
                            // "61".
                            if (message.equals("28")) {
                                params.put("status", "28");
                            } else if (message.equals("38")) {
                                params.put("status", "38");
                            } else {
                                params.put("status", "61");
                            }
                            params.put("sc_code", order.scCode);
                            params.put("courier", order.courier);
                            params.put("city", "SG");
                            try {
                                if (itemJson != null) {
                                    params.put("note", itemJson.getString("note"));
                                }
                            } catch (JSONException ex) {

                            }
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(stringRequest, "api/v1/mobile/register-new");
                } else if (actionCode == 15) {
                    final String message = "28";
                    presenter.show();
                    String urlString = AppConstants.getServerUrl() + "api/public/v1/journey/acceptstatus";
                    StringRequest stringRequest = new StringRequest(1,
                            urlString, response -> {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            // The reply is read under "_error", as for the other acceptstatus
                            // requests.
                            if (jobject.getString("_error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jobject.getString("error_message"), getString(R.string.thongbao), R.color.blue);


                            }


                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }


                    }, error -> {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");

                            Map<String, String> params = new HashMap<String, String>();
                            // Message "28" matches the first test.
                            if (message.equals("28")) {
                                params.put("status", "28");
                            } else if (message.equals("38")) {
                                params.put("status", "38");
                            } else {
                                params.put("status", "61");
                            }
                            params.put("sc_code", order.scCode);
                            params.put("courier", order.courier);
                            params.put("city", "SG");
                            try {
                                if (itemJson != null) {
                                    params.put("note", itemJson.getString("note"));
                                }
                            } catch (JSONException ex) {

                            }
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(stringRequest, "api/v1/mobile/register-new");
                } else {
                    // Reached with action code 1 from the overweight first option.
                    presenter.show();
                    String urlString = AppConstants.getServerUrl() + "api/public/v1/order-change/accept-orderweight";
                    StringRequest stringRequest = new StringRequest(1,
                            urlString, response -> {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            if (jobject.getString("error").equals("true")) {

                                AppUtils.showYesDialog(ViewCanXuLyActivity.this, jobject.getString("error_message"), getString(R.string.thongbao), R.color.blue);


                            }


                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }


                    }, error -> {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(ViewCanXuLyActivity.this, ErrorMessages.getErrorMessage(error, ViewCanXuLyActivity.this));
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");

                            Map<String, String> params = new HashMap<String, String>();
                            // Only the tracking code is sent, under the key "TrackingCode".
                            params.put("TrackingCode", order.trackingCode);


                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(stringRequest, "api/v1/mobile/register-new");
                }
                // The dialog closes as soon as the request is queued. The reply is handled by the
                // listeners above.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
