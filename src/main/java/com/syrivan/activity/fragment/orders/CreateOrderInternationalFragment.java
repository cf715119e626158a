/*
 * Builds and submits an international shipping order. Sender, receiver, package and option choices
 * go to a fee-calculation endpoint, and the couriers in its response are listed with a fee
 * breakdown. Tapping Next posts the order with the selected courier. Option rows, the service
 * spinner, the coupon button and two debounced money fields all lead to calculateFee, which
 * rebuilds the courier list; the option ints and fee strings are shared state that the create
 * request and its analytics read again. After a create succeeds, a non-cancelable dialog's
 * callbacks may send an order-change edit, then finish the host activity with RESULT_OK.
 */
package com.syrivan.activity.fragment.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.guide.CreateOrderSuccessDialog;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.CourierModel;
import com.syrivan.models.PostModel;
import com.syrivan.models.ProductModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.StringSanitizer;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the Next button and the option rows; onClick
 * dispatches on the view id, so a row only reacts if its id has a case there.
 */
public final class CreateOrderInternationalFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Created in onCreate and released in onDestroy through stopUsingGPS, so those two lifecycle
     * calls bracket its use.
     */
    private GPSTracker gpsTracker;
    private LinearLayout serviceFastLayout;
    private ImageView serviceFastRadio;
    private TextView serviceFastTitle;
    private LinearLayout serviceSlowLayout;
    private ImageView serviceSlowRadio;
    private TextView serviceSlowTitle;
    private LinearLayout serviceInternationalLayout;
    private TextView serviceInternationalTitle;
    private RecyclerView courierList;
    /**
     * Built in onCreate over the very same couriers list object; calculateFee clears and refills
     * that list in place and then notifies, so the adapter only stays in sync while both keep
     * sharing one reference.
     */
    private CourierAdapter courierAdapter;
    /**
     * Set from the selected courier's description after each fee response; a courier tap in the
     * adapter does not change it.
     */
    private TextView courierDescription;
    private LinearLayout collectOptionsLayout;
    private LinearLayout sellerOrderFeeLayout;
    private LinearLayout sellerFeeShippingLayout;
    private LinearLayout sellerFeeCollectLayout;
    /**
     * Each edit is reformatted in place and restarts the shared debounce timer with a 2000 ms
     * delay before fees are recalculated.
     */
    private EditText moneyCollectOptionsEdit;
    private ImageView sellerOrderFeeCheckbox;
    private ImageView sellerFeeShippingCheckbox;
    private ImageView sellerFeeCollectCheckbox;
    private LinearLayout pickupGroup;
    private ImageView pickupCheckbox;
    private LinearLayout priceGroup;
    private ImageView priceCheckbox;
    private LinearLayout fragileGroup;
    private ImageView fragileCheckbox;
    private EditText couponEditText;
    private Button couponButton;

    /**
     * Its digits, with separators stripped, are sent as Order.Collect when collectType is 1, in
     * both the fee request and the create request; edits restart the shared debounce timer with a
     * 1000 ms delay.
     */
    private EditText moneyCollectBuyerEdit;

    /**
     * senderPost, receiver and products are not assigned in this class and must be set before
     * onViewCreated, because calculateFee runs at the end of it and reads senderPost and receiver.
     * products is only read when orderMode is 1.
     */
    PostModel senderPost;
    ReceiverModel receiver;
    ArrayList<ProductModel> products;

    private View rootView;

    /**
     * Holds the most recent dialog from AppUtils.showDialog so its button listener can reach
     * alertDialog.alertDialog to dismiss it; each new error dialog overwrites it.
     */
    AlertDialogBuilder alertDialog;
    /**
     * Base of every request tag; the suffixes _Fee, _Create and _Approval are appended when
     * requests are queued, and cancelAll with the same suffix drops them.
     */
    String requestTag = "CreateOrderOptionFragment";

    /**
     * Null until a fee response with at least one courier arrives, and reset to null at the start
     * of every fee response; Next with a null courier shows a not-supported message instead of
     * sending anything.
     */
    private CourierModel selectedCourier;

    /**
     * Shared with courierAdapter; parsed fee responses fill it, and the adapter's getItemCount and
     * bindings read it directly.
     */
    private ArrayList<CourierModel> couriers = new ArrayList<CourierModel>();

    /**
     * Starts at 8 to match spinner position 0; the spinner sets 8 for position 0 and 9 for
     * position 1. It is sent as Config.Service, as an int in the create request and as a string in
     * the fee request.
     */
    private int serviceType = 8;
    /**
     * The toggles use 1 for on and 2 for off, which is why a click that finds 1 sets 2 with the
     * unchecked image and otherwise sets 1 with the checked image.
     */
    private int collectType = 2;
    private int protectedType = 2;
    /**
     * checkingType, paymentType and paymentCodType keep their starting value of 2 throughout this
     * class; both request builders send them as they are.
     */
    private int checkingType = 2;
    private int fragileType = 2;
    private int paymentType = 2;
    private int paymentCodType = 2;

    /**
     * Package-private and not assigned here; whatever value it has when a request is built goes
     * out as To.Country, so 0 is sent unless a caller sets it first.
     */
    int countryId = 0;

    String tempText = "";
    /**
     * Sent only in the create request, as a string under To.PhoneCode.
     */
    int phoneCode = 0;

    /**
     * Survives fee recalculations, so the same row stays selected across them; when a new response
     * has fewer couriers it falls back to 0, for example index 3 with a two-courier list becomes
     * 0.
     */
    private int selectedCourierIndex = 0;

    /**
     * A value of 1 builds the order from the products list with an Items array and its own Domain
     * value; any other value uses the receiver's own product fields. It is also handed to the
     * success dialog, and only 0 allows the post swap after creation.
     */
    int orderMode = 0;
    /**
     * Read only in the success-dialog callbacks, and only when usePostSelection is true and
     * orderMode is 0; selectedPostIndex must then be a valid index into postList.
     */
    ArrayList<PostModel> postList = new ArrayList<PostModel>();
    int selectedPostIndex = 0;

    boolean usePostSelection = false;
    private boolean firstLoad = true;

    /**
     * Shared by both money fields, so a keystroke in either one cancels whatever recalculation the
     * other had pending. A cancelled java.util.Timer cannot schedule again, which is why each edit
     * replaces it with a new Timer.
     */
    private Timer debounceTimer = new Timer();
    private Handler handler = new Handler();

    /**
     * Filled from data.TrackingCode in the create response, with "" if that field is absent; the
     * success dialog and both order-change requests use it.
     */
    String trackingCode = "";

    /**
     * These five fee strings start at "0" and hold long values as text. The fee response and
     * courier taps overwrite them, and the create-success analytics call reads them, so the logged
     * fees are those of the last selection the user saw.
     */
    String orderFee = "0";
    String collectFee = "0";
    String grandTotal = "0";
    String shippingFee = "0";
    String codFee = "0";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar's up/home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        gpsTracker = new GPSTracker(getActivity());
        // The queue is shared through RequestManager's singleton, so the request tags are what
        // limit cancelAll calls to this screen's own requests.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String orderCode = bundle.getString("order_code", "");

        }
        // The adapter exists before any view does, so onViewCreated can attach it straight away;
        // selectedCourierIndex is still 0 here.
        courierAdapter = new CourierAdapter(getActivity(), couriers, selectedCourierIndex);
        if (this.orderMode == 0) {
            String lat = "0";
            String lng = "0";

            if (gpsTracker.isGpsEnabled) {
                lat = "" + gpsTracker.getLatitude();
                lng = "" + gpsTracker.getLongitude();
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", "3000");

        }

        // onCreate runs once per fragment instance, so this view event is logged once even if the
        // view is later rebuilt.
        AnalyticsEvents.logCreateOrderView(0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.create_order_international_layout, container, false);
        CoordinatorLayout mainLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Setting even a null listener makes a View clickable, so taps on empty areas of these
        // layouts are consumed here instead of reaching views underneath the fragment.
        mainLayout.setOnClickListener(null);
        FrameLayout childLayout = (FrameLayout) rootView.findViewById(R.id.content_layout);
        childLayout.setOnClickListener(null);

        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // Once the toolbar is the support action bar with home-as-up enabled, a navigation tap
        // without a custom listener arrives as android.R.id.home in onOptionsItemSelected.
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        // With arguments present, the close icon and update title are shown and no navigation
        // listener is set, so the tap goes through onOptionsItemSelected; without arguments a
        // direct listener is used. Both paths end in hostActivity.onBackPressed.
        if(getArguments() != null){
            toolbar.setNavigationIcon(R.drawable.ic_close);
            TextView title = (TextView) rootView.findViewById(R.id.actiocUpdateTextView);
            title.setText(getString(R.string.tv_capnhat));
        }else {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.onBackPressed();
                }
            });
        }

        // The Next control routes to onClick's actionNext case, which builds and sends the create
        // request.
        RelativeLayout createOrderButton = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        createOrderButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and focused to receive key events. Only
        // ACTION_UP of BACK is consumed, so one press calls onBackPressed once, while ACTION_DOWN
        // returns false and carries on to other handlers.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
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
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Service type
        serviceFastLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceFast);
        serviceFastLayout.setOnClickListener(this);
        serviceFastRadio = (ImageView) view.findViewById(R.id.createOptionRadioServiceFast);
        serviceFastTitle = (TextView) view.findViewById(R.id.createOptionTitleServiceFast);

        serviceSlowLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceSlow);
        serviceSlowLayout.setOnClickListener(this);
        serviceSlowRadio = (ImageView) view.findViewById(R.id.createOptionRadioServiceSlow);
        serviceSlowTitle = (TextView) view.findViewById(R.id.createOptionTitleServiceSlow);

        serviceInternationalLayout = (LinearLayout) view.findViewById(R.id.createOptionServiceInternaltional);
        serviceInternationalTitle = (TextView) view.findViewById(R.id.createOptionTitleServiceInternational);

        // Courier list
        courierList = (RecyclerView) view.findViewById(R.id.createOptionCourierList);
        courierList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A vertical LinearLayoutManager stacks the courier rows; the adapter attached next
        // already exists from onCreate.
        courierList.setLayoutManager(llm);
        courierList.setAdapter(courierAdapter);

        // Description
        courierDescription = (TextView) view.findViewById(R.id.createOptionCourierDescription);

        // Collect options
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

        moneyCollectOptionsEdit = (EditText) view.findViewById(R.id.createOptionMoneyCollectOptions);
        // The two money watchers share one pattern: strip separators, reformat, move the cursor to
        // the end, reattach themselves, then restart the shared debounce timer.
        moneyCollectOptionsEdit.addTextChangedListener(new TextWatcher() {
            private DecimalFormat decimalFormat = new DecimalFormat("0.00");

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i,
                                          final int i2, final int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2,
                                      final int i3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                EditText edit = moneyCollectOptionsEdit;
                // Removing the watcher first stops setText below from calling afterTextChanged
                // again on its own change.
                edit.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString().trim();
                    // Separators are stripped so the formatter gets plain digits; if nothing is
                    // left, for example the field was cleared, the text is left untouched.
                    originalString = StringSanitizer.removeSeparators(originalString);
                    if (originalString.length() > 0) {
                        edit.setText(com.syrivan.Utils.AppUtils.formatLongWithDots(originalString, ""));
                        edit.setSelection(edit.getText().length());
                        // setText is causing the cursor to be positioned in the beginning. So setting it in the end.
                    }

                } catch (NumberFormatException nfe) {
                    // Do nothing
                }

                // Reattached after the try/catch, so the watcher stays active even when formatting
                // throws NumberFormatException and the typed text is kept.
                edit.addTextChangedListener(this);

                // Debounce: cancelling drops the pending task of the previous edit. With a 2000 ms
                // delay, edits at 0 s and 1.5 s lead to one recalculation at 3.5 s.
                debounceTimer.cancel();
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    // TimerTask.run executes on the Timer's own background thread, and getActivity
                    // must still be non-null when it fires; onDestroyView cancels the timer so no
                    // task is left pending after the view is gone.
                    @Override
                    public void run() {
                        // prefs.show() and the fee recalculation are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.show();
                                requestQueue.cancelAll(requestTag + "_Fee");
                                calculateFee();
                            }
                        });
                    }
                }, 2000);
            }
        });

        moneyCollectBuyerEdit = (EditText) view.findViewById(R.id.createOptionMoneyCollectBuyer);
        // Same as the options watcher but with a 1000 ms delay. Because both share debounceTimer,
        // an options edit at 0 s and a buyer edit at 0.5 s produce a single recalculation at 1.5
        // s.
        moneyCollectBuyerEdit.addTextChangedListener(new TextWatcher() {
            private DecimalFormat decimalFormat = new DecimalFormat("0.00");

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i,
                                          final int i2, final int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2,
                                      final int i3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                EditText edit = moneyCollectBuyerEdit;
                edit.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString().trim();
                    originalString = StringSanitizer.removeSeparators(originalString);
                    if (originalString.length() > 0) {
                        edit.setText(com.syrivan.Utils.AppUtils.formatLongWithDots(originalString, ""));
                        edit.setSelection(edit.getText().length());
                        // setText is causing the cursor to be positioned in the beginning. So setting it in the end.
                    }

                } catch (NumberFormatException nfe) {
                    // Do nothing
                }

                edit.addTextChangedListener(this);

                debounceTimer.cancel();
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefs.show();
                                requestQueue.cancelAll(requestTag + "_Fee");
                                calculateFee();
                            }
                        });
                    }
                }, 1000);
            }
        });

        // Pickup options
        pickupGroup = (LinearLayout) view.findViewById(R.id.createOptionPickupGroup);
        pickupCheckbox = (ImageView) view.findViewById(R.id.createOptionPickupCheckbox);

        // Protected options
        priceGroup = (LinearLayout) view.findViewById(R.id.createOptionPriceGroup);
        // Tapping the price row toggles protectedType in onClick and recalculates fees.
        priceGroup.setOnClickListener(this);
        priceCheckbox = (ImageView) view.findViewById(R.id.createOptionPriceCheckbox);

        // Fragile options
        fragileGroup = (LinearLayout) view.findViewById(R.id.createOptionFragile);
        fragileGroup.setOnClickListener(this);
        fragileCheckbox = (ImageView) view.findViewById(R.id.createOptionFragileCheckbox);

        couponEditText = (EditText) view.findViewById(R.id.createOptionCouponEditText);
        couponButton = (Button) view.findViewById(R.id.createOptionCouponButton);
        couponButton.setOnClickListener(this);

        // The order of these strings fixes the spinner positions that onItemSelected maps to
        // serviceType, so adding an entry needs a matching case there.
        String[] dataOrderType = new String[]{
                getString(R.string.detail_order_service_global),
                getString(R.string.detail_order_service_global_slow)
        };

        Spinner spinControl = (Spinner) view.findViewById(R.id.createOrderSpinnerServices);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown_item_layout, dataOrderType);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        spinControl.setAdapter(adapter);
        // A Spinner reports its initial selection once it is laid out, so this listener usually
        // runs calculateFee again shortly after the call at the end of onViewCreated; calculateFee
        // cancels any _Fee request still in flight.
        spinControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A position with no case keeps the previous serviceType but still recalculates.
                switch (position) {
                    case 0:
                        serviceType = 8;
                        break;
                    case 1:
                        serviceType = 9;
                        break;
                }
                calculateFee();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // The first fee request goes out as soon as the view is built, before any user input,
        // using senderPost and receiver as they stand.
        showContent();
        calculateFee();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Builds the create payload from the same sources as calculateFee, with extra contact
            // details, product items, AutoAccept and the chosen Courier.
            case R.id.actionNext:
                // send order to server
                if (selectedCourier != null) {
                    prefs.show();

                    // The payload's top level holds Platform, From, To, Order, Config, Courier and
                    // Domain, plus Items when orderMode is 1.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Platform", "android");

                    Map<String, Object> from = new HashMap<String, Object>();
                    // From carries location ids, the post id as Stock, and the sender's contact
                    // details.
                    from.put("City", senderPost.getCityId());
                    from.put("Province", senderPost.getProvinceId());
                    from.put("Stock", senderPost.getPostId());
                    from.put("Name", senderPost.getName());
                    from.put("Phone", senderPost.getPhoneNumber());
                    from.put("Address", senderPost.getAddress());
                    params.put("From", from);

                    Map<String, Object> to = new HashMap<String, Object>();
                    to.put("Name", receiver.getName());
                    to.put("Phone", receiver.getPhoneNumber());
                    // PhoneCode is turned into a string, while Country is sent as the int
                    // countryId.
                    to.put("PhoneCode", "" + phoneCode);
                    to.put("City", receiver.getCityId());
                    to.put("Province", receiver.getProvinceId());
                    to.put("Country", countryId);
                    to.put("Address", receiver.getAddress());
                    to.put("Zipcode", receiver.getZipcode());
                    params.put("To", to);

                    Map<String, Object> order = new HashMap<String, Object>();
                    // Product mode sums the products list. For example, 2 units at 15000 plus 1
                    // unit at 5000 give Quantity 3 and Amount 35000, and Weight is the plain sum
                    // of each product's weight.
                    if (orderMode == 1) {
                        String productName = "";
                        Integer weight = 0;
                        ArrayList<Map<String, String>> products = new ArrayList<Map<String, String>>();
                        int quantity = 0;
                        long amount = 0;
                        for (ProductModel product : this.products) {
                            // Names are joined with ", ", so products named A and B give
                            // ProductName "A, B"; an empty list leaves it "" and sends an empty
                            // Items array.
                            productName +=productName.length() == 0 ? product.getName() : ", " + product.getName();

                            weight += product.getWeight();
                            quantity += product.getQuantity();
                            amount += product.getQuantity() * product.getPrice();

                            Map<String, String> productParam = new HashMap<String, String>();
                            productParam.put("Name", product.getName());
                            // Each item's Price is the line total, not the unit price: 2 units at
                            // 15000 send "30000".
                            productParam.put("Price", "" + (product.getPrice() * product.getQuantity()));
                            productParam.put("Quantity", "" + product.getQuantity());
                            productParam.put("BSIN", product.getBsin());
                            productParam.put("Weight", "" + product.getWeight());
                            products.add(productParam);
                        }
                        params.put("Items", products);
                        order.put("ProductName", productName);
                        order.put("Quantity", String.valueOf(quantity));
                        order.put("Amount", String.valueOf(amount));
                        order.put("Weight", String.valueOf(weight));
                        params.put("Domain", "fulfillment.example");
                    } else {
                        // Other modes take the order fields straight from receiver, passing Amount
                        // and Weight as receiver returns them.
                        order.put("ProductName", receiver.getProductName());
                        order.put("Quantity", "" + receiver.getQuantity());
                        order.put("Amount", receiver.getAmount());
                        order.put("Weight", receiver.getWeight());
                        params.put("Domain", "apps.delivery.example");
                    }

                    // BoxSize is added only when all three dimensions are positive, for example
                    // 30, 20 and 10 give "30x20x10"; any zero drops the key.
                    if (receiver.getLenght() > 0 && receiver.getWidth() > 0 && receiver.getHeight() > 0) {
                        String boxSize = receiver.getLenght() + "x" + receiver.getWidth() + "x" + receiver.getHeight();
                        order.put("BoxSize", boxSize);
                    }

                    Map<String, Object> config = new HashMap<String, Object>();
                    // Config values are ints here but strings in calculateFee; AutoAccept is sent
                    // as 0 only in the create request.
                    config.put("Service", serviceType);
                    config.put("Protected", protectedType);
                    config.put("Checking", checkingType);
                    config.put("Fragile", fragileType);
                    config.put("Payment", paymentType);
                    config.put("PaymentCod", paymentCodType);
                    config.put("CouponCode", couponEditText.getText().toString().trim());
                    config.put("AutoAccept", 0);

                    params.put("Courier", selectedCourier.getCourierId());

                    // Collect is read from the buyer field, not the options field, and is sent
                    // only when collect-on-delivery is on and the stripped text is not empty; CoD
                    // carries collectType either way.
                    String collectVal = moneyCollectBuyerEdit.getText().toString().trim();
                    collectVal = StringSanitizer.removeSeparators(collectVal);

                    if (collectType == 1 && collectVal.length() > 0) {
                        order.put("Collect", collectVal);
                    }

                    config.put("CoD", String.valueOf(collectType));

                    params.put("Config", config);
                    params.put("Order", order);

                    JSONObject postData = new JSONObject(params);
                    new StringBuilder("params: ").append(postData);
                    // The response is cast to a JSONObject and is expected to hold a data object;
                    // the tracking code is taken from it before any logging or dialog.
                    SyrivanJsonRequest jsonRequest = new SyrivanJsonRequest("api/public/v1/global/create", params, new Response.Listener() {
                        @Override
                        public void onResponse(final Object response) {
                            JSONObject res = (JSONObject) response;
                            JSONObject data = res.optJSONObject("data");
                            trackingCode = data.optString("TrackingCode", "");
                            // The prefs.show from the start of the Next click is dismissed here on
                            // success and in the error listener on failure.
                            prefs.dismiss();

                            // Analytics receive the full request params together with the fee
                            // strings left by the last fee response or courier tap.
                            IntercomEvents.logCreateOrder(AppController.getInstance().sessionStore.getEmailLogin(), trackingCode, 0, AppController.getInstance().sessionStore.getFirstOrderTime());
                            AnalyticsEvents.logCreateOrderSuccess(params, orderFee, collectFee, grandTotal, shippingFee, codFee,
                                    getString(R.string.d), senderPost.getProvince(), senderPost.getCity(), receiver.getProvince(), receiver.getCity());
                            // Non-cancelable, so the dialog closes only through one of its
                            // listener callbacks; trackingCode and mode are set before show so the
                            // dialog has them when it is displayed.
                            CreateOrderSuccessDialog createOrderSuccessDialog = CreateOrderSuccessDialog.newInstance();
                            createOrderSuccessDialog.setCancelable(false);
                            createOrderSuccessDialog.trackingCode = trackingCode;
                            createOrderSuccessDialog.mode = orderMode;
                            createOrderSuccessDialog.show(getActivity().getSupportFragmentManager(), "GuideCreateOrderSuccessFragment");
                            // Assigned right after show on the main thread, before any user tap
                            // can reach a callback.
                            createOrderSuccessDialog.listener = new CreateOrderSuccessDialog.CreateSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    // Swap post
                                    if (usePostSelection && orderMode == 0) {
                                        // The post swap sends only the tracking code and
                                        // post_office_id; statusId stays 0, so no status key is
                                        // added.
                                        int postId = postList.get(selectedPostIndex).getPostId();

                                        prefs.show();
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("TrackingCode", trackingCode);

                                        int statusId = 0;
                                        int postOfficeId = postId;

                                        if (statusId != 0) {
                                            params.put("status", String.valueOf(statusId));
                                        }

                                        // A zero post id adds no post_office_id key.
                                        if (postOfficeId != 0) {
                                            params.put("post_office_id", String.valueOf(postOfficeId));
                                        }

                                        SyrivanJsonRequest jsonRequest = new SyrivanJsonRequest("api/public/v1/order-change/edit", params, new Response.Listener() {
                                            @Override
                                            public void onResponse(final Object response) {
                                                prefs.dismiss();
                                                // The order already exists at this point, so both
                                                // this success path and the error dialog's button
                                                // finish the activity with RESULT_OK.
                                                getActivity().setResult(Activity.RESULT_OK, new Intent());
                                                getActivity().finish();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(final VolleyError error) {
                                                prefs.dismiss();
                                                alertDialog = AppUtils.showDialog(getActivity(),
                                                        ErrorMessages.getErrorMessage(error, getActivity()),
                                                        getString(R.string.button_cancel),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(final View v) {
                                                                alertDialog.alertDialog.dismiss();
                                                                getActivity().setResult(Activity.RESULT_OK, new Intent());
                                                                getActivity().finish();
                                                            }
                                                        });
                                            }
                                        }, (byte) 0);
                                        // This tag matches the "_Approval" name passed to
                                        // requestQueue.cancelAll in onDestroyView.
                                        jsonRequest.setTag(requestTag + "_Approval");
                                        requestQueue.add(jsonRequest);
                                    } else {
                                        // Without a post swap, the activity finishes immediately
                                        // with RESULT_OK.
                                        getActivity().setResult(Activity.RESULT_OK, new Intent());
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onApprove() {
                                    // postId is taken from postList under the same condition as in
                                    // onSuccess and otherwise stays 0, so no post_office_id key is
                                    // sent.
                                    int postId = 0;

                                    if (usePostSelection && orderMode == 0) {
                                        postId = postList.get(selectedPostIndex).getPostId();
                                    }

                                    prefs.show();
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("TrackingCode", trackingCode);

                                    // Approval always sends status 21 as a string, while onSuccess
                                    // sends no status.
                                    int statusId = 21;
                                    int postOfficeId = postId;

                                    if (statusId != 0) {
                                        params.put("status", String.valueOf(statusId));
                                    }

                                    if (postOfficeId != 0) {
                                        params.put("post_office_id", String.valueOf(postOfficeId));
                                    }

                                    SyrivanJsonRequest jsonRequest = new SyrivanJsonRequest("api/public/v1/order-change/edit", params, new Response.Listener() {
                                        @Override
                                        public void onResponse(final Object response) {
                                            prefs.dismiss();
                                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                                            getActivity().finish();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(final VolleyError error) {
                                            prefs.dismiss();
                                            alertDialog = AppUtils.showDialog(getActivity(),
                                                    ErrorMessages.getErrorMessage(error, getActivity()),
                                                    getString(R.string.button_cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(final View v) {
                                                            alertDialog.alertDialog.dismiss();
                                                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                                                            getActivity().finish();
                                                        }
                                                    });
                                        }
                                    }, (byte) 0);
                                    jsonRequest.setTag(requestTag + "_Approval");
                                    requestQueue.add(jsonRequest);
                                }

                                @Override
                                public void onSelectPost() {
                                    // Only an empty postList is handled here, with an
                                    // informational dialog; nothing is done when posts exist.
                                    if (postList.size() == 0) {
                                        createDialog(getString(R.string.alert_title), getString(R.string.create_option_message_location_empty), getString(R.string.button_close));
                                    }
                                }
                            };
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // On create failure the selection and inputs stay as they are, so Next
                            // can be tapped again.
                            prefs.dismiss();
                            AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                        }
                    }, (byte) 0);
                    // This tag matches the "_Create" name passed to requestQueue.cancelAll in
                    // onDestroyView.
                    jsonRequest.setTag(requestTag + "_Create");
                    requestQueue.add(jsonRequest);
                } else {
                    AppUtils.showMessage(getActivity(), null, getString(R.string.message_courier_not_support));
                }

                break;
            case R.id.createOptionPriceGroup: // Product price
                // Toggling protection flips between 1 and 2 and swaps the checkbox image, then
                // prefs.show and calculateFee fetch fees for the new config; the fee response
                // dismisses prefs.
                if (protectedType == 1) {
                    protectedType = 2;
                    priceCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    protectedType = 1;
                    priceCheckbox.setImageResource(R.drawable.ic_checkbox);
                }

                prefs.show();
                calculateFee();

                break;
            case R.id.createOptionFragile:
                if (fragileType == 1) {
                    fragileType = 2;
                    fragileCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    fragileType = 1;
                    fragileCheckbox.setImageResource(R.drawable.ic_checkbox);
                }

                prefs.show();
                calculateFee();

                break;
            // Collect on delivery: turning it on sends the buyer amount as Collect.
            case R.id.createOptionSellerOrderFee:
                // The recalculation that follows includes Order.Collect from the buyer field once
                // collectType becomes 1.
                if (collectType == 1) {
                    collectType = 2;
                    sellerOrderFeeCheckbox.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    collectType = 1;
                    sellerOrderFeeCheckbox.setImageResource(R.drawable.ic_checkbox);
                }

                prefs.show();
                calculateFee();

                break;
            case R.id.createOptionCouponButton:
                // The coupon button only recalculates; calculateFee and the create request both
                // read the coupon text directly from the field.
                prefs.show();
                calculateFee();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The home/up item goes back through the host activity; every other item is passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                hostActivity.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer before teardown stops a pending debounced task from calling
        // getActivity and calculateFee after the view is gone.
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }

        // Every request tag suffix this screen uses is passed to requestQueue.cancelAll before the view
        // is torn down.
        requestQueue.cancelAll(requestTag + "_Approval");
        // Cancelled requests do not deliver their listeners, so no callback touches the views once
        // they are destroyed.
        requestQueue.cancelAll(requestTag + "_Posts");
        requestQueue.cancelAll(requestTag + "_Create");
        requestQueue.cancelAll(requestTag + "_Fee");
        // The keyboard is hidden while getActivity is still attached, before super.onDestroyView.
        AppUtils.hideKeyboard(getActivity());

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops location tracking before the fragment is destroyed.
        gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    /**
     * Courier adapter
     */
    private final class CourierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Renders the shared couriers list and highlights the row at selectedIndex. A row tap
         * updates the fragment's selection and fee views locally, without a server call, and the
         * list is only replaced by calculateFee.
         */
        private ArrayList<CourierModel> couriers;
        /**
         * Must move together with the fragment's selectedCourierIndex: a tap writes both, and each
         * fee response copies the fragment's value into this one.
         */
        int selectedIndex = 0;
        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
        private LayoutInflater inflater;
        private Context context;

        public CourierAdapter(final Context context, final ArrayList<CourierModel> couriers,
                              final int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.context = context;
            this.couriers = couriers;
            // The inflater is looked up once here and reused for every row.
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            // Logos are cached in memory and on disk, so rebinding rows after notifyDataSetChanged
            // does not download them again.
            optionBuilder.cacheInMemory(true);
            optionBuilder.cacheOnDisk(true);
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of alpha.
            optionBuilder = optionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            // Clearing the view before loading stops a recycled row from briefly showing the
            // previous courier's logo.
            optionBuilder.resetViewBeforeLoading(true);
            optionBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);

            optionBuilder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
            displayOptions = optionBuilder.build();
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder defaultConfigBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
            // Keeps only one decoded size per image URI in the memory cache.
            defaultConfigBuilder.denyCacheImageMultipleSizesInMemory();
            defaultConfigBuilder.defaultDisplayImageOptions(displayOptions);
            // Disk files are named by the MD5 of the URI, tasks run first-in first-out, and weak
            // references let the memory cache be garbage-collected under pressure.
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = defaultConfigBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();

            // ImageLoader is a process-wide singleton; Universal Image Loader ignores a repeated
            // init until destroy is called, so the first configuration in the process is the one
            // in effect.
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imageLoader.init(configuration);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = inflater.inflate(R.layout.courier_select_item_vertical, parent, false);
            return new CourierViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CourierViewHolder) {
                // Rows are recycled, so both branches must set every highlighted property, namely
                // the check image, background and both text colors, or a reused row would keep the
                // previous state.
                if (position == selectedIndex) {
                    ((CourierViewHolder) holder).selectImage.setVisibility(View.VISIBLE);
                    ((CourierViewHolder) holder).parentLayout.setBackgroundResource(R.drawable.bg_courier_select);
                    ((CourierViewHolder) holder).pvcText.setTextColor(context.getResources().getColor(R.color.white));
                    ((CourierViewHolder) holder).leadTimeText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    ((CourierViewHolder) holder).selectImage.setVisibility(View.GONE);
                    ((CourierViewHolder) holder).parentLayout.setBackgroundResource(R.drawable.bg_courier_default);
                    ((CourierViewHolder) holder).pvcText.setTextColor(context.getResources().getColor(R.color.blackDefault));
                    ((CourierViewHolder) holder).leadTimeText.setTextColor(context.getResources().getColor(R.color.blackDefault));
                }

                final CourierModel courier = couriers.get(position);

                // The logo loads asynchronously into the row's ImageView with this adapter's
                // display options.
                imageLoader.displayImage(courier.getLogo(), ((CourierViewHolder) holder).logoImage, displayOptions);
                ((CourierViewHolder) holder).pvcText.setText(com.syrivan.Utils.AppUtils.formatLongWithDots("" + courier.getPvc(), AppConstants.getCurrencySymbol()));
                ((CourierViewHolder) holder).leadTimeText.setText(courier.getLeadTime());

                ((CourierViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    // position is captured at bind time; this holds because every change to the
                    // list calls notifyDataSetChanged, which rebinds all rows with fresh
                    // positions.
                    @Override
                    public void onClick(final View v) {
                        // The adapter index, the fragment index and selectedCourier are all
                        // updated so a later fee response keeps this row selected and Next sends
                        // this courier.
                        selectedIndex = position;
                        selectedCourierIndex = position;
                        selectedCourier = courier;

                        // Rebinding all rows moves the highlight from the old row to the tapped
                        // one.
                        CourierAdapter.this.notifyDataSetChanged();

                        // Recomputes the same fee breakdown as the fee response. For pvc 30000,
                        // collect 5000, cod 2000, protect 0 and pickup 10000: the collect row
                        // shows 7000, the protected row is hidden, totalValue is 15000, and
                        // grandTotal is 45000, with cod left out of it.
                        long pvc = selectedCourier.getPvc();
                        shippingFee = String.valueOf(pvc);
                        ((TextView) rootView.findViewById(R.id.createOptionFeeShiping)).setText(com.syrivan.Utils.AppUtils.formatAmount(pvc, AppConstants.getCurrencySymbol()));

                        long collect = selectedCourier.getCollect();
                        long cod = selectedCourier.getCod();
                        codFee = String.valueOf(cod);
                        // The collect row is hidden whenever collect is 0, even if cod is not
                        // zero.
                        if (collect == 0) {
                            ((LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout)).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout)).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.createOptionFeeServiceCollect)).setText(com.syrivan.Utils.AppUtils.formatAmount(cod + collect, AppConstants.getCurrencySymbol()));
                        }

                        // A zero protect fee hides the protected row but still adds 0 to
                        // grandTotal.
                        long protect = selectedCourier.getProtect();
                        if (protect == 0) {
                            ((LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout)).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout)).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.createOptionProtectedTextView)).setText(com.syrivan.Utils.AppUtils.formatAmount(protect, AppConstants.getCurrencySymbol()));
                        }

                        // The estimated-delivery text is refreshed from the tapped courier's lead
                        // time.
                        long moneyPickupValue = 0;
                        if (selectedCourier != null) {
                            moneyPickupValue = selectedCourier.getMoneyPickup();

                            ((TextView) rootView.findViewById(R.id.createOptionEstimatedDelivery)).setText(selectedCourier.getLeadTime());
                        }

                        TextView moneyPickup = (TextView) rootView.findViewById(R.id.createOptionMoneyPickup);
                        // A pickup fee of zero or less shows the free text instead of an amount.
                        if (moneyPickupValue > 0) {
                            moneyPickup.setText(com.syrivan.Utils.AppUtils.formatAmount(moneyPickupValue, AppConstants.getCurrencySymbol()));
                        } else {
                            moneyPickup.setText(getString(R.string.text_free));
                        }

                        // The collect total is the pickup fee plus the collect fee; for 10000 and
                        // 5000, collectFee becomes "15000".
                        long totalValue = moneyPickupValue + collect;
                        collectFee = String.valueOf(totalValue);

                        ((TextView) rootView.findViewById(R.id.createOptionTotalMoney))
                                .setText(com.syrivan.Utils.AppUtils.formatAmount(totalValue, AppConstants.getCurrencySymbol()));

                        // grandTotal adds shipping, the collect total and protection, for example
                        // 30000 + 15000 + 0 = 45000.
                        grandTotal = String.valueOf(pvc + totalValue + protect);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count changes as soon as calculateFee clears or
            // refills it.
            return couriers.size();
        }

        /**
         * Caches each row's child views so binding does not repeat findViewById.
         */
        final class CourierViewHolder extends RecyclerView.ViewHolder {

            protected LinearLayout parentLayout;
            protected ImageView logoImage;
            protected ImageView selectImage;
            protected TextView pvcText;
            protected TextView leadTimeText;

            /**
             * The view ids looked up here must exist in the courier row layout inflated by
             * onCreateViewHolder.
             */
            public CourierViewHolder(final View view) {
                super(view);
                parentLayout = (LinearLayout) view.findViewById(R.id.courierParent);
                logoImage = (ImageView) view.findViewById(R.id.courierImageView);
                selectImage = (ImageView) view.findViewById(R.id.courierSelect);
                pvcText = (TextView) view.findViewById(R.id.courier_pvc);
                leadTimeText = (TextView) view.findViewById(R.id.courier_leadtime);
            }
        }
    }

    /**
     * Asks the server for couriers and fees for the current inputs. Every value is sent as a
     * string, From adds Ward, and To carries only Country, City, Address and ZipCode. The response
     * rebuilds couriers, restores the selection and refreshes the fee views.
     */
    @SuppressLint("NewApi")
    private void calculateFee() {
        // The same tag string is passed to requestQueue.cancelAll before the new fee request is built
        // and queued under that tag.
        requestQueue.cancelAll(requestTag + "_Fee");

        // Unlike the create request, this payload has no Courier, Platform, Items or AutoAccept.
        Map<String, Object> params = new HashMap<String, Object>();

        Map<String, Object> from = new HashMap<String, Object>();
        // Concatenating "" turns each id into a string.
        from.put("City", senderPost.getCityId() + "");
        from.put("Province", senderPost.getProvinceId() + "");
        from.put("Ward", senderPost.getWardId() + "");
        from.put("Stock", senderPost.getPostId() + "");
        params.put("From", from);

        Map<String, Object> to = new HashMap<String, Object>();
        // The zip key here is spelled ZipCode, while the create request uses Zipcode.
        to.put("Country", String.valueOf(countryId));
        to.put("City", receiver.getCityId() + "");
        to.put("Address", receiver.getAddress());
        to.put("ZipCode", receiver.getZipcode());
        params.put("To", to);

        Map<String, Object> order = new HashMap<String, Object>();
        // Product mode sums price times quantity and weight just as the create request does, for
        // example 35000 for 2 × 15000 plus 1 × 5000.
        if (orderMode == 1) {
            Integer weight = 0;
            long amount = 0;

            for (ProductModel product : products) {
                amount += product.getQuantity() * product.getPrice();
                weight += product.getWeight();
            }

            order.put("Amount", String.valueOf(amount));
            order.put("Weight", String.valueOf(weight));
            params.put("Domain", "fulfillment.example");
        } else {
            order.put("Amount", receiver.getAmount() + "");
            order.put("Weight", receiver.getWeight() + "");
            params.put("Domain", "apps.delivery.example");
        }

        // BoxSize follows the same rule as in the create request: all three dimensions must be
        // positive.
        if (receiver.getLenght() > 0 && receiver.getWidth() > 0 && receiver.getHeight() > 0) {
            String boxSize = receiver.getLenght() + "x" + receiver.getWidth() + "x" + receiver.getHeight();
            order.put("BoxSize", boxSize);
        }

        params.put("Order", order);

        Map<String, Object> config = new HashMap<String, Object>();
        config.put("Service", String.valueOf(serviceType));
        config.put("Protected", String.valueOf(protectedType));
        config.put("Checking", String.valueOf(checkingType));
        config.put("Fragile", String.valueOf(fragileType));
        config.put("Payment", String.valueOf(paymentType));
        config.put("PaymentCod", String.valueOf(paymentCodType));
        config.put("CouponCode", couponEditText.getText().toString().trim());

        // Collect comes from the buyer field only when collect-on-delivery is on and the stripped
        // text is not empty.
        if (collectType == 1) {
            String collectVal = moneyCollectBuyerEdit.getText().toString().trim();
            collectVal = StringSanitizer.removeSeparators(collectVal);

            if (collectVal.length() > 0) {
                order.put("Collect", collectVal);
            }
        }

        config.put("CoD", String.valueOf(collectType));

        params.put("Config", config);

        JSONObject postData = new JSONObject(params);
        new StringBuilder("params: ").append(postData);
        // Sent with the embedded request type rather than the JSON request type that the create
        // call uses.
        Request jsonRequest = new SyrivanEmbeddedRequest("api/rest/global/calculate", params,
                new Response.Listener() {
                    @Override
                    public void onResponse(final Object response) {
                        // Every successful response dismisses prefs and hides the loading states
                        // before parsing, whatever the content.
                        JSONObject res = (JSONObject) response;
                        prefs.dismiss();
                        hideAllStates();

                        JSONObject data = res.optJSONObject("data");
                        // The list is cleared and the selection reset before parsing, so a
                        // response with no couriers leaves Next refusing to send.
                        couriers.clear();
                        selectedCourier = null;
                        // Couriers are read only from data.courier.system; a missing courier or
                        // system key just refreshes the adapter over the now-empty list.
                        if (data.has("courier")) {
                            JSONObject courierObject = data.optJSONObject("courier");
                            if (courierObject.has("system")) {
                                JSONArray array = courierObject.optJSONArray("system");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject courierJson = array.optJSONObject(i);
                                        // Each array element becomes one CourierModel, in response
                                        // order, which is also the display order.
                                        CourierModel courier = new CourierModel(courierJson);
                                        couriers.add(courier);
                                    }

                                    // Keeps the previous selection when it is still in range,
                                    // otherwise falls back to the first courier.
                                    if (selectedCourierIndex >= couriers.size()) {
                                        selectedCourierIndex = 0;
                                    }
                                    courierAdapter.selectedIndex = selectedCourierIndex;

                                    // The selected courier is re-taken from the new list, so its
                                    // fees come from this response rather than from an earlier
                                    // one.
                                    selectedCourier = couriers.get(selectedCourierIndex);
                                    courierDescription.setText(selectedCourier.getDescription());

                                    // Notified only after the list and selectedIndex are both set,
                                    // so the highlight lands on the correct row.
                                    courierAdapter.notifyDataSetChanged();

                                    // The fee breakdown below repeats the one in the courier tap
                                    // handler, and a change to one has to be made in both places.
                                    long pvc = selectedCourier.getPvc();
                                    shippingFee = String.valueOf(pvc);
                                    ((TextView) rootView.findViewById(R.id.createOptionFeeShiping)).setText(com.syrivan.Utils.AppUtils.formatAmount(pvc, AppConstants.getCurrencySymbol()));

                                    long collect = selectedCourier.getCollect();

                                    long cod = selectedCourier.getCod();
                                    codFee = String.valueOf(cod);
                                    // The collect row shows cod plus collect but is hidden
                                    // whenever collect is 0.
                                    if (collect == 0) {
                                        ((LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout)).setVisibility(View.GONE);
                                    } else {
                                        ((LinearLayout) rootView.findViewById(R.id.createOptionFeeCollectLinearLayout)).setVisibility(View.VISIBLE);
                                        ((TextView) rootView.findViewById(R.id.createOptionFeeServiceCollect)).setText(com.syrivan.Utils.AppUtils.formatAmount(cod + collect, AppConstants.getCurrencySymbol()));
                                    }

                                    long protect = selectedCourier.getProtect();
                                    if (protect == 0) {
                                        ((LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout)).setVisibility(View.GONE);
                                    } else {
                                        ((LinearLayout) rootView.findViewById(R.id.createOptionProtectedLinearLayout)).setVisibility(View.VISIBLE);
                                        ((TextView) rootView.findViewById(R.id.createOptionProtectedTextView)).setText(com.syrivan.Utils.AppUtils.formatAmount(protect, AppConstants.getCurrencySymbol()));
                                    }

                                    long moneyPickupValue = 0;
                                    if (selectedCourier != null) {
                                        moneyPickupValue = selectedCourier.getMoneyPickup();

                                        ((TextView) rootView.findViewById(R.id.createOptionEstimatedDelivery)).setText(selectedCourier.getLeadTime());
                                    }

                                    TextView moneyPickup = (TextView) rootView.findViewById(R.id.createOptionMoneyPickup);
                                    // Zero or negative pickup shows the free text.
                                    if (moneyPickupValue > 0) {
                                        moneyPickup.setText(com.syrivan.Utils.AppUtils.formatAmount(moneyPickupValue, AppConstants.getCurrencySymbol()));
                                    } else {
                                        moneyPickup.setText(getString(R.string.text_free));
                                    }

                                    // collectFee is pickup plus collect; codFee holds cod alone.
                                    long totalValue = moneyPickupValue + collect;
                                    collectFee = String.valueOf(totalValue);

                                    ((TextView) rootView.findViewById(R.id.createOptionTotalMoney))
                                            .setText(com.syrivan.Utils.AppUtils.formatAmount(totalValue, AppConstants.getCurrencySymbol()));

                                    // grandTotal is shipping plus the collect total plus
                                    // protection, with cod left out of it.
                                    grandTotal = String.valueOf(pvc + totalValue + protect);
                                }
                            } else {
                                // The system key is missing, so the adapter is refreshed to show
                                // the cleared list.
                                courierAdapter.notifyDataSetChanged();
                            }
                        } else {
                            courierAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // On error, couriers is not cleared, so any earlier list stays in place
                        // behind the dialog.
                        hideAllStates();
                        prefs.dismiss();

                        alertDialog = AppUtils.showDialog(getActivity(),
                                ErrorMessages.getErrorMessage(error, getActivity()),
                                hostActivity.getString(R.string.button_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // The OK button always leads to onBackPressed; it
                                        // dismisses the dialog explicitly only when couriers is
                                        // empty.
                                        if(couriers.size() == 0) {
                                            alertDialog.alertDialog.dismiss();
                                        }
                                        hostActivity.onBackPressed();
                                    }
                                });
                    }
                }, (byte) 0);

        // This tag matches the "_Fee" name passed to requestQueue.cancelAll in onDestroyView and in the
        // debounce tasks.
        jsonRequest.setTag(requestTag + "_Fee");
        // Requests are queued asynchronously, so a newer calculateFee call cancels this one
        // through the _Fee tag before queuing its own.
        requestQueue.add(jsonRequest);
    }
}
