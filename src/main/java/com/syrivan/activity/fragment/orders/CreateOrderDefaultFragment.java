package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.peacesoft.syrivan.R;
import com.syrivan.activity.IntentActivity;
import com.syrivan.activity.InventoryUpdateActivity;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.PostModel;
import com.syrivan.models.ProductModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.CurrencyTextWatcher;
import com.syrivan.utilitis.DistrictPrefs;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.GeocodeRequest;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.StringSanitizer;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.view.ViewDiaChiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First step of creating a domestic order (country 237). Collects the sender warehouse, the
 * receiver's contact, address, district (and ward where the district has wards) and the product
 * details, then hands them to CreateOrderOptionFragment.
 *
 * The request and notice-dialog listeners live in their own classes in this package
 * (WardDistrictsListener, WarehouseErrorListener, AddressDetailsListener,
 * AddressDetailsErrorListener, DistrictSearchListener, DistrictSearchErrorListener,
 * NoWarehouseNoticeListener and NoDistrictNoticeListener), which reach the package fields below.
 */
public class CreateOrderDefaultFragment extends BaseFragment implements
        SearchAddressFragment.AddressSelectListener,
        EditText.ImeBackListener {
    String logTag = "CreateOrderDefaultFragment";

    private static final String PLACE_DETAILS_URL = "maps/api/place/details/json";

    /**
     * Request codes of the screens started from here. They go through getActivity(), so the
     * results come back via CreateOrderActivity.onActivityResult, which forwards them to this
     * fragment.
     */
    static final int RC_DISTRICT = 2006;
    static final int RC_WARD = 2007;
    static final int RC_INVENTORY_LIST = 2012;
    static final int RC_INVENTORY_ADD = 2013;

    /**
     * Box row whose choice reveals the length/width/height inputs ("Custom" in the box arrays).
     */
    private static final int CUSTOM_BOX_INDEX = 7;

    // Read by the listener classes.
    LoadingDialog loadingDialog;
    /**
     * Country the district search answers for. DistrictSearchListener applies hits only
     * while this is 237 (AppConstants.DOMESTIC_COUNTRY_ID), the only country this form serves.
     */
    int searchType = AppConstants.DOMESTIC_COUNTRY_ID;
    /**
     * Filled while the form is edited: the district lookups write city, district and ward ids
     * here, "next" adds the contact and product fields.
     */
    ReceiverModel receiver = new ReceiverModel();
    /**
     * The district/province field. DistrictSearchListener writes the full district address
     * into it; the street address has its own field (addressInput).
     */
    EditText addressField;
    EditText zipcodeField;
    /**
     * The ward group, shown only for districts DistrictPrefs reports as having wards.
     */
    View wardField;

    String orderCode = "";

    private View rootView;
    private GPSTracker gpsTracker;

    private LinearLayout focusDefault;
    private TextView inventoryNameView;
    private EditText fullNameInput;
    private EditText mobileInput;
    private EditText addressInput;
    private EditText wardInput;
    private EditText productNameInput;
    private EditText productValueInput;
    private EditText weightInput;
    private EditText boxInput;
    private LinearLayout dimensionLayout;
    private EditText lengthInput;
    private EditText widthInput;
    private EditText heightInput;

    private final ArrayList<PostModel> warehouses = new ArrayList<>();
    private PostModel selectedPost = null;
    private OptionAdapter warehouseAdapter;

    private String[] boxSizeTitles = new String[0];
    private String[] boxSizeValues = new String[0];
    private String[] weightTitles = new String[0];
    private int[] weightValues = new int[0];
    /**
     * -1 means no box chosen; otherwise the row in the box-size arrays.
     */
    private int boxIndex = -1;
    private String boxValue = "";
    /**
     * 0 means no weight chosen, which "next" rejects.
     */
    private int productWeight = 0;
    /**
     * Declared product value in the smallest currency unit, read from the value field by "next".
     */
    long productValue = 0L;

    private com.syrivan.utilitis.dialog.AlertDialogBuilder backDialog;

    public static CreateOrderDefaultFragment newInstance() {
        CreateOrderDefaultFragment fragment = new CreateOrderDefaultFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        loadingDialog = prefs != null ? prefs : LoadingDialog.create(getActivity());
        gpsTracker = new GPSTracker(getActivity());

        // An edit opened from the order list carries the order code; it is passed on to the
        // options step.
        Bundle args = getArguments();
        if (args != null) {
            orderCode = args.getString("order_code", "");
        }

        // Mode 0 lists warehouses and reads the list live, so it stays valid after a reload.
        warehouseAdapter = new OptionAdapter(getActivity(), 0);

        // Each titles array is index-aligned with its values array.
        boxSizeTitles = getResources().getStringArray(R.array.orders_boxsize_title);
        boxSizeValues = getResources().getStringArray(R.array.orders_boxsize_value);
        weightTitles = getResources().getStringArray(R.array.orders_weight_title);
        weightValues = getResources().getIntArray(R.array.order_weight_value);

        AnalyticsEvents.logCreateOrderView(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_order_layout, container, false);

        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.main_content);
        // Marks the layout clickable, so taps on empty space do not reach the screen beneath.
        coordinatorLayout.setOnClickListener(null);

        //Toolbar
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_close);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        focusDefault = (LinearLayout) view.findViewById(R.id.focusable_layout_create_order);

        //Sender warehouse
        inventoryNameView = (TextView) view.findViewById(R.id.create_order_inventory_name);
        view.findViewById(R.id.create_order_inventory_select).setOnClickListener(v -> onClickInventorySelect());
        view.findViewById(R.id.inventory_action).setOnClickListener(v -> onClickAddInventory());

        //Receiver
        fullNameInput = (EditText) view.findViewById(R.id.createReceiverFullname);
        mobileInput = (EditText) view.findViewById(R.id.createOrderReceiverMobile);
        addressInput = (EditText) view.findViewById(R.id.createOrderReceiverAddress);
        addressField = (EditText) view.findViewById(R.id.createOrderReceiverProvince);
        wardField = view.findViewById(R.id.createOrderReceiverWardGroup);
        wardInput = (EditText) view.findViewById(R.id.createOrderReceiverWard);
        zipcodeField = (EditText) view.findViewById(R.id.createReceiverZipcode);

        //Product
        productNameInput = (EditText) view.findViewById(R.id.createOrderProName);
        productValueInput = (EditText) view.findViewById(R.id.createOrderProValue);
        // Shows the value with thousands dots, e.g. 1500000 as 1.500.000.
        productValueInput.addTextChangedListener(new CurrencyTextWatcher(productValueInput));
        weightInput = (EditText) view.findViewById(R.id.create_order_weight_name);
        boxInput = (EditText) view.findViewById(R.id.create_order_box_name);
        dimensionLayout = (LinearLayout) view.findViewById(R.id.createOrderWeightOption);
        lengthInput = (EditText) view.findViewById(R.id.createOrderProLenght);
        widthInput = (EditText) view.findViewById(R.id.createOrderProWidth);
        heightInput = (EditText) view.findViewById(R.id.createOrderProHeight);

        // Typing clears the error shown under a field.
        EditText[] typedInputs = {fullNameInput, mobileInput, zipcodeField, productNameInput,
                productValueInput, lengthInput, widthInput, heightInput};
        for (EditText input : typedInputs) {
            input.setOnEditTextImeBackListener(this);
            input.addTextChangedListener(new ErrorClearWatcher(input));
        }

        // Street address: picked from the address search, which also looks up the district.
        addressInput.setOnClickListener(v -> openAddressSearch());
        // Next on the mobile field with no address yet opens the address search.
        mobileInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT && addressInput.getText().toString().trim().length() == 0) {
                openAddressSearch();
                return true;
            }
            return false;
        });

        // District/province and ward come from their pickers.
        addressField.setOnClickListener(v -> openDistrictPicker());
        wardInput.setOnClickListener(v -> openWardPicker());

        // Weight and box come from bottom sheets.
        weightInput.setOnClickListener(v -> BottomSheetHelper.show(getActivity(), new OptionAdapter(getActivity(), 2),
                getString(R.string.order_create_product_weight)));
        boxInput.setOnClickListener(v -> BottomSheetHelper.show(getActivity(), new OptionAdapter(getActivity(), 1),
                getString(R.string.order_create_box_hint)));

        RelativeLayout actionNext = (RelativeLayout) view.findViewById(R.id.actionNext);
        actionNext.setOnClickListener(v -> actionNext());

        // A restored view shows what the form already holds.
        updateWardVisibility(receiver.getProvinceId());
        if (selectedPost != null) {
            inventoryNameView.setText(selectedPost.getName() + " · " + selectedPost.getPhoneNumber());
        }

        loadWarehouses();
        loadWardDistricts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root view must be focused to receive the back key through this listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Key release only, so one press shows the dialog once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmLeave();
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmLeave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties the menu so the toolbar shows only its navigation icon.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks write to the views, so their requests go with them.
        requestQueue.cancelAll(logTag + "_GetWarehouse");
        requestQueue.cancelAll(logTag + "_Place");
        requestQueue.cancelAll(logTag + "_District");

        if (focusDefault != null) {
            focusDefault.requestFocus();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == RC_DISTRICT && data != null && data.getExtras() != null) {
            // ViewDiaChiActivity (task "taovandon") returns the ids as strings.
            Bundle bundle = data.getExtras();
            String cityName = bundle.getString("param_result", "");
            String districtName = bundle.getString("param_result1", "");
            int cityId = parseId(bundle.getString("iDCity", "0"));
            int districtId = parseId(bundle.getString("iDistrict_id", "0"));

            receiver.setCity(cityName);
            receiver.setCityId(cityId);
            receiver.setProvince(districtName);
            receiver.setProvinceId(districtId);
            // A ward belongs to the old district.
            receiver.setWardId(0);
            wardInput.setText("");

            String label = TextUtils.isEmpty(cityName) ? districtName : districtName + ", " + cityName;
            addressField.setText(label);
            clearError(addressField);
            updateWardVisibility(districtId);
        } else if (requestCode == RC_WARD && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            receiver.setWardId(bundle.getInt("ward_id", 0));
            wardInput.setText(bundle.getString("ward_name", ""));
            clearError(wardInput);
        } else if (requestCode == RC_INVENTORY_LIST || requestCode == RC_INVENTORY_ADD) {
            loadWarehouses();
        }
    }

    @Override
    public final void onImeBack(EditText e) {
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Asks before leaving, since the form would be lost; goes back only after OK.
     */
    private void confirmLeave() {
        AppUtils.hideKeyboard(getActivity());
        backDialog = createDialog(getString(R.string.alert_title),
                getString(R.string.create_order_back_message),
                getString(R.string.button_ok),
                v -> {
                    if (backDialog != null) {
                        backDialog.alertDialog.dismiss();
                    }
                    hostActivity.onBackPressed();
                });
    }

    //region Sender warehouse

    private void onClickInventorySelect() {
        BottomSheetHelper.show(getActivity(), warehouseAdapter, getString(R.string.order_create_title_option));
    }

    private void onClickAddInventory() {
        Intent intent = new Intent(getActivity(), InventoryUpdateActivity.class);

        intent.putExtra("task", "CreateOrder");
        getActivity().startActivityForResult(intent, RC_INVENTORY_ADD);
    }

    /**
     * Reloads the sender warehouses, sending the device position when GPS is on. The first one
     * becomes the selection unless the current selection is still listed.
     */
    /** The districts that have wards, which WardDistrictsListener records for the ward field. */
    private void loadWardDistricts() {
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/v1/mobile/district-ward", new HashMap<String, Object>(),
                new WardDistrictsListener(this), error -> { });
        request.setTag(logTag + "_District");
        requestQueue.add(request);
    }

    private void loadWarehouses() {
        String latitude = "0";
        String longitude = "0";

        if (gpsTracker.isGpsEnabled) {
            latitude = "" + gpsTracker.getLatitude();
            longitude = "" + gpsTracker.getLongitude();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lat", latitude);
        params.put("lng", longitude);

        SyrivanJsonRequest request = new SyrivanJsonRequest("api/public/v1/inventory-config/show-with-postoffice",
                params,
                this::onWarehousesLoaded,
                new WarehouseErrorListener(this));
        request.setTag(logTag + "_GetWarehouse");

        requestQueue.add(request);
    }

    private void onWarehousesLoaded(JSONObject response) {
        // Cleared on the reply, not before the request, so the sheet never shows a half list.
        warehouses.clear();

        JSONArray jsonArray = response.optJSONArray("data");
        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject item = jsonArray.optJSONObject(index);
                if (item != null) {
                    warehouses.add(new PostModel(item));
                }
            }
        }
        warehouseAdapter.notifyDataSetChanged();

        PostModel keep = null;
        if (selectedPost != null) {
            for (PostModel post : warehouses) {
                if (post.getPostId() == selectedPost.getPostId()) {
                    keep = post;
                    break;
                }
            }
        }
        if (keep == null && warehouses.size() > 0) {
            keep = warehouses.get(0);
        }
        selectedPost = keep;

        if (inventoryNameView != null) {
            inventoryNameView.setText(selectedPost == null ? "" : selectedPost.getName() + " · " + selectedPost.getPhoneNumber());
        }
    }

    //endregion

    //region Receiver address, district and ward

    private void openAddressSearch() {
        SearchAddressFragment addressFragment = SearchAddressFragment.newInstance();

        addressFragment.hint = getString(R.string.detail_title_receiver_address);
        addressFragment.query = addressInput.getText().toString().trim();
        addressFragment.country = AppConstants.COUNTRY_CODE;
        addressFragment.setCancelable(true);
        addressFragment.listener = this;
        addressFragment.show(getActivity().getSupportFragmentManager(), "SearchAddressFragment");
    }

    /**
     * Fills the street address at once. With a place id, the place details are fetched:
     * AddressDetailsListener finds the district component and calls searchDistrict with the
     * picked address, and AddressDetailsErrorListener only closes the loading dialog on failure.
     */
    @Override
    public final void onAddressSelected(SearchAddressFragment.AddressModel a) {
        // e.g. main "12 A St" and secondary "Ward 1, District 3" give "12 A St, Ward 1, District 3".
        String address = a.mainText + ", " + a.secondaryText;

        if (TextUtils.isEmpty(a.placeId)) {
            address = a.mainText;
        } else {
            loadingDialog.show();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("placeid", a.placeId);
            params.put("key", getString(R.string.google_maps_key));

            GeocodeRequest placeRequest = new GeocodeRequest(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + PLACE_DETAILS_URL,
                    params,
                    new AddressDetailsListener(this, address),
                    new AddressDetailsErrorListener(this));
            placeRequest.setTag(logTag + "_Place");

            requestQueue.add(placeRequest);
        }

        addressInput.setText(address);
        receiver.setAddress(address);
        clearError(addressInput);

        if (focusDefault != null) {
            focusDefault.post(() -> focusDefault.requestFocus());
        }
    }

    /**
     * Looks up the district named by a place's district component (administrative_area_level_2).
     * keyword is the text searched for (the picked address); the hits are data[]._source entries
     * whose district_name DistrictSearchListener matches against district. Errors go to
     * DistrictSearchErrorListener. AddressDetailsListener closes the loading dialog right after
     * calling this, and DistrictSearchListener/DistrictSearchErrorListener close it again.
     */
    static void searchDistrict(CreateOrderDefaultFragment fragment, String keyword, String district) {
        if (fragment.getActivity() == null || fragment.requestQueue == null) {
            return;
        }

        String query = keyword == null ? "" : keyword.trim();
        if (query.length() == 0) {
            query = district == null ? "" : district.trim();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("q", query);
        params.put("size", "30");

        SyrivanEmbeddedRequest districtRequest = new SyrivanEmbeddedRequest("app/search/address",
                params,
                new DistrictSearchListener(fragment, district == null ? "" : district),
                new DistrictSearchErrorListener(fragment));
        districtRequest.setTag(fragment.logTag + "_District");

        fragment.requestQueue.add(districtRequest);
    }

    private void openDistrictPicker() {
        Intent intent = new Intent(getActivity(), ViewDiaChiActivity.class);
        intent.putExtra("task", "taovandon");
        intent.putExtra("CountryId", AppConstants.DOMESTIC_COUNTRY_ID);
        intent.putExtra("CountryCode", AppConstants.COUNTRY_CODE);
        intent.putExtra("CountryName", AppConstants.COUNTRY_NAME);
        intent.putExtra("CountryPhoneCode", AppConstants.DOMESTIC_PHONE_CODE);

        getActivity().startActivityForResult(intent, RC_DISTRICT);
    }

    /**
     * The ward list belongs to a district, so without one a notice is shown instead.
     */
    private void openWardPicker() {
        if (receiver.getProvinceId() == null || receiver.getProvinceId() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.alert_title))
                    .setMessage(getString(R.string.validate_district_province))
                    .setPositiveButton(getString(R.string.button_ok), new NoDistrictNoticeListener(this))
                    .show();
            return;
        }

        Intent intent = new Intent(getActivity(), IntentActivity.class);
        intent.putExtra("type", "WARD");
        intent.putExtra("district_id", receiver.getProvinceId().intValue());
        getActivity().startActivityForResult(intent, RC_WARD);
    }

    private void updateWardVisibility(Integer districtId) {
        if (wardField == null) {
            return;
        }
        boolean hasWards = districtId != null && districtId > 0
                && DistrictPrefs.getInstance(getActivity()).isDistrictEnabled(districtId);
        wardField.setVisibility(hasWards ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Next

    /**
     * Checks run in screen order and stop at the first failure, which gets the error under its
     * field and the focus. When all pass, the receiver is completed and the options step opens.
     */
    private void actionNext() {
        AppUtils.hideKeyboard(getActivity());

        String fullName = fullNameInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String productName = productNameInput.getText().toString().trim();
        String valueText = StringSanitizer.removeSeparators(productValueInput.getText().toString().trim());
        boolean customBox = boxIndex == CUSTOM_BOX_INDEX;

        if (selectedPost == null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.alert_title))
                    .setMessage(getString(R.string.ondemand_inventory_empty))
                    .setPositiveButton(getString(R.string.button_ok), new NoWarehouseNoticeListener(this))
                    .show();
        } else if (fullName.length() == 0) {
            showError(fullNameInput, getString(R.string.validate_fullname));
        } else if (mobile.length() == 0) {
            showError(mobileInput, getString(R.string.validate_mobile));
        } else if (!com.syrivan.Utils.AppUtils.isValidLength(mobile)) {
            showError(mobileInput, getString(R.string.error_mobile));
        } else if (address.length() == 0) {
            showError(addressInput, getString(R.string.validate_address));
        } else if (receiver.getProvinceId() == null || receiver.getProvinceId() == 0
                || addressField.getText().toString().trim().length() == 0) {
            showError(addressField, getString(R.string.validate_district_province));
        } else if (wardField.getVisibility() == View.VISIBLE && receiver.getWardId() == 0) {
            // The district search resets the ward id without touching the ward text.
            wardInput.setText("");
            showError(wardInput, getString(R.string.validate_ward));
        } else if (productName.length() == 0) {
            showError(productNameInput, getString(R.string.validate_product_name));
        } else if (productWeight <= 0) {
            showError(weightInput, getString(R.string.validate_product_weight));
        } else if (boxIndex < 0) {
            showError(boxInput, getString(R.string.validate_size_box));
        } else if (customBox && readDimension(lengthInput) <= 0) {
            showError(lengthInput, getString(R.string.validate_size_box));
        } else if (customBox && readDimension(widthInput) <= 0) {
            showError(widthInput, getString(R.string.validate_size_box));
        } else if (customBox && readDimension(heightInput) <= 0) {
            showError(heightInput, getString(R.string.validate_size_box));
        } else {
            receiver.setName(fullName);
            receiver.setPhoneNumber(mobile);
            receiver.setAddress(address);
            receiver.setZipcode(zipcodeField.getText().toString().trim());

            String districtLabel = addressField.getText().toString().trim();
            if (TextUtils.isEmpty(receiver.getProvince())) {
                receiver.setProvince(districtLabel);
            }
            String wardLabel = wardField.getVisibility() == View.VISIBLE ? wardInput.getText().toString().trim() : "";
            // e.g. "12 A St", ward "Ward 1", district "District 3, HCM" give
            // "12 A St, Ward 1, District 3, HCM".
            StringBuilder fullAddress = new StringBuilder(address);
            if (wardLabel.length() > 0) {
                fullAddress.append(", ").append(wardLabel);
            }
            if (districtLabel.length() > 0) {
                fullAddress.append(", ").append(districtLabel);
            }
            receiver.setAddressFull(fullAddress.toString());

            receiver.setProductName(productName);
            // The declared value (e.g. "1.500.000" read as 1500000) of one product.
            productValue = parseAmount(valueText);
            receiver.setAmount(productValue);
            receiver.setQuantity(1);
            receiver.setWeight(productWeight);
            receiver.setBox(boxValue);
            if (customBox) {
                receiver.setLenght(readDimension(lengthInput));
                receiver.setWidth(readDimension(widthInput));
                receiver.setHeight(readDimension(heightInput));
                // A custom box is sent as "LxWxH", e.g. "30x20x10".
                receiver.setBox(receiver.getLenght() + "x" + receiver.getWidth() + "x" + receiver.getHeight());
            } else {
                receiver.setLenght(0);
                receiver.setWidth(0);
                receiver.setHeight(0);
            }

            CreateOrderOptionFragment optionsFragment = CreateOrderOptionFragment.newInstance();
            optionsFragment.senderModel = selectedPost;
            optionsFragment.receiverModel = receiver;
            optionsFragment.products = new ArrayList<ProductModel>();
            optionsFragment.isMultiProduct = 0;
            optionsFragment.countryCode = AppConstants.DOMESTIC_COUNTRY_ID;
            optionsFragment.orderCode = orderCode;

            hostActivity.showFragment(optionsFragment, Boolean.TRUE);
        }
    }

    /**
     * The declared value without separators; empty, non-numeric or too long text reads as 0.
     */
    private static long parseAmount(String digits) {
        if (digits.length() == 0 || digits.length() > 15 || !TextUtils.isDigitsOnly(digits)) {
            return 0L;
        }
        return Long.parseLong(digits);
    }

    /**
     * A dimension in whole centimetres; empty or non-numeric text reads as 0.
     */
    private static int readDimension(EditText input) {
        String text = StringSanitizer.removeSeparators(input.getText().toString().trim());
        if (text.length() == 0 || text.length() > 9 || !TextUtils.isDigitsOnly(text)) {
            return 0;
        }
        return Integer.parseInt(text);
    }

    private static int parseId(String value) {
        try {
            return Integer.parseInt(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The message goes on the field's TextInputLayout; a field outside one gets it directly.
     */
    private void showError(EditText field, String message) {
        TextInputLayout layout = AppUtils.findParentOfType(field, TextInputLayout.class);
        if (layout != null) {
            layout.setError(message);
        } else {
            field.setError(message);
        }
        if (field.isFocusable()) {
            field.requestFocus();
        } else if (focusDefault != null) {
            focusDefault.requestFocus();
        }
    }

    private static void clearError(EditText field) {
        TextInputLayout layout = AppUtils.findParentOfType(field, TextInputLayout.class);
        if (layout != null) {
            layout.setErrorEnabled(false);
        } else {
            field.setError(null);
        }
    }

    //endregion

    /**
     * Clears a field's error once its text changes.
     */
    private static final class ErrorClearWatcher implements TextWatcher {
        private final EditText field;

        ErrorClearWatcher(EditText field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearError(field);
            }
        }
    }

    /**
     * Row holder shared by all adapter modes; distanceView is shown only for warehouses.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView distanceView;

        ItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textView);
            distanceView = (TextView) itemView.findViewById(R.id.textViewKm);
        }
    }

    /**
     * One bottom-sheet list for three choices, picked by mode: 0 warehouses, 1 box sizes, 2
     * weights. A row tap stores the choice in the fragment and closes the sheet.
     */
    final class OptionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final Context context;
        private final LayoutInflater inflater;
        private final int mode;

        OptionAdapter(Context context, int mode) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.mode = mode;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.post_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (mode == 0) {
                PostModel post = warehouses.get(position);
                holder.titleView.setText(post.getName() + " · " + post.getPhoneNumber());

                // Distance arrives as text; zero, less or unreadable hides the label.
                double distance = 0;
                try {
                    distance = Double.parseDouble(post.getDistance());
                } catch (NumberFormatException e) {
                    distance = 0;
                }
                if (distance > 0) {
                    holder.distanceView.setVisibility(View.VISIBLE);
                    holder.distanceView.setText(post.getDistance() + context.getString(R.string.text_km));
                } else {
                    holder.distanceView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(v -> selectWarehouse(holder.getAdapterPosition()));
            } else if (mode == 1) {
                holder.distanceView.setVisibility(View.GONE);
                holder.titleView.setText(boxSizeTitles[position]);
                holder.itemView.setOnClickListener(v -> selectBox(holder.getAdapterPosition()));
            } else if (mode == 2) {
                holder.distanceView.setVisibility(View.GONE);
                holder.titleView.setText(weightTitles[position]);
                holder.itemView.setOnClickListener(v -> selectWeight(holder.getAdapterPosition()));
            }
        }

        @Override
        public int getItemCount() {
            if (mode == 0) {
                return warehouses.size();
            } else if (mode == 1) {
                return Math.min(boxSizeTitles.length, boxSizeValues.length);
            } else if (mode == 2) {
                return Math.min(weightTitles.length, weightValues.length);
            }
            return 0;
        }
    }

    private void selectWarehouse(int position) {
        if (position >= 0 && position < warehouses.size()) {
            selectedPost = warehouses.get(position);
            inventoryNameView.setText(selectedPost.getName() + " · " + selectedPost.getPhoneNumber());
        }
        BottomSheetHelper.dismiss();
    }

    private void selectBox(int position) {
        if (position >= 0 && position < boxSizeValues.length) {
            boxIndex = position;
            boxValue = boxSizeValues[position];
            boxInput.setText(boxSizeTitles[position]);
            clearError(boxInput);
            // The custom box asks for its dimensions.
            dimensionLayout.setVisibility(position == CUSTOM_BOX_INDEX ? View.VISIBLE : View.GONE);
        }
        BottomSheetHelper.dismiss();
    }

    private void selectWeight(int position) {
        if (position >= 0 && position < weightValues.length) {
            productWeight = weightValues[position];
            weightInput.setText(weightTitles[position]);
            clearError(weightInput);
        }
        BottomSheetHelper.dismiss();
    }
}
