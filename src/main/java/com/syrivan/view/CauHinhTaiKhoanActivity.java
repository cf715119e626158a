/*
 * Shows and edits the signed-in user's account details. onCreate binds the views, opens the
 * loading dialog and asks the server for the user's info; UserInfoObserver hands the reply to a
 * UI-thread runnable that fills the fields and stores userInfo, cityId and districtId. Tapping
 * update sends the edited fields with those ids through UserUpdateObserver, and picking an address
 * in ViewDiaChiActivity replaces the two ids and the pickup text. Both requests deliver on a new
 * background thread, so the observers post their field updates back with runOnUiThread.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.config.AppConstants;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.UserUpdateRequest;
import com.syrivan.restful.response.UserInfoResponse;
import com.syrivan.utilitis.LoadingDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CauHinhTaiKhoanActivity extends DeepLinkActivity {
    private UserSession userSession;
    @BindView(R.id.account_fullname_edittext) EditText mFullnameEditText;
    @BindView(R.id.account_email_edittext) EditText mEmailEditText;
    @BindView(R.id.account_phone_number_edittext) EditText mPhoneNumber;
    @BindView(R.id.account_address_pickup_edittext) EditText mAddressPickup;
    @BindView(R.id.account_address_edittext) EditText mAddress;
    @BindView(R.id.view_focus) LinearLayout mViewFocus;
    /**
     * City and district ids sent with an update; they are null until the user info loads or an
     * address is picked, and the later of those two sets them.
     */
    String cityId;
    String districtId;
    /**
     * Subscription of the latest request; each observer's onSubscribe overwrites this one shared
     * field.
     */
    Disposable disposable;
    private Unbinder unbinder;
    /**
     * Null until a user info reply arrives without its error flag; onClickUpdate does nothing
     * while it is null, since the request needs its id.
     */
    UserInfoResponse userInfo;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cauhinhtaikhoan);
        unbinder = ButterKnife.bind(this);
        AppController.getFacebookLogger().logEvent("ViewAccountConfig");
        // Created before the request so show() has a dialog. The observers close it through
        // LoadingDialog.dismiss().
        presenter = LoadingDialog.create(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        userSession = new UserSession(this);
        // Puts initial focus on the view_focus layout rather than on one of the input fields.
        mViewFocus.requestFocus();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.show();
                // The request carries the session token and the lowercased app language;
                // subscribeOn runs the call on the io pool and observeOn delivers to a new thread,
                // which is why UserInfoObserver posts its results back to the UI.
                AppController.getRetrofit().create(Api.class).requestUserInfo(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new UserInfoObserver(CauHinhTaiKhoanActivity.this));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in AppController.activeDialog each time it resumes.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings; CauHinhTaiKhoanActivity_ViewBinding.unbind throws if
        // called a second time.
        unbinder.unbind();
    }

    @OnClick(R.id.actionUpdate)
    public void onClickUpdate() {
        if (userInfo == null) {
            return;
        }
        // Only a phone number that passes AppUtils.isValidLength is sent; otherwise a toast shows
        // error_mobile and no request is made.
        if (AppUtils.isValidLength(mPhoneNumber.getText().toString())) {
            presenter.show();
            UserUpdateRequest req = new UserUpdateRequest();
            // The numeric id is sent as text, e.g. 42 becomes "42"; every typed field is trimmed,
            // so "  An " is sent as "An".
            req.setId(userInfo.getId() + "");
            req.setFullname(mFullnameEditText.getText().toString().trim());
            req.setEmail(mEmailEditText.getText().toString().trim());
            req.setPhone(mPhoneNumber.getText().toString().trim());
            req.setAddress(mAddress.getText().toString().trim());
            // These ids come from the last loaded info or the last picked address, whichever
            // arrived later.
            req.setCityId(cityId);
            req.setDistrictId(districtId);
            // The dialog shown above is closed by UserUpdateSuccessRunnable or
            // UserUpdateErrorRunnable once the request ends.
            AppController.getRetrofit().create(Api.class)
                    .requestUserUpdate(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new UserUpdateObserver(this));
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_mobile), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rl_CHTK)
    public void onClickChangePassword() {
        Intent intent = new Intent(this, DoiMatKhauActivity.class);
        // onActivityResult acts only on request code 90, so nothing is done here when the password
        // screen returns.
        startActivityForResult(intent, 11);
    }

    @OnClick({R.id.account_address_pickup_edittext, R.id.account_address_pickup_group})
    public void onClickPickupAddress() {
        Intent intent = new Intent(this, ViewDiaChiActivity.class);
        // Asks the picker for a full address in the domestic country; request code 90 is matched
        // in onActivityResult.
        intent.putExtra("task", "full");
        intent.putExtra("CountryId", AppConstants.DOMESTIC_COUNTRY_ID);
        startActivityForResult(intent, 90);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // address picked in ViewDiaChiActivity
            case 90:
                // A cancelled pick leaves the ids and the pickup text unchanged. The extras are
                // expected to hold iDistrict_id, iDCity and param_result1; a key that is absent
                // yields null from Bundle.getString.
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    districtId = extras.getString("iDistrict_id");
                    cityId = extras.getString("iDCity");
                    mAddressPickup.setText(extras.getString("param_result1"));
                    break;
                }
                break;
        }
    }
}
