/*
 * Exercises the order-issues page of the order screen, using static helpers that HelpCenterTest
 * and TicketsTest also use to reach their own drawer pages. The helpers sign in and pick a drawer
 * item, find a tab fragment by its private tabStatus field, and read a tab's private issues list
 * as tracking codes. Further helpers open an issue's detail by tapping its row and drive the
 * filter screen. The tests cover paging of the open tab, re-delivery with a note, and one filter
 * choice reaching every tab, including after a saved-state restore and recreation. They also cover
 * the detail menu's help request, a return the server refuses, and the filter's radio icons.
 */
package com.syrivan.issues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.OrderActivity;
import com.syrivan.activity.fragment.issues.IssuesListFragment;
import com.syrivan.models.OrderIssuesModel;
import com.syrivan.utilitis.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Order issues from the drawer: the tabs, the filter, acting on an issue. */
public class OrderIssuesTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the class's tests, so all tests share the issue orders loaded here.
        server.loadResource("/issues-data.json");
    }

    /** The signed-in order screen with the drawer item chosen. */
    static OrderActivity openFromDrawer(int item) {
        return controllerFromDrawer(item).get();
    }

    static ActivityController<OrderActivity> controllerFromDrawer(int item) {
        // Every call signs in again before building the activity, so each test starts from a
        // signed-in user.
        com.syrivan.activity.OrderScreenTest.signedIn(server.login("an@test.example", "pass1234"));
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer item's action is performed in code, and idling the looper lets the chosen
        // page's fragments attach before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static IssuesListFragment tab(OrderActivity activity, int status) {
        return waitFor(() -> {
            // The tabs are child fragments of a top-level fragment, so each top-level fragment's
            // child manager is searched. A tab is returned only once its view exists, so callers
            // can look up views in it right away.
            for (Fragment list : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment f : list.getChildFragmentManager().getFragments()) {
                    if (f instanceof IssuesListFragment && (int) ReflectionHelpers.getField(f, "tabStatus") == status
                            && f.getView() != null) {
                        return (IssuesListFragment) f;
                    }
                }
            }
            return null;
        });
    }

    static Fragment top(OrderActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the screen just shown, such as the
        // filter screen after its button is tapped; the list must not be empty.
        return fragments.get(fragments.size() - 1);
    }

    static List<String> codes(IssuesListFragment tab) {
        List<String> codes = new ArrayList<>();
        // Iterates the tab's live list, not a copy, mapping each issue to its tracking code in
        // list order.
        for (OrderIssuesModel issue : (List<OrderIssuesModel>) ReflectionHelpers.getField(tab, "issues")) {
            codes.add(issue.getTrackingOrder());
        }
        return codes;
    }

    /** Taps the given rows on the filter screen, which starts from the current filter, and applies it. */
    static void chooseFilter(OrderActivity activity, int... rows) {
        activity.findViewById(R.id.actionFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View filter = top(activity).getView();
        for (int row : rows) {
            filter.findViewById(row).performClick();
        }
        // The same id is used twice: the activity's actionFilter opens the filter screen, while
        // the one looked up inside filter's view applies the choice.
        filter.findViewById(R.id.actionFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void openIssue(OrderActivity activity, IssuesListFragment tab, String code) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The code must already be loaded: indexOf gives -1 otherwise, no holder is found, and the
        // click fails with a NullPointerException.
        int position = codes(tab).indexOf(code);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.issues_item_master).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reDeliveringWithANoteChangesTheOrderAndTheFilterReachesEveryTab() {
        OrderActivity activity = openFromDrawer(R.id.nav_order_issues);
        IssuesListFragment open = tab(activity, 0);
        // 11 open issues come in two pages.
        waitFor(() -> codes(open).size() == 10 ? true : null);
        ((RecyclerView) open.getView().findViewById(R.id.recyclerView)).scrollToPosition(9);
        // Scrolling to the tenth item makes the tab load its second page, which brings the 11th
        // issue.
        waitFor(() -> codes(open).size() == 11 ? true : null);
        openIssue(activity, open, "I001");
        // The pickup-delivery action opens the note form, and actionNext submits it; the note
        // becomes the English text of the order's newest history entry.
        activity.findViewById(R.id.issues_detail_pickup_delivery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.issues_delivery_note)).setText("Call before 5pm");
        activity.findViewById(R.id.actionNext).performClick();
        waitFor(() -> server.store().order("I001").status == 31 ? true : null);
        assertEquals("Call before 5pm", server.store().order("I001").history.get(server.store().order("I001").history.size() - 1).noteEn);
        // Once handled, I001 leaves the open tab, so 11 - 1 = 10 codes remain.
        waitFor(() -> !codes(open).contains("I001") && codes(open).size() == 10 ? true : null);

        // Only overweight issues, on the open tab and on the fourth (all) tab.
        chooseFilter(activity, R.id.filterOverWeight);
        waitFor(() -> codes(open).equals(List.of("I004")) ? true : null);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(3);
        IssuesListFragment all = tab(activity, 3);
        waitFor(() -> codes(all).equals(List.of("I004")) ? true : null);
    }

    @Test
    public void tabsRestoredWithTheScreenKeepTheirStatusAndFilterAndTakeANewFilter() {
        ActivityController<OrderActivity> first = controllerFromDrawer(R.id.nav_order_issues);
        IssuesListFragment open = tab(first.get(), 0);
        waitFor(() -> codes(open).size() == 10 ? true : null);
        chooseFilter(first.get(), R.id.filterDelieveryFail);
        // The failed-delivery filter leaves four open codes.
        waitFor(() -> codes(open).equals(List.of("I001", "I005", "I007", "I009")) ? true : null);
        ((android.support.v4.view.ViewPager) first.get().findViewById(R.id.viewPage)).setCurrentItem(1, false);
        // After moving the pager to position 1, the tab whose status is 2 is found and must
        // already list only I011 under the same filter.
        waitFor(() -> codes(tab(first.get(), 2)).equals(List.of("I011")) ? true : null);

        // The process ends in the background and the screen comes back from its saved state, then rotates.
        Bundle state = new Bundle();
        // The controller takes the activity through pause, stop and state saving before destroying
        // it. The new activity is built from that bundle alone, as after the process ends.
        first.pause().stop().saveInstanceState(state).destroy();
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup(state);
        IssuesListFragment restored = tab(controller.get(), 2);
        // The restored status-2 tab still lists only I011, so its filter came back from the saved
        // state.
        waitFor(() -> codes(restored).equals(List.of("I011")) ? true : null);
        // recreate then puts the restored screen through a configuration change as well.
        controller.recreate();
        ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.viewPage)).setCurrentItem(2, false);
        // The status-3 tab lists the four open failed deliveries and I011, so the filter kept
        // through both restores also reaches a tab first shown afterwards.
        waitFor(() -> codes(tab(controller.get(), 3)).equals(List.of("I001", "I005", "I007", "I009", "I011")) ? true : null);
        // The filter screen opens on the kept failed-delivery choice; after these taps only
        // overweight applies, so the status-2 tab empties and the status-3 tab shows I004.
        chooseFilter(controller.get(), R.id.filterDelieveryFail, R.id.filterOverWeight);
        waitFor(() -> codes(restored).isEmpty() && codes(tab(controller.get(), 3)).equals(List.of("I004")) ? true : null);
    }

    @Test
    public void theDetailMenuAsksForHelpAndAReturnTheOrderNoLongerAllowsIsRefused() {
        OrderActivity activity = openFromDrawer(R.id.nav_order_issues);
        IssuesListFragment open = tab(activity, 0);
        waitFor(() -> codes(open).contains("I005") ? true : null);
        openIssue(activity, open, "I005");
        // The options menu is rebuilt after the detail opens, so clickMenuItem can find
        // action_request.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_request);
        android.content.Intent help = nextStarted(activity);
        assertEquals(com.syrivan.view.RequestHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("I005", help.getStringExtra("order_tracking"));
        // The server changes I005's status behind the app, so the return tapped next is refused:
        // the alert names the order and the status stays at 40.
        server.store().setStatus("I005", 40);
        activity.findViewById(R.id.issues_detail_return_cancel).performClick();
        // AppUtils.dialog is a static field the app fills when it shows its alert; the lambda
        // waits until one exists and is showing.
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing() ? true : null);
        assertTrue(((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString().contains("I005"));
        assertEquals(40, server.store().order("I005").status);
    }

    @Test
    public void afterAllAndOneTypeTheScreenShowsOnlyThatTypeAndTheListIsFilteredByIt() {
        OrderActivity activity = openFromDrawer(R.id.nav_order_issues);
        IssuesListFragment open = tab(activity, 0);
        waitFor(() -> codes(open).size() == 10 ? true : null);
        activity.findViewById(R.id.actionFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View filter = top(activity).getView();
        filter.findViewById(R.id.filterIssuesAll).performClick();
        filter.findViewById(R.id.filterOverWeight).performClick();
        int[] drawn = new int[4];
        int[] rows = {R.id.filterDelieveryFailCheckbox, R.id.filterVerifyReturnCheckbox, R.id.filterPickupFailCheckbox, R.id.filterOverWeightCheckbox};
        for (int i = 0; i < 4; i++) {
            // Each checkbox icon is compared by the drawable resource it was created from, so
            // after "all" and then overweight, only the last of the four may be on.
            drawn[i] = shadowOf(((ImageView) filter.findViewById(rows[i])).getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(new int[] {R.drawable.ic_radio_off, R.drawable.ic_radio_off, R.drawable.ic_radio_off, R.drawable.ic_radio_on}, drawn);
        filter.findViewById(R.id.actionFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying the single type filters the open tab down to I004.
        waitFor(() -> codes(open).equals(List.of("I004")) ? true : null);
    }
}
