/*
 * Lets the user pick a service, courier, extra options and collection settings for an order whose
 * sender, receiver and products are set beforehand, shows the chosen courier's fees, and submits
 * the order. onCreate looks up nearby post offices. onViewCreated wires the views and asks for a
 * first quote. Each option change, or a one-second pause in typing, asks again through
 * requestCalculateFee, whose result refills the courier list and, through bindFeeDetails, the fee
 * rows. The fee request and the create request read the same shared flag and selection fields.
 * After creation, a success dialog leads to approveOrder or straight to finishWithResult.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.adapter.CourierLogoAdapter;
import com.syrivan.activity.adapter.CourierSelectAdapter;
import com.syrivan.activity.guide.CreateOrderSuccessDialog;
import com.syrivan.activity.guide.PostSelectDialog;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.PostModel;
import com.syrivan.models.ProductModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.CalculateNoServiceRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.CalculateNoServiceResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.CurrencyTextWatcher;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.StringSanitizer;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks, courier picks from CourierSelectAdapter and value changes from the
 * CurrencyTextWatcher on the buyer-collect amount. Most of these paths end in a new quote or in
 * rebinding the fee rows.
 */
public class CreateOrderOptionFragment extends BaseFragment implements View.OnClickListener, CourierSelectAdapter.OnCourierSelectListener,
        CurrencyTextWatcher.ValueChangeListener {
    private ImageView radioServiceSlow;
    private ImageView radioServiceOnDemand;
    private TextView titleServiceFast;
    private TextView titleServiceSlow;
    private TextView titleServiceOnDemand;
    /**
     * Each option group row toggles one flag when clicked, and its paired checkbox image shows
     * that flag's current state.
     */
    private LinearLayout fragileGroup;
    private LinearLayout priceGroup;
    private LinearLayout checkingGroup;
    private LinearLayout postGroup;
    private ImageView fragileCheckbox;
    private ImageView priceCheckbox;
    private ImageView checkingCheckbox;
    private ImageView postCheckbox;
    private GPSTracker gpsTracker;
    private EditText couponEditText;
    private ImageView couponClearButton;
    private Button couponButton;
    /**
     * The courier and service the order will be created with. It is set from each quote result and
     * by onCourierSelected. It becomes null after a result with no couriers, and actionNext then
     * shows a not-serviced message instead of creating the order.
     */
    CalculateNoServiceResponse.CourierSupport selectedCourier;

    private LinearLayout collectOptionsLayout;
    private LinearLayout collectBuyerLayout;
    private LinearLayout sellerOrderFeeLayout;
    private LinearLayout sellerFeeShippingLayout;
    private LinearLayout sellerFeeCollectLayout;
    private EditText collectOptionsMoney;
    private EditText collectBuyerMoney;
    private ImageView sellerOrderFeeCheckbox;
    private ImageView sellerFeeShippingCheckbox;
    private ImageView sellerFeeCollectCheckbox;

    /**
     * Holds the subscription of the latest fee request so that onDestroyView can dispose it. Each
     * new request disposes the previous one and replaces it.
     */
    io.reactivex.disposables.Disposable disposable;

    private Unbinder unbinder;
    /**
     * senderModel and receiverModel must be assigned by the caller before the view is created,
     * because requestCalculateFee, run from onViewCreated, reads both without a null check.
     */
    PostModel senderModel;
    ReceiverModel receiverModel;
    /**
     * Read only when isMultiProduct is 1, to total amount and weight in both the fee and create
     * requests.
     */
    ArrayList<ProductModel> products;

    /**
     * Compared with AppConstants.DOMESTIC_COUNTRY_ID throughout. A match selects the domestic create
     * endpoint and cash-on-delivery handling; any other value takes the global path and forces
     * codFlag to 2.
     */
    int countryCode = 0;
    String orderCode = "";
    /**
     * With 0, amount, weight and product name come from receiverModel, and onCreate runs the
     * post-office lookup. With 1, they are summed over products. It also picks the Domain sent
     * with both requests and the success dialog's mode.
     */
    int isMultiProduct = 0;
    /**
     * Filled by the lookup in onCreate in server order and never cleared. The post group click
     * opens the selection dialog only when it is non-empty.
     */
    ArrayList<PostModel> postOffices = new ArrayList<>();
    /**
     * When non-null, its post id is sent as PostCode in both the fee request and the create
     * request. The post dialog's onBack resets it to null and the index to 0.
     */
    private PostModel selectedPost = null;
    int selectedPostIndex = 0;
    boolean hasPostSelection = false;
    /**
     * true shows the collect-options panel and enables the three seller-fee toggles. false shows
     * the buyer-collect panel, whose non-empty amount is sent as Collect, with codFlag forced to
     * 1, on domestic orders.
     */
    private boolean isCollectOptions = true;
    /**
     * Set from the create response and later sent by approveOrder to identify the order.
     */
    String trackingCode = "";

    /**
     * Gets the toolbar's up click when onCreateView leaves the toolbar's default navigation
     * handling in place, which happens in the arguments branch. setHasOptionsMenu(true) in
     * onCreate lets this fragment receive it, and the click is routed to the host's back handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hostActivity.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets no arguments. getArguments is therefore null, and onCreateView shows the back arrow
     * with its own click listener.
     */
    public static CreateOrderOptionFragment newInstance() {
        return new CreateOrderOptionFragment();
    }

    /**
     * Kept so that later callbacks, including quote results, bindFeeDetails and the post dialog
     * listener, can look up views by id after onCreateView returns.
     */
    private View rootView;

    /**
     * Holds the last error dialog built here, so its own button listener can dismiss it.
     */
    AlertDialogBuilder alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gpsTracker = new GPSTracker(getActivity());
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        prefs = LoadingDialog.create(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            args.getString("order_code", "");
        }

        // The adapter starts with the still-empty courierSupports list. Each quote result later
        // gives it a new list and index, and it reports row picks back through onCourierSelected.
        courierAdapter = new CourierSelectAdapter(getActivity(), courierSupports,
                selectedCourierIndex);
        courierAdapter.listener = this;

        // Post offices are looked up only for single-product orders. The caller must set
        // isMultiProduct before onCreate for a multi-product order to skip the lookup.
        if (isMultiProduct == 0) {
            // Without GPS, the search is still sent, with "0" for both coordinates.
            String lat = "0";
            String lng = "0";
            if (gpsTracker.isGpsEnabled) {
                lat = "" + gpsTracker.getLatitude();
                lng = "" + gpsTracker.getLongitude();
            }

            Map<String, Object> params = new HashMap<>();
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", "3000");

            Request getPostRequest = new SyrivanJsonRequest("api/public/v1/post-office/find-around", params,
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object response) {
                            // Each item of the data array becomes a PostModel appended to
                            // postOffices. An empty array adds nothing, and repeated lookups add
                            // to the existing entries.
                            JSONArray dataArray = ((JSONObject) response).optJSONArray("data");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject post = dataArray.optJSONObject(i);
                                    PostModel postModel = new PostModel();
                                    postModel.setPostId(post.optInt("id", 0));
                                    postModel.setCode(post.optString("bccode", ""));
                                    postModel.setName(post.optString("name", ""));
                                    postModel.setPhoneNumber(post.optString("phone", ""));
                                    postModel.setAddress(post.optString("address", ""));

                                    // The district name is stored as the model's province and
                                    // district_id as its province id. A missing district object
                                    // leaves the name empty.
                                    JSONObject district = post.optJSONObject("district");
                                    String districtName = district != null ? district.optString("district_name", "") : "";
                                    postModel.setProvince(districtName);

                                    postModel.setCityId(post.optInt("city_id", 0));
                                    postModel.setProvinceId(post.optInt("district_id", 0));
                                    postModel.setWardId(post.optInt("ward_id", 0));
                                    postModel.setDistance(post.optString("distance", ""));
                                    postOffices.add(postModel);
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // A failed lookup only shows an error and leaves postOffices empty. The post
                    // group click then does nothing, and onSelectPost shows the empty-location
                    // alert.
                    String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                    AppUtils.showError(getActivity(), errorMessage);

                }
            });
            // The tag lets onDestroyView cancel the lookup if the view is destroyed before the
            // answer arrives.
            getPostRequest.setTag(logTag + "_Posts");
            requestQueue.add(getPostRequest);
        }

        // Logs the screen view once per fragment creation, not once per view creation.
        AnalyticsEvents.logCreateOrderView(1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_order_option_layout, container, false);
        // The unbinder is kept for onDestroyView, which releases the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        CoordinatorLayout dashboard = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Setting even a null click listener makes the view clickable. Taps on the background are
        // therefore consumed here and do not reach views beneath the fragment.
        dashboard.setOnClickListener(null);

        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);
        FrameLayout contentView = (FrameLayout) rootView.findViewById(R.id.content_layout);
        contentView.setOnClickListener(null);
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        Bundle args = getArguments();
        // With arguments, the screen shows a close icon and the update label, and the up click
        // goes through onOptionsItemSelected. Without arguments, a back arrow gets its own
        // listener.
        if (args != null) {
            toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
            final TextView actionUpdateTextView = (TextView) rootView.findViewById(R.id.actiocUpdateTextView);
            actionUpdateTextView.setText(getString(R.string.tv_capnhat));
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.onBackPressed();
                }
            });
        }
        // The next action is the only control that submits the order; see the actionNext case in
        // onClick.
        RelativeLayout actionNext = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        actionNext.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        hostActivity.onBackPressed();
                        return true;
                    }
                    return false;

                }
            });
        }
    }

    /**
     * Couriers from the latest successful quote. The list is replaced, not changed in place, on
     * each result, and its size also sets the courier list's height.
     */
    List<CalculateNoServiceResponse.CourierSupport> courierSupports = new ArrayList<>();
    CourierSelectAdapter courierAdapter;
    private RecyclerView courierRecyclerView;
    private TextView courierDescription;
    private LinearLayout serviceFastLayout;
    private LinearLayout serviceSlowLayout;
    private LinearLayout serviceOnDemandLayout;
    private ImageView radioServiceFast;

    /**
     * Vertical list of couriers and their fees. Each quote result resizes it and refreshes its
     * adapter.
     */
    @BindView(R.id.create_order_courier_group)
    RecyclerView mRecyclerViewCourier;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerViewCourier.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerViewCourier.setLayoutManager(linearLayoutManager);
        mRecyclerViewCourier.setAdapter(courierAdapter);

        serviceFastLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceFast);
        serviceFastLayout.setOnClickListener(this);
        radioServiceFast = (ImageView) view.findViewById(R.id.createOptionRadioServiceFast);
        titleServiceFast = (TextView) view.findViewById(R.id.createOptionTitleServiceFast);

        serviceSlowLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceSlow);
        serviceSlowLayout.setOnClickListener(this);
        radioServiceSlow = (ImageView) view.findViewById(R.id.createOptionRadioServiceSlow);
        titleServiceSlow = (TextView) view.findViewById(R.id.createOptionTitleServiceSlow);

        serviceOnDemandLayout = (LinearLayout) view.findViewById(R.id.create_option_service_ondemand);
        serviceOnDemandLayout.setOnClickListener(this);
        radioServiceOnDemand = (ImageView) view.findViewById(R.id.create_option_service_ondemaind_checkbox);
        titleServiceOnDemand = (TextView) view.findViewById(R.id.create_option_service_ondemaind_title);

        // The horizontal list gets its own layout manager and courierAdapterUnused. Quote results
        // never update this list.
        courierRecyclerView = (RecyclerView) view.findViewById(R.id.createOptionCourierList);
        courierRecyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        courierRecyclerView.setLayoutManager(layoutManager);
        courierRecyclerView.setAdapter(courierAdapterUnused);
        courierDescription = (TextView) view.findViewById(R.id.createOptionCourierDescription);


        collectOptionsLayout = (LinearLayout) view.findViewById(R.id.createOptionCollectOptionsLinearLayout);
        collectOptionsLayout.setOnClickListener(this);
        sellerOrderFeeLayout = (LinearLayout) view.findViewById(R.id.createOptionSellerOrderFee);
        sellerOrderFeeLayout.setOnClickListener(this);
        sellerFeeShippingLayout = (LinearLayout) view.findViewById(R.id.createOptionSellerFeeShipping);
        sellerFeeShippingLayout.setOnClickListener(this);
        sellerFeeCollectLayout = (LinearLayout) view.findViewById(R.id.createOptionSellerFeeCollect);
        sellerFeeCollectLayout.setOnClickListener(this);

        sellerOrderFeeCheckbox = (ImageView) view.findViewById(R.id.createOptionSellerOrderFeeCheckbox);
        sellerFeeShippingCheckbox = (ImageView) view.findViewById(R.id.createOptionSellerFeeShippingCheckbox);
        sellerFeeCollectCheckbox = (ImageView) view.findViewById(R.id.createOptionSellerFeeCollectCheckbox);

        collectOptionsMoney = (EditText) view.findViewById(R.id.createOptionMoneyCollectOptions);
        collectBuyerLayout = (LinearLayout) view.findViewById(R.id.createOptionCollectBuyerLinearLayout);
        collectBuyerLayout.setOnClickListener(this);
        collectBuyerMoney = (EditText) view.findViewById(R.id.createOptionMoneyCollectBuyer);
        // Edits to the buyer-collect amount reach onValueChanged through this watcher, which
        // starts a debounced quote.
        CurrencyTextWatcher watcher = new CurrencyTextWatcher(collectBuyerMoney);
        watcher.listener = this;
        collectBuyerMoney.addTextChangedListener(watcher);

        // Non-domestic orders hide the not-service row. countryCode must be set before this point
        // for the check to apply.
        if (countryCode != AppConstants.DOMESTIC_COUNTRY_ID) {
            LinearLayout notService = (LinearLayout) view.findViewById(R.id.createOptionNotService);
            notService.setVisibility(View.GONE);
        }

        fragileGroup = (LinearLayout) view.findViewById(R.id.createOptionFragileGroup);
        fragileGroup.setOnClickListener(this);
        fragileCheckbox = (ImageView) view.findViewById(R.id.createOptionFragileCheckbox);
        priceGroup = (LinearLayout) view.findViewById(R.id.createOptionPriceGroup);
        priceGroup.setOnClickListener(this);
        priceCheckbox = (ImageView) view.findViewById(R.id.createOptionPriceCheckbox);
        checkingGroup = (LinearLayout) view.findViewById(R.id.createOptionCheckingGroup);
        checkingGroup.setOnClickListener(this);
        checkingCheckbox = (ImageView) view.findViewById(R.id.createOptionCheckingCheckbox);
        postGroup = (LinearLayout) view.findViewById(R.id.createOptionPostGroup);
        postGroup.setOnClickListener(this);
        postCheckbox = (ImageView) view.findViewById(R.id.createOptionPostCheckbox);

        // With serviceType 8, the fee-collect row starts hidden. bindFeeDetails shows it again
        // whenever a courier's collect fee is above zero.
        if (serviceType == 8) {
            LinearLayout feeCollect = (LinearLayout) view.findViewById(R.id.createOptionFeeCollectLinearLayout);
            feeCollect.setVisibility(View.GONE);
        }

        couponEditText = (EditText) view.findViewById(R.id.createOptionCouponEditText);
        // Together with the editor listener below, the done key only hides the keyboard and does
        // not request a quote.
        couponEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        couponClearButton = (ImageView) view.findViewById(R.id.create_option_coupon_clear);
        couponClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text changes the field, so the text watcher below also schedules a
                // new quote.
                couponClearButton.setVisibility(View.GONE);
                couponEditText.setText("");
            }
        });
        couponButton = (Button) view.findViewById(R.id.createOptionCouponButton);
        couponButton.setOnClickListener(this);
        couponEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboardFromView(getActivity(), couponEditText);
                    return true;
                }
                return false;
            }
        });
        couponEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the trimmed code has at least one character,
                // so a code made only of spaces keeps it hidden.
                if (s.toString().trim().length() > 0) {
                    couponClearButton.setVisibility(View.VISIBLE);
                } else couponClearButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // recalculate the fee once typing has paused for a second
                feeTimer.cancel();
                // A cancelled java.util.Timer cannot schedule again, so a new one replaces it on
                // every edit. Only the task from the last edit survives to fire.
                feeTimer = new Timer();
                feeTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // The timer task runs on the timer's own thread, so the handler moves the
                        // work to the fragment's thread before the request queue and views are
                        // used.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestQueue.cancelAll(logTag + "_Fee");
                                requestCalculateFee();
                            }
                        });
                    }
                }, 1000);
            }
        });

        // The first quote uses the default flags: codFlag 1, protected 2, checking 1, fragile 2,
        // payment 2 and paymentCod 1.
        showContent();
        requestCalculateFee();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createOptionServiceFast:
                // Changing the service empties the coupon field.
                couponEditText.getText().clear();
                // The fast option uses 7 when sender and receiver share a city id and 2 otherwise.
                // For example, city ids 1 and 2 give 2.
                serviceType = 7;
                if (senderModel.getCityId() != receiverModel.getCityId()) {
                    serviceType = 2;
                }
                radioServiceFast.setImageResource(R.drawable.ic_radio_on);
                radioServiceSlow.setImageResource(R.drawable.ic_radio_off);
                radioServiceOnDemand.setImageResource(R.drawable.ic_radio_off);
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.createOptionServiceSlow:
                couponEditText.getText().clear();
                // The slow option follows the same city rule, with 4 for the same city and 1
                // otherwise.
                serviceType = 4;
                if (senderModel.getCityId() != receiverModel.getCityId()) {
                    serviceType = 1;
                }
                radioServiceFast.setImageResource(R.drawable.ic_radio_off);
                radioServiceSlow.setImageResource(R.drawable.ic_radio_on);
                radioServiceOnDemand.setImageResource(R.drawable.ic_radio_off);
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.create_option_service_ondemand:
                couponEditText.getText().clear();
                // The on-demand option is 3 whatever the cities.
                serviceType = 3;
                radioServiceFast.setImageResource(R.drawable.ic_radio_off);
                radioServiceSlow.setImageResource(R.drawable.ic_radio_off);
                radioServiceOnDemand.setImageResource(R.drawable.ic_radio_on);
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.actionNext:
                // Without a courier from the last quote, nothing is sent and the else branch shows
                // a not-serviced message.
                if (selectedCourier != null) {
                    prefs.show();
                    // Domestic orders go to the courier create endpoint, all others to the global
                    // one.
                    String method = "api/public/v1/courier/create";
                    if (countryCode != AppConstants.DOMESTIC_COUNTRY_ID) {
                        method = "api/public/v1/global/create";
                    }

                    final Map<String, Object> params = new HashMap<>();
                    params.put("Platform", "android");

                    Map<String, Object> from = new HashMap<>();
                    from.put("City", senderModel.getCityId() + "");
                    from.put("Province", senderModel.getProvinceId() + "");
                    from.put("Ward", senderModel.getWardId() + "");
                    from.put("Name", senderModel.getName());
                    from.put("Phone", senderModel.getPhoneNumber());
                    from.put("Address", (senderModel.getAddress()));
                    // The sender's post id goes as Stock. A chosen post office is added separately
                    // as PostCode.
                    from.put("Stock", senderModel.getPostId());

                    if (selectedPost != null) {
                        from.put("PostCode", String.valueOf(selectedPost.getPostId()));
                    }
                    params.put("From", from);

                    // Set receiver's info
                    Map<String, String> to = new HashMap<>();
                    // Only serviceType 8 adds the country, empty zip code and domestic phone code
                    // entries to the receiver map.
                    if (serviceType == 8) {
                        to.put("Country]", countryCode + "");
                        to.put("ZipCode]", "");
                        to.put("PhoneCode]", "" + AppConstants.DOMESTIC_PHONE_CODE);
                    }
                    to.put("Name", receiverModel.getName());
                    to.put("Phone", receiverModel.getPhoneNumber());
                    to.put("City", receiverModel.getCityId() + "");
                    to.put("Province", receiverModel.getProvinceId() + "");
                    to.put("Ward", receiverModel.getWardId() + "");
                    to.put("Address", receiverModel.getAddress());
                    to.put("Zipcode", receiverModel.getZipcode());

                    params.put("To", to);

                    // Set order
                    Map<String, String> order = new HashMap<>();
                    // For multi-product orders, the header fields are totals and each product is
                    // also sent in Items. For example, with 2 × 50000 and 1 × 30000, Amount is
                    // 130000, Quantity is 3 and ProductName joins the two names with ", ".
                    if (isMultiProduct == 1) {
                        int totalQuantity = 0;
                        long totalAmount = 0;
                        Integer totalWeight = 0;
                        String productName = "";
                        List<Map<String, String>> items = new ArrayList<>();
                        for (ProductModel item : products) {
                            productName += productName.length() == 0 ? item.getName() : ", " + item.getName();
                            // Weight adds each product's weight once, whatever its quantity.
                            totalWeight += item.getWeight();
                            totalQuantity += item.getQuantity();
                            totalAmount += (item.getQuantity() * item.getPrice());
                            Map<String, String> itemMap = new HashMap<>();
                            itemMap.put("Name", item.getName());
                            // Each item's Price is its line total, quantity times unit price.
                            itemMap.put("Price", (item.getPrice() * item.getQuantity()) + "");
                            itemMap.put("Quantity", item.getQuantity() + "");
                            itemMap.put("BSIN", item.getBsin());
                            itemMap.put("Weight", item.getWeight() + "");

                            items.add(itemMap);
                        }
                        params.put("Items", items);

                        order.put("ProductName", productName);
                        order.put("Quantity", String.valueOf(totalQuantity));
                        order.put("Amount", String.valueOf(totalAmount));
                        order.put("Weight", String.valueOf(totalWeight));
                        // Domain follows the same single-product or multi-product split used in
                        // requestCalculateFee.
                        params.put("Domain", "fulfillment.example");
                    } else {
                        order.put("ProductName", receiverModel.getProductName());
                        order.put("Quantity", receiverModel.getQuantity() + "");
                        order.put("Amount", receiverModel.getAmount() + "");
                        order.put("Weight", receiverModel.getWeight() + "");
                        params.put("Domain", "portal.example");
                    }

                    // BoxSize is the custom box's three dimensions when all are positive, formatted
                    // as length x width x height, for example "30x20x10"; else the chosen box size.
                    if (receiverModel.getLenght() > 0 &&
                            receiverModel.getWidth() > 0 &&
                            receiverModel.getHeight() > 0) {
                        order.put("BoxSize", receiverModel.getLenght() + "x"
                                + receiverModel.getWidth() + "x" + receiverModel.getHeight());
                    } else if (!TextUtils.isEmpty(receiverModel.getBox())) {
                        order.put("BoxSize", receiverModel.getBox());
                    }

                    Map<String, String> config = new HashMap<>();
                    // Service comes from the selected courier entry, not from serviceType. The
                    // option flags are sent as last toggled.
                    config.put("Service", String.valueOf(selectedCourier.getServiceId()));
                    config.put("Protected", String.valueOf(protectedFlag));
                    config.put("Checking", String.valueOf(checkingFlag));
                    config.put("Fragile", String.valueOf(fragileFlag));
                    config.put("Payment", String.valueOf(paymentFlag));
                    config.put("PaymentCod", String.valueOf(paymentCodFlag));
                    // The coupon is sent only in this request, trimmed; an empty field sends an
                    // empty code.
                    config.put("CouponCode", couponEditText.getText().toString().trim());
                    config.put("AutoAccept", "0");
                    params.put("Courier", selectedCourier.getCourierId() + "");

                    // The same collect rule as in requestCalculateFee applies, so the order
                    // matches the quote. A domestic order in buyer-collect mode with a non-empty
                    // amount sends it as Collect and sets codFlag to 1, and any non-domestic order
                    // sets codFlag to 2. Both writes stay in the field for later quotes.
                    String moneyCollectString = StringSanitizer.removeSeparators(collectBuyerMoney.getText().toString().trim());
                    if (AppConstants.DOMESTIC_COUNTRY_ID == countryCode) {
                        if (moneyCollectString.length() > 0) {
                            if (!isCollectOptions) {
                                order.put("Collect", moneyCollectString);
                                codFlag = 1;
                            }
                        }
                    } else {
                        codFlag = 2;
                    }
                    config.put("CoD", String.valueOf(codFlag));
                    params.put("Config", config);
                    params.put("Order", order);

                    new StringBuilder("params: ").append(params.toString());

                    Request createOrderRequest = new SyrivanJsonRequest(method, params,
                            new Response.Listener() {
                                @Override
                                public final void onResponse(Object response) {
                                    // The tracking code is kept in the field because approveOrder,
                                    // called later from the dialog, sends it.
                                    JSONObject data = ((JSONObject) response).optJSONObject("data");
                                    trackingCode = data.optString("TrackingCode", "");
                                    prefs.dismiss();

                                    // analytic
                                    UserSession sessionStore = AppController.getInstance().sessionStore;
                                    String userId = UserSession.getEmailLogin();
                                    IntercomEvents.logCreateOrder(userId, trackingCode, 0, UserSession.getFirstOrderTime());
                                    // Reports the order parameters together with the fee strings
                                    // that bindFeeDetails last filled for the selected courier.
                                    AnalyticsEvents.logCreateOrderSuccess(params, feeVasDiscount, totalMoneyValue, grandTotalValue, shippingFeeValue, codFeeValue, getString(R.string.d), senderModel.getProvince(), senderModel.getCity(), receiverModel.getProvince(), receiverModel.getCity());
                                    // The dialog cannot be cancelled, so the user leaves it only
                                    // through one of the listener callbacks below. Its mode
                                    // carries isMultiProduct.
                                    CreateOrderSuccessDialog dialog = CreateOrderSuccessDialog.newInstance();
                                    dialog.setCancelable(false);
                                    dialog.trackingCode = trackingCode;
                                    dialog.mode = isMultiProduct;
                                    dialog.show(getActivity().getSupportFragmentManager(), "GuideCreateOrderSuccessFragment");
                                    dialog.listener = new CreateOrderSuccessDialog.CreateSuccessListener() {
                                        @Override
                                        public void onSuccess() {
                                            // On plain success, a single-product order with a post
                                            // selection is approved without a status. Every other
                                            // order closes the screen at once.
                                            if (hasPostSelection && isMultiProduct == 0) {
                                                postOffices.get(selectedPostIndex).getPostId();
                                                approveOrder(0);
                                            } else {
                                                finishWithResult();
                                            }
                                        }

                                        @Override
                                        public void onApprove() {
                                            if (hasPostSelection && isMultiProduct == 0) {
                                                postOffices.get(selectedPostIndex).getPostId();
                                            }
                                            // The approve action calls approveOrder with 21 for
                                            // every order kind.
                                            approveOrder(21);
                                        }

                                        @Override
                                        public void onSelectPost() {
                                            // With no post offices found, selecting a post only
                                            // shows an alert. When the list is non-empty, nothing
                                            // is done here.
                                            if (postOffices.size() == 0) {
                                                String title = getString(R.string.alert_title);
                                                String content = getString(R.string.create_option_message_location_empty);
                                                String button = getString(R.string.button_close);
                                                createDialog(title, content, button);
                                            }
                                        }
                                    };
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // On failure, the loading dialog closes and the screen stays open with
                            // all choices unchanged.
                            prefs.dismiss();
                            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                            AppUtils.showError(getActivity(), errorMessage);
                        }
                    }, (byte) 0);
                    // Tagged so that onDestroyView can cancel the create request.
                    createOrderRequest.setTag(logTag + "_Create");
                    requestQueue.add(createOrderRequest);
                } else {
                    String title = getString(R.string.message_title);
                    String content = getString(R.string.order_create_option_fee_not_service);
                    String button = getString(R.string.button_cancel);
                    createDialog(title, content, button);
                }
                break;
            case R.id.createOptionFragileGroup:
                // Each checkbox flag here toggles between 1 and 2, with 1 shown as checked. The
                // new value is used by the next quote and by the create request.
                if (fragileFlag == 1) {
                    fragileFlag = 2;
                    fragileCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    fragileFlag = 1;
                    fragileCheckbox.setImageResource(R.drawable.ic_checkbox);
                }
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.createOptionPriceGroup:
                if (protectedFlag == 1) {
                    protectedFlag = 2;
                    priceCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    protectedFlag = 1;
                    priceCheckbox.setImageResource(R.drawable.ic_checkbox);
                }
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.createOptionCheckingGroup:
                if (checkingFlag == 1) {
                    checkingFlag = 2;
                    checkingCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    checkingFlag = 1;
                    checkingCheckbox.setImageResource(R.drawable.ic_checkbox);
                }
                prefs.show();
                requestCalculateFee();
                break;
            case R.id.createOptionPostGroup:
                // The post dialog opens only when the lookup returned offices; otherwise the click
                // does nothing.
                if (postOffices.size() > 0) {
                    PostSelectDialog dialog = PostSelectDialog.newInstance();
                    dialog.setCancelable(false);
                    dialog.show(getActivity().getSupportFragmentManager(), "GuidePostSelectFragment");
                    // The dialog receives the shared postOffices list and the current index.
                    dialog.posts = postOffices;
                    dialog.selectedIndex = selectedPostIndex;
                    dialog.listener = new PostSelectDialog.PostSelectListener() {
                        @Override
                        public void onPostSelected(int index, boolean isClosePopup) {
                            // Picking an office stores it, checks the box, adds its code to the
                            // label in parentheses and asks for a quote that includes it as
                            // PostCode.
                            selectedPostIndex = index;
                            selectedPost = postOffices.get(index);
                            postCheckbox.setImageResource(R.drawable.ic_checkbox);
                            TextView postLabel = (TextView) rootView.findViewById(R.id.createOptionPostLabel);
                            postLabel.setText(getString(R.string.order_create_option_to_posts) + " (" + selectedPost.getCode() + ")");
                            prefs.show();
                            requestCalculateFee();
                        }

                        @Override
                        public void onBack() {
                            // Backing out clears the selection entirely instead of keeping an
                            // earlier choice, then requotes without a post code.
                            selectedPostIndex = 0;
                            selectedPost = null;
                            postCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                            TextView postLabel = (TextView) rootView.findViewById(R.id.createOptionPostLabel);
                            postLabel.setText(getString(R.string.order_create_option_to_posts));
                            prefs.show();
                            requestCalculateFee();
                        }
                    };
                }
                break;
            case R.id.createOptionCouponButton:
                // requestCalculateFee shows the loading dialog itself, so this case needs no
                // separate show call.
                requestCalculateFee();
                break;
            case R.id.createOptionCollectOptionsLinearLayout:
                // Acts only when leaving buyer-collect mode. The buyer amount stays in its field
                // but is no longer sent, because Collect is added only while isCollectOptions is
                // false.
                if (!isCollectOptions) {
                    isCollectOptions = true;

                    ImageView createOptionCollectOptionsRadio = (ImageView) rootView.findViewById(R.id.createOptionCollectOptionsRadio);
                    createOptionCollectOptionsRadio.setImageResource(R.drawable.ic_radio_on);
                    ImageView createOptionCollectBuyerRadio = (ImageView) rootView.findViewById(R.id.createOptionCollectBuyerRadio);
                    createOptionCollectBuyerRadio.setImageResource(R.drawable.ic_radio_off);
                    LinearLayout collectOptionsLayoutMedtawy = (LinearLayout) rootView.findViewById(R.id.createOptionCollectOptions);
                    collectOptionsLayoutMedtawy.setVisibility(View.VISIBLE);
                    LinearLayout collectBuyerLayoutMedtawy = (LinearLayout) rootView.findViewById(R.id.createOptionCollectBuyer);
                    collectBuyerLayoutMedtawy.setVisibility(View.GONE);
                    requestCalculateFee();
                }
                break;
            case R.id.createOptionCollectBuyerLinearLayout:
                if (isCollectOptions) {
                    isCollectOptions = false;
                    ImageView createOptionCollectOptionsRadio = (ImageView) rootView.findViewById(R.id.createOptionCollectOptionsRadio);
                    createOptionCollectOptionsRadio.setImageResource(R.drawable.ic_radio_off);
                    ImageView createOptionCollectBuyerRadio = (ImageView) rootView.findViewById(R.id.createOptionCollectBuyerRadio);
                    createOptionCollectBuyerRadio.setImageResource(R.drawable.ic_radio_on);
                    LinearLayout collectOptionsLayoutMedtawy = (LinearLayout) rootView.findViewById(R.id.createOptionCollectOptions);
                    collectOptionsLayoutMedtawy.setVisibility(View.GONE);
                    LinearLayout collectBuyerLayoutMedtawy = (LinearLayout) rootView.findViewById(R.id.createOptionCollectBuyer);
                    collectBuyerLayoutMedtawy.setVisibility(View.VISIBLE);

                    // Switching to buyer-collect requotes only if an amount is already entered. An
                    // empty field leaves the last quote in place.
                    if (!TextUtils.isEmpty(collectBuyerMoney.getText())) {
                        requestCalculateFee();
                    }
                }
                break;
            case R.id.createOptionSellerOrderFee:
                // The three seller-fee toggles respond only in collect-options mode; in
                // buyer-collect mode their clicks are ignored.
                if (isCollectOptions) {
                    ImageView checkbox = (ImageView) rootView.findViewById(R.id.createOptionSellerOrderFeeCheckbox);
                    if (codFlag == 1) {
                        codFlag = 2;
                        checkbox.setImageResource(R.drawable.ic_uncheckbox);
                    } else {
                        codFlag = 1;
                        checkbox.setImageResource(R.drawable.ic_checkbox);
                    }
                    requestCalculateFee();
                }
                break;
            case R.id.createOptionSellerFeeShipping:
                if (isCollectOptions) {
                    ImageView checkbox = (ImageView) rootView.findViewById(R.id.createOptionSellerFeeShippingCheckbox);
                    // The payment flag is the reverse of the others: 2 is shown as checked and 1
                    // as unchecked.
                    if (paymentFlag == 2) {
                        paymentFlag = 1;
                        checkbox.setImageResource(R.drawable.ic_uncheckbox);
                    } else {
                        paymentFlag = 2;
                        checkbox.setImageResource(R.drawable.ic_checkbox);
                    }
                    requestCalculateFee();
                }
                break;
            case R.id.createOptionSellerFeeCollect:
                if (isCollectOptions) {
                    ImageView checkbox = (ImageView) rootView.findViewById(R.id.createOptionSellerFeeCollectCheckbox);
                    if (paymentCodFlag == 1) {
                        paymentCodFlag = 2;
                        checkbox.setImageResource(R.drawable.ic_uncheckbox);
                    } else {
                        paymentCodFlag = 1;
                        checkbox.setImageResource(R.drawable.ic_checkbox);
                    }
                    requestCalculateFee();
                }
                break;
        }
    }

    /**
     * Sends the approval for the created order (with an optional status) and closes the screen afterwards.
     */
    private void approveOrder(int status) {
        prefs.show();

        // A status of 0 leaves the status field out. approveOrder(0) therefore sends only the
        // tracking code, while approveOrder(21) also sends "21".
        Map<String, Object> params = new HashMap<>();
        params.put("TrackingCode", trackingCode);
        if (status != 0) {
            params.put("status", String.valueOf(status));
        }

        Request approvalRequest = new SyrivanJsonRequest("api/public/v1/order-change/edit", params,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object response) {
                        prefs.dismiss();
                        finishWithResult();
                    }
                }, new Response.ErrorListener() {
            // On failure, the error appears in a dialog whose button still closes the screen, so
            // the screen closes after success and after failure alike.
            @Override
            public final void onErrorResponse(VolleyError error) {
                prefs.dismiss();
                String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                alertDialog = AppUtils.showDialog(getActivity(), errorMessage,
                        getString(R.string.button_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.alertDialog.dismiss();
                                finishWithResult();
                            }
                        });
            }
        }, (byte) 0);
        // Tagged so that onDestroyView can cancel the approval.
        approvalRequest.setTag(logTag + "_Approval");
        requestQueue.add(approvalRequest);
    }

    /**
     * Ends the flow with RESULT_OK and an empty intent, so the caller gets no data beyond the
     * result code.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    @Override
    public void onDestroyView() {
        if (feeTimer != null) {
            feeTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        requestQueue.cancelAll(logTag + "_Approval");
        requestQueue.cancelAll(logTag + "_Posts");
        requestQueue.cancelAll(logTag + "_Create");
        requestQueue.cancelAll(logTag + "_Fee");
        AppUtils.hideKeyboard(getActivity());
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // The GPS tracker created in onCreate is stopped here, so its lifetime follows the
        // fragment rather than its view.
        gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    /*--------------------------------------------COURIER LIST----------------------------------*/
    String logTag = "CreateOrderOptionFragment";

    private CourierLogoAdapter courierAdapterUnused;
    /**
     * Index of selectedCourier in courierSupports. It is copied into the adapter after each quote.
     */
    int selectedCourierIndex = 0;

    /*--------------------------CALCULATE ORDER FEE---------------------*/
    private int addressType = 2;
    /**
     * Stays 7 until a service option is clicked. In this class, only the value 8 changes
     * behaviour: it hides the fee-collect row and adds country fields to the create request.
     */
    int serviceType = 7;
    /**
     * Option flags shared by the quote and the create request. After any toggle, each holds 1 or
     * 2.
     */
    private int codFlag = 1;
    private int protectedFlag = 2;
    private int checkingFlag = 1;
    private int fragileFlag = 2;
    private int paymentFlag = 2;
    private int paymentCodFlag = 1;

    /**
     * Builds a quote from the same sender, receiver, order and flag fields the create request
     * uses, and sends it through Retrofit and RxJava. On success, it replaces the courier list and
     * fee rows. It shows the loading dialog at once, and both the result path and the error path
     * dismiss it on the UI thread.
     */
    private void requestCalculateFee() {
        prefs.show();
        CalculateNoServiceRequest.From from = new CalculateNoServiceRequest.From();
        from.setCity(senderModel.getCityId());
        from.setProvince(senderModel.getProvinceId());
        from.setWard(senderModel.getWardId());
        from.setStock(senderModel.getPostId());
        if (selectedPost != null) {
            from.setPostCode(selectedPost.getPostId());
        }

        CalculateNoServiceRequest.To to = new CalculateNoServiceRequest.To();
        to.setAddress(receiverModel.getAddress());
        to.setCountry(countryCode);
        to.setZipCode("");
        to.setToPhoneCode("84");
        to.setWard(receiverModel.getWardId());
        switch (addressType) {
            case 1:
                to.setCity(receiverModel.getCityId());
                // Province is sent only when the receiver has a positive province id.
                if (receiverModel.getProvinceId() > 0) {
                    to.setProvince(receiverModel.getProvinceId());
                }
                break;
            case 2:
                to.setCity(receiverModel.getCityId());
                if (receiverModel.getProvinceId() > 0) {
                    to.setProvince(receiverModel.getProvinceId());
                }
                break;
        }

        // order
        CalculateNoServiceRequest.Order order = new CalculateNoServiceRequest.Order();
        // Multi-product amount is the sum of quantity times price, and weight again adds each
        // product once, as in the create request.
        if (isMultiProduct == 1) {
            Integer totalWeight = 0;
            long amount = 0;
            for (ProductModel item : products) {
                amount += item.getQuantity() * item.getPrice();
                totalWeight += item.getWeight();
            }
            order.setAmount(amount);
            order.setWeight(totalWeight);
        } else {
            order.setAmount(receiverModel.getAmount());
            order.setWeight(receiverModel.getWeight());
        }

        // The box size follows the same rule as in the create request, so both requests describe
        // the same parcel.
        if (receiverModel.getLenght() > 0 &&
                receiverModel.getWidth() > 0 &&
                receiverModel.getHeight() > 0) {
            order.setBoxSize(receiverModel.getLenght() + "x"
                    + receiverModel.getWidth() + "x" + receiverModel.getHeight());
        } else if (!TextUtils.isEmpty(receiverModel.getBox())) {
            order.setBoxSize(receiverModel.getBox());
        }

        if (AppConstants.DOMESTIC_COUNTRY_ID == countryCode) {
            String moneyCollectString = StringSanitizer.removeSeparators(collectBuyerMoney.getText().toString().trim());
            if (moneyCollectString.length() > 0) {
                if (!isCollectOptions) {
                    // parseLong needs the cleaned text to be a plain integer that fits in a long.
                    order.setCollect(Long.parseLong(moneyCollectString));
                    codFlag = 1;
                }
            }
        } else {
            codFlag = 2;
        }

        // config
        CalculateNoServiceRequest.Config config = new CalculateNoServiceRequest.Config();
        config.setCoD(codFlag);
        config.setPayment(paymentFlag);
        config.setPaymentCod(paymentCodFlag);
        config.setService(0);
        config.setProtected(protectedFlag);
        config.setChecking(checkingFlag);
        config.setFragile(fragileFlag);

        CalculateNoServiceRequest request = new CalculateNoServiceRequest();
        request.setFrom(from);
        request.setTo(to);
        request.setOrder(order);
        request.setConfig(config);

        // Domain uses the same split as the create request, based on isMultiProduct.
        if (isMultiProduct == 0) {
            request.setDomain("portal.example");
        } else {
            request.setDomain("fulfillment.example");
        }

        UserSession sessionStore = AppController.getInstance().sessionStore;
        // The access token and lower-cased language go with the request. Work is subscribed on the
        // io scheduler and results arrive on a new thread, hence the runOnUiThread calls below.
        AppController.getRetrofit().create(Api.class)
                .requestCalculeteNoService(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // An older quote still in flight is cut off here, so a slow earlier answer
                        // cannot overwrite the newer one.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        final BaseResponse response = (BaseResponse) o;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.dismiss();
                                // If couriers are already listed, a server-side error only shows a
                                // message and keeps the current list. If none are listed, a dialog
                                // appears whose OK button leaves the screen.
                                if (response.getError()) {
                                    if (courierSupports.size() != 0) {
                                        AppUtils.showMessage(getActivity(), null, response.getErrorMessage());
                                    } else {
                                        View.OnClickListener closeListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (alertDialog != null) {
                                                    alertDialog.alertDialog.dismiss();
                                                }
                                                hostActivity.onBackPressed();
                                            }
                                        };
                                        // only one shared error dialog is shown at a time
                                        if (AppUtils.dialog != null) {
                                            AppUtils.dialog.alertDialog.dismiss();
                                        }
                                        alertDialog = AppUtils.dialog = AppUtils.buildDialogWithTwoButtons(getActivity(), getString(R.string.message_title), response.getErrorMessage(), getString(R.string.button_ok),
                                                closeListener, null, null);

                                    }
                                } else {
                                    // A new empty list replaces the old one before the response is
                                    // read. If the new response has no couriers, the adapter still
                                    // holds its previous list while courierSupports stays empty.
                                    hideAllStates();
                                    courierSupports = new ArrayList<>();
                                    selectedCourierIndex = 0;
                                    CalculateNoServiceResponse data = (CalculateNoServiceResponse) response.getData();
                                    if (data.getCourierSupport().size() > 0) {
                                        courierSupports = data.getCourierSupport();
                                        // Example: with selectedCourier at courier 5, service 2
                                        // and a new list of (3,1),(5,2), the loop breaks at i = 1.
                                        // Index 1 is selected, and selectedCourier takes the fresh
                                        // entry with its new fees.
                                        int i = 0;
                                        // If no entry matches the previous courier and service,
                                        // the first entry is selected.
                                        if (selectedCourier != null) {
                                            // keep the previously chosen courier/service if it is still offered
                                            for (CalculateNoServiceResponse.CourierSupport item : data.getCourierSupport()) {
                                                if (selectedCourier != null && selectedCourier.getCourierId() == item.getCourierId()
                                                        && selectedCourier.getServiceId() == item.getServiceId()) {
                                                    selectedCourierIndex = i;
                                                    selectedCourier = item;
                                                    break;
                                                }
                                                i++;
                                            }
                                            // i equals the list size only when the loop finished
                                            // without a break. selectedCourierIndex is still 0
                                            // from the reset above, which matches the first entry.
                                            if (i == courierSupports.size()) {
                                                selectedCourier = courierSupports.get(0);
                                            }
                                        } else {
                                            selectedCourierIndex = 0;
                                            selectedCourier = courierSupports.get(selectedCourierIndex);
                                        }

                                        // The fee rows are bound from the newly chosen entry
                                        // before the adapter is updated.
                                        bindFeeDetails();
                                        // The list is sized to show every row without scrolling,
                                        // at 73 dp per courier. For example, three couriers give
                                        // 219 dp converted to pixels, with 10 dp margins on every
                                        // side.
                                        int heightCourierList = (int) AppUtils.dpToPx(courierSupports.size() * 73, getActivity());
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, heightCourierList);
                                        int margin = (int) AppUtils.dpToPx(10, getActivity());
                                        params.setMargins(margin, margin, margin, margin);
                                        mRecyclerViewCourier.setLayoutParams(params);
                                        // The adapter gets the new list and index together, then
                                        // redraws all rows.
                                        courierAdapter.couriers = courierSupports;
                                        courierAdapter.selectedIndex = selectedCourierIndex;
                                        courierAdapter.notifyDataSetChanged();
                                    } else {
                                        // With an empty courier list, selectedCourier becomes
                                        // null, so actionNext shows the not-serviced message. The
                                        // fee rows keep their last values.
                                        selectedCourier = null;
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final Throwable e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.dismiss();
                                NetworkError networkError = new NetworkError(getActivity(), e);
                                AppUtils.showMessage(getActivity(), null, networkError.getDisplayMessage());
                            }
                        });

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * String copies of the fee parts, set by bindFeeDetails and passed to analytics after a
     * successful create. Each stays "0" until the first quote is bound.
     */
    String feeVasDiscount = "0";
    String totalMoneyValue = "0";
    String grandTotalValue = "0";
    String shippingFeeValue = "0";
    String codFeeValue = "0";

    /**
     * Fills the fee rows from selectedCourier and stores each part in the string fields.
     * selectedCourier must be non-null, since its fee is read first. It runs after each quote and
     * on each courier pick, so the rows follow the current selection.
     */
    final void bindFeeDetails() {
        // phi dich vu
        long shippingFee = selectedCourier.getFee().getPvc();
        shippingFeeValue = shippingFee + "";
        TextView serviceFeeTextView = (TextView) rootView.findViewById(R.id.createOptionFeeShiping);
        serviceFeeTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(shippingFee, AppConstants.getCurrencySymbol()));

        // fee collect
        long feeCollect = selectedCourier.getFee().getVas().getCod();
        LinearLayout feeCollectLayout = (LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout);
        codFeeValue = feeCollect + "";
        // A fee row with a zero amount is hidden; the collect, protected and discount rows all
        // follow this rule.
        if (feeCollect > 0) {
            feeCollectLayout.setVisibility(View.VISIBLE);
            TextView feeCollectTextView = (TextView) rootView.findViewById(R.id.createOptionFeeServiceCollect);
            feeCollectTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(feeCollect, AppConstants.getCurrencySymbol()));
        } else {
            feeCollectLayout.setVisibility(View.GONE);
        }

        // protected fee
        long regisFee = selectedCourier.getFee().getVas().getProtected();
        LinearLayout regisFeeLayout = (LinearLayout) rootView.findViewById(R.id.create_option_protected_group);
        if (regisFee > 0) {
            regisFeeLayout.setVisibility(View.VISIBLE);
            TextView regisFeeTextView = (TextView) rootView.findViewById(R.id.createOptionProtectedTextView);
            regisFeeTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(regisFee, AppConstants.getCurrencySymbol()));
        } else {
            regisFeeLayout.setVisibility(View.GONE);
        }

        // discount
        long discount = selectedCourier.getFee().getDiscount().getPvc();
        feeVasDiscount = discount + "";
        LinearLayout discountLayout = (LinearLayout) rootView.findViewById(R.id.create_option_discount_group);
        if (discount > 0) {
            TextView discountTextView = (TextView) rootView.findViewById(R.id.create_option_discount_textview);
            // The discount is shown with a leading minus and is subtracted in the grand total.
            discountTextView.setText("-" + com.syrivan.Utils.AppUtils.formatAmount(discount, AppConstants.getCurrencySymbol()));
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        // fee pickup
        long feePickup = 0;
        if (selectedCourier != null) {
            feePickup = selectedCourier.getMoneyPickup();
            TextView estimatedDeliveryTextView = (TextView) rootView.findViewById(R.id.createOptionEstimatedDelivery);
            estimatedDeliveryTextView.setText(selectedCourier.getLeatimeStr());
        }

        TextView moneyPickupTextView = (TextView) rootView.findViewById(R.id.createOptionMoneyPickup);
        // A pickup fee of zero shows the free text instead of an amount.
        if (feePickup > 0) {
            moneyPickupTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(feePickup, AppConstants.getCurrencySymbol()));
        } else {
            moneyPickupTextView.setText(getString(R.string.text_free));
        }

        // tong tien(collect money + fee)
        long total = feePickup + selectedCourier.getFee().getMoneyCollect();
        totalMoneyValue = total + "";
        TextView totalMoneyTextView = (TextView) rootView.findViewById(R.id.createOptionTotalMoney);
        totalMoneyTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(total, AppConstants.getCurrencySymbol()));

        // The sum is worked out as a number, left to right, before it becomes text. With shipping
        // 20000, total 105000, protected 3000 and discount 2000, the result is 126000.
        grandTotalValue = shippingFee + total + regisFee - discount + "";
    }

    /*------------------------------------------------FEE RECALCULATION------------------------------------------------*/

    private Timer feeTimer = new Timer();
    /**
     * Created with the fragment and bound to the looper of the thread that created it. Timer tasks
     * post here to get back to that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onValueChanged(String value) {
        feeTimer.cancel();
        feeTimer = new Timer();
        feeTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestQueue.cancelAll(logTag + "_Fee");
                        requestCalculateFee();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onCourierSelected(CalculateNoServiceResponse.CourierSupport courier, int position) {
        selectedCourierIndex = position;
        selectedCourier = courier;
        bindFeeDetails();
    }
}
