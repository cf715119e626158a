/*
 * Covers the order screen after sign-in: drawer header, status tabs with counts, paging of the all
 * tab, order detail, search, empty state, logout, expired session, splash and date filter. Its
 * static helpers are shared with other tests: signedIn plants a saved session, openOrders signs in
 * and builds OrderActivity, listOf finds a status tab's list, codes reads an adapter's tracking
 * codes, and openDetail taps a row and waits for the detail. Most checks wait, since lists and
 * counts come from the server after the screen starts.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.orders.OrderGroupFragment;
import com.syrivan.restful.response.OrderItemResponse;
import com.syrivan.restful.response.UserResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class OrderScreenTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/test-data.json");
    }

    /** A signed-in session as the sign-in saves it, with the given token. */
    public static void signedIn(String token) {
        new UserSession(RuntimeEnvironment.getApplication());
        // The JSON has the shape of the sign-in reply and only the token varies, so a test can
        // plant a server-issued token or one the server never issued.
        UserSession.saveUser(new Gson().fromJson("{\"id\":1,\"fullname\":\"An Nguyen\",\"email\":\"an@test.example\","
                + "\"api_access_token\":\"" + token + "\",\"first_order_time\":0,\"layers_security\":0}", UserResponse.class));
    }

    /**
     * Logs in on the test server for a live token, saves it as user 1's session and builds the
     * order screen through its lifecycle.
     */
    static OrderActivity openOrders() {
        signedIn(server.login("an@test.example", "pass1234"));
        return Robolectric.buildActivity(OrderActivity.class).setup().get();
    }

    /** The list of the tab that shows the given status group. */
    static RecyclerView listOf(OrderActivity activity, String groupStatus) {
        // Tab pages are child fragments of the top-level fragments, so both levels are walked; the
        // all tab has an empty GROUP_STATUS.
        for (Fragment list : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : list.getChildFragmentManager().getFragments()) {
                if (f instanceof OrderGroupFragment && groupStatus.equals(f.getArguments().getString("GROUP_STATUS"))) {
                    return f.getView().findViewById(R.id.recyclerView);
                }
            }
        }
        // Reached only when no tab had that status, failing the test with the status named.
        throw new AssertionError("No tab " + groupStatus);
    }

    static List<String> codes(RecyclerView list) {
        List<String> codes = new ArrayList<>();
        // Reads the adapter's private orders field by reflection; the list returned is a snapshot
        // in adapter order, built anew on each call.
        List<OrderItemResponse> orders = ReflectionHelpers.getField(list.getAdapter(), "orders");
        for (OrderItemResponse order : orders) {
            codes.add(order.getTrackingCode());
        }
        return codes;
    }

    @Test
    public void drawerShowsTheUserAndTheListShowsTheirOrdersWithCounts() {
        OrderActivity activity = openOrders();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("An Nguyen", ((TextView) nav.getHeaderView(0).findViewById(R.id.userTextView)).getText().toString());
        assertEquals("an@test.example", ((TextView) nav.getHeaderView(0).findViewById(R.id.emailTextView)).getText().toString());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // In Vietnamese, the app's default language, which the screens apply.
        waitFor(() -> String.valueOf(tabs.getTabAt(0).getText()).equals("Tất cả (23)") ? true : null);
        // Waiting (12), picking (6) and delivered (5) add up to the 23 of the all tab.
        assertEquals("Chờ duyệt (12)", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("Đang lấy hàng (6)", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals("Đã giao (5)", String.valueOf(tabs.getTabAt(4).getText()));
    }

    @Test
    public void eachTabListsItsGroupAndTheNextPageLoadsOnScroll() {
        OrderActivity activity = openOrders();
        RecyclerView waiting = listOf(activity, "WAITING_ACCEPT");
        // The lambda returns the codes only once all 12 are listed, so waitingCodes is never
        // partial.
        List<String> waitingCodes = waitFor(() -> codes(waiting).size() == 12 ? codes(waiting) : null);
        for (int i = 1; i <= 12; i++) {
            // The format pads to three digits: i = 7 gives T007.
            assertTrue(waitingCodes.contains(String.format("T%03d", i)));
        }

        RecyclerView all = listOf(activity, "");
        // The first page stops at 20 of the 23 orders.
        waitFor(() -> codes(all).size() == 20 ? true : null);
        // Scrolling to the last row and laying the list out again brings its end into view; the
        // last three orders arrive after that.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        all.measure(0, 0);
        all.layout(0, 0, 480, 4000);
        List<String> allCodes = waitFor(() -> codes(all).size() == 23 ? codes(all) : null);
        // OTHER1 is another user's order and must not appear in this list.
        assertFalse(allCodes.contains("OTHER1"));
    }

    @Test
    public void logOutFromTheDrawerClearsTheSessionAndOpensWelcome() {
        OrderActivity activity = openOrders();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the logout item without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);

        assertEquals(WelcomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // True is the default here, so only a flag saved as false passes.
        assertFalse(UserSession.prefs.getBoolean("Syrivan.isLoggedIn", true));
        assertTrue(UserSession.getAccessToken().isEmpty());
    }

    @Test
    public void anExpiredSessionIsSignedOutToWelcome() {
        // The server never issued this token, so the order screen's requests are refused.
        signedIn("expired-token");
        // The activity is not kept; the start of Welcome is read from the application's shadow
        // instead.
        Robolectric.buildActivity(OrderActivity.class).setup();

        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.prefs.getBoolean("Syrivan.isLoggedIn", true));
    }

    @Test
    public void splashSendsASignedInUserToTheOrders() {
        // Only a saved session is needed; the splash picks the next screen from it.
        signedIn(server.login("an@test.example", "pass1234"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(OrderActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** Taps the row at the position in the tab's list and waits for the detail to load. */
    static TextView openDetail(OrderActivity activity, RecyclerView list, int position) {
        // Lays the list out 4000 pixels high so the holder at the position exists before the
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The detail counts as loaded once its name field shows text; that field is returned.
        return waitFor(() -> {
            TextView view = activity.findViewById(R.id.detailFullnameTextView);
            return view != null && view.getText().length() > 0 ? view : null;
        });
    }

    @Test
    public void tappingAnOrderOpensItsDetailAndTimeline() {
        OrderActivity activity = openOrders();
        RecyclerView all = listOf(activity, "");
        waitFor(() -> codes(all).size() == 20 ? true : null);
        String code = codes(all).get(0);

        TextView name = openDetail(activity, all, 0);
        // The code's digits give the receiver: for T001, parseInt of "001" is 1, so the name holds
        // Receiver 1, and substring(2) is "01", so the number reads +84900000001.
        assertTrue(name.getText().toString().contains("Receiver " + Integer.parseInt(code.substring(1))));
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.detailShipmentLinearLayout)).getChildCount() > 0);
        // The receiver's 0-led home number with the home dial code.
        assertEquals("+849000000" + code.substring(2), ((TextView) activity.findViewById(R.id.detailMobileTextView)).getText().toString());
    }

    @Test
    public void searchingByCodeShowsJustTheMatchingOrders() {
        OrderActivity activity = openOrders();
        RecyclerView all = listOf(activity, "");
        waitFor(() -> codes(all).size() == 20 ? true : null);
        android.widget.EditText search = activity.findViewById(R.id.orderListSearchView);
        // A lower-case query must still find T005.
        search.setText("t005");
        // The search action is sent by hand, as the keyboard's search key would send it.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);

        waitFor(() -> codes(all).equals(java.util.Collections.singletonList("T005")) ? true : null);
    }

    @Test
    public void aSearchWithNoHitShowsTheEmptyState() {
        OrderActivity activity = openOrders();
        RecyclerView all = listOf(activity, "");
        waitFor(() -> codes(all).size() == 20 ? true : null);
        android.widget.EditText search = activity.findViewById(R.id.orderListSearchView);
        search.setText("no-such-order");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);

        // The empty view sits beside the list and is found from the list's grandparent.
        android.view.View empty = ((android.view.View) all.getParent().getParent()).findViewById(R.id.includeEmptyList);
        waitFor(() -> codes(all).isEmpty() && empty.getVisibility() == android.view.View.VISIBLE ? true : null);
        assertEquals(activity.getString(R.string.order_list_empty), ((TextView) empty.findViewById(R.id.emptyOrderTextView)).getText().toString());
        // Its Zalo link opens the server's Zalo page, as the Zalo screen's does.
        empty.findViewById(R.id.guideCreateOrderTextView).performClick();
        // The started screen gets the page address in its Link extra: the server URL followed by
        // the zalo_callback_url string.
        String link = nextStarted(activity).getStringExtra("Link");
        assertEquals(server.url() + activity.getString(R.string.zalo_callback_url), link);
    }

    @Test
    public void theFilterReachesOrdersOlderThanTheDefaultRange() {
        // Adds a status 12 order for user 2, dated 40 days back.
        server.store().loadJson("{\"orders\":[{\"user_id\":2,\"tracking_code\":\"OLD40\",\"status\":12,\"days_ago\":40}]}");
        signedIn(server.login("binh@test.example", "pass5678"));
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView all = listOf(activity, "");
        // Before filtering, user 2's list holds only OTHER1, so OLD40 lies outside the default
        // range.
        waitFor(() -> codes(all).equals(java.util.Collections.singletonList("OTHER1")) ? true : null);
        // actionNext opens the filter in realtabcontent; the looper runs so the fragment is there
        // to find.
        activity.findViewById(R.id.actionNext).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment filter = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        RecyclerView rows = filter.getView().findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        // Row 4 of the filter list is tapped, then the filter's own actionNext applies it.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        filter.getView().findViewById(R.id.actionNext).performClick();

        // The filtered list must now reach OLD40.
        waitFor(() -> codes(all).contains("OLD40") ? true : null);
    }
}
