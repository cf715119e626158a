/*
 * Lets the signed-in user turn a second security layer on or off after confirming a one-time code
 * sent to their login phone. Tapping the toggle sends a GET to send-otp. On a non-error reply a
 * modal dialog opens whose buttons re-send the code, close the dialog, or POST the code, the phone
 * field text and the requested layers_security value to change-info. Only a successful change-info
 * reply updates UserSession, securityEnabled and the toggle, so the screen shows what the server
 * accepted rather than what was tapped. The toggle's checked state is kept as the inverse of
 * securityEnabled throughout.
 */
package com.syrivan.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for the single toggle itself. The presenter loading dialog is shown before each
 * request and hidden through the static LoadingDialog.dismiss in every success and error listener.
 */
public class SecurityActivity extends DeepLinkActivity implements View.OnClickListener{

    /**
     * Checked means the layer is off: every place that sets it writes the inverse of
     * securityEnabled.
     */
    ToggleButton statusToggle;

    /**
     * Prefilled with the stored login phone. Its text gates the toggle, and it is sent as
     * new_phone when the code is confirmed.
     */
    EdittextFontView phoneInput;

    private UserSession userPrefs;

    /**
     * Created anew on each successful send-otp reply. The confirm handler checks it for null, and
     * Close only dismisses it, so the reference stays set.
     */
    Dialog otpDialog;
    /**
     * Holds only the send-otp request, so onDestroy can cancel it. The resend and change-info
     * requests are queued without being stored here.
     */
    Request otpRequest;

    /**
     * Local copy of the stored layers_security value, where 1 means true. It changes only after
     * change-info succeeds.
     */
    boolean securityEnabled = false;

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security);

        Toolbar toolbar = (Toolbar) this.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        // Records an analytics event each time the screen is created.
        AppController.getFacebookLogger().logEvent("View2StepVerificationConfig");

        //get information person
        userPrefs = new UserSession(this);


        presenter = LoadingDialog.create(this);

        statusToggle = (ToggleButton) findViewById(R.id.activity_security_toggleStatus);
        phoneInput = (EdittextFontView) findViewById(R.id.activity_security_editNumberPhone);
        phoneInput.setText(UserSession.getPhoneLogin());

        // Maps the stored value to the two states. Any value other than 0 or 1 leaves
        // securityEnabled false and the toggle at its layout default.
        if(UserSession.getLayersSecurity() == 0){
            statusToggle.setChecked(true);
            securityEnabled = false;
        }else if(UserSession.getLayersSecurity() == 1){
            statusToggle.setChecked(false);
            securityEnabled = true;
        }

        // Only click events are handled, so the programmatic setChecked calls elsewhere never
        // start a request.
        statusToggle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points AppController's activeDialog field at this activity each time it returns to the
        // foreground.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending send-otp request keeps its listener from running and building a
        // dialog on a destroyed activity.
        if (otpRequest != null) {
            otpRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_security_toggleStatus :
                // An empty phone field never reaches the server; the else branch resets the toggle
                // instead.
                if(phoneInput.getText().toString().length()>0) {

                    // A ToggleButton flips its own checked state before the click listener runs,
                    // so this puts it back to match securityEnabled. The visible state then
                    // changes only when change-info succeeds.
                    if (securityEnabled) {
                        statusToggle.setChecked(false);
                    } else {
                        statusToggle.setChecked(true);
                    }

                    // Captured now because the POST's getParams runs later, inside anonymous
                    // classes that need a final value. It decides which layers_security value is
                    // requested.
                    final boolean enabledBefore = securityEnabled;

                    presenter.show();
                    // type=1 travels as a fixed query parameter; the request has no body.
                    String url = AppConstants.getServerUrl()+"api/public/v1/user-info/send-otp?type=1";
                    Request stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            // StringRequest delivers the body as a String, hence the cast from the
                            // raw Listener's Object.
                            String response = (String) result;
                            // Logged on every reply that reaches this listener, including ones
                            // carrying error true.
                            AppController.getFacebookLogger().logEvent("Updated2StepVerificationConfig");
                            try {
                                JSONObject reponseOb = new JSONObject(response);
                                // getString coerces a JSON boolean to text, so both true and
                                // "true" take the error branch. A missing error key throws and is
                                // swallowed by the catch below.
                                if(reponseOb.getString("error").equals("true")){
                                    String message = reponseOb.getString("message");
                                    AppUtils.showYesDialog(SecurityActivity.this, message, getString(R.string.thongbao), R.color.yellow);
                                }else{
                                    //create Dialog
                                    otpDialog = new Dialog(SecurityActivity.this);
                                    // The title feature must be requested before setContentView,
                                    // otherwise the dialog throws.
                                    otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    otpDialog.setContentView(R.layout.dialog_otp);
                                    // Not cancelable, so the back key and outside taps do not
                                    // close it; only Close or a successful confirm do.
                                    otpDialog.setCancelable(false);
                                    // A transparent window background lets the layout's own shape
                                    // show without the default frame.
                                    otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    otpDialog.getWindow().setGravity(Gravity.CENTER);

                                    final FontViewRobotoCondensed txtNumberPhone = (FontViewRobotoCondensed)otpDialog.findViewById(R.id.dialog_otp_txtNumberPhone);
                                    final EdittextFontView editNumberOtp = (EdittextFontView)otpDialog.findViewById(R.id.dialog_otp_editNumberOtp);
                                    FontView btnReloadOtp = (FontView)otpDialog.findViewById(R.id.dialog_otp_btnReloadOtp);
                                    FontViewRobotoCondensed btnConfirmOtp = (FontViewRobotoCondensed)otpDialog.findViewById(R.id.dialog_otp_btnConfirmOtp);
                                    FontViewRobotoCondensed btnClose  = (FontViewRobotoCondensed)otpDialog.findViewById(R.id.dialog_otp_btnClose);

                                    // The message is the resource text, a space, then the stored
                                    // login phone, not the field's current text.
                                    String text = getResources().getString(R.string.security_dialog_content)+" "+UserSession.getPhoneLogin();
                                    txtNumberPhone.setText(text, TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)txtNumberPhone.getText();
                                    int start = 0;
                                    // Example: if the resource text is 10 characters, the span
                                    // covers indices 0 to 9 in gray, while the space at index 10
                                    // and the phone keep the default color.
                                    int end = getResources().getString(R.string.security_dialog_content).length();
                                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGrayText)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                                    btnReloadOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Shows the loading dialog again while the code is
                                            // re-sent; the OTP dialog stays open underneath.
                                            presenter.show();



                                            // Asks the server for another code. Success only shows
                                            // a toast, and any digits already entered are kept.
                                            String url = AppConstants.getServerUrl()+"api/public/v1/user-info/re-send-otp?type=1";
                                            Request stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                                                @Override
                                                public void onResponse(Object result) {
                                                    String response = (String) result;
                                                    try {
                                                        JSONObject reponseOb = new JSONObject(response);
                                                        if (reponseOb.getString("error").equals("true")) {
                                                            String message = reponseOb.getString("message");
                                                            AppUtils.showYesDialog(SecurityActivity.this, message, getString(R.string.thongbao), R.color.yellow);
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_send_otp), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        // A body that is not JSON is dropped without a
                                                        // message. The dismissal below still runs because it
                                                        // sits outside the try.
                                                        e.fillInStackTrace();
                                                    }
                                                    LoadingDialog.dismiss();
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    LoadingDialog.dismiss();
                                                    // Server-side and network failures both arrive here;
                                                    // ErrorMessages turns the VolleyError into the text
                                                    // shown.
                                                    com.syrivan.utilitis.AppUtils.showError(SecurityActivity.this, ErrorMessages.getErrorMessage(error, SecurityActivity.this));
                                                }
                                            }) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    // Each request builds fresh headers, so the access
                                                    // token and language are read when the request is
                                                    // sent, not when the dialog was built.
                                                    HashMap<String, String> headers = new HashMap<String, String>();
                                                    headers.put("Authorization", UserSession.getAccessToken());
                                                    headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                                                    return headers;
                                                }
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Log.d("params", "parameters");
                                                    // Empty map: nothing is posted, and a GET carries no
                                                    // body anyway.
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    return params;
                                                }
                                            };
                                            // 25 seconds per attempt, with Volley's default retry
                                            // count and backoff multiplier.
                                            int socketTimeout = 25000;
                                            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                            stringRequest.setRetryPolicy(policy);
                                            // All three requests in this class share this tag, so
                                            // a cancel by tag would reach every one of them.
                                            AppController.getInstance().addToRequestQueue(stringRequest, "api/public/v1/user/edit");
                                        }
                                    });

                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing leaves otpDialog non-null; the next
                                            // successful send-otp replaces it with a new dialog.
                                            otpDialog.dismiss();
                                        }
                                    });

                                    btnConfirmOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(otpDialog != null) {
                                                // An empty code shows a toast and sends nothing.
                                                if(editNumberOtp.getText().toString().length() >0) {
                                                    presenter.show();

                                                    // Both values are read at tap time. The phone is
                                                    // whatever is in the main screen's field, which can
                                                    // differ from the stored login phone shown in the
                                                    // dialog.
                                                    final String code = editNumberOtp.getText().toString();
                                                    final String phone = phoneInput.getText().toString();
                                                    String url = AppConstants.getServerUrl()+"api/public/v1/user-info/change-info";
                                                    Request stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {
                                                        @Override
                                                        public void onResponse(Object result) {
                                                            String response = (String) result;
                                                            try {
                                                                JSONObject reponseOb = new JSONObject(response);
                                                                if(reponseOb.getString("error").equals("true")){
                                                                    String message = reponseOb.getString("message");
                                                                    // Here the server message is a toast rather than the
                                                                    // yes-dialog used by the other two requests, and the
                                                                    // OTP dialog stays visible for another attempt.
                                                                    Toast.makeText(SecurityActivity.this, message, Toast.LENGTH_SHORT).show();
                                                                }else{
                                                                    // A missing data object throws into the outer catch,
                                                                    // leaving the session, toggle and dialog untouched.
                                                                    JSONObject data = reponseOb.getJSONObject("data");

                                                                    String layersSecurity = "";

                                                                    // If layers_security is absent, the string stays
                                                                    // empty. If it is not an integer, the raw text
                                                                    // stays. In both cases the stored value is not
                                                                    // changed.
                                                                    try{
                                                                        layersSecurity = data.getString("layers_security");
                                                                        UserSession.setLayersSecurity(Integer.valueOf(layersSecurity));
                                                                    }catch (JSONException e){
                                                                    }catch (NumberFormatException e){}

                                                                    // Saved whenever the reply has data, even when the
                                                                    // security value could not be read.
                                                                    UserSession.setPhoneLogin(phone);

                                                                    // Only exactly "0" or "1" change the flag. Anything
                                                                    // else keeps the previous state, so the toggle below
                                                                    // is redrawn unchanged.
                                                                    if(layersSecurity.equalsIgnoreCase("0")){
                                                                        securityEnabled = false;
                                                                    }else if(layersSecurity.equalsIgnoreCase("1")){
                                                                        securityEnabled = true;
                                                                    }

                                                                    // Same inverse mapping as in onCreate: enabled shows
                                                                    // unchecked.
                                                                    if(securityEnabled){
                                                                        statusToggle.setChecked(false);
                                                                    }else{
                                                                        statusToggle.setChecked(true);
                                                                    }

                                                                    // Dismissed only here. Every failure path leaves the
                                                                    // dialog up for a retry.
                                                                    if(otpDialog != null && otpDialog.isShowing()){
                                                                        otpDialog.dismiss();
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.fillInStackTrace();
                                                            }
                                                            LoadingDialog.dismiss();
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            LoadingDialog.dismiss();
                                                            com.syrivan.utilitis.AppUtils.showError(SecurityActivity.this, ErrorMessages.getErrorMessage(error, SecurityActivity.this));
                                                        }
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
                                                            params.put("code", code);
                                                            params.put("new_phone", phone);
                                                            // Requests the opposite of the state at tap time:
                                                            // false before sends "1", and true before sends "0".
                                                            if(!enabledBefore){
                                                                params.put("layers_security", "1");
                                                            }else{
                                                                params.put("layers_security", "0");
                                                            }
                                                            return params;
                                                        }
                                                    };
                                                    int socketTimeout = 25000;
                                                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                                    stringRequest.setRetryPolicy(policy);
                                                    AppController.getInstance().addToRequestQueue(stringRequest, "api/public/v1/user/edit");
                                                }else{
                                                    Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_input_otp_code), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });

                                    // Shown only after all three buttons are wired. An error reply
                                    // or a parse failure never shows it.
                                    otpDialog.show();
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                            // Runs after both the error branch and the success branch, so the
                            // loading dialog hides whether or not the OTP dialog opened.
                            LoadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingDialog.dismiss();
                            // Network or HTTP failure: no OTP dialog is created, and the toggle
                            // keeps the state restored on tap.
                            com.syrivan.utilitis.AppUtils.showError(SecurityActivity.this, ErrorMessages.getErrorMessage(error, SecurityActivity.this));
                        }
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
                    int socketTimeout = 25000;
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    stringRequest.setRetryPolicy(policy);
                    // Stored just before queueing so onDestroy can cancel it.
                    otpRequest = stringRequest;
                    AppController.getInstance().addToRequestQueue(stringRequest, "api/public/v1/user/edit");
                }else {
                    // Undoes the flip the click just made, as in the branch above, then asks for a
                    // phone number.
                    if(securityEnabled) {
                        statusToggle.setChecked(false);
                    }else{
                        statusToggle.setChecked(true);
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.security_activity_input_mobile), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
