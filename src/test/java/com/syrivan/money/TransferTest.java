/*
 * A Robolectric test of a bank-transfer top-up: it opens the top-up screen through
 * TopUpTest.openTopUp and chooses the transfer option, which starts TransferActivity. The form's
 * bank is picked from the sign-in's bank list, the declaration fields and the date picker are
 * filled, and the form is sent. The test then checks the cash-in the server recorded. Closing the
 * confirmation dialog finishes the form, and handing its result back finishes the top-up screen
 * too.
 */
package com.syrivan.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.IntentActivity;
import com.syrivan.view.TransferActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MoneyRoutes;
import stubs.server.User;

/** Top-up by bank transfer: the declaration form, with the bank taken from the sign-in's bank list. */
public class TransferTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        server.loadResource("/money-data.json");
    }

    @Test
    public void aBankTransferIsDeclaredOnTheServerAndTheTopUpCloses() throws Exception {
        User user = server.findUser("an@test.example");
        IntentActivity host = TopUpTest.openTopUp();
        host.findViewById(R.id.guide_group_banks).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.transaction_amount_edittext)).setText("500.000");
        host.findViewById(R.id.bankSelectButton).performClick();
        // The transfer form is built by hand from the intent the top-up screen started.
        Intent form = nextStarted(host);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, form).setup().get();
        // The form opens on the first bank, before any choice.
        assertEquals("Vietcombank", ((TextView) transfer.findViewById(R.id.transfer_bank_title)).getText().toString());

        // The bank chooser lists the sign-in's banks; Techcombank is picked.
        transfer.findViewById(R.id.transfer_bank_group).performClick();
        RecyclerView banks = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        banks.measure(0, 0);
        banks.layout(0, 0, 480, 800);
        // Two entries, one for each bank in the sign-in's list.
        assertEquals(2, banks.getAdapter().getItemCount());
        banks.getChildAt(1).findViewById(R.id.bank_item_click).performClick();
        assertEquals("Techcombank", ((TextView) transfer.findViewById(R.id.transfer_bank_title)).getText().toString());

        ((EditText) transfer.findViewById(R.id.activity_transfer_editNameCard)).setText("AN NGUYEN");
        ((EditText) transfer.findViewById(R.id.activity_transfer_editNumberCard)).setText("0123456789");
        // The date field opens the library's picker (its fonts are the AAR's assets); OK takes today.
        transfer.findViewById(R.id.activity_transfer_editTime).performClick();
        // Idling lets the picker fragment be added before it is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is a framework DialogFragment, so it is found through getFragmentManager and
        // not the support manager.
        android.app.DialogFragment picker = (android.app.DialogFragment) transfer.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Checks that OK filled the field in day/month/year form with the expected year.
        assertTrue(((TextView) transfer.findViewById(R.id.activity_transfer_editTime)).getText().toString().endsWith("/2026"));
        ((EditText) transfer.findViewById(R.id.activity_transfer_editCode)).setText("FT26349001");
        ((EditText) transfer.findViewById(R.id.activity_transfer_editContent)).setText("Nap tien an@test.example");
        transfer.findViewById(R.id.activity_transfer_btnSend).performClick();

        Dialog done = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog with an alert_negative button counts as the confirmation.
            return d != null && d.isShowing() && d.findViewById(R.id.alert_negative) != null ? d : null;
        });
        // Index 0 relies on this being the user's only cash-in since the class loaded its data;
        // type 2 is the transfer declaration.
        MoneyRoutes.CashIn declared = server.money.cashIns(user.id).get(0);
        assertEquals(2, declared.type);
        assertEquals(500000, declared.amount);
        assertEquals("TCB", declared.details.get("transfer_bank"));
        assertEquals("FT26349001", declared.details.get("transfer_code"));

        done.findViewById(R.id.alert_negative).performClick();
        assertTrue(transfer.isFinishing());
        // The form's result is passed back by hand, and the host finishes on receiving it.
        shadowOf(host).receiveResult(form, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        assertTrue(host.isFinishing());
    }
}
