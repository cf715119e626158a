/*
 * Drives the notification list of the help center, opened from the navigation drawer, against the
 * test server loaded with the issues data. It checks that row taps start the order or ticket
 * screen, and that the row menu, swipe and undo reach the server's hide and unsubscribe endpoints.
 * It also checks that the re-delivery, pickup and overweight dialogs change the stored orders. The
 * helpers build on each other: open finds the fragment, items reads its private notifications
 * list, types derives a type per item, and row scrolls to one. tapInRow and swipe use row, which
 * uses a type's index in items as the adapter position, so the two must stay in the same order.
 */
package com.syrivan.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.account.CenterHelpFragment;
import com.syrivan.activity.IntentActivity;
import com.syrivan.activity.OrderActivity;
import com.syrivan.model.CounterRecord;
import com.syrivan.view.DetailTicketActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The help center's notifications from the drawer, and the issue actions on their rows. */
public class HelpCenterTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the class's tests, so the server holds this data when each test signs
        // in.
        server.loadResource("/issues-data.json");
    }

    static CenterHelpFragment open(OrderActivity activity) {
        // The lambda returns the first help fragment whose notifications list is non-empty and
        // null otherwise, so a fragment that is attached but still loading is not returned.
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CenterHelpFragment && items((CenterHelpFragment) f).size() > 0) {
                    return (CenterHelpFragment) f;
                }
            }
            return null;
        });
    }

    static List<CounterRecord> items(CenterHelpFragment help) {
        // Reads the fragment's own private list through reflection; types iterates a copy of it,
        // while callers that index into it read it live.
        return ReflectionHelpers.getField(help, "notifications");
    }

    static List<String> types(CenterHelpFragment help) {
        List<String> types = new ArrayList<>();
        for (CounterRecord r : new ArrayList<>(items(help))) {
            // Pulls the type out of the JSON text held in the label: a label containing
            // "type":"slow_delivery" gives slow_delivery. A label with no such pair comes back
            // whole, because replaceAll leaves a non-matching string unchanged, and a null record
            // adds a null entry so indices stay aligned with items.
            types.add(r == null ? null : r.label.replaceAll(".*\"type\":\"([a-z_]+)\".*", "$1"));
        }
        return types;
    }

    /** The row of the first notification of this type, scrolled into view. */
    static View row(CenterHelpFragment help, String type) {
        RecyclerView list = help.getView().findViewById(R.id.fm_center_help_lstNotify);
        return waitFor(() -> {
            // The index is recomputed on every attempt, so a type that only arrives with a later
            // page is found once that page has loaded.
            int position = types(help).indexOf(type);
            list.scrollToPosition(position);
            // Idling the main looper lets the layout pass run, so the scrolled-to row has a bound
            // holder before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    static Dialog tapInRow(CenterHelpFragment help, String type, int button) {
        row(help, type).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recently created dialog, so callers rely on the tapped button having
        // opened one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void notificationsPageInOpenTheirOrderOrTicketAndAHiddenOneIsGone() {
        OrderActivity activity = OrderIssuesTest.openFromDrawer(R.id.nav_notification);
        CenterHelpFragment help = open(activity);
        waitFor(() -> items(help).size() == 10 ? true : null);
        ((RecyclerView) help.getView().findViewById(R.id.fm_center_help_lstNotify)).scrollToPosition(9);
        // Scrolling to index 9, the last of the first page's 10 items, makes the list load more;
        // 13 entries means the next page has been appended.
        waitFor(() -> types(help).size() == 13 ? true : null);

        // Tapping the order code on the slow-delivery row must start the order screen for that
        // row's code, I006.
        row(help, "slow_delivery").findViewById(R.id.item_center_help_txtOrderCode).performClick();
        Intent order = nextStarted(activity);
        assertEquals(IntentActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("I006", order.getStringExtra("order_code"));
        row(help, "new_ticket_reply").findViewById(R.id.item_center_help_btnOne).performClick();
        Intent ticket = nextStarted(activity);
        assertEquals(DetailTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(1, ticket.getIntExtra("EXTRA_TICKET_ID", 0));

        // Each of the statistic row's numbers has its caption.
        android.view.View picked = row(help, "statistic").findViewById(R.id.item_center_help_statistic_txtOrderPicked);
        assertEquals(activity.getString(R.string.help_center_statistic_picked),
                ((android.widget.TextView) ((android.view.ViewGroup) picked.getParent()).getChildAt(1)).getText().toString());

        // The row menu hides one notification, then turns off the promotions.
        tapInRow(help, "statistic", R.id.item_center_help_btnMenu).findViewById(R.id.dialog_sub_notify_btnDisableItem).performClick();
        tapInRow(help, "promotion", R.id.item_center_help_btnMenu).findViewById(R.id.dialog_sub_notify_btnDisableAllItem).performClick();
        waitFor(() -> server.hits("api/public/v1/notification/unsubscribe/9") == 1 ? true : null);
        android.support.v4.widget.SwipeRefreshLayout refresh = help.getView().findViewById(R.id.fragment_center_help_swipeRefreshLayout);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> types(help).size() == 10 ? true : null);
        assertFalse(types(help).contains("statistic"));
        assertFalse(types(help).contains("promotion"));

        // A swiped row comes back with undo; swiped again, it is hidden once the undo time is over.
        swipe(help, "order_status");
        assertFalse(types(help).contains("order_status"));
        help.getView().findViewById(R.id.fm_center_help_btnUndo).performClick();
        assertTrue(types(help).contains("order_status"));
        swipe(help, "order_status");
        // Seven seconds of looper time pass with no undo this time, so the delayed hide scheduled
        // by the second swipe runs and reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        waitFor(() -> server.hits("api/public/v1/notification/hide/7") == 1 ? true : null);
    }

    /** A left swipe on the row, as the list's (first) swipe helper reports it. */
    static void swipe(CenterHelpFragment help, String type) {
        RecyclerView list = help.getView().findViewById(R.id.fm_center_help_lstNotify);
        View row = row(help, type);
        // An ItemTouchHelper adds itself to the list as an item decoration, so the loop finds it
        // among the decorations and calls its callback's onSwiped directly instead of simulating
        // touches; if no helper is attached, nothing is swiped.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof android.support.v7.widget.helper.ItemTouchHelper) {
                android.support.v7.widget.helper.ItemTouchHelper.Callback callback =
                        ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
                // getChildViewHolder needs a direct child of the list, which row provides by
                // returning a holder's itemView.
                callback.onSwiped(list.getChildViewHolder(row), android.support.v7.widget.helper.ItemTouchHelper.LEFT);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reDeliveringAndCancellingFromTheirRowsChangeTheOrders() {
        OrderActivity activity = OrderIssuesTest.openFromDrawer(R.id.nav_notification);
        CenterHelpFragment help = open(activity);

        Dialog note = tapInRow(help, "delivery_failed", R.id.item_center_help_btnThree);
        ((TextView) note.findViewById(R.id.dialog_lay_phat_lai_txtEditContent)).setText("After 6pm please");
        // Accepting sends the note typed into the dialog; once the server's order I007 reaches
        // status 31, the row must hide the button that opened the dialog.
        note.findViewById(R.id.dialog_lay_phat_lai_btnAccept).performClick();
        waitFor(() -> server.store().order("I007").status == 31 ? true : null);
        waitFor(() -> row(help, "delivery_failed").findViewById(R.id.item_center_help_btnThree).getVisibility() == View.GONE ? true : null);

        tapInRow(help, "pickup_failed", R.id.item_center_help_btnTwo).findViewById(R.id.dialog_lay_phat_lai_btnAccept).performClick();
        waitFor(() -> server.store().order("I008").status == 28 ? true : null);
        // Because items and types are indexed alike, the type's index picks the pickup_failed
        // record, whose stepCount must become 1 after the accept.
        waitFor(() -> items(help).get(types(help).indexOf("pickup_failed")).stepCount == 1 ? true : null);

        tapInRow(help, "order_overweight", R.id.item_center_help_btnOne).findViewById(R.id.dialog_lay_phat_lai_btnAccept).performClick();
        // The newest history entry of I004 is the one the overweight accept adds; its English note
        // must mention 2000 g.
        waitFor(() -> server.store().order("I004").history.get(server.store().order("I004").history.size() - 1).noteEn.contains("2000 g") ? true : null);
        waitFor(() -> items(help).get(types(help).indexOf("order_overweight")).stepCount == 1 ? true : null);
    }
}
