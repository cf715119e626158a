package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The approve confirmation names the order, in the app's default language (Vietnamese). */
public class ConfirmationTextTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/test-data.json");
    }

    @Test
    public void theApproveConfirmationNamesTheOrder() {
        OrderActivity activity = OrderScreenTest.openOrders();
        RecyclerView waiting = OrderScreenTest.listOf(activity, "WAITING_ACCEPT");
        waitFor(() -> OrderScreenTest.codes(waiting).size() > 0 ? true : null);
        String code = OrderScreenTest.codes(waiting).get(0);
        OrderScreenTest.openDetail(activity, waiting, 0);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_approval);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bạn muốn duyệt đơn hàng " + code + "?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
