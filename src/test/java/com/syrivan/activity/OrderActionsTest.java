package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.utilitis.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Approve and cancel from the order detail, against orders of its own server. */
public class OrderActionsTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/test-data.json");
    }

    private static void confirm(OrderActivity activity, int action) {
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(action).isVisible());
        shadowOf(activity).clickMenuItem(action);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void approvingChangesTheOrderOnTheServerAndARefusalShowsItsMessage() {
        OrderActivity activity = OrderScreenTest.openOrders();
        RecyclerView waiting = OrderScreenTest.listOf(activity, "WAITING_ACCEPT");
        waitFor(() -> OrderScreenTest.codes(waiting).size() == 12 ? true : null);
        String approved = OrderScreenTest.codes(waiting).get(0);
        OrderScreenTest.openDetail(activity, waiting, 0);
        confirm(activity, R.id.action_approval);
        waitFor(() -> server.store().order(approved).status == 21 ? true : null);

        // Meanwhile another order was delivered: the server refuses what the screen still offers.
        String stale = OrderScreenTest.codes(waiting).get(1);
        OrderScreenTest.openDetail(activity, waiting, 1);
        server.store().setStatus(stale, 40);
        confirm(activity, R.id.action_approval);
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing() ? true : null);
        assertTrue(((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString().contains(stale));
        assertEquals(40, server.store().order(stale).status);
    }
}
