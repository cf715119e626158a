/*
 * Robolectric tests of IntentActivity in its "Bank" top-up mode against the test server. openTopUp
 * signs in and builds that screen. checkoutAndReturn types an amount, builds the started
 * TopupActivity and reads the checkout page its WebView loaded. It then finds the pay or cancel
 * link, can mark the order paid on the server first, and replays the link through the
 * WebViewClient before handing the page's result back to the host. The tests then check the
 * server's cash-in records and the user's balance. TransferTest also uses openTopUp.
 */
package com.syrivan.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.IntentActivity;
import com.syrivan.activity.TopupActivity;
import com.syrivan.activity.fragment.dialog.CardListDialog;
import com.syrivan.utilitis.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.MoneyRoutes;
import stubs.server.User;

/** Account → top up (IntentActivity, type Bank): the NganLuong checkout and its return. */
public class TopUpTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        server.loadResource("/money-data.json");
    }

    /** The top-up screen as the Account screen's next action starts it. */
    static IntentActivity openTopUp() throws Exception {
        PayoutAccountTest.signIn("an@test.example", "pass1234");
        // The "type" extra of "Bank" selects the bank top-up mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentActivity.class).putExtra("type", "Bank");
        return Robolectric.buildActivity(IntentActivity.class, intent).setup().get();
    }

    /** Pays 150.000 by VISA up to the gateway page, follows its link (pay or cancel) and hands the result back. */
    private static void checkoutAndReturn(IntentActivity host, String link, boolean gatewayGetsTheMoney) throws Exception {
        ((EditText) host.findViewById(R.id.transaction_amount_edittext)).setText("150.000");
        host.findViewById(R.id.bankSelectButton).performClick();
        Intent gateway = nextStarted(host);
        TopupActivity page = Robolectric.buildActivity(TopupActivity.class, gateway).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The checkout page is the last URL the WebView loaded; its HTML is then fetched straight
        // from the server.
        String checkoutUrl = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(checkoutUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose id is the given link; for example, link "pay"
        // matches id="pay" href="…".
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        if (gatewayGetsTheMoney) {
            // Keeps the text between "token=" and the next hyphen, so "…token=ab12-x" gives
            // "ab12"; the server is marked paid before the app's verify call runs.
            server.money.markPaid(checkoutUrl.replaceAll(".*token=([^-]+)-.*", "$1"));
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The href comes from HTML, so &amp; is unescaped; onPageStarted is called directly, as if
        // the WebView had navigated there.
        client.onPageStarted(web, m.group(1).replace("&amp;", "&"), null);
        assertTrue(page.isFinishing());
        // Robolectric does not deliver activity results, so the page's result code and intent are
        // passed to the host by hand.
        shadowOf(host).receiveResult(gateway, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static MoneyRoutes.CashIn latest(User user) {
        java.util.List<MoneyRoutes.CashIn> all = server.money.cashIns(user.id);
        // An empty cash-in list makes get(-1) throw, so a test fails if no cash-in was created.
        return all.get(all.size() - 1);
    }

    @Test
    public void aNganLuongTopUpComesBackUnpaidThenAPaidOneMovesTheBalance() throws Exception {
        User user = server.findUser("an@test.example");
        IntentActivity host = openTopUp();
        // The dialog opens in its Visa/Master mode: that choice ticked, no bank details, the card button's word.
        assertTrue(((android.widget.CompoundButton) host.findViewById(R.id.transaction_visa_radio)).isChecked());
        assertEquals(android.view.View.GONE, host.findViewById(R.id.transaction_bank_list).getVisibility());
        assertEquals(host.getString(R.string.guilde_account_2c2p_button), ((TextView) host.findViewById(R.id.bankSelectButton)).getText().toString());
        checkoutAndReturn(host, "pay", false);
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing()
                && ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString()
                .equals("Chưa nhận được thanh toán"));
        MoneyRoutes.CashIn unpaid = latest(user);
        // "150.000" uses the dot as a thousands separator, so the cash-in holds 150000.
        assertEquals(150000, unpaid.amount);
        assertEquals("VISA", unpaid.details.get("bank_code"));
        assertEquals(0, user.balance);

        // The gateway has the money of the next one: the verify call credits it once.
        // This one through the ATM-online bank grid: each cell is found by its bank code.
        IntentActivity atm = openTopUp();
        atm.findViewById(R.id.guide_group_atm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        atm.findViewById(R.id.tcb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkoutAndReturn(atm, "pay", true);
        assertEquals("ATM_ONLINE", latest(user).details.get("payment_method"));
        assertEquals("TCB", latest(user).details.get("bank_code"));
        // The balance rises by exactly one 150000 credit.
        waitFor(() -> user.balance == 150000);
        // The earlier unpaid cash-in is never credited by the later verify.
        assertFalse(unpaid.credited);
    }

    @Test
    public void anEmptyAmountIsRefusedOnTheForm() throws Exception {
        IntentActivity host = openTopUp();
        EditText amount = host.findViewById(R.id.transaction_amount_edittext);
        amount.setText("");
        // Counting the create route's hits before and after proves the form sent no request.
        int before = server.hits("api/public/v1/user-cash-in/create");
        host.findViewById(R.id.bankSelectButton).performClick();
        // The TextInputLayout is the EditText's grandparent, with an inner frame between them.
        TextInputLayout layout = (TextInputLayout) amount.getParent().getParent();
        // String.valueOf turns a missing error into "null", so the assertion fails rather than
        // throwing.
        assertEquals(host.getString(R.string.guilde_account_amount_empty), String.valueOf(layout.getError()));
        assertEquals(before, server.hits("api/public/v1/user-cash-in/create"));
    }

    @Test
    public void aStoredCardThatDoesNotPayLeavesTheBalance() throws Exception {
        User user = server.findUser("an@test.example");
        IntentActivity host = openTopUp();
        host.findViewById(R.id.guide_group_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView card = host.findViewById(R.id.bank_card_name);
        // The masked card number shows that the stored cards have loaded.
        waitFor(() -> card.getText().toString().startsWith("411111******1111"));
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CardListDialog cards = (CardListDialog) host.getSupportFragmentManager().findFragmentByTag("ActionSheetFragment");
        RecyclerView list = cards.getDialog().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) host.findViewById(R.id.transaction_amount_edittext)).setText("80.000");
        // With a stored card no gateway page is opened; the failure dialog is awaited instead.
        host.findViewById(R.id.bankSelectButton).performClick();
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing()
                && ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString()
                .equals(host.getString(R.string.guilde_account_payment_fail)));
        MoneyRoutes.CashIn charge = latest(user);
        // Type 3 is the stored-card charge; it is recorded at 80000 and left unpaid.
        assertEquals(3, charge.type);
        assertEquals(80000, charge.amount);
        assertFalse(charge.paid);
    }
}
