/*
 * Shows a form for creating or editing an inventory and posts it to the server. onCreate reads the
 * intent. For the two create tasks, it wires the phone, address and latitude fields to the search
 * and map-picker dialogs. Their listener classes write the address, coordinates, zipcode, district
 * text and ids back into this activity's package-private fields. For any other task, it fills the
 * form from a JSON item and locks the location fields. The save button checks the fields in order,
 * then sends them together with cityId, districtId, wardId and activeStatus, which must be set
 * before the click.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.android.gms.maps.model.LatLng;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.dialog.LocationPickerDialog;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.InventoryItemResponse;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.ui.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InventoryUpdateActivity extends DeepLinkActivity
        implements View.OnClickListener, EditText.ImeBackListener {
    /**
     * Shared queue from RequestManager. The place and zipcode listeners add their tagged requests
     * here, and onDestroy cancels them.
     */
    RequestQueue requestQueue;
    /**
     * Parsed from the ojCauHinh extra and stays null when that extra is empty. The edit branch and
     * getParams read it whenever the task is not a create task.
     */
    InventoryItemResponse inventoryItem;
    EditText inventoryNameInput;
    EditText fullNameInput;
    EditText phoneInput;
    EditText addressInput;
    EditText districtInput;
    EditText zipcodeInput;
    EditText latInput;
    EditText logInput;
    private ToggleButton statusToggle;
    private FrameLayout mainFrameLayout;

    /**
     * Sent as province_id. It is filled from the item's province id, from the zipcode lookup, or
     * from onActivityResult.
     */
    String districtId;
    /**
     * Sent as city_id. It is filled by the same three paths as districtId.
     */
    String cityId;
    /**
     * Base tag. The place and zipcode requests append "_Place" and "_Zipcode" so onDestroy can
     * cancel each group.
     */
    String requestTag = "ViewCauHinhActivity";
    /**
     * Sent as active: "1" while the toggle is unchecked and "2" while it is checked. It starts at
     * "1" for a new inventory.
     */
    String activeStatus = "1";
    Bundle intentExtras;
    private InventoryUpdateActivity activityRef;
    private UserSession userSession;

    /**
     * Set only by onActivityResult. getParams sends "0" when it is null or empty.
     */
    private String wardId;
    /**
     * Passed to the shipment event that is logged after a successful save. It starts at 0.
     */
    int messageId = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        setContentView(R.layout.activity_inventory_update_layout);
        userSession = new UserSession(this);

        // Stored in the inherited presenter field. Request paths call show() before sending, and
        // LoadingDialog.dismiss() closes it when a reply arrives.
        presenter = LoadingDialog.create(this);
        activityRef = this;

        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar();
        mainFrameLayout = (FrameLayout)findViewById(R.id.mainFrameLayout);
        RelativeLayout actionCreateInventory = (RelativeLayout) findViewById(R.id.actionCreateInventory);
        actionCreateInventory.setOnClickListener(this);
        Intent cauHinh = getIntent();
        // JSON of an existing inventory, used in edit mode. Gson maps it into
        // InventoryItemResponse.
        String ojCauHinh = cauHinh.getStringExtra("ojCauHinh");
        if (!TextUtils.isEmpty(ojCauHinh)) {

            inventoryItem = new Gson().fromJson(ojCauHinh, InventoryItemResponse.class);
        }
        inventoryNameInput = (EditText) findViewById(R.id.inventory_name);
        // On the Back key, onImeBack pulls focus off this field.
        inventoryNameInput.setOnEditTextImeBackListener(this);
        fullNameInput = (EditText) findViewById(R.id.inventory_fullname);
        fullNameInput.setOnEditTextImeBackListener(this);
        phoneInput = (EditText) findViewById(R.id.inventory_phone);
        phoneInput.setOnEditTextImeBackListener(this);
        addressInput = (EditText) findViewById(R.id.inventory_address);
        districtInput = (EditText) findViewById(R.id.inventory_district);
        zipcodeInput = (EditText) findViewById(R.id.inventory_zipcode);
        latInput = (EditText) findViewById(R.id.inventory_lat);
        logInput = (EditText) findViewById(R.id.inventory_log);
        statusToggle = (ToggleButton) findViewById(R.id.inventory_status);
        intentExtras = getIntent().getExtras();

        // With no extras, neither branch runs. The form stays empty and no dialogs are wired.
        if (intentExtras != null) {
            // TAOKHO and CreateOrder both mean a new inventory. Any other task value edits
            // inventoryItem instead.
            if (intentExtras.getString("task").equals("TAOKHO") || intentExtras.getString("task").equals("CreateOrder")) {
                AppController.getFacebookLogger().logEvent("CreateInventory");
                phoneInput.setTag("" + AppConstants.DOMESTIC_PHONE_CODE);
                phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Next on the phone field opens the address search only while the address
                        // is blank. The action is consumed either way, so focus does not advance.
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (addressInput.getText().toString().trim().isEmpty()) {
                                SearchAddressFragment fragment = SearchAddressFragment.newInstance();
                                fragment.setCancelable(true);
                                // This listener writes the chosen address back and starts the
                                // lookup that fills the coordinates, zipcode and district.
                                fragment.listener = new InventoryAddressListener(InventoryUpdateActivity.this);
                                fragment.show(getSupportFragmentManager(), "SearchAddressFragment");
                            }
                            return true;
                        }

                        return false;
                    }
                });

                addressInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchAddressFragment fragment = SearchAddressFragment.newInstance();
                        fragment.setCancelable(true);
                        fragment.listener = new InventoryAddressListener(InventoryUpdateActivity.this);
                        fragment.show(getSupportFragmentManager(), "SearchAddressFragment");
                    }
                });
                latInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map picker is seeded with the address text, so it opens only once an
                        // address exists. A tap while the address is empty does nothing.
                        if (!addressInput.getText().toString().trim().isEmpty()) {
                            LocationPickerDialog fragment = LocationPickerDialog.newInstance();
                            fragment.setCancelable(true);
                            fragment.address = addressInput.getText().toString().trim();
                            fragment.listener = new LocationPickerDialog.LocationPickListener() {
                                @Override
                                public void onLocationPicked(LatLng location) {
                                    // Coordinates are stored as decimal text, e.g. 10.5 becomes
                                    // "10.5", and getParams later sends them trimmed.
                                    latInput.setText("" + location.latitude);
                                    logInput.setText("" + location.longitude);
                                }
                            };
                            fragment.show(getSupportFragmentManager(), "LocationPickFragment");
                        }
                    }
                });
            } else {
                // In edit mode the ids are copied as strings, e.g. city 79 becomes "79", so
                // getParams can send them unchanged. The province id is kept in districtId and is
                // sent back as province_id.
                cityId = inventoryItem.getCityId() + "";
                districtId = inventoryItem.getProvinceId() + "";
                inventoryNameInput.setText(inventoryItem.getName());
                fullNameInput.setText(inventoryItem.getUserName());
                new StringBuilder("Phone: ").append(inventoryItem.getPhone());
                phoneInput.setText(inventoryItem.getPhone());
                addressInput.setText(inventoryItem.getAddress());
                // Address, zipcode and district are locked in edit mode. None of the create-mode
                // dialog listeners are attached in this branch.
                disableEditing(addressInput);
                zipcodeInput.setText(inventoryItem.getZipcode());
                disableEditing(zipcodeInput);
                // Display text only; the submitted values are the ids copied above.
                districtInput.setText(inventoryItem.getDistrict().getDistrictName() + ", " + inventoryItem.getCity().getCityName());
                disableEditing(districtInput);
                latInput.setText(inventoryItem.getLat() + "");
                logInput.setText(inventoryItem.getLng() + "");
                // An active value of 1 shows as unchecked with status "1"; anything else shows as
                // checked with status "2". The toggle listener is attached only after this, so
                // setChecked here does not fire it, and activeStatus is set by hand.
                if (inventoryItem.getActive() == 1) {
                    statusToggle.setChecked(false);
                    activeStatus = "1";
                } else {
                    activeStatus = "2";
                    statusToggle.setChecked(true);
                }
            }
        }
        // Keeps activeStatus in step with user taps: checked gives "2" and unchecked gives "1".
        statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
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

    // Helper method for disable editing
    private static void disableEditing(EditText editText) {
        // Removes focus, cursor and clicks, so the field still shows its value but cannot be typed
        // into or tapped.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        editText.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending place and zipcode lookups by their suffixed tags, so their listeners
        // do not write into a destroyed activity.
        requestQueue.cancelAll("" + requestTag);
        requestQueue.cancelAll(requestTag + "_Place");
        requestQueue.cancelAll(requestTag + "_Zipcode");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result with request code 108 and RESULT_OK carries the district, city and ward ids
            // and the address text under the keys read below.
            case 108:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    districtId = bundle.getString("iDistrict_id");
                    cityId = bundle.getString("iDCity");
                    wardId = bundle.getString("iDWard");
                    addressInput.setText(bundle.getString("param_result1"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionCreateInventory:
                // Checks run in order and stop at the first failure, showing a single dialog. The
                // order is: name, contact name, phone present, phone length, and district.
                if (inventoryNameInput.getText().toString().length() <= 0) {
                    String message = this.getString(R.string.view_cauhinh_acitivity_input_name_khohang);
                    String title = getString(R.string.thongbao);
                    AppUtils.showYesDialog(this, message, title, R.color.yellow);
                    return;
                }
                if (fullNameInput.getText().toString().length() <= 0) {
                    String message = this.getString(R.string.view_cauhinh_acitivity_input_fullname);
                    String title = getString(R.string.thongbao);
                    AppUtils.showYesDialog(this, message, title, R.color.yellow);
                    return;
                }
                if (phoneInput.getText().toString().length() <= 0) {
                    String message = this.getString(R.string.view_cauhinh_acitivity_input_phone);
                    String title = getString(R.string.thongbao);
                    AppUtils.showYesDialog(this, message, title, R.color.yellow);
                    return;
                }
                // Presence alone is not enough here; the phone must also pass
                // AppUtils.isValidLength.
                if(!AppUtils.isValidLength(phoneInput.getText().toString())){
                    String message = this.getResources().getString(R.string.error_mobile);
                    String title = getString(R.string.thongbao);
                    AppUtils.showYesDialog(this, message, title, R.color.yellow);
                    return;
                }
                // Only the district text is required among the location fields. Address, zipcode
                // and coordinates may be blank.
                if (districtInput.getText().toString().length() <= 0) {
                    String message = this.getString(R.string.view_cauhinh_acitivity_input_address);
                    String title = getString(R.string.thongbao);
                    AppUtils.showYesDialog(this, message, title, R.color.yellow);
                    return;
                }
                else {
                    presenter.show();
                    // Create and edit use this same endpoint; getParams adds an id only when
                    // editing.
                    String url = AppConstants.getServerUrl() + "api/public/v1/inventory-config/create";
                    // POST request
                    StringRequest cauhinhTs = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {

                            try {
                                // Dismissed first, so the loading dialog closes on both the
                                // success and the error branch.
                                LoadingDialog.dismiss();
                                JSONObject jsonObject = new JSONObject((String) response);
                                String message = jsonObject.getString("message");
                                String error = jsonObject.getString("error");
                                // error arrives as a string, and only the exact text "true" counts
                                // as a failure that is toasted. Any other value saves, returns
                                // RESULT_OK and closes the screen.
                                if (error.equals("true")) {
                                    Toast.makeText(InventoryUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else {

                                    IntercomEvents.logShipmentAction(UserSession.getEmailLogin(), UserSession.getNameLogin(), messageId);
                                    AppController.getFacebookLogger().logEvent("CreateInventorySuccessful");

                                    Intent returnIntent = new Intent();
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks message or error, ends
                                // here. The form stays open and the loading dialog is already
                                // closed.
                                e.fillInStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            LoadingDialog.dismiss();
                            String message = getString(R.string.error_description);
                            String title = getString(R.string.thongbao);
                            AppUtils.showYesDialog(InventoryUpdateActivity.this, message, title, R.color.yellow);
                        }
                    }) {
                        // Passing some request headers
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // Sends the session access token unchanged as Authorization, and the
                            // current language in lower case.
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            // New inventories send no id; edits add the item's id so the server
                            // can tell them apart.
                            if (intentExtras.getString("task").equals("TAOKHO") || intentExtras.getString("task").equals("CreateOrder")) {
                                // A new inventory has no id yet
                            } else {
                                params.put("id", inventoryItem.getId() + "");
                            }
                            params.put("city_id", cityId);
                            // districtId is sent under province_id, matching the edit-mode load
                            // from getProvinceId.
                            params.put("province_id", districtId);
                            // An empty or null wardId is sent as "0".
                            params.put("ward_id", TextUtils.isEmpty(wardId) ? 0+"" : wardId);
                            params.put("address", addressInput.getText().toString());
                            params.put("name", inventoryNameInput.getText().toString());
                            params.put("user_name", fullNameInput.getText().toString());
                            params.put("phone", phoneInput.getText().toString());
                            params.put("active", activeStatus);
                            params.put("zipcode", zipcodeInput.getText().toString().trim());
                            params.put("lat", latInput.getText().toString().trim());
                            params.put("lng", logInput.getText().toString().trim());
                            return params;
                        }
                    };
                    // The first timeout is 5000 ms, with Volley's default retry count and backoff
                    // multiplier.
                    cauhinhTs.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued through AppController, tagged with the endpoint path rather than
                    // requestTag.
                    AppController.getInstance().addToRequestQueue(cauhinhTs, "api/public/v1/inventory-config/create");
                    break;
                }
        }
    }

    @Override
    public void onImeBack(EditText editText) {
        // Moves focus to the frame layout, so the field loses focus when Back closes the keyboard.
        mainFrameLayout.requestFocus();
    }
}
