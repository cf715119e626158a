/*
 * Shows courier drop-off points near the device or near a searched address, both as map markers
 * and as a slide-up list, and lets the user call a point or start an order. Each load goes through
 * loadDropoffs to DropoffSubscriber, which replaces dropoffItems and then, on the UI thread,
 * refreshes the list and calls addCourierMarkers. Markers are recorded in markerItems so the info
 * window buttons can find their item. Typing restarts a 500 ms timer whose task queries addresses
 * and fills searchResults through AddressSubscriber; choosing a result moves the camera and
 * reloads around it. The map arrives asynchronously in onMapReady, and location permission is
 * requested on any path that finds no location or no permission.
 */
package com.syrivan.activity.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.FontViewRobotoLight;
import com.syrivan.activity.CreateOrderActivity;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.DropoffItemResponse;
import com.syrivan.restful.response.SearchAddressResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.GPSTracker;
import com.syrivan.utilitis.MapWrapperLayout;
import com.syrivan.utilitis.PressHoldTouchListener;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;
import rebus.permissionutils.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Implements the view click, my-location button and map-ready callbacks itself, which is why this
 * is passed to getMapAsync and setOnMyLocationButtonClickListener.
 */
public final class DropoffFragment extends BaseFragment implements View.OnClickListener,
        com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    private Toolbar toolbar;

    /**
     * Created in onCreateView and created again whenever setNavigationState(false) restores the
     * menu icon after search mode replaced it.
     */
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    // UI references
    private View rootView;
    /**
     * Same object as this. It is used inside anonymous callbacks, where this would mean the
     * callback object.
     */
    private DropoffFragment fragmentInstance;
    private SupportMapFragment mapFragment;
    private com.google.android.gms.maps.GoogleMap map;
    private FrameLayout dimLayer;
    private ImageView upArrow;
    private RecyclerView dropoffList;
    /**
     * Package-private, like the other unmarked fields below, so the helper classes in this package
     * (MarkerInfoAdapter, the touch listeners, subscribers and runnables) can reach them directly.
     */
    MapWrapperLayout mapWrapper;
    /**
     * A single inflated view tree reused for every marker's info window; MarkerInfoAdapter refills
     * it each time a window opens.
     */
    ViewGroup infoWindow;
    /**
     * Both are set in onMapReady. MarkerInfoAdapter writes the current marker into them before the
     * window shows, so they act on whichever marker opened last.
     */
    PressHoldTouchListener callButtonListener;
    PressHoldTouchListener createOrderListener;
    private FrameLayout searchView;
    private RecyclerView autocompleteList;

    private RelativeLayout searchCancel;
    /**
     * SearchTimerTask reads this field's text to build its query.
     */
    EditText searchEdit;

    // Adapters
    DropoffItemAdapter dropoffAdapter;
    /**
     * Both adapters are created in onCreate, so they exist before onViewCreated attaches them and
     * before any subscriber calls notifyDataSetChanged.
     */
    SearchResultAdapter searchAdapter;

    // Data
    ArrayList<DropoffItemResponse> dropoffItems = new ArrayList<>();
    /**
     * AddressSubscriber replaces this list when a search reports OK, and it is emptied before each
     * timed query runs.
     */
    ArrayList<SearchAddressResponse.Result> searchResults = new ArrayList<>();
    /**
     * Links each added marker to its drop-off item so the info window's call button can find the
     * phone number.
     */
    HashMap<com.google.android.gms.maps.model.Marker, DropoffItemResponse> markerItems = new HashMap<>();

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private GPSTracker gpsTracker;
    /**
     * A new Timer takes its place on every edit, because a cancelled Timer cannot schedule tasks
     * again.
     */
    private Timer searchTimer = new Timer();

    // Flags
    private boolean drawerShown = false;
    /**
     * True while the bottom list is slid up; toggleDropoffList flips it.
     */
    private boolean listExpanded = false;
    private boolean initialLoad = true;
    /**
     * Display height in pixels, read in onCreate. Half of it sets both the list's height and the
     * distance it slides.
     */
    private int screenHeight = 0;
    /**
     * Every camera move in this class uses this zoom.
     */
    private int zoomLevel = 14;
    /**
     * Set when a search result is chosen. The next onMyLocationButtonClick() clears it and reloads
     * points around the device location.
     */
    private boolean needsRefresh = false;

    public static DropoffFragment newInstance() {
        return new DropoffFragment();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Both branches end with drawerShown false. For example, from false it is set
                // true, then setNavigationState(true) takes its else branch and clears it again.
                // The keyboard is hidden either way.
                if (drawerShown == false) {
                    drawerShown = true;
                    setNavigationState(drawerShown);
                } else {
                    setNavigationState(drawerShown);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * false restores the normal screen: it hides the search panel, puts the menu icon back, wires
     * a new drawer toggle to the toolbar and marks drawerShown true. true only clears drawerShown.
     * Both hide the soft keyboard.
     */
    private void setNavigationState(Boolean backState) {
        if (backState == false) {
            searchView.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            hostActivity.setSupportActionBar(toolbar);
            DrawerLayout mDrawerLayout = (DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout);
            // A new toggle is built because search mode swapped the toolbar's navigation icon.
            // syncState then matches the indicator to the drawer's current state.
            drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this.getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
            drawerShown = true;
        } else {
            drawerShown = false;
        }

        AppUtils.hideKeyboardFromView(this.getActivity(), searchView);
    }

    /**
     * Makes the root view focusable and focused so its key listener receives the back key. The
     * captured backState is what setNavigationState gets on each back release. Only ACTION_UP of
     * back is consumed; the press and all other keys pass on.
     */
    private void setBackKeyListener(Boolean backState) {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    setNavigationState(backState);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With true, a back release only clears drawerShown and hides the keyboard, and it is
        // consumed here instead of reaching the activity.
        setBackKeyListener(true);
    }

    @Override
    public final void onDestroy() {
        gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentInstance = DropoffFragment.this;
        AppController.getFacebookLogger().logEvent("DropoffPoint");
        // Height of the default display in pixels.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        gpsTracker = new GPSTracker(getActivity());
        dropoffAdapter = new DropoffItemAdapter();
        searchAdapter = new SearchResultAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dropoff_layout, container, false);
        CoordinatorLayout mainView = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Setting a listener, even null, makes the view clickable, so taps stop here instead of
        // reaching views underneath.
        mainView.setOnClickListener(null);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getActivity().getString(R.string.post_title));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        DrawerLayout mDrawerLayout = (DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the activity's drawer.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this.getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because the map shows it through MarkerInfoAdapter rather
        // than it being added to this layout.
        infoWindow = (ViewGroup)inflater.inflate(R.layout.custom_info_contents, null);
        mapWrapper = (MapWrapperLayout)view.findViewById(R.id.map_relative_layout);
        // The map fragment is a child of this fragment, so it is found through the child fragment
        // manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // The map is loaded right away only when a location is known and every listed permission is granted
        boolean locationPermitted = false;
        if (gpsTracker.getLocation() != null) {
            FragmentActivity activity = getActivity();
            PermissionEnum[] permissions = {PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_COARSE_LOCATION};
            locationPermitted = true;
            // The loop stops at the first permission not granted. With a null location the loop
            // never runs at all, so the request path below is taken even when both permissions are
            // granted.
            for (PermissionEnum permission : permissions) {
                if (!PermissionUtils.isGranted(activity, permission)) {
                    locationPermitted = false;
                    break;
                }
            }
        }

        // On this path, getMapAsync is only called from the request callback, and only if a
        // location is found by then.
        if (!locationPermitted) {
            // Add location permission request
            PermissionManager builder = PermissionManager.Builder();
            // The request in onMapReady uses the same code. Results for both reach the request through
            // onRequestPermissionsResult.
            builder.key(2014);
            PermissionManager request = builder.permission(PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_COARSE_LOCATION);
            // askAgain(true) makes the library call showRequestPermission, which shows the
            // explanation dialog before asking again.
            request.askAgain(true);
            request.askAgainCallback(new AskAgainCallback() {
                @Override
                public final void showRequestPermission(AskAgainCallback.UserResponse permissionRequest) {
                    showPermissionDialog(permissionRequest);
                }
            });
            request.callback(new SimpleCallback() {
                @Override
                public final void result(boolean isSuccess) {
                    // The map loads only if a location is available once the request is answered,
                    // whatever the result flag says.
                    if (gpsTracker.getLocation() != null) {
                        mapFragment.getMapAsync(fragmentInstance);
                        // map stays null until onMapReady runs, which then does its own camera
                        // move.
                        if (map != null) {
                            map.setOnMyLocationButtonClickListener(fragmentInstance);
                            // Zoom to the current location
                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), zoomLevel));
                        }

                        // Loads points around the device as soon as the permission answer gives a
                        // location.
                        loadDropoffs(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                    }
                }
            }).ask(this);
        } else {
            // With a location and both permissions present, onMapReady handles the camera move
            // itself.
            mapFragment.getMapAsync(this);
        }

        searchView = (FrameLayout) view.findViewById(R.id.dropoff_search_view);
        autocompleteList = (RecyclerView) view.findViewById(R.id.dropoff_list_autocomplete);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        autocompleteList.setLayoutManager(llm);
        autocompleteList.setAdapter(searchAdapter);

        dimLayer = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The dim layer starts hidden with a translucent background; toggleDropoffList darkens and
        // shows it while the list is up.
        dimLayer.setBackgroundResource(R.color.translucent);
        dimLayer.setVisibility(View.GONE);

        // The dim layer is visible only while the list is up, so tapping it always collapses the
        // list.
        dimLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleDropoffList();
            }
        });

        upArrow = (ImageView) view.findViewById(R.id.img_up);
        upArrow.setOnClickListener(this);

        dropoffList = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager llmA = new LinearLayoutManager(getActivity());
        llmA.setOrientation(LinearLayoutManager.VERTICAL);
        dropoffList.setLayoutManager(llmA);
        dropoffList.setAdapter(dropoffAdapter);
        dropoffList.setBackgroundColor(getResources().getColor(R.color.white));

        // The list is half the screen tall. For example, a 1920 px display gives 960 px, the same
        // distance toggleDropoffList slides it.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/2);
        dropoffList.setLayoutParams(params);

        searchCancel = (RelativeLayout)view.findViewById(R.id.dropoff_search_cancel);
        searchEdit = (EditText)view.findViewById(R.id.dropoff_search_edittext);

        // On Back Button Tapped
        searchEdit.setOnEditTextImeBackListener(new EditText.ImeBackListener() {
            @Override
            public final void onImeBack(EditText ctrl) {
                // Passes the current flag. After a touch on the field set drawerShown true,
                // keyboard back only clears the flag and hides the keyboard; with the flag false
                // it restores the normal screen.
                setNavigationState(drawerShown);
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Any touch enters search mode: back icon, search panel visible, and the back key
                // bound to setNavigationState(true).
                drawerShown = true;
                setBackKeyListener(drawerShown);
                toolbar.setNavigationIcon(R.drawable.ic_back);
                hostActivity.setSupportActionBar(toolbar);
                searchView.setVisibility(View.VISIBLE);
                // Returning false lets the field handle the touch as usual, so it still takes
                // focus and opens the keyboard.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text hides the clear button; for example "  " trims to empty.
                if(s.toString().trim().isEmpty()) {
                    searchCancel.setVisibility(View.GONE);
                } else {
                    searchCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Debounce: each edit cancels the pending task and schedules a fresh one 500 ms
                // out. Typing "a" then "b" 200 ms later cancels the first task, so only one query
                // runs, with "ab", at 700 ms.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new SearchTimerTask(DropoffFragment.this), 500);
            }
        });

        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clearing fires the text watcher, which hides this button and schedules a search
                // with an empty keyword; that search empties the result list.
                searchEdit.getText().clear();
            }
        });

        // Runs on every path, alongside any load from the permission callback, with whatever
        // coordinates the tracker reports at this moment.
        loadDropoffs(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
    }

    @Override
    public final void onClick(View v) {
        // Only the up arrow registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.img_up:
                toggleDropoffList();
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission library so the pending request built with key 2014
        // gets its answer and runs its callback.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    // Explains why the location permission is needed and passes the user's answer on to the request
    private void showPermissionDialog(AskAgainCallback.UserResponse request) {
        // The buttons map to PermissionOkListener, which answers true, and
        // PermissionCancelListener, which answers false.
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.thongbao))
                .setMessage("This app realy need to use this permission, you wont to authorize it?")
                .setPositiveButton(getActivity().getString(R.string.button_ok), new PermissionOkListener(this, request))
                .setNegativeButton(getActivity().getString(R.string.button_last), new PermissionCancelListener(this, request))
                .create().show();
    }

    /**
     * Receives the map after getMapAsync(this) and stores it. It then sets up the wrapper, the
     * info window and markers, and centres on the device or asks for location access.
     */
    @SuppressLint("MissingPermission")
    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.map = googleMap;
        // Converts 59 dp to pixels, rounding to the nearest pixel: density 2.0 gives 118.5,
        // truncated to 118.
        int bottomOffset = (int) (59 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        mapWrapper.map = this.map;
        mapWrapper.offsetY = bottomOffset;

        // The asset typeface is loaded on each map-ready call and applied to both info window
        // buttons.
        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fontawesome-webfont.ttf" );
        Button callButton = (Button) infoWindow.findViewById(R.id.callButton);
        callButton.setTypeface(font);

        Button createOrderButton = (Button) infoWindow.findViewById(R.id.createOrderButton);
        createOrderButton.setTypeface(font);

        // Setting up the infoWindow with current's marker info
        final Button callButtonClick = (Button)infoWindow.findViewById(R.id.callButtonClick);
        final Button createOrderButtonClick = (Button)infoWindow.findViewById(R.id.createOrderButtonClick);
        final FontViewRobotoCondensed titleUi = ((FontViewRobotoCondensed)infoWindow.findViewById(R.id.tv_title_infor));
        final FontViewRobotoCondensed addressInfor = ((FontViewRobotoCondensed)infoWindow.findViewById(R.id.tv_adress_infor));

        // The press-hold listeners watch the invisible-click buttons. The marker they act on is
        // filled in later by MarkerInfoAdapter.
        callButtonListener = new CallMarkerTouchListener(this, callButtonClick);
        callButtonClick.setOnTouchListener(callButtonListener);

        createOrderListener = new CreateOrderMarkerTouchListener(this, createOrderButtonClick);
        createOrderButtonClick.setOnTouchListener(createOrderListener);

        // Register the info window adapter on the map
        MarkerInfoAdapter infoAdapter = new MarkerInfoAdapter(this, titleUi, addressInfor);
        this.map.setInfoWindowAdapter(infoAdapter);
        // Items that arrived before the map was ready are drawn now, because addCourierMarkers
        // does nothing while map is null.
        addCourierMarkers();

        // Setting up camera and zoom level
        this.map.setMyLocationEnabled(true);
        this.map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoomLevel));
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        this.map.setMyLocationEnabled(true);
        // Listen for the map's callbacks through this fragment
        this.map.setOnMyLocationButtonClickListener(this);

        // With a location, the camera jumps straight there. Otherwise the same permission request
        // as in onViewCreated runs.
        if (gpsTracker.getLocation() != null) {
            this.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                    new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), zoomLevel));
        } else {
            PermissionManager builder = PermissionManager.Builder();
            builder.key(2014);
            PermissionManager request = builder.permission(PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_COARSE_LOCATION);
            request.askAgain(true);
            request.askAgainCallback(new AskAgainCallback() {
                @Override
                public final void showRequestPermission(AskAgainCallback.UserResponse permissionRequest) {
                    showPermissionDialog(permissionRequest);
                    StringBuilder sb = new StringBuilder();
                    sb.append("showRequestPermission: ");
                    sb.append(permissionRequest.toString());
                }
            });
            request.callback(new SimpleCallback() {
                @Override
                public final void result(boolean isSuccess) {
                    // Once the request is answered, the camera moves and points load only if a
                    // location has appeared. The button listener is set again either way.
                    if (gpsTracker.getLocation() != null) {
                        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                                new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), zoomLevel));
                        loadDropoffs(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                    }
                    map.setOnMyLocationButtonClickListener(fragmentInstance);
                }
            }).ask(this);
        }
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        // Only the first click after choosing a search result reloads. The flag is then cleared,
        // so later clicks just move the camera.
        if (needsRefresh) {
            needsRefresh = false;
            // Removes the search-area markers before loading around the device.
            map.clear();
            loadDropoffs(String.valueOf(gpsTracker.getLatitude()),
                    String.valueOf(gpsTracker.getLongitude()));
        }

        // Returning false lets the map also run its default move to the device location.
        return false;
    }

    private void toggleDropoffList() {
        // Halves with integer division, then negates: a screenHeight of 1920 gives -960, which
        // lifts the list by its own height.
        float y = (float) -(screenHeight/2);

        if (!listExpanded) {
            dimLayer.setVisibility(View.VISIBLE);
            dimLayer.setBackgroundResource(R.color.black_25);

            ObjectAnimator animationUp = ObjectAnimator.ofFloat(upArrow, "translationY",
                    0, y);
            animationUp.setDuration(500);
            animationUp.start();

            ObjectAnimator animationList = ObjectAnimator.ofFloat(dropoffList, "translationY",
                    0, y);
            animationList.setDuration(500);
            animationList.start();

            // Half a turn flips the arrow to show the list can be lowered.
            ObjectAnimator rotationA = ObjectAnimator.ofFloat(upArrow, "rotation", 0.0f, 180f);
            rotationA.setDuration(300);
            rotationA.start();

            listExpanded = true;
        } else {
            dimLayer.setBackgroundResource(R.color.translucent);
            dimLayer.setVisibility(View.GONE);

            ObjectAnimator animationDown = ObjectAnimator.ofFloat(upArrow, "translationY",
                    y, 0);
            animationDown.setDuration(500);
            animationDown.start();

            ObjectAnimator animationList = ObjectAnimator.ofFloat(dropoffList, "translationY",
                    y, 0);
            animationList.setDuration(500);
            animationList.start();

            // A full turn from 0 to 360 leaves the arrow in the same orientation as 0, so the next
            // expand, which starts at 0, matches it.
            ObjectAnimator rotationB = ObjectAnimator.ofFloat(upArrow, "rotation", 0f, 360f);
            rotationB.setDuration(300);
            rotationB.start();

            listExpanded = false;
        }
    }

    /**
     * Queries drop-off points around lat and lng with the session token and country code. The
     * network call runs on the io scheduler, and DropoffSubscriber receives the response on the
     * main thread. The list and markers change only when that response arrives.
     */
    private void loadDropoffs(final String lat, final String lng) {
        Api api = AppController.getRetrofit().create(Api.class);

        api.requestFindDropoff(
                AppController.getInstance().sessionStore.getAccessToken(), AppConstants.getCountryCode(),
                "5", lat, lng)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DropoffSubscriber(this));
    }

    /**
     * Adds one marker per item in dropoffItems and records each one in markerItems. Does nothing
     * while map is null or the list is empty. Existing markers stay; the callers that change area
     * clear the map first.
     */
    final void addCourierMarkers() {
        if (map != null && dropoffItems.size() > 0) {
            for (int i = 0; i < dropoffItems.size(); i++) {
                DropoffItemResponse response = dropoffItems.get(i);
                LatLng latLng = new LatLng(response.getLat(), response.getLng());
                MarkerOptions options = new MarkerOptions();
                options.title(response.getName());
                options.snippet(response.getAddress());
                com.google.android.gms.maps.model.Marker marker = map.addMarker(options.position(latLng));

                // The courier id picks the icon. Ids 17, 21 and 28 share one icon, and any other
                // id, for example 5, keeps the default marker.
                switch (response.getCourierId()) {
                    case 1:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.location_viettel));
                        break;
                    case 2:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.location_vietnampost));
                        break;
                    case 3:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.courier_3));
                        break;
                    case 4:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.courier_4));
                        break;
                    case 8:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.location_ems));
                        break;
                    case 9:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.location_goldtimes));
                        break;
                    case 11:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.location_kerry));
                        break;
                    case 17:
                    case 21:
                    case 28:
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.courier_17));
                        break;
                }

                // This mapping is how the info window's call button later finds the item's phone
                // number.
                if(marker != null) markerItems.put(marker, response);
            } // end for loop

            initialLoad = false;
        }
    }

    // Show Dropoffs in Bottom Sheet Adapter
    final class DropoffItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public DropoffItemAdapter() {}

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one row view for each holder the RecyclerView asks for.
            return new DropoffItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.itme_list_buucuc, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof DropoffItemHolder) {
                // position indexes dropoffItems directly; getItemCount returns that list's size,
                // which keeps the index in range.
                final DropoffItemResponse item = dropoffItems.get(position);
                ((DropoffItemHolder) viewHolder).titleView.setText(item.getName());
                ((DropoffItemHolder) viewHolder).nameView.setText(item.getCourierName());
                ((DropoffItemHolder) viewHolder).radiusView.setText(item.getDistance() + getActivity().getString(R.string.text_km));
                ((DropoffItemHolder) viewHolder).addressView.setText(item.getAddress());
                ((DropoffItemHolder) viewHolder).callButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public final void onClick(View v) {
                        // ACTION_CALL dials at once. A SecurityException when the call permission
                        // is missing, or any other failure, is only logged.
                        try {
                            Intent mIntent = new Intent(Intent.ACTION_CALL);
                            mIntent.setData(Uri.parse("tel:"+item.getPhone()));
                            getActivity().startActivity(mIntent);
                        } catch (Exception e) {
                            android.util.Log.w("DropoffFragment", "Call could not be placed", e);
                        }
                    }
                });
                ((DropoffItemHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Opens the order screen through the activity with request code 2001, as
                        // the marker button does, so the result goes to the activity; the list
                        // then collapses.
                        Intent i = new Intent(getActivity(), CreateOrderActivity.class);
                        getActivity().startActivityForResult(i, 2001);
                        toggleDropoffList();
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return dropoffItems.size();
        }
    }

    /**
     * Looks up the row's views once per holder, so binding only sets text and listeners.
     */
    final class DropoffItemHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemLayout;
        protected FontViewRobotoCondensed titleView;
        protected FontViewRobotoCondensed radiusView;
        protected FontViewRobotoCondensed nameView;
        protected FontViewRobotoLight addressView;
        protected FontView callButton;

        public DropoffItemHolder(View v) {
            super(v);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_list);
            titleView = (FontViewRobotoCondensed)  v.findViewById(R.id.tv_itembuucuc_title);
            radiusView = (FontViewRobotoCondensed)  v.findViewById(R.id.tv_itembuucuc_radiu);
            nameView = (FontViewRobotoCondensed)  v.findViewById(R.id.tv_itembuucuc_name);
            addressView = (FontViewRobotoLight) v.findViewById(R.id.tv_itembuucuc_diachi);
            callButton = (FontView)  v.findViewById(R.id.img_item_call);
        }
    }

    // Search Results In Autocomplete Adapter
    final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchResultHolder(LayoutInflater.from(getActivity()).inflate(R.layout.gg_search_item_layout, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof SearchResultHolder) {
                // result is captured at bind time, so a click uses this object even if
                // searchResults is replaced later.
                final SearchAddressResponse.Result result = searchResults.get(position);
                ((SearchResultHolder) viewHolder).titleView.setText(result.getFormattedAddress());

                ((SearchResultHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Always returns to the normal screen first, hiding the search panel and
                        // keyboard.
                        setNavigationState(false);

                        // The size check skips the move when the list has shrunk below this
                        // position since binding, for example after a new search emptied it.
                        if (map != null && searchResults.size() > position) {
                            // Lets the next onMyLocationButtonClick() reload around the device
                            // location once.
                            needsRefresh = true;
                            SearchAddressResponse.Location location = result.getGeometry().getLocation();
                            // Removes the old markers so only points near the chosen address are
                            // shown.
                            map.clear();

                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLat(), location.getLng()), zoomLevel));
                            loadDropoffs(String.valueOf(location.getLat()), String.valueOf(location.getLng()));
                        }
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return searchResults.size();
        }
    }

    final class SearchResultHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemLayout;
        protected TextView titleView;

        public SearchResultHolder(View v) {
            super(v);
            itemLayout = (LinearLayout) v.findViewById(R.id.gg_search_item_click);
            titleView = (TextView) v.findViewById(R.id.gg_search_item_title);
        }
    }
}
