/*
 * Drives the account and settings screens end to end against the BackendServer that AppTestBase
 * starts, loaded once for this class with account-data.json. Tests sign in first, then mostly
 * build OrderActivity and choose a drawer item. Robolectric starts no activity by itself, so open
 * follows each started intent and builds the next screen from it. Results go back with
 * receiveResult, and waitFor pumps the main looper until a server reply shows on screen or in the
 * server's store. The static controller keeps the latest OrderActivity so a test can pause and
 * resume it.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.view.BangKeActivity;
import com.syrivan.view.ViewBangKeActivity;
import com.syrivan.view.ViewChiTietThongKeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syrivan.view.CauHinhKhoHangActivity;
import com.syrivan.view.CauHinhTaiKhoanActivity;
import com.syrivan.view.ViewCauHinhActivity;
import com.syrivan.view.CauHinhTangBanBeActivity;
import com.syrivan.view.DoiMatKhauActivity;
import com.syrivan.view.SecurityActivity;
import com.syrivan.view.SkuViewActivity;
import com.syrivan.view.ViewDiaChiActivity;
import stubs.server.User;

import java.util.concurrent.atomic.AtomicBoolean;


/** The account screen (balance, week, statements) and the settings reached from the drawer. */
public class AccountTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/account-data.json");
    }

    /** Signs in on the server as the sign-in screen does and saves the session it answers. */
    static void signIn(String email, String password) throws Exception {
        // Delegates to the payout tests' helper, so both classes sign in the same way.
        com.syrivan.money.PayoutAccountTest.signIn(email, password);
    }

    static OrderActivity fromDrawer(int item) throws Exception {
        // The default account used by tests that need no special user.
        return fromDrawer("shop@acc.example", item);
    }

    /** The order screen, signed in, with a drawer item chosen. */
    static OrderActivity fromDrawer(String email, int item) throws Exception {
        // Emails beginning with pw@ sign in with oldpass1 and every other with pass1234, matching
        // the password the password-change test starts from.
        signIn(email, email.startsWith("pw@") ? "oldpass1" : "pass1234");
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the profile test can pause and resume this same activity.
        controller = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer's selection handler as a tap would; idling afterwards lets the work it
        // posted finish before the caller looks at the screen.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static org.robolectric.android.controller.ActivityController<OrderActivity> controller;

    /** Taps row n of the settings screen (1 = profile .. 6 = language). */
    static void settingsRow(OrderActivity activity, int n) {
        // Rows of a RecyclerView that has never been laid out have no view holders, so
        // findViewHolderForAdapterPosition would return null without the measure and layout below.
        RecyclerView rows = activity.findViewById(R.id.fragment_account_setting_recyclerView);
        rows.measure(0, 0);
        // A fixed 480 by 2000 area gives the rows room to be bound.
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /**
     * Casts to TextView, which also covers edit fields because EditText extends it.
     */
    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static String dialogText(int id) {
        // Reads from the most recent dialog, failing with a NullPointerException if none has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the started intent names the expected class before building it, so a wrong
     * screen fails here rather than later.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Waits up to ten seconds for the next started intent, because some screens start
        // activities only after a server reply.
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void accountShowsBalanceWeekAndStatementsDownToAnOrdersFees() throws Exception {
        // The user's credit is raised on the server before the screen loads, giving the 100 000
        // credit part of the balance below.
        server.store().user(1).balance += 100_000;
        OrderActivity activity = fromDrawer(R.id.nav_account);

        // balance = credit 100 000 + statement 7 (245 000); frozen: A4's fee; provisional: A3 not in a statement
        waitFor(() -> text(activity, R.id.tv_tk_money1).startsWith("345.000") ? true : null);
        // startsWith matches only the formatted number and ignores whatever text follows it.
        assertTrue(text(activity, R.id.tv_tk_money2).startsWith("25.000"));
        assertTrue(text(activity, R.id.tv_tk_money3).startsWith("40.000"));
        assertTrue(text(activity, R.id.tv_tk_money4).startsWith("360.000"));
        // Waited for on its own, because the balance appearing does not mean the week's totals are
        // filled in.
        waitFor(() -> text(activity, R.id.tv_tk_vandon).equals("4") ? true : null);
        assertTrue(text(activity, R.id.tv_tk_vanchuyen).startsWith("85.000"));
        assertTrue(text(activity, R.id.tv_tk_thuho).startsWith("350.000"));

        // The week before: only A5 (10 days old).
        activity.findViewById(R.id.ll_arrow_left).performClick();
        // The earlier week's figures replace the current ones once its reply arrives.
        waitFor(() -> text(activity, R.id.tv_tk_vandon).equals("1") ? true : null);
        assertTrue(text(activity, R.id.tv_tk_vanchuyen).startsWith("30.000"));

        ListView list = activity.findViewById(R.id.lv_ds_tk);
        // The statement list is waited for until it has two rows, and the second row must be
        // statement 7, as the assertions on the opened screen check.
        waitFor(() -> list.getAdapter().getCount() == 2 ? true : null);
        list.performItemClick(null, 1, 1);
        ViewBangKeActivity statement = open(activity, ViewBangKeActivity.class);
        assertEquals("7", text(statement, R.id.tv_bangi1));
        assertTrue(text(statement, R.id.tv_bangi6).startsWith("245.000"));

        statement.findViewById(R.id.rl_xemchitietvandon).performClick();
        BangKeActivity orders = open(statement, BangKeActivity.class);
        RecyclerView rows = orders.findViewById(R.id.lv_dsvandonbangke);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 ? true : null);
        // The order of the two rows is not fixed, so A1's position is taken from the activity's
        // loaded orders.
        int a1 = orders.orders.get(0).title.equals("A1") ? 0 : 1;
        // Laid out for the same reason as in settingsRow, so the row's view holder exists to be
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(a1).itemView.performClick();
        ViewChiTietThongKeActivity fees = open(orders, ViewChiTietThongKeActivity.class);
        assertEquals("A1", text(fees, R.id.tv_title_v));
        assertTrue(text(fees, R.id.tv_thongke2).startsWith("30.000"));
        assertTrue(text(fees, R.id.tv_thongke8).startsWith("35.000"));
    }

    @Test
    public void aProfileEditedWithTheAddressPickerIsSavedShownAgainAndNamedInTheDrawer() throws Exception {
        OrderActivity activity = fromDrawer("profile@acc.example", R.id.nav_setting);
        settingsRow(activity, 1);
        CauHinhTaiKhoanActivity profile = open(activity, CauHinhTaiKhoanActivity.class);
        // The profile comes from the server, so the fields are waited for before they are read.
        waitFor(() -> text(profile, R.id.account_fullname_edittext).equals("Profile User") ? true : null);
        assertEquals("1 Old Street", text(profile, R.id.account_address_edittext));

        // The address group starts the picker; the test builds it from that intent, searches, and
        // clicks the first match so the picker sets its result.
        profile.findViewById(R.id.account_address_pickup_group).performClick();
        Intent pick = nextStarted(profile);
        ViewDiaChiActivity picker = Robolectric.buildActivity(ViewDiaChiActivity.class, pick).setup().get();
        type(picker, R.id.autoComplete, "ben nghe");
        ListView found = picker.findViewById(R.id.activity_viewdiachi_lstDataLocal);
        waitFor(() -> found.getAdapter().getCount() > 0 ? true : null);
        found.performItemClick(null, 0, 0);
        // The picker's result is delivered by hand, as Android would do when the picker closes.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        type(profile, R.id.account_fullname_edittext, "Profile Renamed");
        type(profile, R.id.account_phone_number_edittext, "0908888888");
        type(profile, R.id.account_address_edittext, "5 Le Loi");
        profile.findViewById(R.id.actionUpdate).performClick();

        User user = server.findUser("profile@acc.example");
        // The screen finishes only after a successful save, so the server's user is checked after
        // this.
        waitFor(() -> profile.isFinishing() ? true : null);
        assertEquals("Profile Renamed", user.fullname);
        assertEquals("0908888888", user.phone);
        assertEquals("5 Le Loi", user.address);
        // The district chosen in the picker is what the server stores as 760.
        assertEquals(Integer.valueOf(760), user.districtId);
        // Pausing and resuming the order screen makes it show the drawer header again, now with
        // the new name.
        controller.pause().resume();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Profile Renamed", ((TextView) nav.getHeaderView(0).findViewById(R.id.userTextView)).getText().toString());

        // A fresh profile screen built without extras loads from the server again, proving the
        // address and district were saved.
        CauHinhTaiKhoanActivity again = Robolectric.buildActivity(CauHinhTaiKhoanActivity.class).setup().get();
        waitFor(() -> text(again, R.id.account_address_edittext).equals("5 Le Loi") ? true : null);
        assertTrue(text(again, R.id.account_address_pickup_edittext).contains("Quận 1"));
    }

    @Test
    public void aPasswordChangedWithTheOtpSignsInAndTheOldOneNoLonger() throws Exception {
        // The pw@ account signs in with oldpass1, so the form below can give the right current
        // password.
        OrderActivity activity = fromDrawer("pw@acc.example", R.id.nav_setting);
        settingsRow(activity, 1);
        CauHinhTaiKhoanActivity profile = open(activity, CauHinhTaiKhoanActivity.class);
        profile.findViewById(R.id.rl_CHTK).performClick();
        DoiMatKhauActivity form = open(profile, DoiMatKhauActivity.class);
        type(form, R.id.tv_DMK_pass_olde, "oldpass1");
        type(form, R.id.tv_DMK_pass_new, "newpass2");
        form.findViewById(R.id.change_password_action).performClick();

        // Waits until the server has sent a code for this user and request type and the code
        // dialog is showing its confirm button.
        waitFor(() -> server.accounts.otp.sent(3, "2") != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_otp_btnConfirmOtp) != null ? true : null);
        android.app.Dialog otp = ShadowDialog.getLatestDialog();
        type(form, R.id.tv_DMK_pass_new, "newpass2");
        ((TextView) otp.findViewById(R.id.dialog_otp_editNumberOtp)).setText(server.accounts.otp.sent(3, "2"));
        otp.findViewById(R.id.dialog_otp_btnConfirmOtp).performClick();

        // Success is proven on the server: the new password logs in and the old one gets null.
        waitFor(() -> server.login("pw@acc.example", "newpass2") != null ? true : null);
        assertEquals(null, server.login("pw@acc.example", "oldpass1"));
    }

    @Test
    public void aPasswordFormWithoutTheNewPasswordIsRefusedOnTheFormAndAWrongCurrentOneByTheServer() throws Exception {
        signIn("shop@acc.example", "pass1234");
        // The count is read before the form is used, so the assertion holds whatever earlier tests
        // sent.
        int sent = server.hits("api/public/v1/user/change-pass");
        DoiMatKhauActivity form = Robolectric.buildActivity(DoiMatKhauActivity.class).setup().get();
        type(form, R.id.tv_DMK_pass_olde, "pass1234");
        form.findViewById(R.id.change_password_action).performClick();
        // The missing new password is refused on the form with a message dialog, and no request
        // reaches the server.
        assertEquals(form.getString(R.string.doimatkhau_activity_input_password_new), dialogText(R.id.tv_dialog_ms));
        assertEquals(sent, server.hits("api/public/v1/user/change-pass"));

        // Runs the main-thread work left by the first attempt before the second one starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(form, R.id.tv_DMK_pass_olde, "wrong-one");
        type(form, R.id.tv_DMK_pass_new, "newpass2");
        form.findViewById(R.id.change_password_action).performClick();
        // AppTestBase clears AppUtils.dialog before each test, so a non-null value here comes from
        // the server's refusal.
        waitFor(() -> com.syrivan.utilitis.AppUtils.dialog != null ? true : null);
        assertEquals("Mật khẩu hiện tại không đúng", ((TextView) com.syrivan.utilitis.AppUtils.dialog.content
                .findViewById(R.id.alert_message)).getText().toString());
        // The refused change leaves the stored password as it was.
        assertTrue(server.findUser("shop@acc.example").checkPassword("pass1234"));
    }

    @Test
    public void twoStepSecurityIsTurnedOnWithTheCodeSentAndAWrongCodeIsRefused() throws Exception {
        OrderActivity activity = fromDrawer("safe@acc.example", R.id.nav_setting);
        // Row 5 of the settings opens the security screen.
        settingsRow(activity, 5);
        SecurityActivity security = open(activity, SecurityActivity.class);
        security.findViewById(R.id.activity_security_toggleStatus).performClick();
        waitFor(() -> server.accounts.otp.sent(4, "1") != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_otp_btnConfirmOtp) != null ? true : null);
        android.app.Dialog otp = ShadowDialog.getLatestDialog();
        TextView code = otp.findViewById(R.id.dialog_otp_editNumberOtp);
        code.setText("wrong");
        otp.findViewById(R.id.dialog_otp_btnConfirmOtp).performClick();
        // A wrong code is refused with a toast, and the dialog stays open for another try.
        waitFor(() -> "Mã xác thực không đúng hoặc đã hết hạn".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // The code sent first is remembered so the reload can be detected when the server sends a
        // different one.
        String first = server.accounts.otp.sent(4, "1");
        otp.findViewById(R.id.dialog_otp_btnReloadOtp).performClick();
        waitFor(() -> !first.equals(server.accounts.otp.sent(4, "1")) ? true : null);
        code.setText(server.accounts.otp.sent(4, "1"));
        otp.findViewById(R.id.dialog_otp_btnConfirmOtp).performClick();
        // Turning security on is proven by the server's stored value, a closed dialog and the
        // session's copy of the value.
        waitFor(() -> server.findUser("safe@acc.example").layersSecurity == 1 && !otp.isShowing() ? true : null);
        assertEquals(1, UserSession.getLayersSecurity());
    }

    @Test
    public void theInviteScreenSharesTheUsersCodeAndDiscount() throws Exception {
        // Uses the default account, whose invite code and discount the assertions expect.
        OrderActivity activity = fromDrawer(R.id.nav_invite);
        CauHinhTangBanBeActivity invite = open(activity, CauHinhTangBanBeActivity.class);
        assertEquals("SHOP77", text(invite, R.id.activity_config_friend_txtCodeConfig));
        invite.findViewById(R.id.activity_config_friend_btnSendSMS).performClick();
        Intent sms = nextStarted(invite);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body must carry both the code and the discount amount.
        assertTrue(sms.getStringExtra("sms_body").contains("SHOP77"));
        assertTrue(sms.getStringExtra("sms_body").contains("20000"));
        invite.findViewById(R.id.activity_config_friend_btnSendFacebook).performClick();
        // The Facebook SDK can start its activity here because AppTestBase gives it the INTERNET
        // permission and its own thread pool.
        assertEquals("com.facebook.FacebookActivity", nextStarted(invite).getComponent().getClassName());
    }

    /** The names a warehouse list shows. */
    static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to InventoryItemResponse; an item of another type would
            // fail with ClassCastException.
            names.add(((com.syrivan.restful.response.InventoryItemResponse) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void aWarehouseCreatedWithThePickerAndThenEditedIsListed() throws Exception {
        OrderActivity activity = fromDrawer(R.id.nav_setting);
        settingsRow(activity, 4);
        CauHinhKhoHangActivity warehouses = open(activity, CauHinhKhoHangActivity.class);
        ListView inUse = warehouses.findViewById(R.id.lv_dangsudung);
        ListView notInUse = warehouses.findViewById(R.id.lv_hetsudung);
        // At first only the existing warehouse is listed as in use.
        waitFor(() -> names(inUse).equals(java.util.Arrays.asList("Main store")) ? true : null);

        warehouses.findViewById(R.id.inventory_action_create).performClick();
        Intent create = nextStarted(warehouses);
        ViewCauHinhActivity form = Robolectric.buildActivity(ViewCauHinhActivity.class, create).setup().get();
        type(form, R.id.tv_name, "Second store");
        type(form, R.id.tv_user_name, "Lan");
        type(form, R.id.tv_phone, "0912345678");
        form.findViewById(R.id.tv_address1).performClick();
        Intent pick = nextStarted(form);
        ViewDiaChiActivity picker = Robolectric.buildActivity(ViewDiaChiActivity.class, pick).setup().get();
        type(picker, R.id.autoComplete, "ben nghe");
        ListView found = picker.findViewById(R.id.activity_viewdiachi_lstDataLocal);
        waitFor(() -> found.getAdapter().getCount() > 0 ? true : null);
        found.performItemClick(null, 0, 0);
        // The picker's result goes back to the form, filling the first address line before the
        // second is typed.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        type(form, R.id.tv_address2, "9 Dong Khoi");
        form.findViewById(R.id.inventory_action_create).performClick();
        // The form finishes only after the server accepts the new warehouse.
        waitFor(() -> form.isFinishing() ? true : null);
        // The list screen's result is delivered by hand, which makes it load the list again.
        shadowOf(warehouses).receiveResult(create, Activity.RESULT_OK, new Intent());
        waitFor(() -> names(inUse).equals(java.util.Arrays.asList("Main store", "Second store")) ? true : null);

        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1 is the warehouse just created, the second name in the in-use list.
        inUse.performItemClick(null, 1, 1);
        Intent edit = nextStarted(warehouses);
        ViewCauHinhActivity update = Robolectric.buildActivity(ViewCauHinhActivity.class, edit).setup().get();
        // The edit form opens filled with the saved address.
        assertEquals("9 Dong Khoi", text(update, R.id.tv_address1));
        type(update, R.id.tv_name, "Second store (closed)");
        ((android.widget.ToggleButton) update.findViewById(R.id.tg_cauhinhsudung)).setChecked(true);
        update.findViewById(R.id.inventory_action_create).performClick();
        waitFor(() -> update.isFinishing() ? true : null);
        shadowOf(warehouses).receiveResult(edit, Activity.RESULT_OK, new Intent());
        waitFor(() -> names(notInUse).equals(java.util.Arrays.asList("Second store (closed)")) ? true : null);
        assertEquals(java.util.Arrays.asList("Main store"), names(inUse));
    }

    @Test
    public void aWarehousesProductScreenOpensOnTheServersAnswerWithoutAnError() throws Exception {
        signIn("shop@acc.example", "pass1234");
        // The app's Volley queue is watched directly, because this screen may show nothing when
        // the reply arrives.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        AtomicBoolean answered = new AtomicBoolean();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.set(true);
            }
        };
        queue.addRequestEventListener(listener);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkuViewActivity.class).putExtra("WarehouseCode", "KHO-1");
            Robolectric.buildActivity(SkuViewActivity.class, intent).setup();
            waitFor(() -> answered.get() ? true : null);
        } finally {
            // Removed in finally, so the listener cannot outlive this test on a queue the app
            // keeps.
            queue.removeRequestEventListener(listener);
        }
        // Exactly one product request is sent for the warehouse given in the intent.
        assertEquals(1, server.hits("bxapi/get_list_product_by_seller"));
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // No error dialog may be showing after the reply is handled.
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void choosingEnglishInSettingsRetitlesEachDrawerItem() throws Exception {
        OrderActivity activity = fromDrawer(R.id.nav_setting);
        // Row 6 opens the language picker as a dialog fragment tagged ChangeLanguageFragment.
        settingsRow(activity, 6);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ChangeLanguageFragment");
        picker.getDialog().findViewById(R.id.language_change).performClick();
        // Runs the work posted by choosing English before the choice is confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        picker.getDialog().findViewById(R.id.createOrderButton).performClick();
        try {
            android.view.Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            int[] items = {R.id.nav_order, R.id.nav_post, R.id.nav_order_issues, R.id.nav_ticket, R.id.nav_notification,
                    R.id.nav_invite, R.id.nav_account, R.id.nav_setting, R.id.nav_zalo, R.id.nav_support, R.id.nav_logout};
            int[] titles = {R.string.order_menu_drawer, R.string.post_menu_drawer, R.string.order_issus_menu,
                    R.string.menu_ticket, R.string.notification_menu, R.string.promotion_menu, R.string.account_menu,
                    R.string.setting_menu, R.string.zalo_shop_menu, R.string.menu_support, R.string.logout_menu};
            for (int i = 0; i < items.length; i++) {
                // Titles are compared with the resources read in the now-English configuration, so
                // each of the 11 drawer items must have been retitled.
                assertEquals(activity.getString(titles[i]), menu.findItem(items[i]).getTitle().toString());
            }
            assertEquals("en", com.syrivan.Utils.LocaleHelper.getLanguage());
        } finally {
            // The language is set back to Vietnamese even when an assertion fails, since later
            // tests compare Vietnamese messages.
            com.syrivan.Utils.LocaleHelper.setLanguage(activity, "vi");
        }
    }

    @Test
    public void theStatementListLoadsItsNextPageAtTheEnd() throws Exception {
        User user = server.addUser("many@acc.example", "pass1234", "Many Statements", "0909999999");
        // 25 orders, each one hour older than the last: M3, for example, is 10 800 seconds old;
        // their verifyIds 101 to 125 put each order on a statement, so the list has more than one
        // page.
        for (int i = 1; i <= 25; i++) {
            stubs.server.Order order = new stubs.server.Order(user.id, "M" + i, 40, "R" + i, "0900000000");
            order.verifyId = 100 + i;
            order.moneyCollect = 100_000;
            order.timeCreate = System.currentTimeMillis() / 1000 - i * 3600;
            server.addOrder(order);
        }
        OrderActivity activity = fromDrawer("many@acc.example", R.id.nav_account);
        ListView list = activity.findViewById(R.id.lv_ds_tk);
        // The first page gives the adapter 21 entries.
        waitFor(() -> list.getAdapter().getCount() == 21 ? true : null);
        // Selecting the last entry and laying the list out brings its end into view, which loads
        // the next page and brings the count to 26.
        list.setSelection(20);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        waitFor(() -> list.getAdapter().getCount() == 26 ? true : null);
    }
}
