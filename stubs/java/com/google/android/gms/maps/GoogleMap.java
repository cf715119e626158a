// Stand-in for the Google Maps Android API (not served here): a map that records markers, polylines, camera, padding and
// settings in memory and draws nothing. Nothing is shown to tap: a test taps through tapMarker / tapMyLocationButton,
// which run the listeners the app set, as the real map does on a tap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    /** The (blank) view of the fragment showing this map; gives the size for the projection. May be null. */
    View view;

    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
            return;
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = clampZoom(update.zoom);
        }
    }

    /** Nothing is animated here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The markers on the map, oldest first (not in the real API: the test's view of what is drawn). */
    public List<Marker> markers() {
        return new ArrayList<>(markers);
    }

    /** A tap on a marker: shows its info window and returns the view the app's adapter gives for it. */
    public View tapMarker(Marker marker) {
        marker.showInfoWindow();
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on the my-location button: runs the app's listener (false = the map recentres itself). */
    public boolean tapMyLocationButton() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }

    /** A snapshot of the current camera, padding and view size. */
    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, density(), width(), height(),
                paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private int width() {
        return view != null ? view.getWidth() : 0;
    }

    private int height() {
        return view != null ? view.getHeight() : 0;
    }

    private float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Centres the camera on the bounds and, when the view size is known, zooms so they fit inside it. */
    private void fitBounds(LatLngBounds bounds, int padding) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngSpan = east - west;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double northY = Projection.mercatorY(bounds.northeast.latitude);
        double southY = Projection.mercatorY(bounds.southwest.latitude);
        double centerY = (northY + southY) / 2.0;
        double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * centerY))));
        cameraTarget = new LatLng(centerLat, west + lngSpan / 2.0);

        double availableWidth = width() - paddingLeft - paddingRight - 2.0 * padding;
        double availableHeight = height() - paddingTop - paddingBottom - 2.0 * padding;
        if (availableWidth <= 0 || availableHeight <= 0) {
            return; // size unknown: keep the zoom
        }
        double tile = Projection.TILE_SIZE * density();
        double zoomX = lngSpan > 0 ? log2(availableWidth / (tile * lngSpan / 360.0)) : MAX_ZOOM;
        double ySpan = southY - northY;
        double zoomY = ySpan > 0 ? log2(availableHeight / (tile * ySpan)) : MAX_ZOOM;
        cameraZoom = clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
