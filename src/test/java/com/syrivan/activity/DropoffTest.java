/*
 * Drives the drop-off screen end to end. A simulated GPS fix is set before each test, and the
 * drawer's post item opens DropoffFragment inside OrderActivity. The test checks that the same two
 * offices appear in the list and as markers on the map. It then follows one marker's info window
 * to CreateOrderActivity. Last, it searches an address so the list is rebuilt around that place.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.fragment.DropoffFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The drop-off points near the device, from the drawer. */
public class DropoffTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        server.loadResource("/test-data.json");
        server.loadResource("/create-data.json");
    }

    /** The device stands in District 1 of Ho Chi Minh City, location allowed. */
    @Before
    public void locate() {
        // Granted on the application before any activity is built, so the screen can read the
        // location without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS and then feeds one fix from it; the fix carries the current time, so its age
        // is near zero when read.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7741);
        here.setLongitude(106.7019);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void thePointsNearbyAreListedAndMarkedAndOneOpensTheCreateForm() {
        // The drop-off screen is reached from the order screen's drawer, so the test signs in and
        // opens the orders first.
        OrderActivity activity = OrderScreenTest.openOrders();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_post));
        // Runs the fragment transaction posted by the menu handler before the fragment manager is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The lambda gives null until a DropoffFragment with a created view is attached, so the
        // fragment returned is ready for findViewById.
        DropoffFragment dropoff = waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DropoffFragment && f.getView() != null) {
                    return (DropoffFragment) f;
                }
            }
            return null;
        });
        RecyclerView list = dropoff.getView().findViewById(R.id.recyclerView);
        // The adapter may be missing or still empty at first, so both are checked before the rows
        // are counted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        // Within 5 km: the District 1 and District 10 offices, nearest first; Ba Dinh (Ha Noi) is not.
        assertEquals(2, list.getAdapter().getItemCount());
        // Laying the list out in a 480 by 2000 box binds its rows;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_itembuucuc_title);
        assertEquals("Buu cuc Quan 1", first.getText().toString());

        // The fragment's private map field is read by reflection; marker index 1 is checked
        // against the second office, District 10.
        GoogleMap map = ReflectionHelpers.getField(dropoff, "map");
        // Markers are added apart from the list rows, so the test waits for both markers before
        // picking one.
        waitFor(() -> map.markers().size() == 2 ? true : null);
        Marker marker = map.markers().get(1);
        // tapMarker returns the info window drawn for that marker, which the test then handles as
        // an ordinary view.
        View window = map.tapMarker(marker);
        assertEquals("Buu cuc Quan 10", ((TextView) window.findViewById(R.id.tv_title_infor)).getText().toString());

        // Pressing the window's create button (the map hands the touch to the drawn window) opens the create form.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
        // The window is not attached, so it is measured within 480 by 480 and laid out at its
        // measured size, giving the button real bounds for a touch at (5, 5).
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        View create = window.findViewById(R.id.createOrderButtonClick);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap; the up's event time is 200 ms after the
        // down, matching the 200 ms the looper is advanced between them.
        create.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        create.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent started = nextStarted(activity);
        assertEquals(CreateOrderActivity.class.getName(), started.getComponent().getClassName());

        // Searching an address lists the points around it instead.
        TextView search = dropoff.getView().findViewById(R.id.dropoff_search_edittext);
        // Setting the text alone starts the address search; no search action is sent.
        search.setText("Hoàn Kiếm");
        RecyclerView found = dropoff.getView().findViewById(R.id.dropoff_list_autocomplete);
        // Suggestions for the typed address fill a second list; the test waits for at least one
        // before tapping the first.
        waitFor(() -> found.getAdapter().getItemCount() > 0 ? true : null);
        found.measure(0, 0);
        found.layout(0, 0, 480, 2000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After the suggestion is chosen, the nearby list is rebuilt and must hold exactly one
        // office, checked after a fresh layout binds its row.
        waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Buu cuc Ba Dinh", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_itembuucuc_title)).getText().toString());
    }
}
