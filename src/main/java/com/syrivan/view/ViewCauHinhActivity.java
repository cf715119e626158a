/*
 * Creates or updates one InventoryItemResponse entry through a form with name, contact name,
 * phone, address and an active toggle, then POSTs it with Volley to inventory-config/create.
 * onCreate reads the "task" and "screen" extras. The tasks "TAOKHO" and "CreateOrder" start a
 * create: tapping the address opens ViewDiaChiActivity (request 108), and onActivityResult stores
 * the picked city, district and ward ids. Other tasks fill the form from the Gson-decoded
 * "ojCauHinh" JSON. onClickActionCreate validates the fields in order and sends the request. The
 * response handler then finishes with RESULT_OK depending on task and screen.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.InventoryItemResponse;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ViewCauHinhActivity extends DeepLinkActivity {
    /**
     * The toggle's checked state mirrors activeStatus: checked means "2", unchecked means "1".
     */
    private ToggleButton toggleActive;
    private UserSession session;
    @BindView(R.id.inventory_title)
    TextView mInvenotyTitle;
    @BindView(R.id.inventory_title_action)
    TextView mActionTitle;
    Bundle extras;
    /**
     * activeStatus is sent as the "active" parameter. It only ever holds "1" or "2", set by the
     * prefill in onCreate and by the toggle listener.
     */
    String activeStatus = "1";
    String screen = "";
    /**
     * These ids are null until the address picker returns RESULT_OK. They are sent only for create
     * tasks.
     */
    String cityId, districtId, wardId;
    InventoryItemResponse inventoryItem;
    private Unbinder unbinder;
    EditText etName, etUserName, etPhone, etAddressFull;
    private EditText etAddress;
    /**
     * activeValue is the integer form of activeStatus, recomputed on each submit and passed to
     * IntercomEvents after a success.
     */
    int activeValue = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cauhinh);
        unbinder = ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        session = new UserSession(this);
        presenter = LoadingDialog.create(this);
        // When the optional JSON string is non-empty, Gson decodes it into inventoryItem, which
        // the update branch uses to prefill the form.
        String inventoryObject = getIntent().getExtras().getString("ojCauHinh", "");
        if (!TextUtils.isEmpty(inventoryObject))
            inventoryItem = new Gson().fromJson(inventoryObject, InventoryItemResponse.class);
        etName = findViewById(R.id.tv_name);
        etUserName = findViewById(R.id.tv_user_name);
        etPhone = findViewById(R.id.tv_phone);
        etAddress = findViewById(R.id.tv_address1);
        etAddressFull = findViewById(R.id.tv_address2);
        toggleActive = findViewById(R.id.tg_cauhinhsudung);
        // The short address field cannot be typed into. In create mode a tap opens the picker; in
        // update mode it only shows the stored address.
        etAddress.setFocusable(false);
        extras = getIntent().getExtras();

        // get data
        if (null == extras) {
            mActionTitle.setText(getString(R.string.tv_capnhat));
        } else {
            // When extras exist, "task" must be present, because equals is called on it directly.
            // "TAOKHO" and "CreateOrder" both select create mode.
            if (extras.getString("task").equals("TAOKHO") || extras.getString("task").equals("CreateOrder")) {
                AppController.getFacebookLogger().logEvent("CreateInventory");
                mActionTitle.setText(getString(R.string.tv_CH_taomoi));

                etAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ViewCauHinhActivity.this, ViewDiaChiActivity.class);
                        intent.putExtra("task", "full");
                        intent.putExtra("CountryId", AppConstants.DOMESTIC_COUNTRY_ID);
                        intent.putExtra("CountryPhoneCode", AppConstants.DOMESTIC_PHONE_CODE);
                        intent.putExtra("CountryCode", AppConstants.COUNTRY_CODE);
                        intent.putExtra("CountryName", AppConstants.COUNTRY_NAME);
                        // Request code 108 matches the single case handled in onActivityResult.
                        startActivityForResult(intent, 108);
                    }
                });

            } else {
                mActionTitle.setText(getString(R.string.tv_capnhat));
                // In update mode the full address is also read-only, so name, contact name, phone
                // and the toggle are the only editable inputs.
                etAddressFull.setFocusable(false);
                if (null != inventoryItem) {
                    etName.setText(inventoryItem.getName());
                    etUserName.setText(inventoryItem.getUserName());
                    etPhone.setText(inventoryItem.getPhone());
                    etAddress.setText(inventoryItem.getAddress());
                    etAddressFull.setText(inventoryItem.getAddressFull());
                    // Stored active 1 gives an unchecked toggle with status "1", and any other
                    // value gives checked with "2". The listener is attached only after this, so
                    // activeStatus is set here directly rather than through the listener.
                    if (inventoryItem.getActive() == 1) {
                        toggleActive.setChecked(false);
                        activeStatus = "1";
                    } else {
                        toggleActive.setChecked(true);
                        activeStatus = "2";
                    }
                }
            }
            // screen can override the title chosen from task. "CreateOrder" forces the create
            // title. The second condition holds only for "Signup" and forces the update title. Any
            // other value keeps the title set above.
            screen = extras.getString("screen","");
            if (screen.equals("CreateOrder")) {
                mActionTitle.setText(getString(R.string.tv_CH_taomoi));
            } else if (!screen.equals("ConfigStore") && screen.equals("Signup")) {
                mActionTitle.setText(getString(R.string.tv_capnhat));
            }
        }

        // toggle button
        toggleActive.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every user change to the toggle rewrites activeStatus, which the next submit
                // reads.
                if (isChecked) {
                    activeStatus = "2";
                } else {
                    activeStatus = "1";
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 108:
                // On cancel, the earlier ids and address text stay as they were. The picker
                // returns the ids as strings, and "param_result1" is the text shown in the address
                // field.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    districtId = bundle.getString("iDistrict_id");
                    cityId = bundle.getString("iDCity");
                    wardId = bundle.getString("iDWard");
                    etAddress.setText(bundle.getString("param_result1"));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the ButterKnife bindings made in onCreate. A second unbind would throw
        // IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.inventory_action_create)
    public void onClickActionCreate() {
        // activeStatus is always "1" or "2", so this yields 1 or 2.
        activeValue = Integer.parseInt(activeStatus);
        // The checks run in order and only the first failure shows a dialog. For example, an empty
        // name together with an empty phone reports only the name. The address check reads the
        // full address field, not the picker field.
        if (etName.getText().toString().length() <= 0) {
            AppUtils.showYesDialog(this, getString(R.string.view_cauhinh_acitivity_input_name_khohang), getString(R.string.thongbao), R.color.yellow);
        } else if (etUserName.getText().toString().length() <= 0) {
            AppUtils.showYesDialog(this, getString(R.string.view_cauhinh_acitivity_input_fullname), getString(R.string.thongbao), R.color.yellow);
        } else if (etPhone.getText().toString().length() <= 0) {
            AppUtils.showYesDialog(this, getString(R.string.view_cauhinh_acitivity_input_phone), getString(R.string.thongbao), R.color.yellow);
        } else if (!AppUtils.isValidLength(etPhone.getText().toString())) {
            AppUtils.showYesDialog(this, this.getResources().getString(R.string.error_mobile), getString(R.string.thongbao), R.color.yellow);
        } else if (etAddressFull.getText().toString().length() <= 0) {
            AppUtils.showYesDialog(this, getString(R.string.view_cauhinh_acitivity_input_address), getString(R.string.thongbao), R.color.yellow);

        } else {
            // The loading dialog is dismissed at the start of both the success and the error
            // listener.
            presenter.show();
            String url = AppConstants.getServerUrl() + "api/public/v1/inventory-config/create";
            Request request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object responseObject) {
                            // StringRequest delivers the response body as a String, so this cast
                            // matches it.
                            String response = (String) responseObject;
                            try {
                                // The dialog is dismissed before parsing, so it closes even when
                                // the body is not valid JSON.
                                LoadingDialog.dismiss();
                                JSONObject obj = new JSONObject(response);
                                String message = obj.getString("message");
                                // error is read as a string and compared with "true". A missing
                                // "message" or "error" key throws JSONException, which the catch
                                // below handles, leaving the screen open.
                                String error = obj.getString("error");

                                if (error.equals("true")) {
                                    Toast.makeText(ViewCauHinhActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    // This runs only after the body reports success, so a
                                    // "CreateOrder" create finishes with RESULT_OK only then.
                                    if (extras.getString("task").equals("TAOKHO") || extras.getString("task").equals("CreateOrder")) {
                                        AppController.getFacebookLogger().logEvent("CreateInventorySuccessful");
                                        // Of the two create tasks, only "CreateOrder" closes the
                                        // screen here. "TAOKHO" stays open unless the screen check
                                        // below closes it.
                                        if (extras.getString("task").equals("CreateOrder")) {
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                    IntercomEvents.logShipmentAction(UserSession.getEmailLogin(), UserSession.getNameLogin(), activeValue);
                                    // This condition holds exactly when screen is "ConfigStore".
                                    // Such a screen finishes with RESULT_OK for any task. With
                                    // task "CreateOrder" as well, setResult and finish run a
                                    // second time with the same result.
                                    if (!screen.equals("Signup") && screen.equals("ConfigStore")) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingDialog.dismiss();
                            com.syrivan.utilitis.AppUtils.showError(ViewCauHinhActivity.this, ErrorMessages.getErrorMessage(error, ViewCauHinhActivity.this));
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("params", "parameters");
                    if (extras.getString("task").equals("TAOKHO") || extras.getString("task").equals("CreateOrder")) {
                        params.put("city_id", cityId);
                        params.put("province_id", districtId);
                        params.put("ward_id", wardId);
                        params.put("address", etAddressFull.getText().toString());
                    } else if (null != inventoryItem) {
                        params.put("id", String.valueOf(inventoryItem.getId()));
                    }
                    params.put("name", etName.getText().toString());
                    params.put("user_name", etUserName.getText().toString());
                    params.put("phone", etPhone.getText().toString());
                    params.put("active", activeStatus);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    // Each request carries the session access token, taken unchanged as the
                    // Authorization header, plus the lower-cased language code.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserSession.getAccessToken());
                    headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                    return headers;
                }


            };
            // The policy sets a 5000 ms initial timeout with Volley's default retry count and
            // backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The endpoint path is also the tag under which AppController queues the request.
            AppController.getInstance().addToRequestQueue(request, "api/public/v1/inventory-config/create");
        }
    }
}
