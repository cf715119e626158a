/*
 * Runs a two-step on-demand order screen: step one picks a pickup inventory and a receiver on a
 * map and fetches a driving route, and step two collects box size, weight, product name and
 * coupon, quotes couriers and submits the order. Inventories load in onCreate and routes load in
 * drawRoute through the shared Volley queue, and the map refresh runs on whichever of the
 * inventory response or onMapReady arrives second. Choices made in the bottom-sheet adapters and
 * dialogs are written into shared fields such as selectedInventory, receiver, boxSize, weightValue
 * and selectedCourier. buildOrderParams turns those fields into the request body for both the fee
 * quote and order creation. Every request carries a tag built from requestTagPrefix so
 * onDestroyView can cancel it.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.guide.CreateOrderSuccessDialog;
import com.syrivan.activity.fragment.dialog.InventoryDialog;
import com.syrivan.activity.model.ContactInfo;
import com.syrivan.activity.viewholder.ItemViewHolder;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.CourierModel;
import com.syrivan.models.InventoryModel;
import com.syrivan.models.PostModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.GeocodeRequest;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that acts as its own click listener for plain views, receives the map through
 * OnMapReadyCallback, and clears focus from its edit fields through ImeBackListener; the isStepTwo
 * flag decides which step the shared Next button and the toolbar home button act on.
 */
public class CreateOndemandFragment extends BaseFragment implements View.OnClickListener, com.google.android.gms.maps.OnMapReadyCallback, EditText.ImeBackListener{

    /**
     * Step-two panel holding product, box, weight, coupon and courier controls; it is hidden in
     * step one and shown when Next passes the step-one checks.
     */
    private LinearLayout stepOptionLayout;
    private NestedScrollView stepOptionScrollView;
    private LinearLayout feeView, ondemandPostView, productView, selectOrderView, weightOptionView;
    private EditText couponEdit, productNameEdit;
    /**
     * Created once in onCreate and reads the live couriers list on every bind, so each new fee
     * response changes what the courier sheet shows the next time it opens.
     */
    private CourierSheetAdapter courierSheetAdapter;
    /**
     * Replaced on each tap of the box or weight field; the constructor argument picks box sizes
     * (0) or weights (1).
     */
    private OptionSheetAdapter optionSheetAdapter;
    private Unbinder unbinder;
    private View rootView;
    private Toolbar toolbar;
    private TextView actionTextView;
    @BindView(R.id.create_order_box_name)
    EditText mBoxsize;
    @BindView(R.id.create_order_weight_name)
    EditText mWeight;
    @BindView(R.id.ondemand_discount_group)
    LinearLayout mDiscountGroup;
    @BindView(R.id.ondemand_discount_textview)
    TextView mDiscountTextView;
    @BindView(R.id.ondemand_fee_textview)
    TextView mFeeTextView;

    /**
     * Built in onCreate and passed to every displayImage call for courier logos.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Null until onMapReady; refreshMap, drawRoute and addMarker dereference it without a check,
     * so callers either test it or only run once the map has arrived.
     */
    com.google.android.gms.maps.GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private LinearLayout bottomView, distanceView, addressView, inventoryView;
    private TextView distanceTextView, addressTextView;
    /**
     * Prefix for every request tag; onDestroyView cancels by prefix plus suffix, so a new request
     * type needs its suffix added there too.
     */
    String requestTagPrefix = "CreateOndemandFragment";
    /**
     * False in step one (map, inventory and address) and true in step two (package options and
     * courier); the Next button and the toolbar home button both branch on it.
     */
    private boolean isStepTwo = false;
    /**
     * Passed to the address picker as its selected tab and reset to 0 when a receiver is picked;
     * buildOrderParams only sends Box and Weight while it is 0.
     */
    private int addressType = 0;
    /**
     * Pickup origin for the route and the From block of the order; it stays null until the
     * inventory list loads or the user picks one, and step one cannot pass while it is null.
     */
    InventoryModel selectedInventory = null;
    /**
     * Only read in refreshMap: when non-null the camera is not recentred on the inventory and the
     * route destination becomes its name and phone joined by a space.
     */
    private ContactInfo savedAddress = null;
    /**
     * Set when a post is picked and cleared when a receiver is picked; while set, refreshMap
     * routes to the post's coordinates instead of the receiver address.
     */
    private PostModel selectedPost = null;
    /**
     * Shared by reference with InventoryDialog, whose callback index is used to read this same
     * list.
     */
    ArrayList<InventoryModel> inventories = new ArrayList<>();
    /**
     * Distance label from the latest route response; drawRoute empties it first, so an empty value
     * means no route has arrived yet and the Next check refuses to leave step one.
     */
    private String distanceText = "";
    /**
     * Destination details; the address picker receives this object and onReceiverSelected swaps in
     * a new one, while onPostSelected overwrites fields on the current one.
     */
    public ReceiverModel receiver = new ReceiverModel();
    /**
     * Weight chosen from the weight sheet; 0 means none chosen and blocks both the fee quote and
     * createOrder.
     */
    private int weightValue = 0;
    /**
     * Value string of the chosen box size; empty means none chosen, which blocks the fee quote and
     * createOrder.
     */
    private String boxSize = "";
    /**
     * Index of the chosen box size in boxSizeValues, or -1 before any choice.
     */
    private int boxIndex = -1;
    /**
     * Tracking code returned by order creation; it is passed to the success dialog and reused by
     * the approval request.
     */
    String trackingCode = "";
    /**
     * Couriers from the latest fee response, in response order; cleared and refilled on each
     * successful quote.
     */
    private ArrayList<CourierModel> couriers = new ArrayList<>();
    /**
     * Courier the order is created with; it defaults to the first courier of each quote and can be
     * changed from the courier sheet, and createOrder refuses to run while it is null.
     */
    private CourierModel selectedCourier = null;
    /**
     * Fee figures kept as strings because they are only copied into the analytics bundle after
     * creation; requestFee overwrites them from the first courier's fee object.
     */
    String couponValue = "0";
    String coDAmount = "0";
    String totalFee = "0";
    String shippingFee = "0";
    String coDFee = "0";

    /**
     * Empty until onCreate fills them from resources, so the option adapter reports zero rows
     * before then; titles and values at the same index describe the same choice.
     */
    private String[] weightTitles = new String[0];
    private int[] weightValues = new int[0];

    private String[] boxSizeTitles = new String[0];
    private String[] boxSizeValues = new String[0];

    public static CreateOndemandFragment newInstance() {
        return new CreateOndemandFragment();
    }

    /**
     * The toolbar home button steps back: from step two it restores the step-one layout and close
     * icon without a confirmation; from step one it asks first and then leaves through the host
     * activity's back handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean reply = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isStepTwo) {
                    isStepTwo = false;
                    feeView.setVisibility(View.GONE);
                    // Step one shows the close icon and step two the back arrow;
                    // setSupportActionBar is called again so the new navigation icon takes effect.
                    toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
                    hostActivity.setSupportActionBar(toolbar);
                    stepOptionLayout.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    actionTextView.setText(getString(R.string.order_create_step));
                }
                else {
                    // Leaving from step one discards the whole form, so a confirmation dialog runs
                    // first and only its OK button triggers the back press.
                    createDialog(getString(R.string.alert_title), getString(R.string.create_order_back_message), getString(R.string.button_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hostActivity.onBackPressed();
                        }
                    });
                }
                break;

            default:
                reply = super.onOptionsItemSelected(item);
                break;
        }
        return reply;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue must be assigned before the inventory request below and before any later
        // request, since all of them are added to this one queue.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving the memory
        // each cached logo uses at the cost of transparency.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        displayOptions = optionsBuilder.build();

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getActivity());
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.defaultDisplayImageOptions(displayOptions);
        // Cached logo files are named by MD5 of the URL, loads run first-in first-out, and the
        // memory cache holds weak references so bitmaps can be reclaimed under memory pressure.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();

        // ImageLoader is a process-wide singleton; init applies this configuration to that shared
        // instance.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(config);

        courierSheetAdapter = new CourierSheetAdapter(getActivity());
        // The option arrays are read here so the bottom-sheet adapters can index them by row
        // position.
        weightTitles = getResources().getStringArray(R.array.orders_weight_title);
        weightValues = getResources().getIntArray(R.array.order_weight_value);
        boxSizeTitles = getResources().getStringArray(R.array.orders_boxsize_title);
        boxSizeValues = getResources().getStringArray(R.array.orders_boxsize_value);

        // The inventory list is fetched with empty parameters as soon as the fragment is created,
        // before its views exist.
        Map<String, Object> params = new HashMap<>();
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/public/v1/inventory-config/show", params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject resp = (JSONObject) response;

                // Each array entry becomes an InventoryModel appended to inventories; an empty
                // array leaves selectedInventory null, so the Next check shows the empty-inventory
                // message.
                JSONArray dataObject = resp.optJSONArray("data");
                int length = dataObject.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = dataObject.optJSONObject(i);
                        InventoryModel inventory = new InventoryModel(obj);
                        inventories.add(inventory);
                        // Set default selected inventory
                        if (selectedInventory == null) {
                            selectedInventory = inventory;
                            // The map may not be ready yet; in that case onMapReady calls
                            // refreshMap later because selectedInventory is now set, so either
                            // arrival order draws the map once both are available.
                            if (googleMap != null) {
                                refreshMap();
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(requestTagPrefix + "_Inventory");
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the @BindView fields; the toolbar becomes the support
        // action bar with a close icon and an up affordance for step one.
        rootView = inflater.inflate(R.layout.create_ondemand_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        CoordinatorLayout mainView = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // setOnClickListener makes a view clickable even when the listener is null, so taps on the
        // background are consumed here instead of passing to views behind the fragment.
        mainView.setOnClickListener(null);
        toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The map is a child fragment of this layout; getMapAsync later calls onMapReady on the
        // main thread with the map instance.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // nextButton and actionNext share one case in onClick, so both advance the step or create
        // the order.
        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        RelativeLayout actionNextButton = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        actionNextButton.setOnClickListener(this);

        actionTextView = (TextView) rootView.findViewById(R.id.ondemand_action_textview);
        actionTextView.setText(getString(R.string.order_create_step));

        // Bottom panel of step one; its height feeds the map padding and it is hidden while step
        // two is shown.
        bottomView = (LinearLayout)rootView.findViewById(R.id.bottomView);
        distanceView = (LinearLayout)rootView.findViewById(R.id.distanceView);
        distanceTextView = (TextView)rootView.findViewById(R.id.distanceTextView);
        addressView = (LinearLayout)rootView.findViewById(R.id.addressView);
        addressView.setOnClickListener(this);
        addressTextView = (TextView)rootView.findViewById(R.id.addressTextView);
        inventoryView = (LinearLayout)rootView.findViewById(R.id.inventoryView);
        inventoryView.setOnClickListener(this);

        stepOptionLayout = (LinearLayout)rootView.findViewById(R.id.stepOptionContent);
        // The null listener makes the panel clickable so taps on its empty areas do not reach the
        // map underneath.
        stepOptionLayout.setOnClickListener(null);
        stepOptionLayout.setVisibility(View.GONE);

        stepOptionScrollView = (NestedScrollView)rootView.findViewById(R.id.stepOptionScrollView);

        // Fee summary stays hidden until showSelectedCourier has a courier to show, and going back
        // to step one hides it again.
        feeView = (LinearLayout)rootView.findViewById(R.id.ondemand_fee_view);
        feeView.setVisibility(View.GONE);
        ondemandPostView = (LinearLayout)rootView.findViewById(R.id.ondemand_post_view);
        productView = (LinearLayout)rootView.findViewById(R.id.ondemand_product_view);
        selectOrderView = (LinearLayout)rootView.findViewById(R.id.ondemand_select_order);
        selectOrderView.setVisibility(View.GONE);
        couponEdit = (EditText) rootView.findViewById(R.id.ondemand_coupon_edittext);
        productNameEdit = (EditText) rootView.findViewById(R.id.createOrderProName);

        // Validates the product name on every edit so the error clears as soon as text is typed.
        productNameEdit.addTextChangedListener(new ProductNameWatcher(productNameEdit));
        productNameEdit.setOnEditTextImeBackListener(this);

        // Extra options that only the box-size choice at index 7 reveals; every other box choice
        // hides them.
        weightOptionView = (LinearLayout) rootView.findViewById(R.id.createOrderWeightOption);
        weightOptionView.setVisibility(View.GONE);

        // The three dimension fields only get the IME back handler, which clears their focus when
        // the keyboard is dismissed.
        EditText boxLenght = (EditText) this.rootView.findViewById(R.id.createOrderProLenght);
        boxLenght.setOnEditTextImeBackListener(this);
        EditText boxWidth = (EditText) this.rootView.findViewById(R.id.createOrderProWidth);
        boxWidth.setOnEditTextImeBackListener(this);
        EditText boxHeight = (EditText) this.rootView.findViewById(R.id.createOrderProHeight);
        boxHeight.setOnEditTextImeBackListener(this);

        LinearLayout changeCourierButton = (LinearLayout) rootView.findViewById(R.id.ondemand_action_courier_change);
        changeCourierButton.setOnClickListener(this);
        Button createButton = (Button) rootView.findViewById(R.id.ondemand_create_order_button);
        createButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(requestTagPrefix+"_Inventory");
        requestQueue.cancelAll(requestTagPrefix+"_Route");
        requestQueue.cancelAll(requestTagPrefix+"_Fee");
        requestQueue.cancelAll(requestTagPrefix+"_Economy");
        requestQueue.cancelAll(requestTagPrefix+"_EconomyPlus");
        requestQueue.cancelAll(requestTagPrefix+"_Create");
        requestQueue.cancelAll(requestTagPrefix+"_Approval");
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onImeBack(EditText ctrl) {
        ctrl.clearFocus();
    }

    @OnClick(R.id.ondemand_coupon_button)
    public void onClickCoupon() {
        requestFee();
    }

    @OnClick({R.id.create_order_box_name, R.id.create_order_box_name_group})
    public void onClickBoxsize() {
        optionSheetAdapter = new OptionSheetAdapter(0);
        BottomSheetHelper.show(getActivity(), optionSheetAdapter, getString(R.string.order_create_box_hint));
    }

    @OnClick({R.id.create_order_weight_name, R.id.create_order_weight_name_group})
    public void onClickWeight() {
        optionSheetAdapter = new OptionSheetAdapter(1);
        BottomSheetHelper.show(getActivity(), optionSheetAdapter, getString(R.string.order_create_product_weight));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionNext:
            case R.id.nextButton:
                // Step-one checks run in order and stop at the first failure: an inventory must
                // exist, the receiver must have an address, and a route distance must have arrived
                // from drawRoute.
                if (!isStepTwo) {
                    // Validate step one
                    if (selectedInventory == null) {
                        createDialog(getString(R.string.message_title), getString(R.string.ondemand_inventory_empty), getString(R.string.button_close));
                        return;
                    }
                    if (receiver.getAddress().isEmpty()) {
                        createDialog(getString(R.string.message_title), getString(R.string.ondemand_address_empty), getString(R.string.button_close));
                        return;
                    }
                    if (distanceText.isEmpty()) {
                        createDialog(getString(R.string.message_title), getString(R.string.ondemand_address_empty), getString(R.string.button_close));
                        return;
                    }
                    // Passing the checks switches the layout to step two: the back arrow replaces
                    // the close icon, the map panel is hidden and the options panel is shown.
                    isStepTwo = true;
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    hostActivity.setSupportActionBar(toolbar);
                    bottomView.setVisibility(View.GONE);
                    stepOptionLayout.setVisibility(View.VISIBLE);
                    actionTextView.setText(getString(R.string.order_create_button));
                    ondemandPostView.setVisibility(View.GONE);
                    productView.setVisibility(View.VISIBLE);
                    // Request fee
                    if (boxSize.length() > 0 && weightValue > 0) {
                        requestFee();
                    }
                } else {
                    // Create order
                    createOrder();
                }
                break;

            case R.id.inventoryView:
                // Select inventory
                InventoryDialog inventoryDialog = InventoryDialog.newInstance();
                inventoryDialog.inventories = inventories;
                inventoryDialog.setCancelable(false);
                inventoryDialog.show(getActivity().getSupportFragmentManager(), "InventoryListFragment");
                inventoryDialog.listener = new InventoryDialog.OnInventorySelectedListener() {
                    @Override
                    public void onInventorySelected(int index) {
                        selectedInventory = inventories.get(index);
                        refreshMap();
                    }
                };
                break;

            case R.id.addressView:
                // The address picker gets the field's hint, the current tab, the typed text as a
                // search term (only for tab 0), the inventory position when one exists, and the
                // current receiver.
                AddressOndemandFragment addressFragment = AddressOndemandFragment.newInstance();
                addressFragment.hint = addressTextView.getHint().toString();
                addressFragment.selectedTab = addressType;
                if (addressType == 0) {
                    addressFragment.searchText = addressTextView.getText().toString().trim();
                }
                if (selectedInventory != null) {
                    addressFragment.location = new LatLng(selectedInventory.getLat(), selectedInventory.getLng());
                }
                addressFragment.receiver = receiver;
                addressFragment.setCancelable(false);
                addressFragment.show(getActivity().getSupportFragmentManager(), "AddressOndemandFragment");
                addressFragment.listener = new AddressOndemandFragment.SelectionListener() {
                    @Override
                    public void onReceiverSelected(ReceiverModel model) {
                        addressType = 0;
                        // Replaces the receiver object with the picked one and clears any picked
                        // post.
                        selectedPost = null;
                        receiver = model;
                        addressTextView.setText(receiver.getAddress());
                        // The full address string is the route destination; a successful route
                        // response also sets the receiver's distance and the distance label.
                        drawRoute(model.getAddressFull());
                    }

                    @Override
                    public void onPostSelected(PostModel post) {
                        // A post keeps the receiver object but copies every address field from the
                        // post, and the route goes to the post's coordinates written as "lat,lng".
                        selectedPost = post;
                        addressTextView.setText(post.getName());
                        receiver.setName(post.getName());
                        receiver.setPhoneNumber(post.getPhoneNumber());
                        receiver.setAddress(post.getAddress());
                        receiver.setAddressFull(post.getAddress());
                        receiver.setCityId(post.getCityId());
                        receiver.setCity(post.getCity());
                        receiver.setProvinceId(post.getProvinceId());
                        receiver.setProvince(post.getProvince());
                        receiver.setZipcode(post.getZipcode());
                        String addrFull = post.getLat() + "," + post.getLng();
                        drawRoute(addrFull);
                    }
                };
                break;

            case R.id.ondemand_action_courier_change:
                // The courier sheet is only offered once a quote has returned at least one
                // courier.
                if (couriers.size() > 0) {
                    BottomSheetHelper.show(getActivity(), courierSheetAdapter, getActivity().getString(R.string.ondemand_courier_title));
                }
                break;

            case R.id.ondemand_create_order_button:
                // Same submit path as the Next button in step two.
                createOrder();
                break;
        }
    }

    /**
     * Adds a marker at the position and applies the icon to the returned Marker; it assumes
     * googleMap is non-null.
     */
    private void addMarker(LatLng location, com.google.android.gms.maps.model.BitmapDescriptor icon){
        MarkerOptions options = new MarkerOptions().position(location);
        googleMap.addMarker(options).setIcon(icon);
    }

    // Keeps the map content clear of the bottom panel
    private void updateMapPadding() {
        // Runs on the UI thread because it reads bottomView's measured height; the bottom padding
        // is the converted 10 plus that height, e.g. 30 px plus a 200 px panel gives 230 px.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int padding = (int) AppUtils.dpToPx(Float.parseFloat("10"), getActivity());
                com.google.android.gms.maps.GoogleMap map = googleMap;
                int bottomPadding = padding + bottomView.getHeight();
                map.setPadding(0, 0, 0, bottomPadding);
            }
        });
    }

    /**
     * Redraws the map for the current inventory: clears it, shows the inventory name, recentres on
     * the origin unless savedAddress is set, adds the origin marker and enables location controls,
     * then routes to the current destination.
     */
    void refreshMap() {
        googleMap.clear();

        TextView nameText = (TextView) rootView.findViewById(R.id.inventory_name);
        nameText.setText(selectedInventory.getName());
        updateMapPadding();

        if (savedAddress == null) {
            com.google.android.gms.maps.CameraUpdate center = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(selectedInventory.getLat(), selectedInventory.getLng()), 15.0f);
            googleMap.moveCamera(center);
        }

        addMarker(new LatLng(selectedInventory.getLat(), selectedInventory.getLng()), com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(getActivity(), R.drawable.ic_marker)));
        googleMap.setMyLocationEnabled(true);
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(15f));
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The destination is chosen in priority order: savedAddress, then the selected post's
        // coordinates, then the receiver's address.
        String addrFull;
        if (savedAddress != null) {
            addrFull = savedAddress.name + " " + savedAddress.phone;
            drawRoute(addrFull);
        } else if (selectedPost != null) {
            addrFull = selectedPost.getLat() + "," + selectedPost.getLng();
            drawRoute(addrFull);
        } else {
            addrFull = receiver.getAddress();
            drawRoute(addrFull);
        }
    }

    /**
     * Fetches a driving route from the selected inventory to the given address or "lat,lng" string
     * and draws it; selectedInventory and googleMap must both be set.
     */
    private void drawRoute(String address) {
        // Clearing distanceText first means step one stays blocked until this request succeeds
        // with at least one route.
        distanceText = "";
        // The map is cleared and the origin marker re-added so markers and polylines from an
        // earlier destination do not pile up.
        googleMap.clear();
        addMarker(new LatLng(selectedInventory.getLat(), selectedInventory.getLng()), com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(getActivity(), R.drawable.ic_marker)));

        Map<String, Object> params = new HashMap<>();
        params.put("origin", selectedInventory.getLat() + "," + selectedInventory.getLng());
        params.put("destination", address);
        params.put("sensor", "true");
        params.put("key", getString(R.string.google_maps_key));

        // The base host can be overridden with a system property, falling back to the public Maps
        // host; the directions path is appended to it.
        String mapUrl = System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/directions/json";
        GeocodeRequest mapRequest = new GeocodeRequest(mapUrl, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject resp = (JSONObject) response;
                String polyline = "";
                JSONArray routes = resp.optJSONArray("routes");
                // Only the first route and its first leg are used; an empty routes array leaves
                // distanceText empty and draws nothing.
                int length = routes.length();
                if (length > 0) {
                    JSONObject route = routes.optJSONObject(0);
                    JSONArray legs = route.optJSONArray("legs");
                    JSONObject leg = legs.optJSONObject(0);
                    JSONObject distanceObj = leg.optJSONObject("distance");
                    distanceText = distanceObj.optString("text", "0");
                    // The distance value from the directions response is stored on the receiver
                    // and later sent as the Distance entry of the order config.
                    receiver.setDistance(distanceObj.optLong("value", 0l));
                    if (distanceView != null) {
                        distanceView.setVisibility(View.VISIBLE);
                        distanceTextView.setText(distanceText);
                        // The same distance text also fills the step-two summary, and the padding
                        // is recomputed because the distance row changes the bottom panel's
                        // height.
                        TextView tab3Distance = (TextView) rootView.findViewById(R.id.ondemand_distance_textview);
                        tab3Distance.setText(distanceText);
                        updateMapPadding();
                    }
                    // The destination marker is placed where the route actually ends, which can
                    // differ from the typed address when the service snaps it to a road.
                    JSONObject endLocation = leg.optJSONObject("end_location");
                    double lat = endLocation.optDouble("lat", 0.0);
                    double lng = endLocation.optDouble("lng", 0.0);
                    addMarker(new LatLng(lat, lng), com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(getActivity(), R.drawable.ic_marker_default)));

                    JSONObject overviewPolyline = route.optJSONObject("overview_polyline");
                    polyline = overviewPolyline.optString("points", "");
                }
                // The encoded overview polyline is decoded into points; each point is added to the
                // line and to a bounds builder so the camera can frame the whole route.
                if (polyline.length() > 0) {
                    PolylineOptions rectOptions = new PolylineOptions();
                    rectOptions.color(Color.parseColor("#4986E7"));
                    rectOptions.width(AppUtils.dpToPx(5, getActivity()));
                    rectOptions.geodesic(true);
                    List list = decodePolyline(polyline);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for(int i = 0; i < list.size();i++){
                        LatLng point = (LatLng)list.get(i);
                        rectOptions.add(point);
                        // Include each point in the bounds
                        builder.include(point);
                    }
                    googleMap.addPolyline(rectOptions);
                    // Zero extra padding here because the map padding from updateMapPadding
                    // already keeps the route above the bottom panel.
                    com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mapRequest.setTag(requestTagPrefix+"_Route");
        requestQueue.add(mapRequest);
    }

    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {

            if (selectedInventory!=null) {
                refreshMap();
            }
        }
    }

    /**
     * Text watcher for the product name field; it keeps the view it was attached to and switches
     * on that view's id.
     */
    private final class ProductNameWatcher implements TextWatcher {
        private View v;
        private ProductNameWatcher(View view) {
            v = view;
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
        }

        @Override
        public final void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (v.getId()) {
                case R.id.createOrderProName:
                    TextInputLayout nameLayout = AppUtils.findParentOfType(productNameEdit, TextInputLayout.class);
                    // A name made only of spaces counts as empty, matching the trim check in
                    // createOrder.
                    if (productNameEdit.getText().toString().trim().isEmpty()) {
                        nameLayout.setError(getString(R.string.validate_product_name));
                    } else {
                        nameLayout.setErrorEnabled(false);
                    }
                    break;

            }
        }
    }

    /**
     * Validates the form, posts the order, and on success logs an analytics event and shows the
     * success dialog; all three field checks run so every error is shown at once.
     */
    private void createOrder() {

        boolean hasError = false;
        if (productNameEdit.getText().toString().trim().isEmpty()) {
            TextInputLayout nameLayout = AppUtils.findParentOfType(productNameEdit, TextInputLayout.class);
            nameLayout.setError(getString(R.string.validate_product_name));
            hasError = true;
        }

        if(boxSize.trim().isEmpty()){
            mBoxsize.setError(getString(R.string.validate_size_box));
            hasError = true;
        }
        if(weightValue == 0){
            mWeight.setError(getString(R.string.validate_weight));
            hasError = true;
        }

        // A missing courier only shows a message and skips submission, even when the other fields
        // are valid.
        if (selectedCourier == null) {
            AppUtils.showMessage((Context)getActivity(), null, getString(R.string.message_courier_not_support));
        }
        else if (!hasError){
            // prefs.show() opens the loading indicator, which both the success and error callbacks
            // close with LoadingDialog.dismiss().
            prefs.show();

            // Type 1 builds the full body with names, phones, product name and the chosen courier,
            // unlike the quote body.
            final Map<String, Object> params = buildOrderParams(1);
            // Request create order
            new StringBuilder("params: ").append(new JSONObject(params));

            SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest("courier/add_order_courier", params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    JSONObject resp = (JSONObject) response;
                    JSONObject dataObj = resp.optJSONObject("data");
                    // An absent TrackingCode becomes an empty string; it is kept on the fragment
                    // for the success dialog and the approval request.
                    trackingCode = dataObj.optString("TrackingCode", "");
                    LoadingDialog.dismiss();

                    // The analytics bundle reads ids back out of the same params maps that were
                    // sent, and names from the selected inventory and receiver.
                    Map from = (Map) params.get("From");
                    String couponValueText = couponValue, coDAmountText = coDAmount, totalFeeText = totalFee, shippingFeeText = shippingFee, coDFeeText = coDFee;
                    String currencyText = getString(R.string.d);
                    String EnterCity = selectedInventory.getCityName();
                    String billedProvince = selectedInventory.getProvinceName();
                    String billedPostCode = selectedInventory.getZipcode();
                    String ExpectedCity = receiver.getCity();
                    String ExpectedProvince = receiver.getProvince();
                    Bundle appData = new Bundle();
                    appData.putString("OrderType", "OnDemand");
                    appData.putString("FromProvince", String.valueOf(from.get("City")));
                    appData.putString("FromProvinceName", EnterCity);
                    appData.putString("FromDistrict", String.valueOf(from.get("Province")));
                    appData.putString("FromDistrictName", billedProvince);
                    appData.putString("FromZipcode", billedPostCode);
                    Map to = (Map) params.get("To");

                    appData.putString("ToProvince", String.valueOf(to.get("City")));
                    appData.putString("ToProvinceName", ExpectedCity);
                    appData.putString("ToDistrict", String.valueOf(to.get("Province")));
                    appData.putString("ToDistrictName", ExpectedProvince);
                    appData.putString("ToZipcode", String.valueOf(to.get("Zipcode")));


                    Map order = (Map) params.get("Order");
                    appData.putString("NetWeight", String.valueOf(order.get("Weight")));
                    appData.putString("NumberOfItem", String.valueOf(order.get("Quantity")));
                    // buildOrderParams always puts Service 4 into Config, so this switch records
                    // the "On-demand" label for this screen.
                    int service = (int) ((Map)params.get("Config")).get("Service");
                    switch (service) {
                        case (9):
                            appData.putString("ShippingService", "Cool Parcel Delivery");
                            break;

                        case (4):
                            appData.putString("ShippingService", "On-demand");
                            break;

                        case (10):
                            appData.putString("ShippingService", "International Express");
                            break;

                        case (2):
                            appData.putString("ShippingService", "Next Day");
                            break;

                        case (1):
                            appData.putString("ShippingService", "Economy");
                            break;
                    }
                    // buildOrderParams never adds a PostCode key to the From map, so this branch
                    // yields "Pickup" for orders from this screen.
                    boolean isHomePick = from.containsKey("PostCode");
                    if (isHomePick) {appData.putString("Pickup", "Dropoff");} else {appData.putString("Pickup", "Pickup");}

                    Map config = (Map) params.get("Config");
                    // CouponCode is only present when the coupon field was non-empty when the body
                    // was built.
                    appData.putString("CouponCode", config.containsKey("CouponCode") ? String.valueOf(config.get("CouponCode")) : "");
                    appData.putString("CouponValue", couponValueText);
                    appData.putString("OrderValue", String.valueOf(order.get("Amount")));
                    appData.putString("CoDAmount", coDAmountText);
                    appData.putString("TotalFee", totalFeeText);
                    appData.putString("ShippingFee", shippingFeeText);
                    appData.putString("CoDFee", coDFeeText);
                    appData.putString("VASFee", "NO");
                    appData.putString("Currency", currencyText);
                    new StringBuilder("bundle: ").append(appData.toString());
                    // Records the completed order with the fee figures from the latest quote.
                    AppController.getFacebookLogger().logEvent("CreateOrderSuccessful", appData);

                    // The success dialog gets the tracking code and mode 1; it cannot be dismissed
                    // by tapping outside, so one of its callbacks ends the flow.
                    CreateOrderSuccessDialog fragment = CreateOrderSuccessDialog.newInstance();
                    fragment.setCancelable(false);
                    fragment.trackingCode = trackingCode;
                    fragment.mode = 1;
                    fragment.show(getActivity().getSupportFragmentManager(), "GuideCreateOrderSuccessFragment");

                    fragment.listener = new CreateOrderSuccessDialog.CreateSuccessListener() {
                        @Override
                        public void onSuccess() {
                            // Both finishing paths return RESULT_OK to the calling activity before
                            // closing it.
                            Intent setResultIntent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, setResultIntent);
                            getActivity().finish();

                        }

                        @Override
                        public void onSelectPost() {
                        }

                        @Override
                        public void onApprove() {
                            prefs.show();
                            Map<String, Object> params = new HashMap<>();
                            params.put("tracking_code", trackingCode);
                            params.put("status", 21);

                            SyrivanJsonRequest approvalRequest = new SyrivanJsonRequest("api/public/v1/order-change/edit", params, new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    LoadingDialog.dismiss();

                                    Intent setResultIntent = new Intent();
                                    getActivity().setResult(Activity.RESULT_OK, setResultIntent);
                                    getActivity().finish();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    LoadingDialog.dismiss();

                                    String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                                    AppUtils.showDialog(getActivity(), errorMessage, getString(R.string.button_cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent setResultIntent = new Intent();
                                            getActivity().setResult(Activity.RESULT_OK, setResultIntent);
                                            getActivity().finish();
                                        }
                                    });
                                }
                            }, (byte) 0);
                            approvalRequest.setTag(requestTagPrefix + "_Approval");
                            requestQueue.add(approvalRequest);
                        }
                    };
                }
            }, new Response.ErrorListener() {
                // Creation failures show the error's localized message in an alert whose only
                // button dismisses it, leaving the form as filled so it can be retried.
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoadingDialog.dismiss();
                    final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setTitle(getString(R.string.alert_title));
                    builder.setMessage(error.getLocalizedMessage());
                    builder.setNegativeButton(getString(R.string.button_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.alertDialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }, (byte) 0);
            request.setTag(requestTagPrefix+"_Create");
            requestQueue.add(request);
        }
    }

    /**
     * Builds the request body with From, To, Order and Config maps plus Courier and Domain; type 1
     * is for creating the order and adds names, phones, product name, AutoAccept, exchangeRate and
     * the courier id, while type 0 is the smaller body used for quotes.
     */
    private Map<String, Object> buildOrderParams(int type) {
        Map<String, Object> params = new HashMap();
        Map<String, Object> from = new HashMap<>();
        // From carries the selected inventory's city, province and id, so selectedInventory must
        // be non-null here.
        from.put("City", selectedInventory.getCityId());
        from.put("Province", selectedInventory.getProvinceId());
        from.put("Stock", selectedInventory.getId());

        if (type == 1) {
            from.put("Address", selectedInventory.getAddress());
            from.put("Phone", selectedInventory.getPhone());
            from.put("Name", selectedInventory.getName());
        }
        params.put("From", from);

        Map<String, Object> to = new HashMap<>();
        // To always uses the domestic country id and phone code constants; city, province, zipcode
        // and address come from the receiver.
        to.put("Country", AppConstants.DOMESTIC_COUNTRY_ID);
        to.put("Zipcode", receiver.getZipcode());
        to.put("City", receiver.getCityId());
        to.put("Province", receiver.getProvinceId());
        to.put("Address", receiver.getAddress());
        if (type == 1) {
            to.put("Phone", receiver.getPhoneNumber());
            to.put("PhoneCode", AppConstants.DOMESTIC_PHONE_CODE);
            to.put("Name", receiver.getName());
        }

        params.put("To", to);

        Map<String, Object> order = new HashMap<>();
        // Box and Weight are only sent while addressType is 0.
        if (addressType == 0) {
            order.put("Box", boxSize);
            order.put("Weight", weightValue);
        }

        // Amount and Quantity are sent as fixed strings; createOrder copies them into the
        // analytics bundle as OrderValue and NumberOfItem.
        order.put("Amount", "1000");
        order.put("Quantity", "1");
        if (type == 1) {
            order.put("ProductName", productNameEdit.getText().toString().trim());
        }

        params.put("Order", order);

        Map<String, Object> config = new HashMap<>();
        // Fixed service options are sent with each body; Service is read back after creation to
        // label the analytics event.
        config.put("Service", 4);
        config.put("Protected", 2);
        config.put("Checking", 2);
        config.put("Fragile", 2);
        config.put("Payment", 1);
        config.put("PaymentCod", 2);

        // The coupon is trimmed and upper-cased, so " ab12 " is sent as "AB12"; an empty field
        // sends no CouponCode at all.
        String code = couponEdit.getText().toString().trim();
        if (code.length() > 0) {
            config.put("CouponCode", code.toUpperCase());
        }

        // Distance comes from the last successful directions response for the current receiver.
        config.put("Distance", receiver.getDistance());
        // Create order
        if (type == 1) {
            config.put("AutoAccept", "0");
            config.put("exchangeRate", "1");
            // The courier id is read without a null check, so this branch relies on createOrder
            // having refused to run while selectedCourier is null.
            params.put("Courier", selectedCourier.getCourierId());
        }
        params.put("Config", config);

        params.put("Domain", "apps.delivery.example");
        return params;
    }

    /**
     * Asks the server for courier prices using the quote body and refreshes couriers, the default
     * courier and the fee fields.
     */
    private void requestFee() {
        prefs.show();
        // Cancelling earlier quote requests keeps a slower older response from overwriting the
        // result for the latest box, weight or coupon.
        requestQueue.cancelAll(requestTagPrefix + "_Fee");

        Map<String, Object> params = buildOrderParams(0);

        // Request fee
        new StringBuilder("params: ").append(new JSONObject(params));
        SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest("courier/caculate_courier_order_new", params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject resp = (JSONObject) response;
                new StringBuilder("response: ").append(resp);
                LoadingDialog.dismiss();
                hideAllStates();

                // The courier list is read from data.courier.system; each entry becomes a
                // CourierModel in the order received.
                JSONObject dataDict = resp.optJSONObject("data");
                JSONObject courierDict = dataDict.optJSONObject("courier");
                JSONArray system = courierDict.optJSONArray("system");

                couriers.clear();
                int systemLength = system.length();
                JSONObject serviceFee = null;
                // The first courier becomes selectedCourier and is shown; only its fee object
                // feeds the stored fee strings.
                if (systemLength > 0) {
                    for (int i = 0; i < systemLength; i++) {
                        JSONObject systemDetails = system.optJSONObject(i);
                        CourierModel courier = new CourierModel(systemDetails);
                        couriers.add(courier);
                        // The first courier is selected by default
                        if (i == 0) {
                            selectedCourier = couriers.get(0);
                            showSelectedCourier();
                            serviceFee = systemDetails.optJSONObject("fee");
                        }
                    }
                }
                if (serviceFee != null) {
                    // Fee amounts are read as longs and kept as strings: collect becomes totalFee
                    // and pvc becomes shippingFee, while absent vas or discount objects give "0"
                    // for the COD fee and coupon value.
                    totalFee = String.valueOf(serviceFee.optLong("collect", 0l));
                    long pvc = serviceFee.optLong("pvc");
                    shippingFee = String.valueOf(pvc);
                    JSONObject vas = serviceFee.optJSONObject("vas");
                    long cod = vas != null ? vas.optLong("cod") : 0;
                    coDFee = String.valueOf(cod);
                    JSONObject discount = serviceFee.optJSONObject("discount");
                    couponValue = String.valueOf(discount != null ? discount.optLong("pvc", 0l) : 0l);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("response: ").append(error.toString());
                hideAllStates();
                LoadingDialog.dismiss();
            }

        }, (byte) 0);
        request.setTag(requestTagPrefix+"_Fee");
        requestQueue.add(request);
    }

    // Shows the selected courier with its fee and discount
    private void showSelectedCourier() {
        // Does nothing while no courier is selected; otherwise it fills logo, name, optional
        // discount and price, and makes the fee summary visible.
        if (selectedCourier != null) {
            ImageView courierLogo = (ImageView) rootView.findViewById(R.id.ondemand_logo_courier_imageview);
            TextView nameView = (TextView) rootView.findViewById(R.id.ondemand_courier_name_textview);
            TextView courierFeeView = (TextView) rootView.findViewById(R.id.ondemand_courier_fee_textview);
            imageLoader.displayImage(selectedCourier.getLogo(), courierLogo, displayOptions);
            nameView.setText(selectedCourier.getCourierName());

            // The discount row only appears for a positive discount and shows it with a leading
            // minus sign.
            if(selectedCourier.getDiscountPvc() > 0) {
                mDiscountGroup.setVisibility(View.VISIBLE);
                mDiscountTextView.setText("-" + com.syrivan.Utils.AppUtils.formatAmount(selectedCourier.getDiscountPvc(), AppConstants.getCurrencySymbol()));
            }else {
                mDiscountGroup.setVisibility(View.GONE);
            }
            // The courier's price appears both in the courier row and in the fee summary.
            courierFeeView.setText(com.syrivan.Utils.AppUtils.formatAmount(selectedCourier.getPvc(), AppConstants.getCurrencySymbol()));

            mFeeTextView.setText(com.syrivan.Utils.AppUtils.formatAmount(selectedCourier.getPvc(), AppConstants.getCurrencySymbol()));
            feeView.setVisibility(View.VISIBLE);
        }
    }

    // Decodes a Google encoded polyline into a list of points
    static List decodePolyline(String encodedPoints) {
        // Each point stores its latitude and longitude as signed differences from the previous
        // point, in units of 1e-5 degrees, read as 5-bit chunks from the characters.
        List poly = new ArrayList();
        int index = 0, len = encodedPoints.length();
        int lat = 0, lng = 0;

        // Every iteration reads one latitude value and then one longitude value, so each loop
        // produces exactly one point.
        while (index < len) {
            int shift = 0, result = 0;
            while (true) {
                // Each character holds its 5-bit chunk offset by 63; a chunk of 0x20 or more means
                // another chunk follows, and chunks are joined lowest first.
                int b = encodedPoints.charAt(index++) - 63;

                result |= (b & 0x1F) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }

            // The lowest bit marks a negative value: "A" (65) gives b=2, result 2, delta 1, i.e.
            // +0.00001; "@" (64) gives b=1, result 1, delta ~0 = -1, i.e. -0.00001.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            while (true) {
                int b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Running totals are divided by 1E5; for example "_@" reads b=32 (continue, adds 0)
            // then b=1 shifted by 5 for result 32, delta 16, i.e. 0.00016 degrees.
            LatLng point = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(point);
        }
        return poly;
    }

    // Adapter for the box size (type 0) and weight (type 1) option lists
    final class OptionSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row source for the option bottom sheet; type 0 lists box sizes and type 1 lists weights.
         */
        private int type = 0;
        public OptionSheetAdapter(int type) {
            this.type = type;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses a single-text layout wrapped in ItemViewHolder.
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.action_sheet_item_text, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                if (type == 0) {
                    ((ItemViewHolder) holder).textView.setText(boxSizeTitles[position]);
                    ((ItemViewHolder) holder).itemClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Picking a box stores its value, index and title and clears the
                            // field's error; a quote runs only when a weight is already chosen and
                            // the row is below 7.
                            if (position >= 0) {
                                boxSize = boxSizeValues[position];
                                boxIndex = position;
                                mBoxsize.setText(boxSizeTitles[position]);
                                mBoxsize.setError(null);
                                if ( weightValue > 0 && position < 7 ){
                                    requestFee();
                                }
                            } else {
                                boxSize = "";
                                boxIndex = -1;
                            }

                            // Row 7 shows the extra weight options layout and every other row
                            // hides it, so changing away from row 7 hides those fields again.
                            switch (position){
                                case 7:
                                    weightOptionView.setVisibility(View.VISIBLE);
                                    break;
                                default: weightOptionView.setVisibility(View.GONE);
                                    break;

                            }

                            // The sheet closes after each pick, whether or not a quote was
                            // started.
                            BottomSheetHelper.dismiss();
                        }
                    });
                } else {
                    ((ItemViewHolder) holder).textView.setText(weightTitles[position]);
                    ((ItemViewHolder) holder).itemClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a weight stores its value and title, clears the error, and
                            // quotes as soon as any box size is chosen.
                            if (position >= 0) {
                                weightValue = weightValues[position];
                                mWeight.setText(weightTitles[position]);
                                mWeight.setError(null);
                                if (boxSize.length() > 0) {
                                    requestFee();
                                }
                            } else {
                                weightValue = 0;
                            }

                            BottomSheetHelper.dismiss();
                        }
                    });
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The row count comes from the values arrays, so the titles arrays must be at least as
            // long for onBindViewHolder to index them.
            return type == 0 ? boxSizeValues.length : weightValues.length;
        }
    }

    // Adapter for courier list
    final class CourierSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The inflater is taken once from the context passed in onCreate.
         */
        private LayoutInflater inflater;
        public CourierSheetAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourierViewHolder(inflater.inflate(R.layout.action_sheet_courier_item_layout, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CourierViewHolder) {

                // Rows read the fragment's couriers list directly, so the list must not change
                // while the sheet is open.
                final CourierModel courier = couriers.get(position);
                ((CourierViewHolder) holder).nameView.setText(courier.getCourierName());
                ((CourierViewHolder) holder).feeView.setText(com.syrivan.Utils.AppUtils.formatAmount(courier.getPvc(), AppConstants.getCurrencySymbol()));

                // Logos are only requested for non-empty URLs; an empty logo leaves whatever image
                // the row view already had.
                if (!courier.getLogo().isEmpty()) {
                    imageLoader.displayImage(courier.getLogo(), ((CourierViewHolder) holder).logoView, displayOptions);
                }
                ((CourierViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a courier only updates the selection and its summary; no new
                        // quote is requested.
                        selectedCourier = courier;
                        showSelectedCourier();

                        BottomSheetHelper.dismiss();
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return couriers.size();
        }
    }

    /**
     * Holds the four views of a courier row, looked up once when the row is created.
     */
    final class CourierViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemLayout;
        protected ImageView logoView;
        protected TextView nameView;
        protected TextView feeView;

        public CourierViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.action_sheet_courier_item);
            logoView = (ImageView) view.findViewById(R.id.action_sheet_courier_imageview);
            nameView = (TextView) view.findViewById(R.id.action_sheet_courier_name_textview);
            feeView = (TextView) view.findViewById(R.id.action_sheet_courier_fee_textview);
        }
    }

}
