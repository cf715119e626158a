/*
 * Gathers a receiver's phones, name, address, zipcode and district, plus product name, box and
 * weight when orderType is 0, and hands them to CreateOrderOptionGlobalFragment in one
 * ReceiverModel. Picking a country, by dialog or by activity result, updates the country fields
 * and calls resetDistrict, which empties the district state. When a zipcode is required, typing it
 * starts a delayed district search that fills districtList, the same list object the district
 * dialog is given, and choosing from it sets districtItem. Warehouses are fetched by location and
 * the first becomes the sender post. onCreate must run before onViewCreated, which uses its
 * adapters, GPS tracker and arrays.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.activity.InventoryUpdateActivity;
import com.syrivan.activity.adapter.PostListAdapter;
import com.syrivan.activity.fragment.dialog.CountrySearchDialog;
import com.syrivan.activity.fragment.dialog.DistrictSearchDialog;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.DistrictModel;
import com.syrivan.models.PostModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.object.OptionItem;
import com.syrivan.restful.response.DistrictItemResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.CurrencyTextWatcher;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.GeocodeRequest;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.EditText;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First step of creating an order. Collects receiver contact, address and district, plus product
 * details for orderType 0, then hands them to CreateOrderOptionGlobalFragment.
 */
public class CreateOrderGlobalFragment extends BaseFragment implements View.OnClickListener,
        SearchAddressFragment.AddressSelectListener,
        CountrySearchDialog.CountrySelectListener,
        DistrictSearchDialog.OnDistrictSelectedListener,
        EditText.ImeBackListener {
    /**
     * Volley request tag. The district search uses it as is, while the warehouse and place
     * requests add a suffix such as "_GetWarehouse", and onDestroyView cancels by these tagged
     * names.
     */
    String logTag = "CreateOrderGlobalFragment";

    private Unbinder unbinder;

    /**
     * Takes focus away from the text inputs after a box, weight or address pick, and after box or
     * weight validation errors, which have no editable field of their own to focus.
     */
    @BindView(R.id.focusDefault)
    LinearLayout mFocusDefault;

    public JSONObject addressJson = null;
    /**
     * The district the user picked in DistrictSearchDialog. Only onDistrictSelected sets it.
     * resetDistrict and every zipcode search set it back to null. The Next handler reads its ids
     * and names.
     */
    DistrictItemResponse districtItem = null;
    /**
     * Filled by the zipcode search and cleared by resetDistrict and by each new search. The
     * district dialog is given this same object, not a copy, so later changes here are visible to
     * it.
     */
    List<DistrictItemResponse> districtList = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<String>();

    /**
     * Replaced by a new Timer on each zipcode edit. The response handler compares its own timer
     * with this field to tell whether a newer search has started.
     */
    private Timer searchTimer = new Timer();
    /**
     * Set true by an address pick or a district pick and never reset in this class. While it is
     * true, a new zipcode search also clears the province text.
     */
    boolean addressPicked = false;
    /**
     * Weight chosen in the weight sheet. 0 means none, and the Next handler rejects 0 when
     * orderType is 0.
     */
    private int productWeight = 0;
    private String boxValue = "";
    /**
     * Row position of the chosen box size, -1 until a box is picked. Position 7 makes the length,
     * width and height inputs mandatory in the Next handler.
     */
    private int boxIndex = -1;

    /**
     * Default country id and phone code, used until a country is picked. countryId is sent as
     * country_id in the zipcode search and passed on as the next step's country.
     */
    int countryId = 237;
    private int phoneCode = 84;
    private String countryCode = AppConstants.getCountryCode();
    private String countryName = AppConstants.getCountryName();
    /**
     * 1 shows the zipcode row, turns on the delayed district search and makes the zipcode
     * mandatory. Any other value hides the row and skips both.
     */
    private int zipcodeRequired = 1;
    private int unusedCount = 0;
    /**
     * Not reassigned in this class. The value 0 is what makes product name, box and weight
     * required and copied into the receiver.
     */
    private int orderType = 0;

    /**
     * Post offices from loadWarehouses whose type contains "syrivan". OptionAdapter in mode 0
     * lists them, indexed by row position.
     */
    private ArrayList<PostModel> warehouses = new ArrayList<>();
    /**
     * Sender post passed to the next step. It is set to the first loaded warehouse or to the one
     * tapped in the sheet, and stays null if none has loaded.
     */
    private PostModel selectedPost = null;
    /**
     * One receiver instance, filled by address and district picks and by the Next handler, then
     * handed over by reference to CreateOrderOptionGlobalFragment.
     */
    private ReceiverModel receiver = new ReceiverModel();
    private long unusedTime = 0L;
    private ArrayList<PostModel> postList = new ArrayList<>();
    /**
     * Created in onCreate and stopped in onDestroy. loadWarehouses reads its position only when
     * GPS is enabled.
     */
    private GPSTracker gpsTracker;

    private View rootView;
    /**
     * Lets anonymous listeners register this fragment as SearchAddressFragment's listener, since
     * `this` inside them is the inner class.
     */
    private CreateOrderGlobalFragment self;
    //Adapter
    private PostListAdapter postListAdapter;
    /**
     * Mode 0 adapter for the warehouse sheet, built once in onCreate and reused each time the
     * inventory selector is tapped.
     */
    private OptionAdapter optionAdapter;

    private Disposable subscription;
    private com.google.firebase.database.DatabaseReference zipcodeRef;

    /**
     * Takes no arguments. All state starts from the field defaults and from what onCreate and
     * onViewCreated load.
     */
    public static CreateOrderGlobalFragment newInstance() {
        CreateOrderGlobalFragment fragment = new CreateOrderGlobalFragment();

        return fragment;
    }

    /**
     * The home item is the close icon set in onCreateView. It only shows a confirmation dialog,
     * and leaving happens only when OK there calls hostActivity.onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.hideKeyboard(getActivity());
                createDialog(getString(R.string.alert_title),
                        getString(R.string.create_order_back_message),
                        getString(R.string.button_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hostActivity.onBackPressed();
                            }
                        });
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Makes the root view focusable and focused so that hardware back presses reach this key
     * listener. It repeats the confirmation flow of the close icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;

                    // Only the key-up event opens the dialog, so one press shows one dialog.
                    // Key-down events return false and are not consumed here.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handled = true;
                            AppUtils.hideKeyboard(getActivity());
                            createDialog(getString(R.string.alert_title),
                                    getString(R.string.create_order_back_message),
                                    getString(R.string.button_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hostActivity.onBackPressed();
                                        }
                                    });
                        }
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * Clears every menu item so the toolbar shows only the navigation icon.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    /**
     * Sets up what onViewCreated and the option sheets need before any view exists: the request
     * queue, the GPS tracker, both adapters and the string and int arrays that OptionAdapter
     * indexes by row position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        gpsTracker = new GPSTracker(getActivity());

        //Asign adapter
        postListAdapter = new PostListAdapter(getActivity(), postList);
        optionAdapter = new OptionAdapter(getActivity(), 0);

        // The titles and values arrays are read at the same position, so each pair must have the
        // same order and length. For example, box row 2 shows boxSizeTitles[2] and stores
        // boxSizeValues[2].
        boxSizeTitles = getResources().getStringArray(R.array.orders_boxsize_title);
        boxSizeValues = getResources().getStringArray(R.array.orders_boxsize_value);
        weightTitles = getResources().getStringArray(R.array.orders_weight_title);
        weightValues = getResources().getIntArray(R.array.order_weight_value);

        AnalyticsEvents.logCreateOrderView(0);

        com.google.firebase.database.FirebaseDatabase database = com.google.firebase.database.FirebaseDatabase.getInstance();
        zipcodeRef = database.getReference("global").child("zipcode");
    }

    /**
     * Inflates the layout and binds the ButterKnife fields, which onViewCreated then needs for
     * boxSizeLayout and weightLayout. It also installs the toolbar with the close icon as the
     * action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_order_global_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.main_content);
        coordinatorLayout.setOnClickListener(null);

        //Toolbar
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_close);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hostActivity.getSupportActionBar();

        return rootView;
    }

    /**
     * Looks up and wires every input before calling resetDistrict and loadWarehouses, because
     * resetDistrict writes to the country, zipcode, province, mobile and flag views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init action next
        RelativeLayout actionNext = (RelativeLayout) view.findViewById(R.id.actionNext);
        actionNext.setOnClickListener(this);

        //Country phone code
        LinearLayout layoutPhone = (LinearLayout) view.findViewById(R.id.createOrderReceiverCountryPhone);
        layoutPhone.setOnClickListener(this);
        flagImage = view.findViewById(R.id.createOrderFlag1);

        //Add phone
        addPhoneLayout = view.findViewById(R.id.createOrderAddPhoneNumber);
        addPhoneLayout.setOnClickListener(this);

        //Country
        countryLayout = view.findViewById(R.id.createOrderReceiverCountryLinearLayout);
        countryLayout.setOnClickListener(this);
        countryInput = view.findViewById(R.id.createOrderReceiverCountry);
        countryInput.setText(AppConstants.getCountryName());
        countryInput.setOnClickListener(this);
        //Province
        provinceInput = view.findViewById(R.id.createOrderReceiverProvince);
        provinceInput.setOnClickListener(this);

        //Mobile
        phoneCodeView = view.findViewById(R.id.create_order_phone_code_textview);
        // Matches the default phoneCode of 84 until a country is picked.
        phoneCodeView.setText("+84");
        mobileInput = (EditText) view.findViewById(R.id.createOrderReceiverMobile);
        mobileInput.setOnEditTextImeBackListener(this);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                new StringBuilder("afterTextChanged 1: ").append(s.toString().trim());
                // Strip a leading zero from the mobile number
                if (s.toString().trim().equals("0")) {
                    mobileInput.setText("");
                } else if (s.toString().trim().length() > 0) {
                    // Example: typing "0912" calls setText("912"), which runs this watcher again;
                    // "912" has no leading zero, so it stops there. Input "00912" goes to "0912"
                    // and then to "912".
                    if (s.toString().trim().substring(0, 1).equals("0")) {
                        mobileInput.setText(s.toString().trim().substring(1));
                    }
                }

                if (s.toString().trim().length() > 0) {
                    new StringBuilder("afterTextChanged : ").append(s.toString().trim().substring(0, 1));
                }
            }
        });
        mobile1Input = (EditText) view.findViewById(R.id.createOrderReceiverMobile1);
        mobile1Input.setOnEditTextImeBackListener(this);

        //Fullname
        fullNameInput = (EditText) view.findViewById(R.id.createReceiverFullname);
        fullNameInput.setOnEditTextImeBackListener(this);

        //Zipcode
        zipcodeInput = (EditText) view.findViewById(R.id.createReceiverZipcode);
        zipcodeInput.setOnEditTextImeBackListener(this);
        zipcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When zipcodeRequired is not 1, edits schedule nothing, so districtList keeps
                // whatever resetDistrict or an earlier search left in it.
                if (zipcodeRequired == 1) {
                    // Restart the delay so districts are searched only after typing pauses
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    // Example: the user types "101" and then "1011" within 500 ms. The first timer
                    // is cancelled before it runs. If it had already sent its request, its
                    // response is dropped at the identity check below because searchTimer now
                    // holds the newer timer.
                    final Timer taskTimer = searchTimer;
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, so only the field text is read here,
                            // and every view change is posted to the UI thread below.
                            String q = zipcodeInput.getText().toString().trim();
                            int cityId = countryId;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addressPicked) {
                                        provinceInput.setText("");
                                        provinceInput.setError(null);
                                    }
                                    districtItem = null;
                                    cityNames.clear();
                                    districtList.clear();
                                }
                            });

                            // After the clear posted above, districtItem stays null until the user
                            // picks from the new list. The response only appends, and a failed
                            // request leaves the list empty.

                            Map<String, Object> params = new HashMap<String, Object>();
                            // The trimmed zipcode text and the current countryId are the only
                            // search parameters.
                            params.put("q", q.trim());
                            params.put("country_id", countryId);

                            SyrivanEmbeddedRequest districtRequest = new SyrivanEmbeddedRequest("courier/list_address_global",
                                    params,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // Drops responses from searches that a later keystroke
                                            // has replaced.
                                            if (taskTimer != searchTimer) {
                                                return;
                                            }
                                            JSONArray jsonArray = ((JSONObject) response).optJSONArray("data");

                                            if (jsonArray.length() > 0) {
                                                for (int index = 0; index < jsonArray.length(); index++) {
                                                    DistrictModel district = new DistrictModel(jsonArray.optJSONObject(index));
                                                    DistrictItemResponse item = new DistrictItemResponse();

                                                    // Ids are turned into text and parsed back with
                                                    // Integer.valueOf, so each must read as a decimal
                                                    // integer.
                                                    item.setCityId(Integer.valueOf("" + district.getCityId()));
                                                    item.setCityName(district.getCityName());
                                                    item.setCityNameLocal(district.getCityNameLocal());

                                                    item.setDistrictId(Integer.valueOf("" + district.getDistrictId()));
                                                    item.setDistrictName(district.getDistrictName());
                                                    item.setDistrictNameLocal(district.getDistrictNameLocal());

                                                    item.setZipCode(district.getZipCode());

                                                    // Appends to the shared list, so an open district
                                                    // dialog holding the same object sees the new
                                                    // entries.
                                                    districtList.add(item);
                                                }
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    });
                            districtRequest.setTag(logTag);

                            requestQueue.add(districtRequest);
                        }
                    }, 500L);
                }
            }
        });

        //Address
        addressInput = (EditText) view.findViewById(R.id.createOrderReceiverAddress);
        addressInput.setOnEditTextImeBackListener(this);
        // Opens the address search prefilled with the current text and the country code. The pick
        // comes back through onAddressSelected on self.
        addressInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAddressFragment addressFragment = SearchAddressFragment.newInstance();

                addressFragment.hint = getString(R.string.detail_title_receiver_address);
                addressFragment.query = addressInput.getText().toString().trim();
                addressFragment.country = countryCode;
                addressFragment.setCancelable(true);
                addressFragment.listener = self;
                addressFragment.show(getActivity().getSupportFragmentManager(), "SearchAddressFragment");
            }
        });

        //Finish init address
        fullNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // On "next" from the name field with the address still empty, it opens the address
                // search instead and returns true to consume the action. Otherwise the default
                // focus move runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String address = addressInput.getText().toString().trim();

                    if (address.length() == 0) {
                        SearchAddressFragment addressFragment = SearchAddressFragment.newInstance();

                        addressFragment.hint = getString(R.string.detail_title_receiver_address);
                        addressFragment.country = countryCode;
                        addressFragment.setCancelable(true);
                        addressFragment.listener = self;
                        addressFragment.show(getActivity().getSupportFragmentManager(), "SearchAddressFragment");

                        handled = true;
                    }
                }

                return handled;
            }
        });

        //product name
        productNameInput = (EditText) view.findViewById(R.id.createOrderProName);
        productNameInput.setOnEditTextImeBackListener(this);

        //product note
        productNoteInput = (EditText) view.findViewById(R.id.createOrderProNote);

        weightOptionLayout = (LinearLayout) view.findViewById(R.id.createOrderWeightOption);
        // Stays hidden until box size position 7 is picked in OptionAdapter mode 1.
        weightOptionLayout.setVisibility(View.GONE);

        //Box size options
        ((EditText) rootView.findViewById(R.id.createOrderProLenght)).setOnEditTextImeBackListener(this);
        ((EditText) rootView.findViewById(R.id.createOrderProWidth)).setOnEditTextImeBackListener(this);
        ((EditText) rootView.findViewById(R.id.createOrderProHeight)).setOnEditTextImeBackListener(this);

        // mBoxsizeName and mWeightName are plain EditTexts, so their errors are shown on the
        // enclosing TextInputLayout. This needs ButterKnife to have bound them in onCreateView.
        boxSizeLayout = AppUtils.findParentOfType(mBoxsizeName, TextInputLayout.class);
        weightLayout = AppUtils.findParentOfType(mWeightName, TextInputLayout.class);

        // resetDistrict clears the zipcode text, which fires the zipcode watcher. With
        // zipcodeRequired at 1, an empty-query district search is scheduled as well.
        resetDistrict();
        loadWarehouses();
    }

    @OnClick(R.id.content_layout)
    public void onClickLayout() {
    }

    /**
     * Builds a new mode 1 adapter on each tap, listing boxSizeTitles. A pick sets boxValue and
     * boxIndex.
     */
    @OnClick(R.id.create_order_box_group)
    public void onClickBoxsize() {
        OptionAdapter adapter = new OptionAdapter(getActivity(), 1);

        BottomSheetHelper.show(getActivity(), adapter, getActivity().getString(R.string.order_create_box_hint));
    }

    /**
     * Builds a new mode 2 adapter on each tap, listing weightTitles. A pick sets productWeight.
     */
    @OnClick(R.id.create_order_weight_group)
    public void onClickWeight() {
        OptionAdapter adapter = new OptionAdapter(getActivity(), 2);

        BottomSheetHelper.show(getActivity(), adapter, getActivity().getString(R.string.order_create_product_weight));
    }

    @OnClick(R.id.inventory_action)
    public void onClickAddInventory() {
        Intent intent = new Intent(getActivity(), InventoryUpdateActivity.class);

        intent.putExtra("task", "CreateOrder");
        // Started on the activity with request code 2013, which onActivityResult below answers by
        // reloading warehouses.
        getActivity().startActivityForResult(intent, 2013);
    }

    @OnClick(R.id.create_order_inventory_select)
    public void onClickInventorySelect() {
        BottomSheetHelper.show(getActivity(), optionAdapter, getActivity().getString(R.string.order_create_title_option));
    }

    /**
     * Cancels the pending zipcode timer and the tagged requests so their callbacks do not run
     * against released views. It focuses mFocusDefault before unbind, because that field is a
     * bound view.
     */
    @Override
    public void onDestroyView() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        if (subscription != null && subscription.isDisposed()) {
            subscription.dispose();
        }

        requestQueue.cancelAll(logTag + "_GetWarehouse");
        requestQueue.cancelAll(logTag + "_Place");
        requestQueue.cancelAll(logTag + "_DistrictList");
        requestQueue.cancelAll(logTag + "_Distance");

        mFocusDefault.requestFocus();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Releases the location tracker created in onCreate.
        gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    /**
     * Next runs a chain of checks where the first failure sets its error and stops, so only one
     * error shows at a time. For example, an empty mobile and an empty name show only the mobile
     * error. Address and province errors go on their TextInputLayout parents and do not move
     * focus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionNext:
                getView().requestFocus();

                if (mobileInput.getText().length() <= 0) {
                    mobileInput.setError(getString(R.string.validate_mobile));
                    mobileInput.requestFocus();
                } else if (!com.syrivan.Utils.AppUtils.isValidLength(mobileInput.getText().toString().trim())) {
                    mobileInput.setError(getResources().getString(R.string.error_mobile));
                    mobileInput.requestFocus();
                } else if (!TextUtils.isEmpty(mobile1Input.getText().toString()) && !com.syrivan.Utils.AppUtils.isValidLength(mobile1Input.getText().toString().trim())) {
                    mobile1Input.setError(getResources().getString(R.string.error_mobile));
                    mobile1Input.requestFocus();
                } else if (fullNameInput.getText().length() <= 0) {
                    fullNameInput.setError(getString(R.string.validate_fullname));
                    fullNameInput.requestFocus();
                } else if (addressInput.getText().length() <= 0) {
                    AppUtils.findParentOfType(addressInput, TextInputLayout.class).setError(getString(R.string.validate_address));
                } else if (zipcodeRequired == 1 && zipcodeInput.getText().length() <= 0) {
                    zipcodeInput.setError(getString(R.string.validate_zipcode));
                    zipcodeInput.requestFocus();
                } else if (provinceInput.getText().toString().trim().isEmpty()) {
                    AppUtils.findParentOfType(provinceInput, TextInputLayout.class).setError(getString(R.string.validate_district_province));
                } else if (orderType == 0 && productNameInput.getText().toString().trim().length() <= 0) {
                    productNameInput.setError(getString(R.string.validate_product_name));
                    productNameInput.requestFocus();
                } else if (orderType == 0 && boxIndex < 0) {
                    boxSizeLayout.setError(getString(R.string.validate_size_box));
                    mFocusDefault.requestFocus();
                } else if (orderType == 0 && productWeight == 0) {
                    weightLayout.setError(getString(R.string.validate_product_weight));
                    mFocusDefault.requestFocus();
                } else {
                    receiver.setName(fullNameInput.getText().toString().trim());
                    receiver.setZipcode(zipcodeInput.getText().toString().trim());

                    EditText mobile2Input = (EditText) rootView.findViewById(R.id.createOrderReceiverMobile1);
                    if (!TextUtils.isEmpty(mobile2Input.getText())) {
                        // Two numbers are joined with a comma. For example, "912" and "345" become
                        // "912,345".
                        receiver.setPhoneNumber(mobileInput.getText().toString().trim() + "," + mobile2Input.getText().toString().trim());
                    } else {
                        receiver.setPhoneNumber(mobileInput.getText().toString().trim());
                    }

                    receiver.setAddress(addressInput.getText().toString().trim());
                    // These ids and names come from districtItem, which only onDistrictSelected
                    // fills.
                    receiver.setCityId(districtItem.getCityId());
                    receiver.setCity(districtItem.getCityName());
                    receiver.setProvinceId(districtItem.getDistrictId());
                    receiver.setProvince(districtItem.getDistrictName());

                    String provinceLabel = districtItem.getDistrictName() + " " + districtItem.getCityName();
                    // e.g. "12 A St", district "D", city "C" and zipcode "10110" give "12 A St D C
                    // 10110 " followed by the picked country's name.
                    receiver.setAddressFull(addressInput.getText().toString().trim() + " " + provinceLabel + " " + receiver.getZipcode() + " " + countryName);

                    if (orderType == 0) {
                        receiver.setProductName(productNameInput.getText().toString().trim());
                        receiver.setBox(boxValue);
                        receiver.setWeight(productWeight);

                        EditText lenghtInput = (EditText) rootView.findViewById(R.id.createOrderProLenght);

                        // A dimension is stored only when its text is all digits. For box position
                        // 7 a missing or non-digit value shows an error, and the break leaves the
                        // switch, so the next step is not opened.
                        if (!TextUtils.isEmpty(lenghtInput.getText().toString()) && TextUtils.isDigitsOnly(lenghtInput.getText())) {
                            receiver.setLenght(Integer.valueOf(lenghtInput.getText().toString().trim().replace(".", "")));
                        } else {
                            if (boxIndex == 7) {
                                lenghtInput.setError("Product lenght");
                                lenghtInput.requestFocus();
                                break;
                            }
                        }

                        EditText widthInput = (EditText) rootView.findViewById(R.id.createOrderProWidth);
                        if (!TextUtils.isEmpty(widthInput.getText()) && TextUtils.isDigitsOnly(widthInput.getText())) {
                            receiver.setWidth(Integer.valueOf(widthInput.getText().toString().trim().replace(".", "")));
                        } else {
                            if (boxIndex == 7) {
                                widthInput.setError("Product width");
                                widthInput.requestFocus();
                                break;
                            }
                        }

                        EditText heightInput = (EditText) rootView.findViewById(R.id.createOrderProHeight);
                        if (!TextUtils.isEmpty(heightInput.getText()) && TextUtils.isDigitsOnly(heightInput.getText())) {
                            receiver.setHeight(Integer.valueOf(heightInput.getText().toString().trim().replace(".", "")));
                        } else {
                            if (boxIndex == 7) {
                                heightInput.setError("Product height");
                                heightInput.requestFocus();
                                break;
                            }
                        }

                        // A "Custom" box takes its dimensions as its value. Length 30, width 20
                        // and height 10 give "30x20x10". If any dimension is 0 or less, it stays
                        // "Custom".
                        if (receiver.getBox().contentEquals("Custom") && receiver.getLenght() > 0 && receiver.getWidth() > 0 && receiver.getHeight() > 0) {
                            receiver.setBox(receiver.getLenght() + "x" + receiver.getWidth() + "x" + receiver.getHeight());
                        }
                    }

                    // State is handed over by setting fields on a new
                    // CreateOrderOptionGlobalFragment instead of through arguments. The receiver
                    // is the same object this fragment keeps.
                    CreateOrderOptionGlobalFragment optionsFragment = new CreateOrderOptionGlobalFragment();
                    optionsFragment.country = countryId;
                    optionsFragment.countryName = countryName;
                    optionsFragment.phoneCode = phoneCode;
                    optionsFragment.senderPost = selectedPost;
                    optionsFragment.receiver = receiver;
                    // Any country other than 216 has service type and courier preset here. For 216
                    // they are left as CreateOrderOptionGlobalFragment sets them.
                    if (optionsFragment.country != 216) {
                        optionsFragment.serviceType = 2;
                        optionsFragment.courierId = 10;
                    }

                    hostActivity.showFragment(optionsFragment, Boolean.valueOf(true));
                }
                break;
            // Three views open the same country dialog. The pick returns through
            // onCountrySelected.
            case R.id.createOrderReceiverCountryPhone:
            case R.id.createOrderReceiverCountryLinearLayout:
            case R.id.createOrderReceiverCountry:
                CountrySearchDialog countryDialog = CountrySearchDialog.newInstance();
                countryDialog.listener = this;
                countryDialog.show(getActivity().getSupportFragmentManager(), "CountrySearchFragment");
                break;
            // One-way: the second phone row is shown and the add button hidden, with no path back
            // in this class.
            case R.id.createOrderAddPhoneNumber:
                addPhoneLayout.setVisibility(View.GONE);
                LinearLayout phone2 = (LinearLayout) rootView.findViewById(R.id.createOrderPhoneNumber);
                phone2.setVisibility(View.VISIBLE);
                break;
            case R.id.createOrderReceiverProvinceLinearLayout:
            case R.id.createOrderReceiverProvince:
                // For country 216 the dialog can show only what the zipcode search found, with its
                // own search turned off, so an empty list shows a prompt to type the zipcode
                // instead.
                if (countryId == 216 && districtList.size() == 0) {
                    AppUtils.showMessage(getActivity(), null, getString(R.string.message_zipcode_typing));
                } else {
                    DistrictSearchDialog districtDialog = DistrictSearchDialog.newInstance();
                    if(countryId == 216)
                        districtDialog.searchEnabled = false;
                    // The dialog gets countryId as its cityId and the same districtList object,
                    // and it reports back through onDistrictSelected.
                    districtDialog.cityId = countryId;
                    districtDialog.districts = districtList;
                    districtDialog.selectionListener = this;
                    districtDialog.show(getActivity().getSupportFragmentManager(), "DistrictSearchFragment");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2005 carries a country in its extras and is applied as onCountrySelected
        // does. Missing extras fall back to 0 or empty text, so a missing required_zipcode hides
        // the zipcode row.
        if (resultCode == Activity.RESULT_OK && requestCode == 2005) {
            Bundle bundle = data.getExtras();
            countryId = bundle.getInt("country_id", 0);
            phoneCode = bundle.getInt("phone_code", 0);
            countryName = bundle.getString("country_name", "");
            countryCode = bundle.getString("country_code", "");
            zipcodeRequired = bundle.getInt("required_zipcode", 0);

            phoneCodeView.setText("+" + phoneCode);

            //Zipcode
            LinearLayout zipcodeLayout = (LinearLayout) rootView.findViewById(R.id.create_order_receiver_zipcode);
            if (zipcodeRequired == 1) {
                zipcodeLayout.setVisibility(View.VISIBLE);
            } else {
                zipcodeLayout.setVisibility(View.GONE);
            }

            resetDistrict();
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 2012 || requestCode == 2013)) {
            loadWarehouses();
        }
    }

    /**
     * Brings the address area back to a fresh state for the current country. It clears zipcode,
     * province and district data, and tags both mobile inputs with the dial prefix, for example
     * "+84". addressPicked is left unchanged.
     */
    private void resetDistrict() {
        countryInput.setText(countryName);
        zipcodeInput.setText("");
        zipcodeInput.setError(null);
        provinceInput.setText("");
        provinceInput.setError(null);
        mobileInput.setTag("+" + phoneCode);
        mobile1Input.setTag("+" + phoneCode);
        districtList.clear();
        districtItem = null;
        //Flag
        String flagName = "flag_" + countryCode.toLowerCase();
        if (AppUtils.findIdByName(flagName) > 0) {
            flagImage.setImageResource(AppUtils.findIdByName(flagName));
        }
    }

    /**
     * Empties both lists before sending the request. With GPS off, the position sent is "0","0". A
     * response with no matching entries leaves selectedPost unchanged.
     */
    private void loadWarehouses() {
        postList.clear();
        postListAdapter.notifyDataSetChanged();
        warehouses.clear();

        String latitude = "0";
        String longitude = "0";

        if (gpsTracker.isGpsEnabled) {
            latitude = "" + gpsTracker.getLatitude();
            longitude = "" + gpsTracker.getLongitude();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lat", latitude);
        params.put("lng", longitude);

        SyrivanJsonRequest locationRequest = new SyrivanJsonRequest("api/public/v1/inventory-config/show-with-postoffice",
                params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONArray jsonArray = ((JSONObject) response).optJSONArray("data");

                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject dataObjecy = jsonArray.optJSONObject(index);
                                String type = dataObjecy.optString("type", "");
                                // Only entries whose type contains "syrivan" are kept. The first
                                // of them becomes the default selection.
                                if (type.contains("syrivan")) {
                                    PostModel postItem = new PostModel(dataObjecy);
                                    warehouses.add(postItem);
                                }
                            }
                        }

                        // The first warehouse is selected by default and shown as name, a middle
                        // dot, then phone number.
                        if (warehouses.size() > 0) {
                            PostModel postModel = warehouses.get(0);
                            selectedPost = postModel;
                            mInventoryName.setText(postModel.getName() + " · " + postModel.getPhoneNumber());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new StringBuilder("error: ").append(error.toString());
                    }
                });
        // This suffix is what onDestroyView cancels by.
        locationRequest.setTag(logTag + "_GetWarehouse");

        requestQueue.add(locationRequest);
    }

    /**
     * Moves focus off the field to the root view that onResume made focusable.
     */
    @Override
    public final void onImeBack(EditText e) {
        getView().requestFocus();
    }

    /**
     * listen when user select address
     */

    @Override
    public final void onAddressSelected(SearchAddressFragment.AddressModel a) {
        addressPicked = true;
        String address = a.mainText + ", " + a.secondaryText;

        if (TextUtils.isEmpty(a.placeId)) {
            address = a.mainText;
        } else {
            //Get place
            String placeid = a.placeId;
            prefs.show();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("placeid", placeid);
            params.put("key", getString(R.string.google_maps_key));

            // The base URL comes from the syrivan.server.url system property, with the built-in
            // host as fallback, and the key comes from string resources.
            GeocodeRequest placeRequest = new GeocodeRequest(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/place/details/json",
                    params,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String warehaouseAddress = "";

                            // A response without "result" dismisses the loading dialog and leaves
                            // the zipcode untouched.
                            JSONObject result = ((JSONObject) response).optJSONObject("result");
                            if (result == null) {
                                LoadingDialog.dismiss();
                                return;
                            }
                            JSONArray jsonArray = result.optJSONArray("address_components");
                            int length = jsonArray.length();
                            if (length > 0) {
                                for (int index = 0; index < length; index++) {
                                    JSONObject objecy = jsonArray.optJSONObject(index);
                                    String longName = objecy.optString("long_name", "");
                                    warehaouseAddress = warehaouseAddress + (warehaouseAddress.length() == 0 ? longName : ", " + longName);

                                    JSONArray types = objecy.optJSONArray("types");
                                    int typesCount = types.length();

                                    if (typesCount > 0) {
                                        for (int typeIndex = 0; typeIndex < typesCount; typeIndex++) {
                                            String type = types.optString(typeIndex, "");

                                            // Setting the zipcode fires its watcher. With
                                            // zipcodeRequired at 1, this starts a district search,
                                            // and since addressPicked is now true, the province
                                            // text is cleared.
                                            if (type.contains("postal_code")) {
                                                //Get Zipcode here
                                                zipcodeInput.setText(longName);
                                                // The break ends only this component's type scan. A
                                                // later component that also has postal_code
                                                // overwrites the zipcode.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // LoadingDialog.dismiss is reached on the no-result path, after the
                            // loop and in the error listener.
                            LoadingDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            new StringBuilder("error: ").append(error.toString());
                            LoadingDialog.dismiss();
                        }
                    });
            placeRequest.setTag(logTag + "_Place");

            requestQueue.add(placeRequest);
        }


        addressInput.setText(address);
        receiver.setAddress(address);
        // Removes any "address required" error left from an earlier Next attempt.
        AppUtils.findParentOfType(addressInput, TextInputLayout.class).setErrorEnabled(false);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFocusDefault.requestFocus();
            }
        });
    }

    /**
     * Stores the pick and shows it in the province field. With no district name only the city is
     * shown. Otherwise district "D" and city "C" give "D, C". Under the "th" language the local
     * names are used instead.
     */
    @Override
    public final void onDistrictSelected(DistrictItemResponse district) {
        addressPicked = true;
        districtItem = district;

        receiver.setCityId(district.getCityId());
        receiver.setProvinceId(district.getDistrictId());
        AppUtils.findParentOfType(provinceInput, TextInputLayout.class).setErrorEnabled(false);
        if (TextUtils.isEmpty(district.getDistrictName())) {
            String label = district.getCityName();

            if (LocaleHelper.getLanguage().equals("th")) {
                label = district.getCityNameLocal();
            }

            provinceInput.setText(label);
        } else {
            String label = district.getDistrictName() + ", " + district.getCityName();

            if (LocaleHelper.getLanguage().equals("th")) {
                label = district.getDistrictNameLocal() + ", " + district.getCityNameLocal();
            }

            provinceInput.setText(label);
        }
        rootView.requestFocus();
    }

    private LinearLayout addPhoneLayout, countryLayout, weightOptionLayout;
    private EditText countryInput;
    EditText provinceInput;
    private EditText mobileInput, mobile1Input, fullNameInput;
    EditText zipcodeInput;
    private EditText addressInput;
    private com.syrivan.utilitis.ui.TextView phoneCodeView;
    private EditText productNoteInput, productNameInput;
    private ImageView flagImage;

    /**
     * Maps the OptionItem fields: key to countryId, value to phoneCode, description to
     * countryName, title to countryCode and position to zipcodeRequired. It then shows or hides
     * the zipcode row and resets the district state.
     */
    @Override
    public final void onCountrySelected(OptionItem option) {
        //Update country here
        countryId = option.getKey();
        phoneCode = option.getValue();
        countryName = option.getDescription();
        countryCode = option.getTitle();
        zipcodeRequired = option.getPosition();

        phoneCodeView.setText("+" + phoneCode);

        //Zipcode
        LinearLayout zipcodeLayout = (LinearLayout) rootView.findViewById(R.id.create_order_receiver_zipcode);
        if (zipcodeRequired == 1) {
            zipcodeLayout.setVisibility(View.VISIBLE);
        } else {
            zipcodeLayout.setVisibility(View.GONE);
        }

        resetDistrict();
    }

    /**
     * One row layout is shared by all three option modes. distanceView is shown only for
     * warehouses with a positive distance.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout productLayout;
        protected com.syrivan.utilitis.ui.TextView titleView, distanceView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            productLayout = (LinearLayout) itemView.findViewById(R.id.create_order_inventory_item);
            titleView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(R.id.textView);
            distanceView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(R.id.textViewKm);
        }
    }

    /**
     * A non-static inner class, so a tap writes straight into the fragment's fields. mode picks
     * the data: 0 lists warehouses, 1 box sizes, 2 weights. Any other mode has no rows.
     */
    public final class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private int mode = 0;

        public OptionAdapter(Context context, int mode) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.mode = mode;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                if (mode == 0) {
                    PostModel postObject = warehouses.get(position);
                    ((ItemViewHolder) holder).titleView.setText(postObject.getName() + " · " + postObject.getPhoneNumber());

                    // getDistance must be numeric text. The row shows km only when it parses above
                    // 0.
                    double distance = Double.parseDouble(postObject.getDistance());
                    if (distance > 0) {
                        ((ItemViewHolder) holder).distanceView.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).distanceView.setText(postObject.getDistance() + context.getString(R.string.text_km));
                    } else {
                        ((ItemViewHolder) holder).distanceView.setVisibility(View.GONE);
                    }

                    ((ItemViewHolder) holder).productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the warehouse at tap time using the position captured when the
                            // row was bound.
                            PostModel postModel = warehouses.get(position);

                            selectedPost = postModel;

                            mInventoryName.setText(postModel.getName() + " · " + postModel.getPhoneNumber());

                            BottomSheetHelper.dismiss();
                        }
                    });
                } else if (mode == 1) {
                    ((ItemViewHolder) holder).distanceView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).titleView.setText(boxSizeTitles[position]);

                    ((ItemViewHolder) holder).productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boxSizeLayout.setErrorEnabled(false);
                            mBoxsizeName.setText(boxSizeTitles[position]);
                            if (position >= 0) {
                                // boxValue and boxIndex come from the same row, so boxSizeValues
                                // must line up with boxSizeTitles.
                                boxValue = boxSizeValues[position];
                                boxIndex = position;
                            } else {
                                boxValue = "";
                                boxIndex = -1;
                            }

                            // Only position 7 shows the extra layout. Any other pick hides it
                            // again.
                            switch (position) {
                                case 7:
                                    weightOptionLayout.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    weightOptionLayout.setVisibility(View.GONE);
                                    break;
                            }
                            BottomSheetHelper.dismiss();
                        }
                    });
                } else if (mode == 2) {
                    ((ItemViewHolder) holder).distanceView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).titleView.setText(weightTitles[position]);

                    ((ItemViewHolder) holder).productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            weightLayout.setErrorEnabled(false);
                            mWeightName.setText(weightTitles[position]);
                            if (position >= 0) {
                                // The weight comes from the int array at the tapped row. A stored
                                // 0 fails the weight check in the Next handler.
                                productWeight = weightValues[position];
                            } else {
                                productWeight = 0;
                            }
                            BottomSheetHelper.dismiss();
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every mode inflates post_item_layout into an ItemViewHolder, so the instanceof check
            // in onBindViewHolder holds for each row.
            return new ItemViewHolder(inflater.inflate(R.layout.post_item_layout, parent, false));
        }

        /**
         * Counts come from the same sources that onBindViewHolder indexes, so positions stay in
         * range for each mode.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            switch (mode) {
                case 0:
                    count = warehouses.size();
                    break;
                case 1:
                    count = boxSizeTitles.length;
                    break;
                case 2:
                    count = weightTitles.length;
                    break;
            }

            return count;
        }
    }

    @BindView(R.id.create_order_inventory_name)
    TextView mInventoryName;

    @BindView(R.id.create_order_box_name)
    android.widget.EditText mBoxsizeName;

    @BindView(R.id.create_order_weight_name)
    android.widget.EditText mWeightName;

    /**
     * Parents of the box and weight fields, found in onViewCreated. They carry validation errors,
     * and OptionAdapter clears those errors on a pick.
     */
    private TextInputLayout boxSizeLayout, weightLayout;

    /**
     * Loaded from resources in onCreate. Each titles array is parallel to its values array by
     * position.
     */
    private String[] boxSizeTitles;
    private String[] boxSizeValues;
    private String[] weightTitles;
    private int[] weightValues;
}
