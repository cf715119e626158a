/*
 * Signs the user in with email and password. Each field shows a clear icon while it holds text.
 * Both fields are validated on the first submit and again on every edit after it. A valid pair is
 * sent as a login request together with the app version, SDK level and device name. The request
 * runs on an IO thread and its result arrives on a new thread, so each UI change is posted back
 * with runOnUiThread. Success saves the user and opens OrderActivity; failure shows the server's
 * or the network's message.
 */
package com.syrivan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.LoginRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.ui.EditText;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import android.support.v4.util.ArrayMap;

public class LoginActivity extends DeepLinkActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Becomes true on the first submit attempt and never resets; from then on ClearIconWatcher
     * revalidates a field on each edit, so error texts appear only after the user has tried to log
     * in.
     */
    private boolean submitted = false;
    private EditText emailEditText, passwordEditText;
    private UserSession session;
    /**
     * Set in onSubscribe of the login request and disposed in onDestroy while still active; only
     * the most recent request is held.
     */
    Disposable disposable;
    private String tag = LoginActivity.class.getSimpleName();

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


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_layout);

        Toolbar toolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        // The dialog is shown once validation passes in showNoInternet and is closed through the
        // static LoadingDialog.dismiss in every result callback.
        presenter = LoadingDialog.create(this);
        emailEditText = (com.syrivan.utilitis.ui.EditText) findViewById(R.id.loginEmailEditText);
        emailEditText.addTextChangedListener(new ClearIconWatcher(emailEditText));

        // Both fields share onTouch, which clears a field when its clear icon is tapped.
        emailEditText.setOnTouchListener(this);
        passwordEditText = (com.syrivan.utilitis.ui.EditText) findViewById(R.id.loginPasswordEditText);
        passwordEditText.addTextChangedListener(new ClearIconWatcher(passwordEditText));
        passwordEditText.setOnTouchListener(this);
        // The keyboard's done action on the password field submits just like the Next button;
        // returning true consumes it, while other actions return false and keep their default
        // handling.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.showNoInternet();
                    return true;
                }
                return false;
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.actionNext);
        relativeLayout.setOnClickListener(this);

        com.syrivan.utilitis.ui.TextView forgotPasswordTextView = (com.syrivan.utilitis.ui.TextView)
                findViewById(R.id.login_forgot_password);
        forgotPasswordTextView.setOnClickListener(v -> {
        });
        session = new UserSession(this);

        // After 200 ms the field to fill next gets focus and a synthetic down/up touch pair. If an
        // email is remembered, it is filled in and the password field is chosen; otherwise the
        // email field is. The touch is at x = 0, left of where onTouch looks for the clear icon,
        // so it never clears text.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (!UserSession.getEmailLogin().equalsIgnoreCase("")) {
                emailEditText.setText(UserSession.getEmailLogin());
                passwordEditText.requestFocus();

                passwordEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                passwordEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));

            } else {
                emailEditText.requestFocus();

                emailEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                emailEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);

        // Records that the login screen was viewed.
        AppController.getFacebookLogger().logEvent("ViewLogin");

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionNext:
                showNoInternet();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels a login still in flight so that its callbacks do not dismiss dialogs or start
        // OrderActivity from a destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Submits the form. The two checks are joined with &&, so with an empty email and an empty
     * password only the email error is set. The password error appears after the email passes, or
     * through the watcher on the next edit.
     */
    private void showNoInternet() {
        submitted = true;
        boolean valid = validateEmail() && validatePassword();
        if (!valid) {
            return;
        }
        presenter.show();

        // Stays "" when the package lookup fails, and the request is still sent.
        String version = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Email and password are both trimmed, so leading and trailing spaces never reach the
        // server.
        LoginRequest request = new LoginRequest(emailEditText.getText().toString().trim(),
                passwordEditText.getText().toString().trim(),
                UserSession.getSharedString(getApplicationContext()), version,
                String.valueOf(Build.VERSION.SDK_INT), AppUtils.getDeviceName());
        // The language code is lowercased before it is sent. Results are observed on a new thread
        // rather than the main thread, which is why every callback below wraps its UI work in
        // runOnUiThread.
        AppController.getRetrofit().create(Api.class)
                .requestLogin(LocaleHelper.getLanguage().toLowerCase(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoginActivity.this.disposable = d;
                    }

                    @Override
                    public void onNext(final BaseResponse response) {
                        // getError() false marks success; the payload is then read as a
                        // UserResponse.
                        if (!response.getError()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserResponse userResponse = (UserResponse) response.getData();
                                    UserSession.saveUser(userResponse);
                                    Map<String, Object> parameters = new ArrayMap<>();
                                    parameters.put("email", userResponse.getEmail());
                                    parameters.put("name", userResponse.getFullname());
                                    parameters.put("user_id", userResponse.getId());
                                    parameters.put("phone", userResponse.getPhone());
                                    // Runs after saveUser, so getUserId reads the user just
                                    // stored.
                                    AppController.getFacebookLogger().setUserID(UserSession.getUserId());
                                    IntercomEvents.registerUser();
                                    IntercomEvents.logLogin(1);

                                    LoadingDialog.dismiss();

                                    // start activity
                                    Intent intent = new Intent(LoginActivity.this, OrderActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack, so
                                    // back from OrderActivity does not return here.
                                    finish();
                                }
                            });

                        } else {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    com.syrivan.utilitis.AppUtils.showMessage(LoginActivity.this, null, response.getErrorMessage());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The display text is built on the callback thread before it is posted, so
                        // the UI runnable only dismisses the dialog, hides the keyboard and shows
                        // the text.
                        final String message = new NetworkError(LoginActivity.this, e).getDisplayMessage();
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.hideKeyboard(LoginActivity.this);
                                com.syrivan.utilitis.AppUtils.showMessage(LoginActivity.this, null, message);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText editText = null;
        switch (v.getId()) {
            case R.id.loginEmailEditText:
                editText = emailEditText;
                break;
            case R.id.loginPasswordEditText:
                editText = passwordEditText;
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                && editText.getText().toString().trim().length() > 0
                && event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {

            editText.getText().clear();
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editText.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Errors are shown on the enclosing TextInputLayout. The emptiness test uses the raw text and
     * the format test the trimmed text, so "  " passes the first and fails as an invalid email.
     * Clearing the error uses setErrorEnabled(false) and returns true.
     */
    private boolean validateEmail() {
        boolean valid;
        TextInputLayout field = com.syrivan.utilitis.AppUtils.findParentOfType(emailEditText, TextInputLayout.class);
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            field.setError(getString(R.string.validate_field, getString(R.string.login_email).toLowerCase()));
            valid = false;
        } else if (!AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
            field.setError(getString(R.string.invalid_email));
            valid = false;
        } else {
            field.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * Only emptiness is checked, on the untrimmed text.
     */
    private boolean validatePassword() {
        boolean valid;
        TextInputLayout field = com.syrivan.utilitis.AppUtils.findParentOfType(passwordEditText, TextInputLayout.class);
        if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            field.setError(getString(R.string.validate_field, getString(R.string.login_password).toLowerCase()));
            valid = false;
        } else {
            field.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * One watcher is attached to each field and finds which one by the view id. It shows
     * ic_close_dialog at the end while the trimmed text is non-empty, the same icon onTouch
     * measures. After the first submit it also reruns that field's validation.
     */
    private final class ClearIconWatcher implements TextWatcher {

        private View view;

        private ClearIconWatcher(View view) {
            this.view = view;
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public final void afterTextChanged(Editable s) {
            EditText edt;
            switch (view.getId()) {
                case R.id.loginEmailEditText:
                    edt = emailEditText;
                    if (edt.getText().toString().trim().length() > 0) {
                        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
                    } else {
                        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    if (submitted) {
                        validateEmail();
                    }

                    break;
                case R.id.loginPasswordEditText:
                    edt = passwordEditText;
                    if (edt.getText().toString().trim().length() > 0) {
                        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
                    } else {
                        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    if (submitted) {
                        validatePassword();
                    }
                    break;
            }
        }

    }

}
