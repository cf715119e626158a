/*
 * Drives the order-options step of creating an order. The user picks a service, toggles protection
 * and cash-on-delivery, and can enter a collect amount and a coupon; each change calls
 * calculateFee, which posts the current options and refills the courier list from the reply.
 * CourierAdapter shows those couriers, and a tap sets selectedIndex and selectedCourier, which
 * updateFeeLayout reads to fill the fee summary. The Next button posts buildOrderParams(1) and
 * then opens CreateOrderSuccessDialog, whose listener finishes the activity, sends an approval
 * request or opens PostSelectDialog. Country 216 takes its own branch for endpoints, services, COD
 * and key names, and every request is tagged so onDestroyView can cancel it.
 */
package com.syrivan.activity.fragment.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.activity.guide.CreateOrderSuccessDialog;
import com.syrivan.activity.guide.PostSelectDialog;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.CourierModel;
import com.syrivan.models.PostModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreateOrderOptionGlobalFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleFast;
    private TextView titleSlow;
    private TextView titleInternational;

    private LinearLayout pickupGroup;
    private LinearLayout priceGroup;
    private LinearLayout codGroup;

    private TextView codTitle;

    private ImageView pickupCheckbox;
    private ImageView priceCheckbox;
    private ImageView codCheckbox;

    /**
     * Created in onCreate and stopped in onDestroy; onCreate reads its coordinates only when
     * isGpsEnabled is set.
     */
    private GPSTracker locationTracker;

    private EditText couponEditText;

    private Button couponButton;

    /**
     * Set to the first courier of each fee reply or to the tapped row, and set to null when a
     * reply lists no couriers. updateFeeLayout, the COD toggle and buildOrderParams(1) read it,
     * and the last of these dereferences it without a check.
     */
    private CourierModel selectedCourier;

    private LinearLayout collectOptionsLayout;
    
    private LinearLayout sellerOrderFeeLayout;
    private LinearLayout sellerFeeShippingLayout;
    private LinearLayout sellerFeeCollectLayout;

    private EditText moneyCollectOptionsEdit;
    private EditText moneyCollectBuyerEdit;

    private ImageView sellerOrderFeeCheckbox;
    private ImageView sellerFeeShippingCheckbox;
    private ImageView sellerFeeCollectCheckbox;

    /**
     * buildOrderParams swaps a null value for an empty PostModel and keeps it, so later reads see
     * that empty model rather than null.
     */
    PostModel senderPost;
    /**
     * buildOrderParams dereferences this without a null check, so it must be assigned before any
     * fee or create request is built.
     */
    ReceiverModel receiver;

    private View rootView;


    AlertDialogBuilder alertDialog;

    /**
     * Shares the couriers list by reference, so calculateFee only has to refill that list and call
     * setSelectedPosition to redraw the rows.
     */
    private CourierAdapter courierAdapter;

    private RecyclerView courierList;

    private TextView courierDescription;

    private LinearLayout fastServiceLayout;
    private LinearLayout slowServiceLayout;
    private LinearLayout internationalServiceLayout;

    private ImageView radioFast;
    private ImageView radioSlow;

    /**
     * Prefix for request tags; the suffixes _Fee, _Create and _Approval keep each kind of request
     * separately cancellable through requestQueue.cancelAll.
     */
    String requestTag = "CreateOrderOptionGlobalFragment";

    private ArrayList<CourierModel> couriers = new ArrayList<>();

    /**
     * Replaced in onViewCreated by 1 for country 216 or by 10 otherwise, and then by the spinner.
     * It reaches the request only for country 216, because buildOrderParams sends a fixed 10 for
     * other countries.
     */
    int serviceType = 2;
    /**
     * 1 means COD is on and 2 means off. The protectEnabled toggle in onClick uses the same 1/2
     * convention.
     */
    int codMode = 2;

    private int protectEnabled = 2;
    private int checkingEnabled = 2;
    private int fragileEnabled = 2;
    private int paymentMethod = 1;
    private int paymentCod = 2;

    int country = 0;
    String countryName;
    int phoneCode = 0;
    int courierId;

    String memo = "";

    /**
     * calculateFee sets this to -1 before each request, the reply sets it to 0 when at least one
     * courier comes back, and a tap sets the tapped row. The Next button accepts only values of 0
     * or more, so a reply with no couriers leaves Next showing the not-supported message.
     */
    private int selectedIndex = 0;

    int orderMode = 0;

    /**
     * Handed to PostSelectDialog with selectedPostIndex; the dialog's listener writes the chosen
     * index and postConfirmed back.
     */
    ArrayList<PostModel> posts = new ArrayList<>();
    int selectedPostIndex = 0;
    boolean postConfirmed = false;

    private boolean firstLoad = true;
    /**
     * Debounces fee requests from the two amount fields. A cancelled Timer cannot take new tasks,
     * so each edit cancels it and builds a new one.
     */
    private Timer feeTimer = new Timer();

    private Handler handler = new Handler();

    /**
     * Filled from the create response and read by the success dialog and by the approval request
     * in onApprove.
     */
    String trackingCode = "";

    /**
     * Passed as strings to logCreateOrderSuccess. updateFeeLayout refreshes feeShipping, feeCod,
     * feeTotalCollect and feeGrandTotal; feeOrder is not assigned anywhere in this class.
     */
    String feeOrder = "0";
    String feeTotalCollect = "0";
    String feeGrandTotal = "0";
    String feeShipping = "0";
    String feeCod = "0";

    /**
     * The home id is the toolbar up arrow that onCreateView enables; it goes through the host
     * activity's back handling, and other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // cua btback
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                hostActivity.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment would not receive onOptionsItemSelected, so the up arrow
        // would not reach the home case.
        setHasOptionsMenu(true);// cua btback
        locationTracker = new GPSTracker(getActivity());
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        Bundle data = getArguments();
        if (data != null) {
            String orderCode = data.getString("order_code", "");
        }

        // Built before the view exists so onViewCreated can attach it; it starts by highlighting
        // row selectedIndex, which is 0 here.
        courierAdapter = new CourierAdapter(getActivity(), couriers, selectedIndex);

        if (orderMode == 0) {
            String lat = "0";
            String lng = "0";
            if (locationTracker.isGpsEnabled)  {
                lat = locationTracker.getLatitude() + "";
                lng = locationTracker.getLongitude() + "";
            }

            Map<String, Object> params = new HashMap<>();
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", "3000");

        }
        AnalyticsEvents.logCreateOrderView(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in rootView because onClick and updateFeeLayout look up fee and
        // collect rows through it later.
        rootView = inflater.inflate(R.layout.create_order_option_global_layout, container, false);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Passing null still marks the layout as clickable, so taps on empty areas are consumed by
        // this layout.
        coordinatorLayout.setOnClickListener(null);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        hostActivity.setSupportActionBar(toolbar);// cua btback
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);// cua btback
        hostActivity.getSupportActionBar();

        // With arguments the toolbar gets a close icon and the action label reads "update", and
        // the up arrow is left to onOptionsItemSelected; without arguments the back icon gets its
        // own click handler.
        Bundle data = getArguments();
        if (data != null) {
            toolbar.setNavigationIcon(R.drawable.ic_close);
            TextView actionUpdate = (TextView) rootView.findViewById(R.id.actiocUpdateTextView);
            actionUpdate.setText(getString(R.string.tv_capnhat));
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.onBackPressed();// cua btback
                }
            });
        }

        // The Next button is routed to onClick, where the actionNext case builds and posts the
        // order.
        RelativeLayout nextBtn = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        nextBtn.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // cua btback
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only ACTION_UP is handled, so one press of the back key, which sends both a
                    // down and an up event, triggers a single back navigation.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        hostActivity.onBackPressed();
                        return true;
                    }

                    return false;
                }
            });
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fastServiceLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceFast);
        fastServiceLayout.setOnClickListener(this);
        radioFast = (ImageView) view.findViewById(R.id.createOptionRadioServiceFast);

        titleFast = (TextView) view.findViewById(R.id.createOptionTitleServiceFast);

        slowServiceLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceSlow);
        slowServiceLayout.setOnClickListener(this);
        radioSlow = (ImageView) view.findViewById(R.id.createOptionRadioServiceSlow);

        titleSlow = (TextView) view.findViewById(R.id.createOptionTitleServiceSlow);

        internationalServiceLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceInternaltional);
        titleInternational = (TextView) view.findViewById(R.id.createOptionTitleServiceInternational);

        // The list uses the adapter built in onCreate, so rows appear only after calculateFee
        // fills the shared couriers list.
        courierList = (RecyclerView) view.findViewById(R.id.createOptionCourierList);
        courierList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager courierLayoutManager = new LinearLayoutManager(getActivity());
        courierLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courierList.setLayoutManager(courierLayoutManager);
        courierList.setAdapter(courierAdapter);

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

        // Reformats the typed amount with dot thousand separators and schedules a fee request 2000
        // ms after the last edit.
        moneyCollectOptionsEdit = (EditText) view.findViewById(R.id.createOptionMoneyCollectOptions);
        moneyCollectOptionsEdit.addTextChangedListener(new TextWatcher() {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText editText = moneyCollectOptionsEdit;
                // The watcher is detached while setText runs; otherwise writing the formatted text
                // would call afterTextChanged again in a loop.
                editText.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();
                    originalString = originalString.trim();
                    if (originalString.length() > 0) {
                        // Dots already in the text are earlier separators, so they are stripped
                        // before parsing. For example "1.2345" becomes "12345", is formatted as
                        // "12,345" and shown as "12.345".
                        if (originalString.contains(".")) {
                            originalString = originalString.replace(String.valueOf("."), "");
                        }
                        Long longval;
                        // Text that is not digits, or longer than a long can hold, throws
                        // NumberFormatException; the catch below then leaves the text as typed.
                        longval = Long.parseLong(originalString);

                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(longval);

                        //setting text after format to EditText
                        editText.setText(formattedString.replaceAll(",", "."));
                        // Moves the cursor to the end, since replacing the whole text would
                        // otherwise leave the caret out of step with the inserted separators.
                        editText.setSelection(editText.getText().length());
                    }
                } catch (NumberFormatException nfe) {
                }

                editText.addTextChangedListener(this);

                // Each keystroke restarts the countdown, so a run of typing produces one
                // calculateFee call 2000 ms after the last change.
                feeTimer.cancel();
                feeTimer = new Timer();
                feeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the loading dialog
                        // and calculateFee below are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.show();
                            }
                        });


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops any fee request still in flight so its reply cannot
                                // overwrite the one about to be started.
                                requestQueue.cancelAll(requestTag + "_Fee");
                                calculateFee();
                            }
                        });
                    }
                }, 2000);
            }
        });
        // Same formatting and debounce as the field above, with a 1000 ms delay. Only this field's
        // text is read by buildOrderParams, as Collect, and by the COD toggle.
        moneyCollectBuyerEdit = (EditText) view.findViewById(R.id.createOptionMoneyCollectBuyer);
        moneyCollectBuyerEdit.addTextChangedListener(new TextWatcher() {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText editText = moneyCollectBuyerEdit;
                editText.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();
                    originalString = originalString.trim();
                    if (originalString.length() > 0) {
                        if (originalString.contains(".")) {
                            originalString = originalString.replace(String.valueOf("."), "");
                        }

                        Long longval;
                        longval = Long.parseLong(originalString);

                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(longval);

                        //setting text after format to EditText
                        editText.setText(formattedString.replaceAll(",", "."));
                        editText.setSelection(editText.getText().length());
                    }
                } catch (NumberFormatException nfe) {
                }
                editText.addTextChangedListener(this);

                feeTimer.cancel();
                feeTimer = new Timer();
                feeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.show();
                            }
                        });


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestQueue.cancelAll(requestTag + "_Fee");
                                calculateFee();
                            }
                        });
                    }
                }, 1000);
            }
        });

        // Starts hidden, and the spinner listener hides it again on every selection.
        pickupGroup = (LinearLayout) view.findViewById(R.id.createOptionPickupGroup);
        pickupGroup.setVisibility(View.GONE);
        pickupCheckbox = (ImageView) view.findViewById(R.id.createOptionPickupCheckbox);

        priceGroup = (LinearLayout) view.findViewById(R.id.createOptionPriceGroup);
        priceGroup.setOnClickListener(this);
        priceCheckbox = (ImageView) view.findViewById(R.id.createOptionPriceCheckbox);

        codGroup = (LinearLayout) view.findViewById(R.id.createOptionCod);
        codGroup.setOnClickListener(this);
        codCheckbox = (ImageView) view.findViewById(R.id.createOptionCodCheckbox);

        codTitle = (TextView) view.findViewById(R.id.createOptionCodTitle);

        couponEditText = (EditText) view.findViewById(R.id.createOptionCouponEditText);
        couponButton = (Button) view.findViewById(R.id.createOptionCouponButton);
        couponButton.setOnClickListener(this);

        // Country 216 gets three service choices and any other country a single one. The positions
        // must line up with the switch in onItemSelected below.
        String[] services;
        if (country != 216) {
            services = new String[]{
                    getActivity().getString(R.string.service_international_express)
            };
        } else {
            services = new String[]{
                    getActivity().getString(R.string.service_door_to_door),
                    getActivity().getString(R.string.service_dropoff),
                    getActivity().getString(R.string.service_cool_parcel_delivery)
            };
        }

        // Outside country 216 COD is forced off and its row hidden, and the service is fixed at
        // 10, which buildOrderParams also hard-codes.
        if (country != 216) {
            codMode = 2;
            serviceType = 10;

            codGroup.setVisibility(View.GONE);
        } else {
            serviceType = 1;
        }

        Spinner spinnerService = (Spinner) view.findViewById(R.id.createOrderSpinnerServices);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_item_layout, services);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        spinnerService.setAdapter(adapter);

        // For country 216, serviceType is 1 here, so position 1 is selected, and the listener maps
        // position 1 back to serviceType 1. Other countries select position 0, which maps to 10.
        if (serviceType == 1) {
            spinnerService.setSelection(1);
        } else {
            spinnerService.setSelection(0);
        }

        // A Spinner reports its initial selection to this listener once it is laid out, so this is
        // where the first fee request starts.
        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pickupGroup.setVisibility(View.GONE);
                if (country == 216) {
                    // Position to service for country 216: 0 gives 2, 1 gives 1 and 2 gives 9. Any
                    // other position leaves serviceType unchanged.
                    switch (position) {
                        case 0:
                            serviceType = 2;
                            break;
                        case 1:
                            serviceType = 1;
                            break;
                        case 2:
                            serviceType = 9;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            serviceType = 10;
                            break;
                        default:
                            break;
                    }
                }

                // The loading display shown here is closed by LoadingDialog.dismiss in
                // calculateFee's callbacks.
                prefs.show();
                showContent();
                calculateFee();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionNext:
                // A value of 0 or more means the last fee reply returned couriers, which also
                // means selectedCourier is set for buildOrderParams(1).
                if (selectedIndex >= 0) {
                    prefs.show();
                    // Step 1 adds names, phones, product name and the courier id on top of the
                    // fields used for fee requests. The map is final because the success callback
                    // passes it to analytics.
                    final Map<String, Object> params = buildOrderParams(1);

                    String url = "courier/add_order_courier";
                    // Country 216 uses the first endpoint and every other country uses the global
                    // one, as in calculateFee.
                    if (country != 216) {
                        url = "courier/add_courier_order_global";
                    }
                    SyrivanEmbeddedRequest createOrderRequest = new SyrivanEmbeddedRequest(
                            url,
                            params,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object o) {
                                    JSONObject response = (JSONObject) o;
                                    // The tracking code is read from data.TrackingCode, defaulting
                                    // to an empty string when the key is missing.
                                    JSONObject jsonData = response.optJSONObject("data");
                                    trackingCode = jsonData.optString("TrackingCode","");

                                    LoadingDialog.dismiss();

                                    AnalyticsEvents.logCreateOrderSuccess(params,feeOrder,feeTotalCollect,feeGrandTotal,feeShipping,feeCod,getString(R.string.d),
                                            senderPost.getProvince(), senderPost.getCity(),
                                            receiver.getProvince(), receiver.getCity());

                                    CreateSuccessDialogInline();
                                }

                                // The dialog cannot be dismissed by back or an outside tap, so the
                                // user leaves only through one of the listener callbacks below.
                                private void CreateSuccessDialogInline() {
                                    CreateOrderSuccessDialog createSuccessFragment = CreateOrderSuccessDialog.newInstance();
                                    createSuccessFragment.setCancelable(false);
                                    createSuccessFragment.trackingCode = trackingCode;
                                    createSuccessFragment.mode = orderMode;
                                    createSuccessFragment.show(getActivity().getSupportFragmentManager(), "GuideCreateOrderSuccessFragment");
                                    createSuccessFragment.listener = new CreateOrderSuccessDialog.CreateSuccessListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Returns RESULT_OK to the calling activity and closes
                                            // it, which ends the order flow.
                                            final Intent intent = new Intent();
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onApprove() {
                                            // Sends the new order's tracking code with status 21
                                            // to the order-change endpoint. The activity finishes
                                            // with RESULT_OK after a success, and also after the
                                            // user closes the error dialog.
                                            prefs.show();
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("tracking_code", trackingCode);
                                            params.put("status", 21);
                                            SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest("api/public/v1/order-change/edit", params, new Response.Listener() {
                                                @Override
                                                public void onResponse(Object o) {
                                                    LoadingDialog.dismiss();
                                                    final Intent intent = new Intent();
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    LoadingDialog.dismiss();
                                                    String str = ErrorMessages.getErrorMessage(error, getActivity());
                                                    alertDialog = AppUtils.showDialog(getActivity(), str,
                                                            getString(R.string.button_cancel),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    alertDialog.alertDialog.dismiss();
                                                                    final Intent intent = new Intent();
                                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                                    getActivity().finish();
                                                                }
                                                            });
                                                }
                                            }, (byte) 0);
                                            // Tagged so that onDestroyView cancels this request if
                                            // the view goes away before the reply arrives.
                                            request.setTag(requestTag + "_Approval");
                                            requestQueue.add(request);
                                        }

                                        @Override
                                        public void onSelectPost() {
                                            // With no posts an alert is shown instead of the
                                            // picker. Otherwise the picker receives the shared
                                            // posts list and current index, and its listener
                                            // stores the choice back into the fragment fields.
                                            if (posts.size() == 0) {
                                                createDialog(getString(R.string.alert_title),
                                                        "Không tìm được bưu cục nào ở vị trí của bạn",
                                                        getString(R.string.button_close));
                                            } else {
                                                PostSelectDialog postSelectFragment = PostSelectDialog.newInstance();
                                                postSelectFragment.setCancelable(false);
                                                postSelectFragment.show(getActivity().getSupportFragmentManager(), "GuidePostSelectFragment");
                                                postSelectFragment.posts = posts;
                                                postSelectFragment.selectedIndex = selectedPostIndex;
                                                postSelectFragment.listener = new PostSelectDialog.PostSelectListener() {
                                                    @Override
                                                    public void onPostSelected(int selectIndex, boolean postConfirmed2) {
                                                        selectedPostIndex = selectIndex;
                                                        postConfirmed = postConfirmed2;
                                                    }

                                                    @Override
                                                    public void onBack() {

                                                    }
                                                };
                                            }
                                        }
                                    };
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // This path shows the VolleyError's own localized message, while the
                            // fee and approval paths go through ErrorMessages.getErrorMessage.
                            LoadingDialog.dismiss();
                            final AlertDialogBuilder alertBuilder = new AlertDialogBuilder(getActivity());
                            alertBuilder.setTitle(getString(R.string.alert_title));
                            String errorStr = error.getLocalizedMessage();
                            alertBuilder.setMessage(errorStr);
                            alertBuilder.setNegativeButton(getString(R.string.button_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertBuilder.alertDialog.dismiss();
                                }
                            });
                            alertBuilder.show();
                        }
                    }, (byte) 0);
                    // Tagged _Create so onDestroyView cancels it along with the other requests.
                    createOrderRequest.setTag(requestTag + "_Create");
                    requestQueue.add(createOrderRequest);
                } else {
                    AppUtils.showMessage(getActivity(), null, getString(R.string.message_courier_not_support));
                }
                break;
            case R.id.createOptionPriceGroup:
                // Protection flips between 1 (on) and 2 (off), and the checkbox icon follows. Fees
                // are requested again because the Protected value is part of the fee parameters.
                if (protectEnabled == 1) {
                    protectEnabled = 2;
                    priceCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    protectEnabled = 1;
                    priceCheckbox.setImageResource(R.drawable.ic_checkbox);
                }

                prefs.show();
                calculateFee();
                break;
            case R.id.createOptionCod:

                // courier 3 offers no COD
                if (selectedCourier == null || selectedCourier.getCourierId() == 3) {
                    codMode = 2;
                    LinearLayout moneyCollectLayout = (LinearLayout) rootView.findViewById(R.id.createOptionMoneyCollect);
                    moneyCollectLayout.setVisibility(View.GONE);
                    codCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                    prefs.show();
                    calculateFee();
                    break;
                }

                if (codMode == 1) {
                    codMode = 2;
                    LinearLayout moneyCollectLayout = (LinearLayout) rootView.findViewById(R.id.createOptionMoneyCollect);
                    moneyCollectLayout.setVisibility(View.GONE);
                    codCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    codMode = 1;
                    LinearLayout moneyCollectLayout = (LinearLayout) rootView.findViewById(R.id.createOptionMoneyCollect);
                    moneyCollectLayout.setVisibility(View.VISIBLE);
                    codCheckbox.setImageResource(R.drawable.ic_checkbox);
                }

                // After a normal toggle, fees are requested only if the buyer amount has digits.
                // For example, an empty field toggles COD without a request, while "500.000"
                // becomes "500000" and triggers one.
                boolean needCalculateFee = false;
                String moneyCollect = moneyCollectBuyerEdit.getText().toString().trim().replace(".", "");
                if (moneyCollect.length() > 0) {
                    needCalculateFee = true;
                }

                if (needCalculateFee) {
                    prefs.show();
                    calculateFee();
                }

                break;
            // The coupon is not sent by itself; calculateFee picks it up from couponEditText
            // through buildOrderParams.
            case R.id.createOptionCouponButton:
                prefs.show();
                calculateFee();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {

        // Stops a pending debounce task, which would otherwise call getActivity and calculateFee
        // after the view is gone.
        if (feeTimer != null) {
            feeTimer.cancel();
        }

        // Cancels requests by tag; replies to cancelled Volley requests are not delivered, so no
        // callback touches the destroyed views.
        requestQueue.cancelAll(requestTag + "_Approval");
        requestQueue.cancelAll(requestTag + "_Posts");
        requestQueue.cancelAll(requestTag + "_Create");
        requestQueue.cancelAll(requestTag + "_Fee");

        AppUtils.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        locationTracker.stopUsingGPS();
        super.onDestroy();
    }

    /**
     * Binds the fragment's couriers list to rows showing logo, price and lead time, and highlights
     * the row at selectedPosition. Row clicks write the selection back into the enclosing
     * fragment's fields.
     */
    public final class CourierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
        private ArrayList<CourierModel> couriers;
        private Context context;
        private int selectedPosition = 0;

        /**
         * The list is stored by reference, not copied, so the fragment's clear and add calls on
         * couriers are what the adapter displays.
         */
        public CourierAdapter(Context context, ArrayList<CourierModel> courierItems, int selectedIndex) {

            this.selectedPosition = selectedIndex;
            this.context = context;
            couriers = courierItems;

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving the memory
            // of the logos.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder rgbOptionsBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            // Clearing the view before loading stops a recycled row from briefly showing the
            // previous courier's logo.
            rgbOptionsBuilder.resetViewBeforeLoading(true);
            rgbOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
            rgbOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
            displayOptions = rgbOptionsBuilder.build();

            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
            configBuilder.denyCacheImageMultipleSizesInMemory();
            configBuilder.defaultDisplayImageOptions(displayOptions);
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .build();

            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton; once it holds a configuration, the library
            // ignores later init calls, so the first configuration applies everywhere.
            imageLoader.init(config);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int viewType) {
            if (viewHolder instanceof CourierViewHolder) {

                // The selected row gets the selected background, the check icon and white text;
                // every other row is reset, because recycled holders keep whatever styling they
                // had.
                if (viewType == selectedPosition) {
                    ((CourierViewHolder) viewHolder).selectedIcon.setVisibility(View.VISIBLE);
                    ((CourierViewHolder) viewHolder).parentLayout.setBackgroundResource(R.drawable.bg_courier_select);

                    ((CourierViewHolder) viewHolder).pvcText.setTextColor(context.getResources().getColor(R.color.white));
                    ((CourierViewHolder) viewHolder).leadTimeText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    ((CourierViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
                    ((CourierViewHolder) viewHolder).parentLayout.setBackgroundResource(R.drawable.bg_courier_default);

                    ((CourierViewHolder) viewHolder).pvcText.setTextColor(context.getResources().getColor(R.color.blackDefault));
                    ((CourierViewHolder) viewHolder).leadTimeText.setTextColor(context.getResources().getColor(R.color.blackDefault));
                }

                // Declared final because the click listener below uses it to update the
                // description, selectedCourier and the COD title colour.
                final CourierModel courier = couriers.get(viewType);

                String logoURL = courier.getLogo();
                // displayImage loads the logo asynchronously using the options built in the
                // constructor, with memory and disk caching.
                imageLoader.displayImage(logoURL, ((CourierViewHolder) viewHolder).logoView, displayOptions);

                ((CourierViewHolder) viewHolder).pvcText.setText(com.syrivan.Utils.AppUtils.formatAmount(courier.getPvc() + "", AppConstants.getCurrencySymbol()));
                ((CourierViewHolder) viewHolder).leadTimeText.setText(courier.getLeadTime());

                ((CourierViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click records the chosen courier for the Next button and the fee
                        // layout, and moves the highlight to the tapped row.
                        selectedIndex = viewType;
                        setSelectedPosition(viewType);
                        courierDescription.setText(courier.getDescription());
                        selectedCourier = courier;

                        // Greys the COD title for courier 3, matching the colour that calculateFee
                        // applies when that courier is first in a reply.
                        if (courier.getCourierId() == 3) {
                            codTitle.setTextColor(Color.parseColor("#dad5d5"));
                        } else {
                            codTitle.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
                        }

                        updateFeeLayout();
                    }
                });
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Every row uses the same layout, so the int argument is not used to choose one.
            return new CourierViewHolder(inflater.inflate(R.layout.courier_select_item_vertical, viewGroup, false));
        }


        @Override
        public int getItemCount() {
            return couriers.size();
        }

        /**
         * notifyDataSetChanged rebinds every row, which removes the old highlight. calculateFee
         * also calls this after refilling the list so new rows appear.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Holds the row views looked up once per holder so onBindViewHolder does not search the
         * layout on each bind.
         */
        final class CourierViewHolder extends RecyclerView.ViewHolder {
            protected LinearLayout parentLayout;
            protected ImageView logoView;
            protected ImageView selectedIcon;

            protected TextView pvcText;
            protected TextView leadTimeText;

            public CourierViewHolder(View itemView) {
                super(itemView);

                parentLayout = (LinearLayout) itemView.findViewById(R.id.courierParent);
                logoView = (ImageView) itemView.findViewById(R.id.courierImageView);
                selectedIcon = (ImageView) itemView.findViewById(R.id.courierSelect);

                pvcText = (TextView) itemView.findViewById(R.id.courier_pvc);
                leadTimeText = (TextView) itemView.findViewById(R.id.courier_leadtime);
            }
        }
    }

    /**
     * Builds the nested request body with From, To, Order, Config and Domain. Step 0 builds the
     * fee-request body; step 1 adds names, phones, product name, AutoAccept, exchangeRate, Courier
     * and Platform for creating the order. For country 216, Province goes into To, BoxSize into
     * Order, and serviceType and Box into Config; other countries get Box in Order and Service 10.
     */
    private Map<String, Object> buildOrderParams(int step) {
        Map<String, Object> params = new HashMap<>();

        if (senderPost == null) {
            senderPost = new PostModel();
        }

        Map<String, Object> orderFrom = new HashMap<>();

        orderFrom.put("City", senderPost.getCityId());
        orderFrom.put("Province", senderPost.getProvinceId());

        orderFrom.put("Stock", senderPost.getPostId());

        Map<String, Object> orderTo = new HashMap<>();
        orderTo.put("Country", country);
        orderTo.put("Zipcode", receiver.getZipcode());
        orderTo.put("City", receiver.getCityId());
        orderTo.put("Address", receiver.getAddress());
        orderTo.put("PhoneCode", phoneCode);
        if (country == 216) {
            orderTo.put("Province", receiver.getProvinceId());
        }

        Map<String, Object> orderOption = new HashMap<>();

        orderOption.put("Weight", receiver.getWeight());
        // Amount and Quantity are fixed at 1000 and 1 in every request built here.
        orderOption.put("Amount", 1000);
        orderOption.put("Quantity", 1);
        if (country == 216) {
            orderOption.put("BoxSize", receiver.getBox());
        } else {
            orderOption.put("Box", receiver.getBox());
        }

        Map<String, Object> config = new HashMap<>();
        if (country != 216) {
            config.put("Service", 10);
        } else {
            config.put("Service", serviceType);
        }
        config.put("Protected", protectEnabled);
        config.put("Checking", checkingEnabled);
        config.put("Fragile", fragileEnabled);
        config.put("Payment", paymentMethod);
        config.put("PaymentCod", paymentCod);
        config.put("CouponCode", couponEditText.getText().toString().trim());

        // Collect is sent only when COD is on and the country is 216. Dots are stripped before
        // parsing, so "1.500.000" is sent as 1500000, and text that does not parse is left out
        // with no error.
        if (codMode == 1 && country == 216) {
            String collect = moneyCollectBuyerEdit.getText().toString().trim().replace(".", "");
            if (collect.length() > 0) {
                try {
                    orderOption.put("Collect", Long.parseLong(collect));
                } catch (NumberFormatException nfe) {
                }
            }
        }

        // CoD is always sent, including the value 2 when COD is off.
        config.put("CoD", codMode);

        if (country == 216) {
            config.put("Box", receiver.getBox());
        }

        if (step == 1) {
            orderFrom.put("Name", senderPost.getName());
            orderFrom.put("Phone", senderPost.getPhoneNumber());
            orderFrom.put("Address", senderPost.getAddress());
            orderTo.put("Name", receiver.getName());
            // phoneCode is an int, so this concatenates digits as text: phoneCode 1 with "5550100"
            // gives "15550100".
            orderTo.put("Phone", phoneCode + receiver.getPhoneNumber());
            orderOption.put("ProductName", receiver.getProductName());
            if (country != 216) {
                orderOption.put("Box", receiver.getBox());
            }
            config.put("AutoAccept", 0);
            if (country == 216) {
                config.put("Distance", String.valueOf(receiver.getDistance()));
            }

            config.put("exchangeRate", 1);

            // Calls getCourierId on selectedCourier, so this step needs a courier chosen from a
            // fee reply.
            params.put("Courier", selectedCourier.getCourierId());
            params.put("Platform", "android");
        }

        params.put("From", orderFrom);
        params.put("To", orderTo);
        params.put("Order", orderOption);
        params.put("Config", config);
        params.put("Domain", "apps.courierapp.example");

        return params;
    }

    @SuppressLint("NewApi")
    private void calculateFee() {
        // Setting -1 blocks the Next button until a reply with couriers sets the index back to 0
        // or more.
        selectedIndex = -1;

        // Only the newest fee request should apply, so any earlier one still pending is cancelled
        // first.
        requestQueue.cancelAll(requestTag + "_Fee");

        final Map<String, Object> params = buildOrderParams(0);

        String url = "courier/caculate_courier_order_new";
        if (country != 216) {
            url = "courier/caculate_courier_order_global";
        }

        final SyrivanEmbeddedRequest createOrderRequest = new SyrivanEmbeddedRequest(
                url,
                params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {

                        JSONObject response = (JSONObject) o;
                        LoadingDialog.dismiss();

                        hideAllStates();

                        // The reply is expected to contain data.courier.system as an array, and
                        // each element becomes one CourierModel.
                        JSONObject dataObject = response.optJSONObject("data");
                        JSONObject courierObject = dataObject.optJSONObject("courier");
                        JSONArray systemObject = courierObject.optJSONArray("system");

                        couriers.clear();
                        if (systemObject.length() > 0) {
                            for (int i = 0; i < systemObject.length(); i++) {
                                // When the array has at least one entry the first courier becomes
                                // the selection, so a reply with three couriers highlights row 0.
                                if (i == 0) {
                                    selectedIndex = 0;
                                }

                                JSONObject courierObject1 = systemObject.optJSONObject(i);
                                CourierModel courier = new CourierModel(courierObject1);
                                couriers.add(courier);
                            }

                            selectedCourier = couriers.get(selectedIndex);
                            if (selectedCourier.getCourierId() == 3) {
                                codTitle.setTextColor(Color.parseColor("#dad5d5"));
                            } else {
                                codTitle.setTextColor(getResources().getColor(R.color.blackDefault));
                            }


                            courierDescription.setText(selectedCourier.getDescription());
                            // Redraws all rows from the refilled list with row 0 highlighted.
                            courierAdapter.setSelectedPosition(selectedIndex);
                        } else {
                            // An empty list clears the selection and leaves selectedIndex at -1,
                            // so updateFeeLayout hides the fee block and Next shows the
                            // not-supported message.
                            selectedCourier = null;
                            courierAdapter.setSelectedPosition(selectedIndex);
                        }

                        updateFeeLayout();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideAllStates();

                LoadingDialog.dismiss();

                // On failure the list is emptied and selectedIndex stays at -1 from the start of
                // this method, so no stale courier remains selectable.
                couriers.clear();
                courierAdapter.setSelectedPosition(selectedIndex);

                String str = ErrorMessages.getErrorMessage(error, getActivity());
                alertDialog = AppUtils.showDialog(getActivity(), str,
                        getString(R.string.button_close),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.alertDialog.dismiss();
                            }
                        });
            }
        }, (byte) 0);
        // The _Fee tag lets the next calculateFee, the debounce tasks and onDestroyView cancel
        // this request.
        createOrderRequest.setTag(requestTag + "_Fee");
        requestQueue.add(createOrderRequest);

    }

    /**
     * Fills the fee summary from selectedCourier and stores the amounts in the fee fields used by
     * analytics. With no courier the whole fee block is hidden.
     */
    private void updateFeeLayout() {
        LinearLayout feeLayout = (LinearLayout) rootView.findViewById(R.id.create_order_option_fee);

        if (selectedCourier == null) {
            feeLayout.setVisibility(View.GONE);
        } else {
            feeLayout.setVisibility(View.VISIBLE);
            long feeShipping = selectedCourier.getPvc();
            this.feeShipping = String.valueOf(feeShipping);
            TextView feeShippingTextView = (TextView) rootView.findViewById(R.id.createOptionFeeShiping);
            feeShippingTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(feeShipping, AppConstants.getCurrencySymbol()));

            long enableCollect = selectedCourier.getCollect();

            LinearLayout discountLayout = (LinearLayout) rootView.findViewById(R.id.create_order_option_discount);
            long discountPVC = selectedCourier.getDiscountPvc();
            // Rows whose amount is zero are hidden, so for example a courier with no discount
            // shows no discount line.
            if (discountPVC == 0) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                TextView discountTextView = (TextView) rootView.findViewById(R.id.create_order_option_discount_textview);
                discountTextView.setText("-" + com.syrivan.Utils.AppUtils.formatAmount(discountPVC, AppConstants.getCurrencySymbol()));
            }

            long feeCollect = selectedCourier.getCod();
            feeCod = String.valueOf(feeCollect);
            if (feeCollect == 0) {
                LinearLayout layoutFeeCOD = (LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout);
                layoutFeeCOD.setVisibility(View.GONE);
            } else {
                LinearLayout layoutFeeCOD = (LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout);
                layoutFeeCOD.setVisibility(View.VISIBLE);
                TextView feeCODTextView = (TextView) rootView.findViewById(R.id.createOptionFeeServiceCollect);
                feeCODTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(feeCollect, AppConstants.getCurrencySymbol()));
            }

            long enableProtect = selectedCourier.getProtect();
            if (enableProtect == 0) {
                LinearLayout layoutFeeGiatri = (LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout);
                layoutFeeGiatri.setVisibility(View.GONE);
            } else {
                LinearLayout layoutFeeGiatri = (LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout);
                layoutFeeGiatri.setVisibility(View.VISIBLE);
                TextView feeGiatriTextView = (TextView) rootView.findViewById(R.id.createOptionProtectedTextView);
                feeGiatriTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(enableProtect, AppConstants.getCurrencySymbol()));
            }

            long feePickup = 0;
            if (selectedCourier != null) {
                feePickup = selectedCourier.getMoneyPickup();
                TextView estimatedDelivery = (TextView) rootView.findViewById(R.id.createOptionEstimatedDelivery);
                estimatedDelivery.setText(selectedCourier.getLeadTime());
            }

            TextView feePickupField = (TextView) rootView.findViewById(R.id.createOptionMoneyPickup);
            // A pickup fee of zero is shown as the "free" text instead of a formatted zero amount.
            if (feePickup > 0) {
                feePickupField.setText(com.syrivan.Utils.AppUtils.formatAmount(feePickup, AppConstants.getCurrencySymbol()));
            } else {
                feePickupField.setText(getString(R.string.text_free));
            }

            // Adds the pickup fee and the courier's collect amount. For example, pickup 0 and
            // collect 5000 give a total of 5000.
            long feeTotalMoney = feePickup + enableCollect;
            this.feeTotalCollect = String.valueOf(feeTotalMoney);
            TextView totalMoneyField = (TextView) rootView.findViewById(R.id.createOptionTotalMoney);
            totalMoneyField.setText(com.syrivan.Utils.AppUtils.formatAmount(feeTotalMoney, AppConstants.getCurrencySymbol()));

            // Adds shipping, the pickup and collect total, and protection; the discount and COD
            // fee rows are not included. For example, 30000 + 5000 + 2000 = 37000. The result is
            // stored for analytics only and is not written to a view here.
            long feeGrandTotal = feeShipping + feeTotalMoney + enableProtect;

            this.feeGrandTotal = String.valueOf(feeGrandTotal);
        }
    }
}
