/*
 * Runs the order detail's menu actions against orders held by the shared test server: approve,
 * cancel, print a label, and open an order from a scanned code. Detail screens are reached through
 * OrderScreenTest's helpers. confirm shows the menu, taps an action and accepts its dialog. Each
 * test ends on the server's own record, an order's status or the label's bytes, not only on the
 * screen.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.view.QrcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Approve and cancel from the order detail, against orders of its own server. */
public class OrderActionsTest extends AppTestBase {

    /**
     * Loads users and orders once for the class; the WAITING_ACCEPT and PICKING lists below are
     * filled from it.
     */
    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/test-data.json");
    }

    /**
     * Takes any activity showing a detail menu, so it also serves IntentActivity.
     */
    private static void confirm(android.app.Activity activity, int action) {
        // The menu is rebuilt and the looper run first, because the items offered depend on the
        // detail just loaded; checking visibility before the click catches an action the screen
        // would not offer.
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
        // More than two waiting orders are needed: the first is approved, and later the second on
        // the refreshed list is used.
        waitFor(() -> OrderScreenTest.codes(waiting).size() > 2 ? true : null);
        String approved = OrderScreenTest.codes(waiting).get(0);
        OrderScreenTest.openDetail(activity, waiting, 0);
        confirm(activity, R.id.action_approval);
        // The confirmation named the order, in the app's default language (Vietnamese).
        assertEquals("Bạn muốn duyệt đơn hàng " + approved + "?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The approved order must reach status 21 on the server.
        waitFor(() -> server.store().order(approved).status == 21 ? true : null);

        // Back on the refreshed list; meanwhile another order was delivered: the server refuses
        // what the screen still offers.
        waitFor(() -> OrderScreenTest.codes(waiting).size() > 1 && !OrderScreenTest.codes(waiting).contains(approved) ? true : null);
        // Index 1 of the refreshed list becomes the stale order.
        String stale = OrderScreenTest.codes(waiting).get(1);
        OrderScreenTest.openDetail(activity, waiting, 1);
        // The server changes the order after its detail opened, so the approve item is still shown
        // even though the server will refuse the request.
        server.store().setStatus(stale, 40);
        confirm(activity, R.id.action_approval);
        // The refusal appears in AppUtils.dialog; its message must name the order, and the server
        // keeps status 40.
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing() ? true : null);
        assertTrue(((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString().contains(stale));
        assertEquals(40, server.store().order(stale).status);
    }

    @Test
    public void cancellingAWaitingOrderChangesItOnTheServer() {
        OrderActivity activity = OrderScreenTest.openOrders();
        RecyclerView waiting = OrderScreenTest.listOf(activity, "WAITING_ACCEPT");
        waitFor(() -> OrderScreenTest.codes(waiting).size() > 2 ? true : null);
        // Position 2 is cancelled; its server status must become 22.
        String code = OrderScreenTest.codes(waiting).get(2);
        OrderScreenTest.openDetail(activity, waiting, 2);
        confirm(activity, R.id.action_pickup_cancel);

        waitFor(() -> server.store().order(code).status == 22 ? true : null);
    }

    @Test
    public void theLabelPdfDownloadedIsTheServersPdfForThatOrder() throws Exception {
        // Saving the PDF to external storage needs this permission before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderActivity activity = OrderScreenTest.openOrders();
        RecyclerView picking = OrderScreenTest.listOf(activity, "PICKING");
        waitFor(() -> OrderScreenTest.codes(picking).size() > 0 ? true : null);
        String code = OrderScreenTest.codes(picking).get(0);
        OrderScreenTest.openDetail(activity, picking, 0);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_print);

        // Print saves the label and then starts a viewer; the test reads the file once that
        // started intent appears.
        Intent view = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        // The saved name is the code plus _A5 under PrintOrders, matching the size=A5 query used
        // below.
        File saved = new File(Environment.getExternalStorageDirectory(), "PrintOrders/" + code + "_A5.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        byte[] served;
        // The same label is fetched straight from the server's print endpoint and compared with
        // the saved file byte for byte.
        try (InputStream in = new URL(server.url() + "api/public/v1/order/print/" + code + "?size=A5").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aScannedCodeOpensThatOrdersDetail() {
        // A server-issued token is saved; the scanner needs no order list.
        OrderScreenTest.signedIn(server.login("an@test.example", "pass1234"));
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        // T001 is handed in as a decoded QR result, as the camera decoder would deliver it.
        scanner.handleResult(new Result("T001", null, null, BarcodeFormat.QR_CODE));

        Intent next = nextStarted(scanner);
        // The intent the scanner started builds IntentActivity, which shows that order's detail.
        IntentActivity host = Robolectric.buildActivity(IntentActivity.class, next).setup().get();
        TextView name = waitFor(() -> {
            TextView v = host.findViewById(R.id.detailFullnameTextView);
            return v != null && v.getText().length() > 0 ? v : null;
        });
        // Receiver names follow the code's number, so T001 shows Receiver 1.
        assertTrue(name.getText().toString().contains("Receiver 1"));

        // Opened by its code, the order is still approved by its own id.
        confirm(host, R.id.action_approval);
        // The approval made from the scanned detail reaches the server for T001.
        waitFor(() -> server.store().order("T001").status == 21 ? true : null);
    }
}
