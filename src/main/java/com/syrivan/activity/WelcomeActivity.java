/*
 * Runs the app's entry screen: a first-run panel with language and country pickers, and a sign-in
 * panel with an e-mail/password form plus Facebook and Google buttons. onCreate binds the views
 * with Butter Knife, sets up the Facebook CallbackManager and a Google API client, picks the
 * locale and fills the texts. The e-mail, Facebook and Google paths each end in a Retrofit call
 * run with RxJava, whose Disposable is kept in one field and disposed in onDestroy. A known user
 * is saved through UserSession and sent to OrderActivity while this screen finishes. Facebook and
 * Google results come back through onActivityResult, which routes them by request code into
 * socialLogin.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Optional;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.dialog.ChangeLanguageFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.CountryModel;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.LoginRequest;
import com.syrivan.restful.requests.SocialRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.CircleIndicator;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.adapter.ImagePagerAdapter;
import com.syrivan.model.KeyValue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.SecurePreferences;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Entry screen offering e-mail, Facebook and Google sign-in, registration and language selection.
 */

public class WelcomeActivity extends DeepLinkActivity implements
        GoogleApiClient.OnConnectionFailedListener, EditText.ImeBackListener {
    private String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Label for the chosen language. onCreate sets it, and so does a tap on a row of the bottom
     * sheet.
     */
    @BindView(R.id.welcome_language_textview)
    TextView mLanguage;
    @BindView(R.id.welcome_email_edittext)
    EditText mEmail;
    @BindView(R.id.welcome_password_edittext)
    EditText mPasswd;
    @BindView(R.id.welcome_password_right_icon)
    ImageView mPasswdRight;
    @BindView(R.id.welcome_signin_button)
    Button mSignInButton;
    @BindView(R.id.welcome_login_with_text)
    TextView mLoginWith;
    /**
     * Flag next to the language label. onCreate, the ChangeLanguageFragment listener and
     * CountryAdapter's row click all replace it.
     */
    @BindView(R.id.welcome_flag_imageview)
    ImageView mFlagLanguage;

    @BindView(R.id.titleTextView)
    TextView mTitle;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.circleIndicator)
    CircleIndicator mIndicator;
    @BindView(R.id.register_country_flag)
    ImageView mCountryFlag;
    @BindView(R.id.createOrderFlag)
    ImageView mFlagCountry;
    @BindView(R.id.welcomeLanguageName)
    TextView mCountryName;
    @BindView(R.id.descriptionTextView)
    TextView mDescription;
    @BindView(R.id.language_next)
    TextView mNext;

    @BindView(R.id.registerButton)
    Button mRegisterButton;
    @BindView(R.id.loginButton)
    Button mLoginButton;

    private Unbinder unbinder;
    /**
     * Whether the password field shows plain text. It starts false, so the field begins masked,
     * and only onClickPasswordAction flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Stays false until the first sign-in tap, so the text-change handlers show no errors while
     * the user is still typing. Nothing in this class sets it back to false.
     */
    private boolean validationEnabled = false;
    /**
     * Receives Facebook login results that onActivityResult forwards. It is created in onCreate,
     * before any button can be tapped.
     */
    private CallbackManager callbackManager;
    @BindView(R.id.button_zalo_title)
    TextView mZaloTextView;
    @BindView(R.id.button_facebook_title)
    TextView mFacebookTextView;
    @BindView(R.id.button_google_title)
    TextView mGoogleTextView;
    @BindView(R.id.register_country_flag_group)
    LinearLayout mCountryFlagGroup;
    private GoogleApiClient googleApiClient;
    /**
     * Built from this activity in onCreate; the rest of the class reads session values through
     * UserSession's static members.
     */
    private UserSession preferences;
    /**
     * First-run panel. It replaces welcomeLayout only on the first launch, and
     * onClickChangeLanguage swaps it back.
     */
    @BindView(R.id.welcomeFirst)
    RelativeLayout welcomeFrist;
    @BindView(R.id.welcomeLayout)
    RelativeLayout welcomeLayout;
    /** Subscription of the running login request */
    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_sc_layout);
        // Binding must come before any use of the @BindView fields below; the Unbinder is released
        // in onDestroy.
        unbinder = ButterKnife.bind(this);
        // presenter is inherited. show() is called before each network or provider login, and
        // every outcome of those logins calls LoadingDialog.dismiss().
        presenter = LoadingDialog.create(this);

        // The SDK is initialised before CallbackManager.Factory.create(), so the manager exists by
        // the time onClickFacebookLogin registers its callback.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        preferences = new UserSession(this);

        // Requests the e-mail and an id token for the server client id default_web_client_id.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        String serverClientId = getString(R.string.default_web_client_id);
        gsoBuilder.requestIdToken(serverClientId);
        GoogleSignInOptions gso = gsoBuilder.build();

        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports failures to onConnectionFailed, which takes no action.
        clientBuilder.enableAutoManage(this, this);
        googleApiClient = clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // The flag is read with default 0, so a fresh install sees 0. Writing 1 with the
        // synchronous commit() right away means the first-run panel appears only on that first
        // launch, even if the user leaves without signing in.
        if (UserSession.prefs.getInt("isApplicationFirstWelcome", 0) == 0) {
            // first time run: the welcome pages, language and country come before the sign-in form
            welcomeFrist.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
            SharedPreferences.Editor e = UserSession.prefs.edit();
            e.putInt("isApplicationFirstWelcome", 1);
            e.commit();
        }
        mLanguage.requestFocus();
        // The pager gets one page, keyed by the welcome description text, with an empty value.
        ArrayList<KeyValue> welcomePages = new ArrayList<>();
        welcomePages.add(new KeyValue(getString(R.string.welcome_description), ""));
        mViewPager.setAdapter(new ImagePagerAdapter(this, welcomePages, ImageLoader.getInstance(), null));
        SecurePreferences secSp = SecurePreferences.getInstance();

        // Only Vietnamese is kept as it is. Any other stored language, including th, my or id
        // picked from the country sheet, is reset to English on each start.
        if (LocaleHelper.getLanguage().toLowerCase().equalsIgnoreCase("vi")) {
            LocaleHelper.setLanguage(this, "vi");
            new StringBuilder("Language pass: ").append(getString(R.string.login_password));
            mLanguage.setText(getString(R.string.country_name_vi));
            mFlagLanguage.setImageDrawable(getResources().getDrawable(R.drawable.flag_vn));
        } else {
            LocaleHelper.setLanguage(this, "en");
            mLanguage.setText(getString(R.string.country_name_uk));
            mFlagLanguage.setImageDrawable(getResources().getDrawable(R.drawable.ic_flag_uk));
        }
        // Labels are filled only after LocaleHelper.setLanguage has been called for this start.
        updateTexts();
        //  ChangeListener for the ime's login / submit button
        mPasswd.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE triggers sign-in. Other actions return false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSignIn();
                    handled = true;
                }
                return handled;
            }
        });
        AppController.getFacebookLogger().logEvent("WelcomeApp");
        // Prefills the trimmed login e-mail stored in the session; an empty stored value leaves
        // the field blank.
        if ( mEmail != null ) {
            if (!TextUtils.isEmpty(UserSession.getEmailLogin()))
                mEmail.setText(UserSession.getEmailLogin().trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in AppController.activeDialog on every resume, so the field points
        // at the screen most recently resumed.
        AppController.getInstance().activeDialog = this;
    }

    /**
     * Offers two language rows in a bottom sheet. Both carry id 237, which CountryAdapter never
     * reads: a tap only applies the row's language, flag and name.
     */
    @Optional
    @OnClick(R.id.welcome_language_group)
    public void onCickLanguage() {
        List<CountryModel> countryList = new ArrayList<>();
        countryList.add(createCountryModel(237, this.getString(R.string.country_name_vi), getResources().getDrawable(R.drawable.flag_vn), "vi"));
        countryList.add(createCountryModel(237, this.getString(R.string.country_name_uk), getResources().getDrawable(R.drawable.ic_flag_uk), "en"));

        BottomSheetHelper.show(this, new CountryAdapter(countryList), getString(R.string.country_activity_title));
    }

    /**
     * Opens a non-cancelable ChangeLanguageFragment. The listener is set after show(), but show()
     * only commits a fragment transaction, so the field is set before the user can pick.
     */
    @Optional
    @OnClick(R.id.welcome_language)
    public void onClickSelectLanguage() {
        AppController.getFacebookLogger().logEvent("ActivatedApp");
        ChangeLanguageFragment fragment = ChangeLanguageFragment.newInstance();
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "ChangeLanguageFragment");
        fragment.listener = new ChangeLanguageFragment.LanguageListener() {
            @Override
            public void onLanguageSelected(String language) {
                // Refreshes the first-run panel's title, description, next label, flags and
                // country name, plus the sign-in panel's button labels. "vi" selects ic_flag_vi;
                // any other code selects ic_flag_uk.
                LocaleHelper.setLanguage(WelcomeActivity.this, language);
                mTitle.setText(getString(R.string.welcome_title, getString(R.string.app_name)));
                mDescription.setText(getString(R.string.welcome_description));
                mNext.setText(getString(R.string.button_next));
                mCountryFlag.setImageDrawable(AppConstants.getCountryFlag(WelcomeActivity.this));
                SecurePreferences secSp = SecurePreferences.getInstance();
                mFlagLanguage.setImageDrawable(getResources().getDrawable(
                        "vi".equalsIgnoreCase(language) ? R.drawable.ic_flag_vi : R.drawable.ic_flag_uk));

                mCountryName.setText(AppConstants.getCountryName());
                // The adapter was set in onCreate before any click could happen, so getAdapter()
                // is not null here. The notify lets the page redraw its text.
                mViewPager.getAdapter().notifyDataSetChanged();
                mRegisterButton.setText(getString(R.string.tv_dangky));
                mLoginButton.setText(getString(R.string.text_sgin_dangnhap));
                mFacebookTextView.setText(getString(R.string.button_facebook));
                mGoogleTextView.setText(getString(R.string.button_google));
            }
        };
    }

    @Optional
    @OnClick(R.id.welcome_signin_button)
    public void onClickSignIn() {
        // From here on every keystroke revalidates, so an error clears as soon as the input
        // becomes valid.
        validationEnabled = true;
        // Both validators run before the check, so each field shows its own error. Combining them
        // with && inside the if would skip the password check whenever the e-mail fails.
        boolean emailValid = validateEmail();
        boolean passwordValid = validatePassword();
        if ( ! ( emailValid && passwordValid )) {
            return;
        }
        presenter.show();
        // versionName stays empty if the package lookup fails; the request is still sent.
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // E-mail and password are trimmed. The remaining arguments are the session's shared
        // string, the app version, the SDK level as text and the device name.
        LoginRequest request = new LoginRequest(mEmail.getText().toString().trim(), mPasswd.getText().toString().trim(),
                (UserSession.getSharedString(getApplicationContext())), versionName,
                String.valueOf(Build.VERSION.SDK_INT), com.syrivan.Utils.AppUtils.getDeviceName());
        // The lowercased language code goes with the request. The call runs on the io scheduler
        // and results arrive on the main thread, so the observer can touch views directly.
        AppController.getRetrofit().create(Api.class).requestLogin(LocaleHelper.getLanguage().toLowerCase(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserResponse>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaces the handle of any earlier request; onDestroy disposes only the
                        // latest one.
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<UserResponse> userResponse) {
                        // getError() false means success. The user is stored, analytics ids are
                        // taken from the saved session, and OrderActivity replaces this screen
                        // through finish(), so Back does not return here.
                        if ( !userResponse.getError()) {
                            UserResponse user = userResponse.getData();

                            UserSession.saveUser(user);

                            Map<String, Object> userAttributes = new ArrayMap<>();
                            userAttributes.put("email", user.getEmail());
                            userAttributes.put("name", user.getFullname());
                            userAttributes.put("user_id", user.getId());
                            userAttributes.put("phone", user.getPhone());
                            AppEventsLogger.setUserID(UserSession.getUserId());
                            IntercomEvents.registerUser();
                            IntercomEvents.logLogin(1);

                            LoadingDialog.dismiss();
                            Intent intent = new Intent(WelcomeActivity.this, OrderActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            LoadingDialog.dismiss();
                            // A server-side error keeps the user on this screen and shows the
                            // server's message.
                            AppUtils.showMessage(WelcomeActivity.this, null, userResponse.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ne) {
                        // Transport and parsing failures become a display message through
                        // NetworkError. The keyboard is hidden before the message is shown.
                        NetworkError networkError = new NetworkError(WelcomeActivity.this, ne);
                        String displayMessage = networkError.getDisplayMessage();
                        LoadingDialog.dismiss();
                        AppUtils.hideKeyboard(WelcomeActivity.this);
                        AppUtils.showMessage(WelcomeActivity.this, null, displayMessage);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Optional @OnTextChanged(R.id.welcome_email_edittext)
    public void onTextChangedEmail() {
        if (validationEnabled) {
            validateEmail();
        }
    }

    @Optional @OnTextChanged(R.id.welcome_password_edittext)
    public void onTextChangedPassword() {
        if (validationEnabled) {
            validatePassword();
        }
    }

    /**
     * Toggles between masked and visible input. setInputType replaces every flag, so
     * NO_SUGGESTIONS and CLASS_TEXT are repeated in both branches. The icon shows the next action:
     * ic_passwd_show while masked, ic_passwd_hide while visible.
     */
    @Optional
    @OnClick(R.id.welcome_password_action)
    public void onClickPasswordAction() {
        if (passwordVisible) {
            passwordVisible = false;
            mPasswdRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_passwd_show));
            mPasswd.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordVisible = true;
            mPasswdRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_passwd_hide));
            mPasswd.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * Changes no language itself. It swaps the first-run panel for the sign-in panel and refreshes
     * that panel's social, login and register labels.
     */
    @Optional
    @OnClick(R.id.actionLanguage)
    public void onClickChangeLanguage() {
        SecurePreferences secSp = SecurePreferences.getInstance();

        welcomeLayout.setVisibility(View.VISIBLE);
        welcomeFrist.setVisibility(View.GONE);
        mFacebookTextView.setText(getString(R.string.button_facebook));
        mGoogleTextView.setText(getString(R.string.button_google));
        mLoginButton.setText(getString(R.string.text_sgin_dangnhap));
        mRegisterButton.setText(getString(R.string.tv_dangky));
    }

    @OnClick(R.id.facebookLogin) public void onClickFacebookLogin() {
        presenter.show();
        // Login starts before the callback is registered. The result arrives later through
        // onActivityResult and callbackManager, so the callback is in place by then.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Stores the token as the SDK's current token, then sends the token string and the
                // Facebook user id to socialLogin with type 0.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                String accessToken = loginResult.getAccessToken().getToken();
                String profileId = loginResult.getAccessToken().getUserId();
                socialLogin(accessToken, profileId, 0 );

            }

            @Override
            public void onCancel() {
                // The user cancelled the login attempt
                LoadingDialog.dismiss();
                // A cancel also logs out of the SDK, so no partial login state is left for the
                // next tap.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onError(FacebookException e) {
                // An error occurred
                LoadingDialog.dismiss();

                // Only an authorization error while a current token exists logs out; any other
                // error just dismisses the dialog.
                if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

            }
        });
    }

    /**
     * Callers pass 0 for Facebook and 1 for Google. Type 1 fills setProfileGgId and later calls
     * requestGoogle; type 0 fills setProfileId and calls requestFacebook. The same token, profile
     * id and type are captured by the observer below.
     */
    final void socialLogin(final String accessToken, final String profileId, int socialType) {
        Observable<BaseResponse<UserResponse>> observable;
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        SocialRequest socialRequest = new SocialRequest();
        socialRequest.setAccessToken(accessToken);
        if ( socialType == 1) {
            socialRequest.setProfileGgId(profileId);
        } else {
            socialRequest.setProfileId(profileId);
        }
        socialRequest.setExpires("1");
        socialRequest.setAppVersion(versionName);
        socialRequest.setDeviceName(com.syrivan.Utils.AppUtils.getDeviceName());
        socialRequest.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        // Device and app metadata match what onClickSignIn sends for e-mail login.
        socialRequest.setAndroidToken(UserSession.getSharedString(getApplicationContext()));

        if ( socialType == 0 ) {
            observable = AppController.getRetrofit().create(Api.class)
                    .requestFacebook( socialRequest);
        } else {
            observable = AppController.getRetrofit().create(Api.class)
                    .requestGoogle( socialRequest);
        }

        // Results are observed on a new background thread, not the main thread, so each handler
        // wraps its view work in runOnUiThread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse<UserResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(final BaseResponse<UserResponse> response) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if ( !response.getError()) {
                                    UserResponse userResponse = response.getData();

                                    // The provider token and profile id are stored on any
                                    // successful response, for new and existing accounts alike.
                                    UserSession.setFacebookAccessToken(accessToken);
                                    UserSession.setFacebookProfileId(profileId);

                                    // A new account goes to RegisterActivity (type 1 Facebook, 2 Google) without
                                    // saving the user or finishing this screen, so Back returns
                                    // here; the form starts from the provider's name and e-mail.
                                    if ( response.getIsNew()) {
                                        UserSession.setNameLogin(userResponse.getFullname());
                                        UserSession.setEmailLogin(userResponse.getEmail());
                                        Intent intent = new Intent(getApplication(), RegisterActivity.class);
                                        intent.putExtra("type", socialType == 1 ? 2 : 1);
                                        startActivity(intent);
                                    } else {
                                        // An existing account follows the e-mail path. It is
                                        // saved, ids are registered and OrderActivity replaces
                                        // this screen; IntercomEvents.logLogin gets 2 here against
                                        // 1 for e-mail.
                                        UserSession.saveUser(userResponse);

                                        AppEventsLogger.setUserID(UserSession.getUserId() );
                                        AnalyticsEvents.logRegistration(1, "Facebook", null);

                                        IntercomEvents.registerUser();
                                        IntercomEvents.logLogin(2);

                                        startActivity(new Intent(WelcomeActivity.this, OrderActivity.class));
                                        finish();
                                    }


                                } else {
                                    // A server error is shown in a yes-dialog with the alert
                                    // title. Nothing is stored for this attempt and the user stays
                                    // here.
                                    com.syrivan.Utils.AppUtils.showYesDialog(WelcomeActivity.this, response.getErrorMessage(),
                                            getString(R.string.alert_title), getResources().getColor(R.color.colorDefault));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable ne) {
                        final NetworkError networkError = new NetworkError(WelcomeActivity.this, ne);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                // On a transport failure the stored provider token, profile id and
                                // session access token are set to empty strings before the message
                                // is shown.
                                UserSession.setFacebookAccessToken("");
                                UserSession.setFacebookProfileId("");
                                UserSession.setAccessToken("");
                                com.syrivan.Utils.AppUtils.showYesDialog(WelcomeActivity.this, networkError.getDisplayMessage(),
                                        getString(R.string.alert_title), getResources().getColor(R.color.colorDefault));
                            }
                        });

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @OnClick(R.id.zaloLogin) public void onClickZaloLogin() {
    }

    /**
     * If the client is already connected, it signs out and disconnects first, so the last Google
     * account is not reused silently. The intent is then started with RC_SIGN_IN and answered in
     * onActivityResult.
     */
    @OnClick(R.id.googleLogin) public void onClickGoogleLogin() {
        presenter.show();
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            googleApiClient.disconnect();
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Butter Knife click handlers run on the main thread, where runOnUiThread runs the Runnable at
     * once. RegisterActivity is therefore started before the Signup event is logged.
     */
    @OnClick(R.id.registerButton) public void onClickRegister() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        AppController.getFacebookLogger().logEvent("Signup");
    }

    /**
     * Same pattern as onClickRegister: opens LoginActivity, then logs the Signin event.
     */
    @Optional @OnClick(R.id.loginButton) public void onClickLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        AppController.getFacebookLogger().logEvent("Signin");
    }

    /**
     * Bundles the four values one bottom-sheet row needs.
     */
    private static CountryModel createCountryModel( int coutryId, String countryName, Drawable flag, String language) {
        CountryModel model = new CountryModel();
        model.setCountryId( coutryId );
        model.setCountryName( countryName);
        model.setFlag(flag);
        model.setLanguage(language);
        return model;
    }

    /**
     * Five rows. A tap applies each row's language code, so the us row sets en, while the rows
     * with codes th, my and id set those codes, which onCreate turns back to English on the next
     * start.
     */
    @Optional
    @OnClick (R.id.register_country_flag_group)
    public void onClickSelectCountry() {
        List<CountryModel> countryList = new ArrayList<>();
        countryList.add(createCountryModel( 237, this.getString(R.string.country_name_vi), getResources().getDrawable(R.drawable.flag_vn), "vi"));
        countryList.add(createCountryModel( 216, this.getString(R.string.country_name_th), getResources().getDrawable(R.drawable.flag_th), "th"));
        countryList.add(createCountryModel( 133, this.getString(R.string.country_name_my), getResources().getDrawable(R.drawable.flag_my), "my"));
        countryList.add(createCountryModel( 101, this.getString(R.string.country_name_id), getResources().getDrawable(R.drawable.flag_id), "id"));
        countryList.add(createCountryModel( 230, this.getString(R.string.country_name_us), getResources().getDrawable(R.drawable.flag_us), "en"));
        BottomSheetHelper.show(this, new CountryAdapter(countryList), getString(R.string.country_activity_title));
    }

    /**
     * Adapter for the bottom-sheet lists built by onCickLanguage and onClickSelectCountry. The
     * list passed to the constructor replaces the empty default.
     */
    final class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CountryModel> countries = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(WelcomeActivity.this)
                    .inflate(R.layout.country_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates CountryViewHolder, so this check always passes.
            if (holder instanceof CountryViewHolder) {
                final CountryModel model = countries.get(position);
                ((CountryViewHolder) holder).flagView.setImageDrawable(model.getFlag());
                ((CountryViewHolder) holder).nameView.setText( model.getCountryName() );
                ((CountryViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap applies the row's language, copies its flag and name into the
                        // language flag and label, refreshes the form texts, then closes the
                        // sheet.
                        String language = model.getLanguage();
                        LocaleHelper.setLanguage(WelcomeActivity.this, language);
                        mFlagLanguage.setImageDrawable( model.getFlag());
                        mLanguage.setText( model.getCountryName() );
                        updateTexts();
                        BottomSheetHelper.dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        public CountryAdapter(List<CountryModel> countries) {
           this.countries = countries;
        }
    }

    /**
     * Looks up the row's click area, flag and name once per inflated row, so binding need not
     * search the view tree again.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {
        protected ImageView flagView;
        protected android.widget.TextView nameView;
        protected LinearLayout itemLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.country_item_click);
            this.flagView = itemView.findViewById(R.id.country_item_flag);
            this.nameView = itemView.findViewById(R.id.country_item_name);
        }
    }

    /**
     * Two presses within 2000 ms exit. The first press sets backPressedOnce, shows a toast and
     * schedules a reset; a second press before the reset finishes the task's activities and kills
     * the process. Presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show
     * the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finishAffinity();
            Process.killProcess(Process.myPid());
        } else {
            backPressedOnce = true;
            Toast.makeText(this, getString(R.string.message_finish),
                    Toast.LENGTH_SHORT).show();
            // new Handler() is bound to the main looper, since this runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Shared by onBackPressed and its delayed reset; both run on the main thread.
     */
    boolean backPressedOnce = false;

    @Override
    protected void onDestroy() {
        // Disposing stops any pending request from delivering results to views that are about to
        // be unbound.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
        // Unbinding after super.onDestroy releases the view references bound in onCreate.
        unbinder.unbind();
    }

    /**
     * Puts an error on the enclosing TextInputLayout and returns false when the field is empty or
     * the trimmed text is not a valid e-mail; otherwise it clears the error and returns true. The
     * emptiness test uses the raw, untrimmed text.
     */
    private boolean validateEmail() {
        TextInputLayout layout = AppUtils.findParentOfType(mEmail, TextInputLayout.class);
        boolean ok = true;
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            String msg = getString(R.string.login_email).toLowerCase();
            layout.setError(getString(R.string.validate_field, msg));
            ok = false;
        } else if (!com.syrivan.Utils.AppUtils.isValidEmail(mEmail.getText().toString().trim())) {
            layout.setError(getString(R.string.invalid_email));
            ok = false;
        } else {
            layout.setErrorEnabled(false);
        }
        return ok;
    }

    /**
     * Unlike validateEmail, the emptiness test trims first, so a password of only spaces such as "
     * " is rejected as empty.
     */
    private boolean validatePassword() {
        TextInputLayout layout = AppUtils.findParentOfType(mPasswd, TextInputLayout.class);
        boolean ok = true;
        if (TextUtils.isEmpty(mPasswd.getText().toString().trim())) {
            String msg = getString(R.string.login_password).toLowerCase();
            layout.setError(getString(R.string.validate_field, msg));
            ok = false;
        } else {
            layout.setErrorEnabled(false);
        }
        return ok;
    }
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it.
     */
    private static final int RC_SIGN_IN = 2018;

    /**
     * Routes results by request code. RC_SIGN_IN goes to Google handling, and 64206 is handed to
     * callbackManager, which feeds the Facebook callback registered in onClickFacebookLogin. Other
     * codes get no handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            new StringBuilder("handleSignInResult:").append(result.isSuccess());
            if (result.isSuccess()) {

                // Signed in successfully
                final GoogleSignInAccount acct = result.getSignInAccount();

                // The Google id token is sent as accessToken, with the account id as profile id
                // and type 1.
                socialLogin(acct.getIdToken(), acct.getId(), 1);
            } else {
                // A failed or cancelled Google sign-in only calls LoadingDialog.dismiss().
                LoadingDialog.dismiss();
            }
        } else if (requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rewrites the password hint and the sign-in panel's button labels from current resources. It
     * runs at start and after a row of the bottom sheet is tapped.
     */
    private void updateTexts() {

        new StringBuilder("Language: ").append(LocaleHelper.getLanguage());
        TextInputLayout passwdLayout = AppUtils.findParentOfType(mPasswd, TextInputLayout.class);
        passwdLayout.setHint(getString(R.string.login_password));

        mSignInButton.setText(getString(R.string.button_sign_in));
        mLoginWith.setText( getString(R.string.text_login_with));
        mZaloTextView.setText(getString(R.string.text_zalo));
        mFacebookTextView.setText(getString(R.string.button_facebook));
        mGoogleTextView.setText(getString(R.string.button_google));
        mRegisterButton.setText(getString(R.string.button_sign_up));
    }
    @Override
    public void onImeBack(EditText editText) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
