/*
 * Runs a change-password screen. It checks that the old and new password fields are not empty.
 * When the session's security layer value is 1, it first requests an OTP through a Volley GET and
 * shows a dialog to enter the code. Otherwise it goes straight to the change step with an empty
 * code. submitChangePassword sends the change through Retrofit and RxJava. The loading indicator
 * in presenter, the Rx disposable and the stored OTP request are shared across callbacks, and
 * onDestroy uses the last two to stop pending work.
 */
package com.syrivan.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.ChangePassRequest;
import com.syrivan.restful.response.BaseNullResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DoiMatKhauActivity extends DeepLinkActivity implements View.OnClickListener {

    /**
     * Constructed in onCreate with this activity as context, though every call below goes through
     * UserSession's static getters.
     */
    private UserSession userSession;
    /**
     * Set in onSubscribe so onDestroy can dispose the change-password subscription before the
     * activity goes away.
     */
    Disposable disposable;
    /**
     * Rebuilt each time a send-otp call succeeds; only its Close and Confirm buttons dismiss it,
     * because it is not cancelable.
     */
    Dialog otpDialog;
    /**
     * Holds only the first send-otp request, so onDestroy can cancel it; re-send requests are not
     * kept here.
     */
    Request otpRequest;
    /**
     * Starts true to match the hide icon set in onCreate; onClick flips it on every tap of the
     * toggle.
     */
    private boolean passwordHidden = true;

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private RelativeLayout showPasswordToggle;
    private ImageView showPasswordIcon;
    private Unbinder unbinder;

    /**
     * The toolbar's up arrow, enabled in onCreate, behaves like the back key; any other item falls
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doimatkhau);
        // ButterKnife binds after setContentView so the binder can find change_password_action in
        // the inflated layout.
        unbinder = ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title leaves only the back icon on the toolbar.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        // Every network path below calls presenter.show() before starting and
        // LoadingDialog.dismiss() in each of its callbacks.
        presenter = LoadingDialog.create(this);
        userSession = new UserSession(this);
        oldPasswordField = (EditText) findViewById(R.id.tv_DMK_pass_olde);
        newPasswordField = (EditText) findViewById(R.id.tv_DMK_pass_new);
        showPasswordToggle = (RelativeLayout) findViewById(R.id.ll_hienthi);
        showPasswordToggle.setOnClickListener(this);
        showPasswordIcon = (ImageView) findViewById(R.id.img_check);

        // Initial icon agrees with passwordHidden being true.
        showPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_passwd_hide));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so the reference follows this activity whenever it
        // returns to the foreground.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        // Disposing stops onNext from posting UI work to an activity that is being destroyed.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // Cancelling keeps Volley from delivering the send-otp response into this destroyed
        // activity.
        if (otpRequest != null) {
            otpRequest.cancel();
        }
        super.onDestroy();
        // Unbinding last clears the click listener set by the generated binding.
        unbinder.unbind();
    }

    /**
     * Called through the generated binding. The old field is checked first, so if both fields are
     * empty only the old-password prompt appears. A field holding only spaces passes these length
     * checks, and submitChangePassword trims it before sending.
     */
    @OnClick(R.id.change_password_action)
    public void onClickUpdate() {
        if (oldPasswordField.getText().toString().length() > 0) {
            if (newPasswordField.getText().toString().length() > 0) {
                // An OTP has to be confirmed before the password is changed
                if (UserSession.getLayersSecurity() == 1) {
                    // The indicator stays up until either the success or the error listener below
                    // dismisses it.
                    presenter.show();
                    // Both this call and the re-send call pass type=2 in the query string and send
                    // no body.
                    String url = AppConstants.getServerUrl() + "api/public/v1/user-info/send-otp?type=2";
                    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            // The body is parsed as JSON, and "error" is compared with the string
                            // "true". A missing key or bad JSON throws JSONException, which is
                            // caught below, so no dialog appears and only the loading indicator is
                            // dismissed.
                            String response = (String) result;
                            try {
                                JSONObject jSonResult = new JSONObject(response);
                                if (jSonResult.getString("error").equals("true")) {
                                    String mess = jSonResult.getString("message");
                                    com.syrivan.Utils.AppUtils.showYesDialog(DoiMatKhauActivity.this, mess, DoiMatKhauActivity.this.getString(R.string.thongbao), R.color.yellow);
                                } else {
                                    // A fresh dialog is made for every successful send;
                                    // setCancelable(false) means back presses and outside taps
                                    // leave it open.
                                    otpDialog = new Dialog(DoiMatKhauActivity.this);
                                    otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    otpDialog.setContentView(R.layout.dialog_otp);
                                    otpDialog.setCancelable(false);
                                    // The transparent window background lets the layout's own
                                    // shape show, centred on screen.
                                    otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    otpDialog.getWindow().setGravity(Gravity.CENTER);
                                    final FontViewRobotoCondensed txtNumberPhone = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_txtNumberPhone);
                                    final EdittextFontView editNumberOtp = (EdittextFontView) otpDialog.findViewById(R.id.dialog_otp_editNumberOtp);
                                    FontView btnReloadOtp = (FontView) otpDialog.findViewById(R.id.dialog_otp_btnReloadOtp);
                                    final FontViewRobotoCondensed btnConfirmOtp = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_btnConfirmOtp);
                                    FontViewRobotoCondensed btnClose = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_btnClose);
                                    // Setting the text as SPANNABLE lets getText() be cast to
                                    // Spannable. The span then colours characters 0 to N-1 grey,
                                    // where N is the prefix length, leaving the space and the
                                    // phone number in the default colour.
                                    txtNumberPhone.setText(getResources().getString(R.string.security_dialog_content) + " " + UserSession.getPhoneLogin(), TextView.BufferType.SPANNABLE);
                                    Spannable spannable = (Spannable) txtNumberPhone.getText();
                                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGrayText)), 0, getResources().getString(R.string.security_dialog_content).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    // Re-send keeps the dialog open so the user can type the new
                                    // code. Success shows a toast, and a server error flag shows a
                                    // dialog.
                                    btnReloadOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            presenter.show();
                                            String url = AppConstants.getServerUrl() + "api/public/v1/user-info/re-send-otp?type=2";
                                            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                                                @Override
                                                public void onResponse(Object result) {
                                                    String response = (String) result;
                                                    try {
                                                        JSONObject jSonResult = new JSONObject(response);
                                                        if (jSonResult.getString("error").equals("true")) {
                                                            String mess = jSonResult.getString("message");
                                                            com.syrivan.Utils.AppUtils.showYesDialog(DoiMatKhauActivity.this, mess, DoiMatKhauActivity.this.getString(R.string.thongbao), R.color.yellow);
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), DoiMatKhauActivity.this.getString(R.string.atm_activity_send_otp), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        // A parse failure is swallowed, and the dismiss
                                                        // after the try block still runs.
                                                        e.fillInStackTrace();
                                                    }
                                                    LoadingDialog.dismiss();
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    LoadingDialog.dismiss();
                                                    AppUtils.showError(DoiMatKhauActivity.this, ErrorMessages.getErrorMessage(error, DoiMatKhauActivity.this));
                                                }
                                            }) {

                                                // The raw access token is sent as the Authorization
                                                // value, with the language code lowercased.
                                                @Override
                                                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                                                    Map<String, String> headers = new HashMap<String, String>();
                                                    headers.put("Authorization", UserSession.getAccessToken());
                                                    headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                                                    return headers;
                                                }

                                                // Parameters are left empty; this GET carries
                                                // everything it needs in the URL.
                                                @Override
                                                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    return params;
                                                }
                                            };
                                            // The first attempt waits 25000 ms and uses Volley's
                                            // default retry count and backoff multiplier; with a
                                            // multiplier of 1, a retry would wait 50000 ms.
                                            request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            // Adding request to request queue
                                            AppController.getInstance().addToRequestQueue(request, "api/public/v1/user/edit");
                                        }
                                    });
                                    // Closing only hides the dialog; both password fields keep
                                    // their text, so tapping change again requests a new OTP.
                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            otpDialog.dismiss();
                                        }
                                    });
                                    // An empty code shows a toast and keeps the dialog open.
                                    // Otherwise the code is submitted first and the dialog is
                                    // dismissed after.
                                    btnConfirmOtp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (otpDialog != null && editNumberOtp.getText().toString().length() > 0) {
                                                submitChangePassword(editNumberOtp.getText().toString());
                                                otpDialog.dismiss();
                                            } else {
                                                Toast.makeText(getApplicationContext(), DoiMatKhauActivity.this.getString(R.string.atm_activity_input_otp_code), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    otpDialog.show();
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }

                            // Runs after both branches and after a caught parse failure, so the
                            // indicator never outlives this response.
                            LoadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The indicator is dismissed before the mapped error message is shown.
                            LoadingDialog.dismiss();
                            AppUtils.showError(DoiMatKhauActivity.this, ErrorMessages.getErrorMessage(error, DoiMatKhauActivity.this));
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            return params;
                        }
                    };
                    // Same timeout and retry settings as the re-send request.
                    request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Adding request to request queue
                    otpRequest = request;
                    AppController.getInstance().addToRequestQueue(request, "api/public/v1/user/edit");
                } else {
                    // With any security layer value other than 1, no OTP is asked for and an empty
                    // code is sent.
                    submitChangePassword("");
                }
            } else {
                com.syrivan.Utils.AppUtils.showYesDialog(this, getString(R.string.doimatkhau_activity_input_password_new), getString(R.string.thongbao), R.color.blue);
            }
        } else {
            com.syrivan.Utils.AppUtils.showYesDialog(this, getString(R.string.doimatkhau_activity_input_password_old), getString(R.string.thongbao), R.color.blue);
        }
    }

    /**
     * Builds the request from the user id and the trimmed field texts. The single new-password
     * field fills both the new and the verify values. The code is trimmed too, so "  1234 " goes
     * out as "1234" and an empty code stays empty. The call runs on the io scheduler.
     */
    final void submitChangePassword(final String code) {
        presenter.show();
        ChangePassRequest request = new ChangePassRequest();
        request.setId(UserSession.getUserId());
        request.setPasswordCurrent(oldPasswordField.getText().toString().trim());
        request.setPasswordNew(newPasswordField.getText().toString().trim());
        request.setPasswordVerify(newPasswordField.getText().toString().trim());
        request.setCode(code.trim());
        AppController.getRetrofit().create(Api.class)
                .requestChangePass(UserSession.getAccessToken(), AppConstants.getLanguageCode(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cut off delivery if the screen closes before the
                        // server replies.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object result) {
                        final BaseNullResponse response = (BaseNullResponse) result;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                // A server-side error flag shows an error dialog and keeps the
                                // screen open so the user can retry.
                                if (response.getError()) {
                                    AppUtils.showError(DoiMatKhauActivity.this, response.getErrorMessage());
                                } else {
                                    // Any dialog already held in AppUtils.dialog is closed
                                    // first, so only one is on screen before the new one replaces
                                    // the reference.
                                    if (AppUtils.dialog != null) {
                                        // Any dialog still held in AppUtils.dialog is dismissed
                                        // here, before the new one replaces the reference.
                                        AppUtils.dialog.alertDialog.dismiss();
                                    }
                                    // The message text comes from the response, and its OK button
                                    // finishes this activity.
                                    AppUtils.dialog = AppUtils.buildDialogWithTwoButtons(
                                            DoiMatKhauActivity.this,
                                            null,
                                            response.getErrorMessage(),
                                            getString(R.string.button_ok),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DoiMatKhauActivity.this.finish();
                                                }
                                            },
                                            null,
                                            null
                                    );
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is turned into a display message on the background thread,
                        // then shown on the UI thread.
                        final NetworkError networkError = new NetworkError(DoiMatKhauActivity.this, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                AppUtils.showError(DoiMatKhauActivity.this, networkError.getDisplayMessage());
                            }
                        });
                    }

                    // All handling is done in onNext and onError, so nothing is left to do on
                    // completion.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only the toggle view is handled, and only the new-password field changes.
     * HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks it,
     * with the icon swapped to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_hienthi:
                if (passwordHidden) {
                    showPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_passwd_show));
                    newPasswordField.setTransformationMethod( HideReturnsTransformationMethod.getInstance());
                    passwordHidden = false;
                } else {
                    showPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_passwd_hide));
                    newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordHidden = true;
                }
                break;
        }
    }
}
