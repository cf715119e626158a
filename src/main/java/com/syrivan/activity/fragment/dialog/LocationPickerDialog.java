/*
 * Full-screen dialog that shows a map, lets the user tap one point and hands that point to a
 * listener when the update button is pressed. When the view is created, the map is requested
 * asynchronously. At the same time the camera target is found either by geocoding the public
 * address string or from a location already held. moveToResult parks that target in pendingResult
 * until onMapReady has stored the map, and onMapReady then replays it. onMapReady also asks for
 * location permission, and onDestroyView cancels the pending request and removes the map fragment.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.SearchAddressResponse;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class LocationPickerDialog extends BaseDialogFragment implements OnMapReadyCallback {

    /**
     * Receives the tapped coordinates, called from the update button right before the dialog
     * dismisses itself.
     */
    public interface LocationPickListener {
        void onLocationPicked(LatLng location);
    }

    private View rootView;
    private SupportMapFragment mapFragment;
    private UserSession locationHelper;
    private GoogleMap map;
    /**
     * Last point tapped on the map; null until the first tap, and the update button does nothing
     * while it is null.
     */
    private LatLng location;
    /**
     * Place text to geocode when the view is created, assigned by the caller on the instance
     * before showing it; empty means no lookup.
     */
    public String address = "";
    private Disposable disposable;
    /** A result that came before the map was ready; onMapReady moves to it. */
    private SearchAddressResponse.Result pendingResult;

    /**
     * Assigned by the caller; while null the update button does nothing and the dialog stays open.
     */
    public LocationPickListener listener = null;

    /* Delegate methods */

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets any content, so it is applied to the
        // freshly created dialog here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the window over the whole screen and removes the default frame, so only
            // the layout's own background shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Takes no arguments: address and listener are public fields that the caller assigns on the
     * returned instance, and neither is put into the fragment's arguments.
     */
    public static LocationPickerDialog newInstance() {
        LocationPickerDialog fragment = new LocationPickerDialog();
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locationHelper = new UserSession(getActivity());
        // The host must be a DeepLinkActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (DeepLinkActivity) getActivity();
    }

    private DeepLinkActivity activity;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.location_pick_layout, container, false);
        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // background are absorbed here instead of passing through.
        mainContent.setOnClickListener(null);

        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map fragment is looked up in the activity's fragment manager rather than the child
        // manager, and onDestroyView removes it from that same manager.
        mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady arrives later on the main thread; until then map is null and moveToResult
        // only stores its target.
        mapFragment.getMapAsync(this);

        if (this.address.length() > 0) {
            // Geocodes the address with the current language lowercased, and the last argument is
            // "country:" plus the app's country code; the response is delivered on the main
            // thread.
            AppController.getMapsRetrofit().create(Api.class).requestAddress("false",
                    this.address,
                    LocaleHelper.getLanguage().toLowerCase(),
                    LocaleHelper.getLanguage().toLowerCase(),
                    "country:" + AppConstants.getCountryCode())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SearchAddressResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroyView can dispose it.
                            disposable = d;
                        }

                        @Override
                        public void onNext(SearchAddressResponse response) {
                            // Only the first result is used, and only when the status contains
                            // "OK". A failed request or an empty result leaves the camera where
                            // it is.
                            if (response.getStatus().contains("OK") && response.getResults().size() > 0) {
                                moveToResult(response.getResults().get(0));
                            }
                        }

                        // A failed lookup ends here with no message and no camera move.
                        @Override
                        public void onError(Throwable error) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else if (location != null) {
            // With no address, a location already held is wrapped in the same Result shape the
            // geocoder returns, so moveToResult handles both cases.
            SearchAddressResponse.Location loc = new SearchAddressResponse.Location();
            loc.setLat(location.latitude);
            loc.setLng(location.longitude);
            SearchAddressResponse.Geometry geometry = new SearchAddressResponse.Geometry();
            geometry.setLocation(loc);
            SearchAddressResponse.Result result = new SearchAddressResponse.Result();
            result.setGeometry(geometry);
            moveToResult(result);
        }

        Button textView = (Button) view.findViewById(R.id.locationUpdate);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Both a tapped point and a listener are needed; otherwise the press is ignored
                // and the dialog stays open.
                if (location != null && listener != null) {
                    listener.onLocationPicked(location);
                    dismiss();
                }
            }
        });
    }

    @Override
    public final void onDestroyView() {
        // Disposing first stops a late response from calling moveToResult after the view is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onDestroyView();
        if (mapFragment != null) {
            // Detaches the map fragment found in onViewCreated from the activity, so it does not
            // stay there after this view is destroyed.
            getActivity().getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to the request made in onMapReady.
        rebus.permissionutils.PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /* Custom methods */

    private void moveToResult(SearchAddressResponse.Result result) {
        // Before onMapReady the target is only remembered; a later call overwrites it, so only the
        // newest target gets replayed.
        if (map == null) {
            pendingResult = result;
            return;
        }
        // Jumps straight to the result's latitude and longitude at zoom 15; the animated zoomTo
        // below keeps that same level.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.getGeometry().getLocation().getLat(),
                result.getGeometry().getLocation().getLng()), 15));
        // My-location is enabled only when coarse location is already granted, because
        // setMyLocationEnabled throws SecurityException without it.
        if (rebus.permissionutils.PermissionUtils.isGranted(getActivity(), rebus.permissionutils.PermissionEnum.ACCESS_COARSE_LOCATION)) {
            map.setMyLocationEnabled(true);
        }
        map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    /* Map delegate methods */

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Stores the map for moveToResult and the tap handler, then registers the tap handler. A
        // result that came before the map is moved to at the end.
        this.map = googleMap;
        if (this.map != null) {
            GoogleMap map = this.map;
            final GoogleMap.OnMapClickListener current = new GoogleMap.OnMapClickListener() {
                @Override
                public final void onMapClick(LatLng location) {
                    // Writes the outer field rather than the parameter; this is the value the
                    // update button passes to the listener.
                    LocationPickerDialog.this.location = location;
                    MarkerOptions options = new MarkerOptions().position(new LatLng(location.latitude, location.longitude));
                    // clear() removes every marker first, and markers are added only here, so the
                    // map shows at most one.
                    LocationPickerDialog.this.map.clear();
                    LocationPickerDialog.this.map.addMarker(options);
                }
            };
            // register the listener on the map
            map.setOnMapClickListener(current);
        }

        // My location needs the location permission; without it, the grant below turns it on.
        if (rebus.permissionutils.PermissionUtils.isGranted(getActivity(), rebus.permissionutils.PermissionEnum.ACCESS_COARSE_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // request location permissions, showing a rationale dialog when needed
        rebus.permissionutils.PermissionManager builder = rebus.permissionutils.PermissionManager.Builder();
        // The key identifies this request when the answer comes back through handleResult in
        // onRequestPermissionsResult.
        builder.key(600);
        rebus.permissionutils.PermissionManager request = builder.permission(rebus.permissionutils.PermissionEnum.ACCESS_FINE_LOCATION, rebus.permissionutils.PermissionEnum.ACCESS_COARSE_LOCATION);

        request.askAgain(true);

        request.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
            @Override
            public final void showRequestPermission(final rebus.permissionutils.AskAgainCallback.UserResponse permissionResult) {
                // OK answers true and NOT NOW answers false back to the permission library through
                // permissionResult.
                new AlertDialog.Builder(LocationPickerDialog.this.getActivity())
                        .setTitle("Permission needed")
                        .setMessage("This app realy need to use this permission, you wont to authorize it?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                permissionResult.result(true);
                            }
                        })
                        .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                permissionResult.result(false);
                            }
                        }).create().show();

                new StringBuilder("showRequestPermission: ")
                        .append(permissionResult.toString());
            }
        });

        // A grant turns on my location; a refusal leaves the map without it.
        request.callback(new rebus.permissionutils.SimpleCallback() {
            @Override
            public final void result(boolean granted) {
                if (granted) {
                    // This is the map field; the local of the same name declared in the if block
                    // above is out of scope here.
                    map.setMyLocationEnabled(true);
                }
            }
        }).ask(this);

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Replays a target that moveToResult stored before the map existed.
        if (pendingResult != null) {
            moveToResult(pendingResult);
        }
    }
}
