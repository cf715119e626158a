/*
 * Runs the sign-up screen. It collects a name, e-mail, mobile, password or social-login data, an
 * address picked in a search dialog, and a province/district and ward picked in other activities,
 * then posts a register request. Text watchers show inline errors while the user types, and the
 * Next action repeats the same checks before building the request. The address dialog, both
 * activity results and the keyword lookup all write the shared cityId, districtId and wardId that
 * the request reads. An e-mail sign-up is followed by a login request, while a social sign-up
 * stores the returned user at once; both then open OrderActivity and finish this screen.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.LoginRequest;
import com.syrivan.restful.requests.RegisterRequest;
import com.syrivan.restful.response.AddressComponent;
import com.syrivan.restful.response.BaseMapResponse;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.DistrictItemResponse;
import com.syrivan.restful.response.Geometry;
import com.syrivan.restful.response.MapDetailResponse;
import com.syrivan.restful.response.SearchAddressItemResponse;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.PreferenceStore;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.view.ViewDiaChiActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as the click listener for the Next button, the country field and the ward field; the
 * presenter field used in onCreate is not declared here, so it comes from the superclass chain.
 */
public class RegisterActivity
    extends DeepLinkActivity
    implements View.OnClickListener
{
  /**
   * These fields are filled by findViewById in onCreate, so they are null until onCreate has run
   * past those lines.
   */
  EditText fullnameEditText;
  EditText emailEditText;
  EditText mobileEditText;
  EditText passwordEditText;
  EditText inviteCodeEditText;
  EditText addressEditText;
  private TextInputLayout addressLayout;
  private EditText countryEditText;
  /**
   * Filled by ButterKnife.bind in onCreate, so it is null before that call; its text comes from
   * the province picker result or from the address keyword lookup, and empty text fails the Next
   * check.
   */
  @BindView(R.id.registerProvinceEditText)
  EditText mDistrictEditText;
  @BindView(R.id.register_invite_code_group)
  LinearLayout mInviteCodeGroup;
  @BindView(R.id.register_ward_group)
  LinearLayout mWardGroup;
  @BindView(R.id.register_country_zipcode_edittext)
  EditText mZipcodeEdittext;
  @BindView(R.id.register_country_zipcode_group)
  TextInputLayout mZipcodeGroup;
  /**
   * Cleared whenever the district changes, because a ward picked earlier may not belong to the new
   * district.
   */
  EditText wardEditText;
  /**
   * Holds only the latest subscription, since every request overwrites it; onDestroy disposes just
   * that one.
   */
  Disposable disposable;
  private UserSession helper;
  private Unbinder unbinder;
  private String tag = RegisterActivity.class.getSimpleName();
  private Timer timer = new Timer();
  
  /**
   * Sent as the location's country id and passed to the province picker; nothing in this class
   * changes it.
   */
  private int countryId = 237;
  private String countryName = AppConstants.getCountryName();
  /**
   * Zero means not chosen. The Next checks treat a zero city as missing, and a zero ward as
   * missing only when a district is set. Values come from request code 2006 (city, district),
   * request code 2007 (ward) or the address keyword lookup (city, district).
   */
  Integer cityId = Integer.valueOf(0);
  Integer districtId = Integer.valueOf(0);
  Integer wardId = Integer.valueOf(0);
  /**
   * Read from the "type" extra and 0 when it is absent. 0 is e-mail sign-up; 1 and 2 are labelled
   * Facebook and Google in analytics. Any nonzero value hides the registerNew group, prefills the
   * name and e-mail, skips the password check and sends an access token instead.
   */
  int registerType = 0;
  /**
   * Set from the place-detail geometry when an address with components is chosen.
   */
  double latitude = 0.0D;
  double longitude = 0.0D;
  private List<DistrictItemResponse> districts = new ArrayList();
  
  /**
   * The toolbar's up arrow (android.R.id.home) behaves like Back; other items go to the
   * superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case android.R.id.home: 
      onBackPressed();
      break;
    default: 
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register_layout);
    // Must run before any use of the @BindView fields below, such as mDistrictEditText and the
    // group views, or those calls would hit null.
    this.unbinder = ButterKnife.bind(this);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      this.registerType = bundle.getInt("type", 0);
    }
    // Shown just before the register request; each failure callback later closes it with the
    // static LoadingDialog.dismiss.
    this.presenter = LoadingDialog.create(this);
    this.helper = new UserSession(this);
    
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    toolbar.setTitle("");
    toolbar.setNavigationIcon(R.drawable.ic_back);
    setSupportActionBar(toolbar);
    // Enables the up arrow that onOptionsItemSelected handles.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar();
    ((RelativeLayout)findViewById(R.id.actionNext)).setOnClickListener(this);
    
    this.fullnameEditText = ((EditText)findViewById(R.id.registerFullnameEditText));
    this.fullnameEditText.addTextChangedListener(new FieldTextWatcher(this.fullnameEditText));
    this.emailEditText = ((EditText)findViewById(R.id.registerEmailEditText));
    this.emailEditText.addTextChangedListener(new FieldTextWatcher(this.emailEditText));
    this.mobileEditText = ((EditText)findViewById(R.id.registerMobileEditText));
    this.mobileEditText.addTextChangedListener(new FieldTextWatcher(this.mobileEditText));
    this.passwordEditText = ((EditText)findViewById(R.id.registerPasswordEditText));
    this.passwordEditText.addTextChangedListener(new FieldTextWatcher(this.passwordEditText));
    this.inviteCodeEditText = ((EditText)findViewById(R.id.registerInviteCodeEditText));
    this.addressEditText = ((EditText)findViewById(R.id.registerAddressEditText));
    this.addressEditText.addTextChangedListener(new FieldTextWatcher(this.addressEditText));
    // Cached because the watcher, the Next check and the address dialog all set errors or the
    // enabled state on this layout.
    this.addressLayout = ((TextInputLayout)AppUtils.findParentOfType(this.addressEditText, TextInputLayout.class));
    this.mDistrictEditText.addTextChangedListener(new FieldTextWatcher(this.mDistrictEditText));
    // E-mail mode puts the Next-key handler on the invite-code field; social mode puts it on the
    // mobile field and prefills the account data.
    if (this.registerType == 0) {
      this.inviteCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
          boolean handled = false;
          // When the address field already has text, Next opens
          // the address search; otherwise it only hides the keyboard. The action is consumed
          // either way.
          if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT)
          {
            if ((RegisterActivity.this.addressEditText != null) && (!RegisterActivity.this.addressEditText.getText().toString().trim().isEmpty())) {
              RegisterActivity.this.showNoInternet();
            } else {
              AppUtils.hideKeyboard(RegisterActivity.this);
            }
            handled = true;
          }
          return handled;
        }
      });
    } else {
      ((LinearLayout)findViewById(R.id.registerNew)).setVisibility(View.GONE);
      // Social mode: the name and e-mail come from UserSession, and the four calls below make the
      // e-mail read-only, so the request carries exactly that e-mail.
      this.fullnameEditText.setText(UserSession.getNameLogin());
      this.emailEditText.setText(UserSession.getEmailLogin());
      this.emailEditText.setFocusable(false);
      this.emailEditText.setClickable(false);
      this.emailEditText.setCursorVisible(false);
      this.emailEditText.setFocusableInTouchMode(false);
      // Same rule as the invite-code handler: Next opens the address search when the address has
      // text and otherwise hides the keyboard, and the action is consumed.
      this.mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
          boolean handled = false;
          if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT)
          {
            if ((RegisterActivity.this.addressEditText != null) && (!RegisterActivity.this.addressEditText.getText().toString().trim().isEmpty())) {
              RegisterActivity.this.showNoInternet();
            } else {
              AppUtils.hideKeyboard(RegisterActivity.this);
            }
            handled = true;
          }
          return handled;
        }
      });
    }
    this.countryEditText = ((EditText)findViewById(R.id.registerCountryEditText));
    this.countryEditText.setOnClickListener(this);
    // Shows the country name from AppConstants; the request sends countryId, not this text.
    this.countryEditText.setText(this.countryName);
    
    // The ward and invite-code groups show, and the zipcode group is hidden.
    this.mWardGroup.setVisibility(View.VISIBLE);
    this.mInviteCodeGroup.setVisibility(View.VISIBLE);
    this.mZipcodeGroup.setVisibility(View.GONE);
    this.wardEditText = ((EditText)findViewById(R.id.registerWardEditText));
    // FieldTextWatcher has no case for the ward or zipcode ids, so these watchers change nothing
    // on edit.
    this.wardEditText.addTextChangedListener(new FieldTextWatcher(this.wardEditText));
    // Taps go to onClick, which opens the ward picker only once a district is known.
    this.wardEditText.setOnClickListener(this);
    this.mZipcodeEdittext.addTextChangedListener(new FieldTextWatcher(this.mZipcodeEdittext));
  }
  
  protected void onResume()
  {
    super.onResume();
    // Set on every resume, so AppController's activeDialog points at this activity whenever it is
    // in front.
    AppController.getInstance().activeDialog = this;
  }
  
  @OnClick({R.id.registerProvinceEditText, R.id.registerProvinceGroup})
  public void onClickProvince()
  {
    // Fixed country data is passed along; request code 2006 ties the answer to the branch in
    // onActivityResult that sets the city and district ids and clears the ward.
    Intent intent = new Intent(this, ViewDiaChiActivity.class);
    intent.putExtra("task", "taovandon");
    intent.putExtra("CountryId", this.countryId);
    intent.putExtra("CountryCode", "vn");
    intent.putExtra("CountryName", this.countryName);
    intent.putExtra("CountryPhoneCode", "84");
    
    startActivityForResult(intent, 2006);
  }
  
  @OnClick({R.id.registerAddressEditText, R.id.register_address_group})
  public void onClickAddress()
  {
    // Tapping either the address field or its group opens the address search dialog built in
    // showNoInternet.
    showNoInternet();
  }
  
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.registerWardEditText: 
      // While districtId is 0 the tap does nothing; otherwise IntentActivity lists wards for that
      // district and replies under request code 2007.
      if (this.districtId.intValue() != 0)
      {
        Intent intent = new Intent(this, IntentActivity.class);
        intent.putExtra("type", "WARD");
        intent.putExtra("district_id", this.districtId);
        startActivityForResult(intent, 2007);
      }
      break;
    case R.id.actionNext: 
      // flag counts the failed checks, and a request is sent only when it stays 0. Each later
      // check takes focus only while flag is still 0, so focus goes to the first bad field. For
      // example, an empty name plus a bad e-mail gives flag 2 with focus on the name.
      int flag = 0;
      if (TextUtils.isEmpty(this.fullnameEditText.getText().toString()))
      {
        TextInputLayout fullnameLay = (TextInputLayout)AppUtils.findParentOfType(this.fullnameEditText, TextInputLayout.class);
        fullnameLay.setError(getString(R.string.validate_field, new Object[] { getString(R.string.register_fullname) }));
        this.fullnameEditText.requestFocus();
        flag++;
      }
      if (TextUtils.isEmpty(this.emailEditText.getText().toString()))
      {
        TextInputLayout emailLay = (TextInputLayout)AppUtils.findParentOfType(this.emailEditText, TextInputLayout.class);
        emailLay.setError(getString(R.string.validate_field, new Object[] { "Email" }));
        if (flag == 0) {
          this.emailEditText.requestFocus();
        }
        flag++;
      }
      else if (!com.syrivan.Utils.AppUtils.isValidEmail(this.emailEditText.getText().toString()))
      {
        TextInputLayout emailLay = (TextInputLayout)AppUtils.findParentOfType(this.emailEditText, TextInputLayout.class);
        emailLay.setError(getString(R.string.invalid_email));
        if (flag == 0) {
          this.emailEditText.requestFocus();
        }
        flag++;
      }
      if (TextUtils.isEmpty(this.mobileEditText.getText().toString()))
      {
        TextInputLayout mobileLay = (TextInputLayout)AppUtils.findParentOfType(this.mobileEditText, TextInputLayout.class);
        mobileLay.setError(getString(R.string.validate_mobile));
        if (flag == 0) {
          this.mobileEditText.requestFocus();
        }
        flag++;
      }
      else if (!com.syrivan.Utils.AppUtils.isValidLength(this.mobileEditText.getText().toString().trim()))
      {
        TextInputLayout mobileLay = (TextInputLayout)AppUtils.findParentOfType(this.mobileEditText, TextInputLayout.class);
        mobileLay.setError(getResources().getString(R.string.error_mobile));
        if (flag == 0) {
          this.mobileEditText.requestFocus();
        }
        flag++;
      }
      // The password is required only in e-mail mode, because social sign-ups send an access token
      // instead.
      if ((TextUtils.isEmpty(this.passwordEditText.getText().toString())) && (this.registerType == 0))
      {
        TextInputLayout passwordLay = (TextInputLayout)AppUtils.findParentOfType(this.passwordEditText, TextInputLayout.class);
        passwordLay.setError(getString(R.string.validate_field, new Object[] { getString(R.string.login_password) }));
        if (flag == 0) {
          this.passwordEditText.requestFocus();
        }
        flag++;
      }
      // The address error does not move focus, and neither does the district error below.
      if (this.addressEditText.getText().toString().trim().isEmpty())
      {
        flag++;
        this.addressLayout.setError(getString(R.string.validate_address));
      }
      // The city and ward alerts appear only when every field check above has passed, so at most
      // one alert shows. A ward is demanded only when a district exists: cityId 5, districtId 12
      // and wardId 0 raise the ward alert, while districtId 0 with wardId 0 passes.
      if ((this.cityId.intValue() == 0) && (flag == 0))
      {
        flag++;
        showAlert(getString(R.string.message_title), getString(R.string.validate_district_province), getString(R.string.button_close));
      }
      else if ((this.wardId.intValue() == 0) && (this.districtId.intValue() != 0) && (flag == 0))
      {
        flag++;
        showAlert(getString(R.string.message_title), getString(R.string.validate_ward), getString(R.string.button_close));
      }
      // Runs even after an alert, so an empty district text still gets its inline error.
      if (this.mDistrictEditText.getText().toString().trim().isEmpty())
      {
        flag++;
        TextInputLayout districtLay = (TextInputLayout)AppUtils.findParentOfType(this.mDistrictEditText, TextInputLayout.class);
        districtLay.setError(getString(R.string.validate_field, new Object[] { getString(R.string.district_province_hint) }));
      }
      if (flag == 0)
      {
        this.presenter.show();
        
        RegisterRequest request = new RegisterRequest();
        // The identifier is a fixed literal; every other text field is trimmed before sending.
        request.setIdentifier("Anh/Chi");
        request.setFullname(this.fullnameEditText.getText().toString().trim());
        request.setEmail(this.emailEditText.getText().toString().trim());
        request.setPhone(this.mobileEditText.getText().toString().trim());
        request.setAndroidToken(UserSession.getSharedString(this));
        request.setAddress(this.addressEditText.getText().toString().trim());
        // E-mail mode sends the invite code and password. Social mode sends the stored access
        // token and a fixed expires value of "1". Type 1 fills profileId and any other nonzero
        // type fills profileGgId, both read from UserSession.getFacebookProfileId.
        if (this.registerType == 0)
        {
          request.setReferCode(this.inviteCodeEditText.getText().toString().trim());
          request.setPassword(this.passwordEditText.getText().toString().trim());
        }
        else
        {
          request.setAccessToken(UserSession.getFacebookAccessToken());
          if (this.registerType == 1) {
            request.setProfileId(UserSession.getFacebookProfileId());
          } else {
            request.setProfileGgId(UserSession.getFacebookProfileId());
          }
          request.setExpires("1");
        }
        // Ids still at 0 are sent as 0; the checks above allow a 0 ward only when districtId is
        // also 0.
        RegisterRequest.Location location = new RegisterRequest.Location();
        location.setCountryId(this.countryId);
        location.setCityId(this.cityId.intValue());
        location.setDistrictId(this.districtId.intValue());
        location.setWardId(this.wardId.intValue());
        request.setLocation(location);
        
        // Results arrive on the main thread, so these callbacks can touch views and show alerts
        // directly.
        AppController.getRetrofit().create(Api.class).requestRegister(request)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<BaseResponse<UserResponse>>()
          {
            public final void onSubscribe(Disposable d)
            {
              RegisterActivity.this.disposable = d;
            }
            
            public final void onNext(BaseResponse<UserResponse> response)
            {
              // A refusal (e.g. an e-mail already registered) carries no user: show its message.
              if (response.getError())
              {
                LoadingDialog.dismiss();
                RegisterActivity.this.showAlert(RegisterActivity.this.getString(R.string.message_title), response.getErrorMessage(), RegisterActivity.this.getString(R.string.button_close));
                return;
              }
              // A social sign-up trusts the register response as a logged-in user. The e-mail path
              // below must log in first to get the same user data.
              if (RegisterActivity.this.registerType != 0)
              {
                // The first argument is 1 on the success paths and 0 in the failure callback; the
                // invite-code text is read even though social mode does not send it.
                AnalyticsEvents.logRegistration(1, 2 == RegisterActivity.this.registerType ? "Google" : "Facebook", RegisterActivity.this.inviteCodeEditText.getText().toString().trim());
                
                UserResponse userResponse = (UserResponse)response.getData();
                PreferenceStore preferenceStore = PreferenceStore.getInstance(RegisterActivity.this.getApplicationContext());
                // The same set of preference entries is written in the login path below; both mark
                // the user as logged in and commit before UserSession.saveUser and the move to
                // OrderActivity.
                preferenceStore.editor.putInt(AppConstants.KEY_USER_ID, userResponse.getId());
                preferenceStore.editor.putString(AppConstants.KEY_FULL_NAME, userResponse.getFullname());
                preferenceStore.editor.putString(AppConstants.KEY_EMAIL, userResponse.getEmail());
                preferenceStore.editor.putString(AppConstants.KEY_PHONE_NUMBER, userResponse.getPhone());
                preferenceStore.editor.putLong(AppConstants.KEY_FIRST_ORDER_TIME, userResponse.getFirstOrderTime().intValue());
                preferenceStore.editor.putString(AppConstants.KEY_ACCESS_TOKEN, userResponse.getApiAccessToken());
                Gson gson = new Gson();
                // Gson turns the bank list into a JSON string so it can be kept as one string
                // entry.
                String bankList = gson.toJson(userResponse.getBankCashIn());
                preferenceStore.editor.putString(AppConstants.KEY_BANK_CASH_IN, bankList);
                preferenceStore.editor.putString(AppConstants.KEY_REFER_CODE, userResponse.getReferCode());
                preferenceStore.editor.putInt(AppConstants.KEY_LAYERS_SECURITY, userResponse.getLayersSecurity());
                preferenceStore.editor.putString(AppConstants.KEY_HOTLINE, userResponse.getHotline());
                preferenceStore.editor.putString(AppConstants.KEY_SHARE_DISCOUNT, userResponse.getShareDiscount());
                preferenceStore.editor.putBoolean("Syrivan.isLoggedIn", true);
                preferenceStore.editor.commit();
                
                UserSession.saveUser(userResponse);
                // Filled from the UserSession values just saved by saveUser.
                Map<String, Object> map = new ArrayMap();
                map.put("email", UserSession.getEmailLogin().trim());
                map.put("name", UserSession.getNameLogin().trim());
                map.put("user_id", UserSession.getUserId().trim());
                map.put("phone", UserSession.getPhoneLogin().trim());
                // Gives the Facebook app-events logger the new user's id.
                AppController.getFacebookLogger();AppEventsLogger.setUserID(UserSession.getUserId());
                IntercomEvents.registerUser();
                IntercomEvents.logLogin(Integer.valueOf(1));
                
                // finish() drops the sign-up screen from the back stack, so Back from
                // OrderActivity does not return here.
                RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, OrderActivity.class));
                RegisterActivity.this.finish();
              }
              else
              {
                AnalyticsEvents.logRegistration(1, "Email", RegisterActivity.this.inviteCodeEditText.getText().toString().trim());
                final BaseResponse<UserResponse> responseData = (BaseResponse)response;
                // The login uses the e-mail the server returned, not the typed one, together with
                // the typed password.
                String userName = ((UserResponse)responseData.getData()).getEmail();
                
                final String password = RegisterActivity.this.passwordEditText.getText().toString().trim();
                // Stays an empty string when the package lookup throws, because the exception is
                // swallowed and the login still goes out.
                String versionName = "";
                try
                {
                  versionName = RegisterActivity.this.getPackageManager().getPackageInfo(RegisterActivity.this.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e) {}
                // Besides the credentials, the login carries the shared string from UserSession,
                // the app version, the SDK level as text and the device name.
                final LoginRequest request = new LoginRequest(
                  userName, password, UserSession.getSharedString(RegisterActivity.this.getApplicationContext()), versionName, String.valueOf(Build.VERSION.SDK_INT), com.syrivan.Utils.AppUtils.getDeviceName());
                
                // The API call takes the lower-cased app language as its first argument.
                String language = LocaleHelper.getLanguage().toLowerCase();
                
                // This chain observes on a new thread rather than the main thread, which is why
                // each callback below wraps its UI work in runOnUiThread.
                AppController.getRetrofit().create(Api.class).requestLogin(language, request)
                  .subscribeOn(Schedulers.io())
                  .observeOn(Schedulers.newThread())
                  .subscribe(new Observer<BaseResponse<UserResponse>>()
                  {
                    public final void onSubscribe(Disposable d)
                    {
                      RegisterActivity.this.disposable = d;
                    }
                    
                    public final void onNext(final BaseResponse<UserResponse> response)
                    {
                      // On success the stored entries, analytics and navigation match the social
                      // branch above, using the login response instead of the register one.
                      if (!response.getError()) {
                        RegisterActivity.this.runOnUiThread(new Runnable()
                        {
                          public final void run()
                          {
                            UserResponse userResponse = (UserResponse)response.getData();
                            PreferenceStore preferenceStore = PreferenceStore.getInstance(RegisterActivity.this.getApplicationContext());
                            preferenceStore.editor.putInt(AppConstants.KEY_USER_ID, userResponse.getId());
                            preferenceStore.editor.putString(AppConstants.KEY_FULL_NAME, userResponse.getFullname());
                            preferenceStore.editor.putString(AppConstants.KEY_EMAIL, userResponse.getEmail());
                            preferenceStore.editor.putString(AppConstants.KEY_PHONE_NUMBER, userResponse.getPhone());
                            preferenceStore.editor.putLong(AppConstants.KEY_FIRST_ORDER_TIME, userResponse.getFirstOrderTime().intValue());
                            preferenceStore.editor.putString(AppConstants.KEY_ACCESS_TOKEN, userResponse.getApiAccessToken());
                            Gson gson = new Gson();
                            String bankList = gson.toJson(userResponse.getBankCashIn());
                            preferenceStore.editor.putString(AppConstants.KEY_BANK_CASH_IN, bankList);
                            preferenceStore.editor.putString(AppConstants.KEY_REFER_CODE, userResponse.getReferCode());
                            preferenceStore.editor.putInt(AppConstants.KEY_LAYERS_SECURITY, userResponse.getLayersSecurity());
                            preferenceStore.editor.putString(AppConstants.KEY_HOTLINE, userResponse.getHotline());
                            preferenceStore.editor.putString(AppConstants.KEY_SHARE_DISCOUNT, userResponse.getShareDiscount());
                            preferenceStore.editor.putBoolean("Syrivan.isLoggedIn", true);
                            preferenceStore.editor.commit();
                            
                            UserSession.saveUser(userResponse);
                            Map<String, Object> map = new ArrayMap();
                            map.put("email", UserSession.getEmailLogin().trim());
                            map.put("name", UserSession.getNameLogin().trim());
                            map.put("user_id", UserSession.getUserId().trim());
                            map.put("phone", UserSession.getPhoneLogin().trim());
                            AppController.getFacebookLogger();AppEventsLogger.setUserID(UserSession.getUserId());
                            IntercomEvents.registerUser();
                            IntercomEvents.logLogin(Integer.valueOf(1));
                            
                            RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, OrderActivity.class));
                            RegisterActivity.this.finish();
                          }
                        });
                      } else {
                        // The account now exists even though the login failed; only the loading
                        // dialog is closed and the server message is shown.
                        RegisterActivity.this.runOnUiThread(new Runnable()
                        {
                          public final void run()
                          {
                            LoadingDialog.dismiss();
                            RegisterActivity.this.showAlert(RegisterActivity.this.getString(R.string.alert_title), response.getErrorMessage(), RegisterActivity.this.getString(R.string.button_ok));
                          }
                        });
                      }
                    }
                    
                    public final void onError(Throwable e)
                    {
                      // The message is built off the main thread, and only the dialog work is
                      // posted to the UI thread.
                      final String message = new NetworkError(RegisterActivity.this, e).getDisplayMessage();
                      RegisterActivity.this.runOnUiThread(new Runnable()
                      {
                        public final void run()
                        {
                          LoadingDialog.dismiss();
                          AppUtils.hideKeyboard(RegisterActivity.this);
                          RegisterActivity.this.showAlert(RegisterActivity.this.getString(R.string.alert_title), message, RegisterActivity.this.getString(R.string.button_close));
                        }
                      });
                    }
                    
                    public final void onComplete() {}
                  });
              }
            }
            
            // A transport or HTTP failure of the register call, as opposed to an error flag in a
            // response.
            public final void onError(Throwable e)
            {
              NetworkError error = new NetworkError(RegisterActivity.this, e);
              String from = "";
              // Turns registerType into the label used by both analytics calls; a type outside 0–2
              // leaves the label empty.
              switch (RegisterActivity.this.registerType)
              {
              case 0: 
                from = "Email";
                break;
              case 1: 
                from = "Facebook";
                break;
              case 2: 
                from = "Google";
              }
              // Logs a failed sign-up to Answers together with the form's trimmed fields and the
              // raw id values.
              Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod("requestRegister")
                .putSuccess(false)
                .putCustomAttribute("from", from)
                .putCustomAttribute("fullname", RegisterActivity.this.fullnameEditText.getText().toString().trim())
                .putCustomAttribute("email", RegisterActivity.this.emailEditText.getText().toString().trim())
                .putCustomAttribute("phone", RegisterActivity.this.mobileEditText.getText().toString().trim())
                .putCustomAttribute("address", RegisterActivity.this.addressEditText.getText().toString().trim())
                .putCustomAttribute("city_id", String.valueOf(RegisterActivity.this.cityId))
                .putCustomAttribute("district_id", String.valueOf(RegisterActivity.this.districtId))
                .putCustomAttribute("ward_id", String.valueOf(RegisterActivity.this.wardId)));
              
              LoadingDialog.dismiss();
              AnalyticsEvents.logRegistration(0, from, RegisterActivity.this.inviteCodeEditText.getText().toString().trim());
              
              RegisterActivity.this.showAlert(RegisterActivity.this.getString(R.string.message_title), error.getDisplayMessage(), RegisterActivity.this.getString(R.string.button_close));
            }
            
            public final void onComplete() {}
          });
      }
      break;
    }
  }
  
  /**
   * The keyboard is hidden after any result, including a cancelled one. A result from another
   * request code, or any code without RESULT_OK, changes no field.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    AppUtils.hideKeyboard(this);
    if ((resultCode == RESULT_OK) && (requestCode == 2006))
    {
      Bundle bundle = data.getExtras();
      this.mDistrictEditText.setText(bundle.getString("param_result1", ""));
      // The picker returns the ids as strings. For example, "12" becomes 12 and a missing key
      // falls back to "0", which is 0. Text that is not a number would throw
      // NumberFormatException.
      this.cityId = Integer.valueOf(Integer.valueOf(bundle.getString("iDCity", "0")).intValue());
      this.districtId = Integer.valueOf(Integer.valueOf(bundle.getString("iDistrict_id", "0")).intValue());
      // The old ward may belong to the previous district, so both the id and the text are reset.
      this.wardId = Integer.valueOf(0);
      this.wardEditText.setText("");
    }
    else if ((resultCode == RESULT_OK) && (requestCode == 2007))
    {
      Bundle bundle = data.getExtras();
      // The ward id is read as an int, unlike the string ids from the province picker.
      this.wardId = Integer.valueOf(bundle.getInt("ward_id", 0));
      this.wardEditText.setText(bundle.getString("ward_name", ""));
    }
  }
  
  protected void onDestroy()
  {
    // Only the most recent subscription is disposed; disposal happens before super.onDestroy, and
    // the ButterKnife views are unbound after it.
    if ((this.disposable != null) && (!this.disposable.isDisposed())) {
      this.disposable.dispose();
    }
    super.onDestroy();
    this.unbinder.unbind();
  }
  
  /**
   * Opens the address search dialog and sets its hint; the chosen address fills addressEditText
   * and may also fill the district through two chained lookups.
   */
  private void showNoInternet()
  {
    SearchAddressFragment addressFragment = SearchAddressFragment.newInstance();
    addressFragment.hint = getString(R.string.register_address);
    addressFragment.setCancelable(true);
    addressFragment.listener = new SearchAddressFragment.AddressSelectListener()
    {
      public final void onAddressSelected(SearchAddressFragment.AddressModel model)
      {
        // An entry with main text A and secondary text B shows as "A, B"; when placeId is empty
        // only A is shown and no lookup runs.
        String fullAddress = model.mainText + ", " + model.secondaryText;
        if (model.placeId.isEmpty())
        {
          fullAddress = model.mainText;
        }
        else
        {
          // The combined text is kept as the keyword for the district search further down.
          final String keyword = fullAddress;
          // Fetches place details with the maps key from resources; results are delivered on the
          // main thread.
          AppController.getMapsRetrofit().create(Api.class).requestPlaceDetails(model.placeId, RegisterActivity.this.getString(R.string.google_maps_key))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseMapResponse<MapDetailResponse>>()
            {
              public final void onSubscribe(Disposable d)
              {
                RegisterActivity.this.disposable = d;
              }
              
              public final void onNext(BaseMapResponse<MapDetailResponse> response)
              {
                // When a place has no address components, nothing changes here, and only the
                // address text below is updated.
                if (((MapDetailResponse)response.getResult()).getAddressComponents().size() > 0)
                {
                  Geometry.Location location = ((MapDetailResponse)response.getResult()).getGeometry().getLocation();
                  RegisterActivity.this.latitude = location.getLat();
                  RegisterActivity.this.longitude = location.getLng();
                  Boolean resetNeeded = Boolean.valueOf(true);
                  // Each address_component is scanned; break leaves only the inner loop over
                  // types, so every component with an administrative_area_level_2 type starts its
                  // own keyword lookup.
                  for (AddressComponent component : ((MapDetailResponse)response.getResult()).getAddressComponents()) {
                    if (component.getTypes().size() > 0)
                    {
                      for (String type : component.getTypes()) {
                        if (type.contains("administrative_area_level_2"))
                        {
                          resetNeeded = Boolean.valueOf(false);
                          // The component's long name is later matched by substring against the
                          // district names in the search results.
                          final String districtName = component.getLongName();
                          
                          // Look up the matching city/district ids for the chosen address
                          AppController.getStatsRetrofit().create(Api.class).requestAddressByKeyword(keyword.trim(), "30")
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.newThread())
                            .subscribe(new Observer<BaseResponse<List<SearchAddressItemResponse>>>()
                            {
                              public final void onSubscribe(Disposable d)
                              {
                                RegisterActivity.this.disposable = d;
                              }
                              
                              public final void onNext(final BaseResponse<List<SearchAddressItemResponse>> response)
                              {
                                RegisterActivity.this.runOnUiThread(new Runnable()
                                {
                                  public final void run()
                                  {
                                    if ((!response.getError()) && (((List)response.getData()).size() > 0)) {
                                      for (SearchAddressItemResponse item : (List<SearchAddressItemResponse>)response.getData()) {
                                        // A result counts when its district name contains
                                        // districtName and its district id differs from the
                                        // current districtId. Every match overwrites the ids, so
                                        // the last match wins, and a result for the district
                                        // already set changes nothing.
                                        if ((item.getSource().getDistrictName().contains(districtName)) && (item.getSource().getDistrictId() != RegisterActivity.this.districtId.intValue()))
                                        {
                                          RegisterActivity.this.cityId = item.getSource().getCityId();
                                          RegisterActivity.this.districtId = item.getSource().getDistrictId();
                                          
                                          RegisterActivity.this.mDistrictEditText.setText(item.getSource().getFullAddress());
                                          ((TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.wardEditText, TextInputLayout.class)).setErrorEnabled(false);
                                          RegisterActivity.this.wardEditText.setText("");
                                        }
                                      }
                                    }
                                  }
                                });
                              }
                              
                              public final void onError(Throwable e)
                              {
                                NetworkError error = new NetworkError(RegisterActivity.this, e);
                                new StringBuilder("Error: ").append(error.getDisplayMessage());
                              }
                              
                              public final void onComplete() {}
                            });
                          break;
                        }
                        if (type.contains("postal_code")) {}
                      }
                    }
                  }
                  // Only a place with no administrative_area_level_2 component clears the zipcode,
                  // district text and city/district ids. Otherwise the keyword lookup replies later
                  // through runOnUiThread, and only a match for another district changes them.
                  if (resetNeeded.booleanValue())
                  {
                    if (RegisterActivity.this.mZipcodeEdittext != null) {
                      RegisterActivity.this.mZipcodeEdittext.setText("");
                    }
                    if (RegisterActivity.this.mDistrictEditText != null) {
                      RegisterActivity.this.mDistrictEditText.setText("");
                    }
                    RegisterActivity.this.cityId = Integer.valueOf(0);
                    RegisterActivity.this.districtId = Integer.valueOf(0);
                  }
                }
              }
              
              public final void onError(Throwable e) {}
              
              public final void onComplete() {}
            });
        }
        // The address text is set right away, before any lookup answers, and then the layout is
        // disabled.
        RegisterActivity.this.addressEditText.setText(fullAddress);
        RegisterActivity.this.addressLayout.setEnabled(false);
      }
    };
    addressFragment.show(getSupportFragmentManager(), "Search_Address");
  }
  
  /**
   * A null title leaves the dialog without one. The button only dismisses the dialog, and the
   * builder is returned so a caller could change it further.
   */
  public final AlertDialogBuilder showAlert(String title, String content, String buttonText)
  {
    final AlertDialogBuilder builder = new AlertDialogBuilder(this);
    if (title != null) {
      builder.setTitle(title);
    }
    builder.setMessage(content);
    builder.setPositiveButton(buttonText, new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        builder.alertDialog.dismiss();
      }
    });
    builder.show();
    
    return builder;
  }
  
  /**
   * One instance is attached to each watched field. After every edit it switches on that field's
   * view id and sets or clears the same inline error that the Next check would give.
   */
  private final class FieldTextWatcher
    implements TextWatcher
  {
    private View view;
    
    private FieldTextWatcher(View view)
    {
      this.view = view;
    }
    
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    
    public final void afterTextChanged(Editable s)
    {
      // Views with no matching case, such as the ward and zipcode fields, fall through the switch
      // with no effect.
      switch (this.view.getId())
      {
      case R.id.registerFullnameEditText: 
        TextInputLayout fullnameLay = (TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.fullnameEditText, TextInputLayout.class);
        if (TextUtils.isEmpty(RegisterActivity.this.fullnameEditText.getText().toString())) {
          fullnameLay.setError(RegisterActivity.this.getString(R.string.validate_field, new Object[] { RegisterActivity.this.getString(R.string.register_fullname) }));
        } else {
          fullnameLay.setErrorEnabled(false);
        }
        break;
      case R.id.registerEmailEditText: 
        TextInputLayout emailLay = (TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.emailEditText, TextInputLayout.class);
        if (TextUtils.isEmpty(RegisterActivity.this.emailEditText.getText().toString())) {
          emailLay.setError(RegisterActivity.this.getString(R.string.validate_field, new Object[] { "Email" }));
        } else if (!com.syrivan.Utils.AppUtils.isValidEmail(RegisterActivity.this.emailEditText.getText().toString())) {
          emailLay.setError(RegisterActivity.this.getString(R.string.invalid_email));
        } else {
          emailLay.setErrorEnabled(false);
        }
        break;
      case R.id.registerMobileEditText: 
        // Drop a leading zero from the phone number
        if (s.toString().trim().equals("0")) {
          // setText here fires this watcher again with the new text, so "007" becomes "07" and
          // then "7" over successive calls, and a lone "0" becomes empty. The checks below then
          // run on the current field text.
          RegisterActivity.this.mobileEditText.setText("");
        } else if ((s.toString().trim().length() > 0) && (s.toString().trim().substring(0, 1).equals("0"))) {
          RegisterActivity.this.mobileEditText.setText(s.toString().trim().substring(1));
        }
        TextInputLayout mobileLay = (TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.mobileEditText, TextInputLayout.class);
        if (TextUtils.isEmpty(RegisterActivity.this.mobileEditText.getText().toString())) {
          mobileLay.setError(RegisterActivity.this.getString(R.string.validate_mobile));
        } else if (!com.syrivan.Utils.AppUtils.isValidLength(RegisterActivity.this.mobileEditText.getText().toString().trim())) {
          mobileLay.setError(RegisterActivity.this.getResources().getString(R.string.error_mobile));
        } else {
          mobileLay.setErrorEnabled(false);
        }
        break;
      case R.id.registerPasswordEditText: 
        // In social mode the password is never required, so any edit just clears its error.
        if ((TextUtils.isEmpty(RegisterActivity.this.passwordEditText.getText().toString())) && (RegisterActivity.this.registerType == 0))
        {
          TextInputLayout passwordLay = (TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.passwordEditText, TextInputLayout.class);
          passwordLay.setError(RegisterActivity.this.getString(R.string.validate_field, new Object[] { RegisterActivity.this.getString(R.string.login_password) }));
        }
        else
        {
          ((TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.passwordEditText, TextInputLayout.class)).setErrorEnabled(false);
        }
        break;
      case R.id.registerAddressEditText: 
        if (RegisterActivity.this.addressEditText.getText().toString().trim().isEmpty()) {
          RegisterActivity.this.addressLayout.setError(RegisterActivity.this.getString(R.string.validate_address));
        } else {
          RegisterActivity.this.addressLayout.setErrorEnabled(false);
        }
        break;
      case R.id.registerProvinceEditText: 
        // Any change to the district text only clears its error; the empty-text error is set only
        // by the Next check.
        TextInputLayout provinceLayout = (TextInputLayout)AppUtils.findParentOfType(RegisterActivity.this.mDistrictEditText, TextInputLayout.class);
        provinceLayout.setErrorEnabled(false);
      }
    }
  }
}
