/*
 * Lets the signed-in user link an email address to their account by posting it to the user-info
 * create endpoint. The address is typed into the edit_lk field, which is prefilled from the
 * email_nl extra. Tapping the action button validates the address. When the session's
 * layered-security flag is 1, a GET to send-otp runs first, and on success an OTP dialog with
 * resend, close and confirm buttons collects a code before createUserInfo posts the email and the
 * code; otherwise the post goes out at once with an empty code. Every request sends the session
 * access token and the lower-cased locale as headers. Validation errors and the create call's
 * replies appear in showMessageDialog, whose flag decides whether closing it keeps the screen open
 * or finishes the activity.
 */
package com.syrivan.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three network calls shows presenter before it is queued, and its listeners call
 * LoadingDialog.dismiss, so the spinner stays up until a reply or a Volley error arrives.
 */
public class NganLuongActivity extends DeepLinkActivity {
    /**
     * Bound to edit_lk in onCreate; it is read once when validating and again inside
     * createUserInfo's getParams.
     */
    private EdittextFontView emailInput;
    private UserSession userSession;
    private Unbinder unbinder;

    /**
     * Built only after send-otp succeeds; the close button dismisses it, and so does confirm when
     * a code was entered.
     */
    Dialog otpDialog;
    /**
     * Holds only the first send-otp request so onDestroy can cancel it; the resend and create
     * requests are not kept.
     */
    Request otpRequest;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id arrives because onCreate enables the up button on the toolbar; returning
        // true marks the tap as handled, so super does not see it.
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
        setContentView(R.layout.activity_nganluong);
        unbinder = ButterKnife.bind(this);
        // presenter has to be set before any click can run, since every request starts with
        // presenter.show().
        presenter = LoadingDialog.create(this);
        Toolbar toolbar = findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        // The title is cleared and the back drawable set before setSupportActionBar, so the
        // toolbar shows only the back icon.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        // Logs a view event each time onCreate runs, including when the activity is recreated
        // after a configuration change.
        AppController.getFacebookLogger().logEvent("ViewNganluongConfig");
        userSession = new UserSession(this);
        Bundle bundle = getIntent().getExtras();
        emailInput = findViewById(R.id.edit_lk);
        // If there are no extras, the field stays empty; extras without email_nl set it to the
        // empty-string default.
        if (null != bundle) {
            final String urlReturn = bundle.getString("email_nl", "");
            emailInput.setText(urlReturn.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this activity into the controller's shared activeDialog field each time it returns
        // to the foreground.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        // Volley's cancel stops delivery of the send-otp reply, so its listener will not build a
        // dialog on a destroyed activity; the null check covers the case where the button was
        // never tapped.
        if (otpRequest != null) {
            otpRequest.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.payment_nganluong_action)
    public void onClickUpdateNganluong() {
        // The raw length test only catches an empty field. A whitespace-only entry such as "   "
        // passes here, trims to "" in the next step and fails the pattern, so it gets the format
        // message and not the input message.
        if (emailInput.getText().length() <= 0) {
            showMessageDialog(getString(R.string.nganluong_activity_input_email), true);
        } else {
            String email = emailInput.getText().toString().trim();
            if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // With layered security on, the link has to be confirmed by an OTP first
                if (UserSession.getLayersSecurity() == 1) {
                    presenter.show();
                    // Method 0 passed to StringRequest is Volley's GET, so the call carries no
                    // body and relies on the headers for the session.
                    String urlR = AppConstants.getServerUrl() + "api/public/v1/user-info/send-otp?type=3";
                    Request sr = new StringRequest(0,
                            urlR, new Response.Listener() {
                        @Override
                        public final void onResponse(Object result) {
                            // The listener is raw, so the reply arrives as Object and is cast back
                            // to the String that a StringRequest delivers.
                            String response = (String) result;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString also turns a JSON boolean true into "true", so either
                                // form of the flag selects the error branch; a missing key throws
                                // and lands in the catch.
                                if (jsonObject.getString("error").equals("true")) {
                                    String msgError = jsonObject.getString("message");
                                    // Send-otp failures reported by the server use the shared
                                    // yes-dialog helper and leave the screen as it was.
                                    com.syrivan.Utils.AppUtils.showYesDialog(NganLuongActivity.this, msgError, getString(R.string.thongbao), R.color.yellow);
                                } else {
                                    otpDialog = new Dialog(NganLuongActivity.this);
                                    otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    otpDialog.setContentView(R.layout.dialog_otp);
                                    // Not cancelable, so back presses and outside taps leave it
                                    // open; only the close button or a confirm with a code
                                    // dismisses it.
                                    otpDialog.setCancelable(false);
                                    otpDialog.getWindow()
                                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    otpDialog.getWindow().setGravity(Gravity.CENTER);
                                    final FontViewRobotoCondensed textNumberPhone = (FontViewRobotoCondensed) otpDialog
                                            .findViewById(R.id.dialog_otp_txtNumberPhone);
                                    final EdittextFontView editNumberOtp = (EdittextFontView) otpDialog
                                            .findViewById(R.id.dialog_otp_editNumberOtp);
                                    final FontView btnReloadOtp = (FontView) otpDialog
                                            .findViewById(R.id.dialog_otp_btnReloadOtp);
                                    final FontViewRobotoCondensed btnConfirmOtp = (FontViewRobotoCondensed) otpDialog
                                            .findViewById(R.id.dialog_otp_btnConfirmOtp);
                                    final FontViewRobotoCondensed btnClose = (FontViewRobotoCondensed) otpDialog
                                            .findViewById(R.id.dialog_otp_btnClose);
                                    // BufferType.SPANNABLE makes getText return a Spannable, and
                                    // the cast in the next step depends on that.
                                    textNumberPhone.setText(getResources().getString(R.string.security_dialog_content) +
                                            " " + UserSession.getPhoneLogin(), TextView.BufferType.SPANNABLE);
                                    Spannable text2 = (Spannable) textNumberPhone.getText();
                                    // The span runs from 0 up to the prefix length, exclusive.
                                    // With a 20-character prefix, indices 0–19 turn grey, while
                                    // the space at 20 and the phone number after it keep the
                                    // default colour.
                                    text2.setSpan(
                                            new ForegroundColorSpan(getResources().getColor(R.color.colorGrayText)),
                                            0,
                                            getResources().getString(R.string.security_dialog_content).length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                    // Resend uses the same GET shape, headers and timeout as the
                                    // first call, but on success it only shows a toast; the OTP
                                    // dialog stays open as it is.
                                    btnReloadOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            presenter.show();
                                            String urlR = AppConstants.getServerUrl() + "api/public/v1/user-info/re-send-otp?type=3";
                                            Request sr = new StringRequest(0,
                                                    urlR, new Response.Listener() {
                                                @Override
                                                public final void onResponse(Object result) {
                                                    String response = (String) result;
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        if (jsonObject.getString("error").equals("true")) {
                                                            String msgError = jsonObject.getString("message");
                                                            com.syrivan.Utils.AppUtils.showYesDialog(NganLuongActivity.this, msgError, getString(R.string.thongbao), R.color.yellow);
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_send_otp), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException err) {
                                                        // A malformed reply is swallowed here; the dismiss
                                                        // after the try still closes the spinner.
                                                        err.fillInStackTrace();
                                                    }
                                                    LoadingDialog.dismiss();
                                                }
                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public final void onErrorResponse(VolleyError error) {
                                                            LoadingDialog.dismiss();
                                                            AppUtils.showError(NganLuongActivity.this,
                                                                    ErrorMessages.getErrorMessage(error, NganLuongActivity.this));
                                                        }
                                                    }
                                            ) {
                                                @Override
                                                public Map<String, String> getHeaders()
                                                        throws AuthFailureError {
                                                    // Same header pair as the first send-otp request.
                                                    Map<String, String> headers = new HashMap<>();
                                                    headers.put("Authorization", UserSession.getAccessToken());
                                                    headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                                                    return headers;
                                                }

                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Log.d("params", "parameters");
                                                    Map<String, String> params = new HashMap<>();
                                                    return params;
                                                }
                                            };
                                            // Same timeout and retry settings as the first
                                            // send-otp request.
                                            sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            // Queued under the same tag string as the first
                                            // send-otp request.
                                            AppController.getInstance().addToRequestQueue(sr,
                                                    "api/public/v1/user/edit");
                                        }
                                    });
                                    // Closing drops only the dialog: no request is cancelled and
                                    // the email is not linked.
                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            otpDialog.dismiss();
                                        }
                                    });
                                    btnConfirmOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            // An empty code shows a toast and keeps the dialog
                                            // open. A non-empty one is sent as typed, with no
                                            // length or digit check, and the dialog closes at once
                                            // without waiting for the create reply.
                                            if (otpDialog != null && editNumberOtp.getText().toString().length() > 0) {
                                                createUserInfo(editNumberOtp.getText().toString());
                                                otpDialog.dismiss();
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_input_otp_code), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    otpDialog.show();
                                }
                            } catch (JSONException err) {
                                // As in the resend handler, a parse failure skips building the
                                // dialog, but the dismiss that follows still runs.
                                err.fillInStackTrace();
                            }
                            // Runs after both branches and after a parse failure, closing the
                            // spinner that was shown before the request.
                            LoadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // For network or HTTP failures, ErrorMessages turns the VolleyError
                            // into text and AppUtils.showError displays it.
                            LoadingDialog.dismiss();
                            AppUtils.showError(NganLuongActivity.this,
                                    ErrorMessages.getErrorMessage(error, NganLuongActivity.this));
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders()
                                throws AuthFailureError {
                            // Authorization carries the session access token unchanged and
                            // LANGUAGE carries the lower-cased locale code; both are read when
                            // Volley asks for the headers.
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Log.d("params", "parameters");
                            Map<String, String> params = new HashMap<>();
                            return params;
                        }
                    };
                    // A 25000 ms initial timeout, with Volley's default retry count and backoff
                    // multiplier.
                    sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Stored before queueing so that onDestroy can still cancel it while no reply
                    // has come back.
                    otpRequest = sr;
                    AppController.getInstance().addToRequestQueue(sr,
                            "api/public/v1/user/edit");
                } else {
                    // Without layered security the email is linked directly, with an empty code
                    // parameter.
                    createUserInfo("");
                }
            } else {
                showMessageDialog(getString(R.string.nganluong_activity_email_format), true);
            }
        }
    }

    /**
     * Posts email_nl and code as form parameters to the create endpoint. otp is the confirmed
     * code, or "" when the security flag is off. On success the activity finishes once the message
     * is closed.
     */
    private void createUserInfo(String otp) {
        presenter.show();
        String url = String.format(AppConstants.getServerUrl() + "api/public/v1/user-info/create");
        Request stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object result) {
                        String response = (String) result;
                        try {
                            // Dismissed before parsing, so the spinner closes even when the reply
                            // is not valid JSON and the catch swallows it.
                            LoadingDialog.dismiss();
                            JSONObject data = new JSONObject(response);
                            // getBoolean accepts a JSON boolean or the strings "true"/"false"; any
                            // other value, or a missing key, throws into the catch.
                            if (data.getBoolean("error")) {
                                String msgError = data.getString("message");
                                // Passing true keeps the screen open, so the user can correct the
                                // email and try again.
                                showMessageDialog(msgError, true);
                            } else {
                                // Logged only for replies whose error flag is not set.
                                AppController.getFacebookLogger().logEvent("UpdatedNganluongConfig");
                                // Passing false makes the close button finish the activity after a
                                // successful link.
                                showMessageDialog(getString(R.string.nganluong_activity_link_email_success), false);
                            }
                        } catch (JSONException ex) {
                            ex.fillInStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                AppUtils.showError(NganLuongActivity.this,
                        ErrorMessages.getErrorMessage(error, NganLuongActivity.this));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header pair as the OTP requests.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", UserSession.getAccessToken());
                headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d("params", "parameters");
                Map<String, String> params = new HashMap<>();
                // The email is read from the field here and trimmed as in
                // onClickUpdateNganluong.
                params.put("email_nl", emailInput.getText().toString().trim());

                // Sent as "" when no OTP step ran.
                params.put("code", otp);
                return params;
            }
        };

        // Same timeout and retry settings as the OTP requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued with no tag, unlike the OTP requests.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows a one-button notice with the shared title. When dismiss is true the button only closes
     * the dialog; when it is false the button finishes the activity.
     */
    private void showMessageDialog(String message,final boolean dismiss) {
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes);
        // Not cancelable, so back cannot close it and the button is the only way out; that keeps
        // the finish path from being skipped.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        FontViewRobotoCondensed text = dialog.findViewById(R.id.tv_dialog_ms);
        FontViewRobotoCondensed textTitle = dialog.findViewById(R.id.tv_dialog_title);
        text.setGravity(Gravity.CENTER);
        textTitle.setText(getString(R.string.thongbao));
        text.setText(message);
        FontViewRobotoCondensed button = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_dongy);
        button.setTextColor(getResources().getColor(R.color.yellow));
        button.setText(getString(R.string.button_close));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (dismiss) {
                    dialog.dismiss();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
