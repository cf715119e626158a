/*
 * Drives the Zalo section of OrderActivity's drawer against the server loaded with zalo-data.json.
 * signIn saves a session like the one sign-in saves, openZalo opens the section, and screen and
 * shops read the ZaloManagerFragment and its private shop list for checks. connect walks the
 * connection flow: the app's browser is started on a server link, the test posts to the connect
 * endpoint itself and hands the redirect to the browser, and the browser's result goes back to the
 * activity. The tests connect, configure and remove shops, and replay a used callback.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.settings.ZaloManagerFragment;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.restful.response.ZaloShopListResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The drawer's Zalo screen: a shop connected through Zalo's page, configured and removed. */
public class ZaloShopsTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once for the class, so the accounts signed in below exist in the server's data.
        server.loadResource("/zalo-data.json");
    }

    /** A session as the sign-in saves it for a user of zalo-data.json. */
    static void signIn(String email) {
        // Created before saveUser is called; the instance itself is not kept.
        new UserSession(RuntimeEnvironment.getApplication());
        // The JSON carries the user's server id and an access token from a real login, so later
        // API calls are made for that account; the other fields are fixed.
        UserSession.saveUser(new Gson().fromJson("{\"id\":" + server.findUser(email).id + ",\"fullname\":\"Lan Do\",\"email\":\""
                + email + "\",\"api_access_token\":\"" + server.login(email, "pass1234") + "\",\"first_order_time\":0,\"layers_security\":0}",
                UserResponse.class));
    }

    /** Signs in as the stored user and opens the Zalo screen from the drawer. */
    static OrderActivity openZalo(String email) {
        signIn(email);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Acts as a tap on the drawer item; the idle below lets the fragment transaction commit so
        // that screen finds the fragment.
        nav.getMenu().performIdentifierAction(R.id.nav_zalo, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static ZaloManagerFragment screen(OrderActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZaloManagerFragment) {
                return (ZaloManagerFragment) f;
            }
        }
        // Thrown when the drawer did not add the Zalo fragment.
        throw new AssertionError("No Zalo screen");
    }

    static List<ZaloShopListResponse.ZaloShop> shops(OrderActivity activity) {
        // zaloShops is a private field read by reflection, so renaming it in the fragment breaks
        // these tests.
        return ReflectionHelpers.getField(screen(activity), "zaloShops");
    }

    /** Taps "connect", plays Zalo's page (the shop's name given, or refused) and returns the browser's result. */
    static String connect(OrderActivity activity, String shopName) throws Exception {
        activity.findViewById(R.id.zalo_connection).performClick();
        Intent browse = nextStarted(activity);
        String link = browse.getStringExtra("Link");
        // The link is also the failure message, so a failure shows which URL the app opened.
        assertTrue(link, link.startsWith(server.url()));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        HttpURLConnection page = (HttpURLConnection) new URL(server.url() + "api/public/api/v1/connect/zalo").openConnection();
        // Not following the redirect keeps the Location header, which holds the callback URL the
        // app would see.
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        // Writing the body makes the request a POST; reading the header below sends it.
        page.getOutputStream().write(("shop_name=" + shopName).getBytes(StandardCharsets.UTF_8));
        String callback = page.getHeaderField("Location");
        // Feeding the callback to the browser's onPageStarted is what must make the browser finish
        // and set its result.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertTrue(browser.isFinishing());
        // The browser's result code and intent are delivered to the activity against the intent
        // that started the browser.
        shadowOf(activity).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        return callback;
    }

    /** A tap, then the looper runs (ButterKnife takes the next click only after that). */
    static void tap(android.view.View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aShopIsConnectedConfiguredAndRemoved() throws Exception {
        OrderActivity activity = openZalo("zalo@test.example");
        // zalo-data.json gives this user one shop before anything is connected.
        waitFor(() -> shops(activity).size() == 1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("Lan's first shop", ((TextView) list.getChildAt(0).findViewById(R.id.zalo_shop_name)).getText().toString());

        connect(activity, "Lan's Zalo shop");
        DialogFragment settings = waitFor(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ZaloShopSettingFragment"));
        // Yields null while the settings dialog's inventory list is still empty.
        List<?> inventories = waitFor(() -> {
            List<?> loaded = ReflectionHelpers.getField(settings, "inventories");
            return loaded.isEmpty() ? null : loaded;
        });
        tap(settings.getView().findViewById(R.id.inventory_name));
        RecyclerView sheet = BottomSheetHelper.dialog.findViewById(R.id.recyclerView);
        // The bottom sheet's list gets children only after a manual measure and layout, since
        // Robolectric runs no layout pass.
        sheet.measure(0, 0);
        sheet.layout(0, 0, 1000, 1000);
        sheet.getChildAt(0).findViewById(R.id.item_click).performClick();
        tap(settings.getView().findViewById(R.id.collect_radio));
        ((TextView) settings.getView().findViewById(R.id.collect_value)).setText("250000");
        settings.getView().findViewById(R.id.apply_button).performClick();

        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing());
        assertEquals(activity.getString(R.string.zalo_shop_connect_success),
                ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString());
        // The new shop is expected second, after the existing one.
        ZaloShopListResponse.ZaloShop added = waitFor(() -> shops(activity).size() == 2 ? shops(activity).get(1) : null);
        assertEquals("Lan's Zalo shop", added.getUserName());
        assertEquals(Integer.valueOf(250000), added.getFreeFeeVcFrom());
        assertEquals(1, inventories.size());
        assertTrue(added.getInventoryConfig() > 0);

        // Removes the two shops one at a time: the first pass (left = 1) waits for one shop, the
        // second (left = 0) waits for none. The list is laid out again on each pass because a
        // removal changes its children, and each pass cancels the first child.
        for (int left = 1; left >= 0; left--) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.getChildAt(0).findViewById(R.id.zalo_action_cancel).performClick();
            // Copied into an effectively final local so the lambda can use it.
            int expected = left;
            waitFor(() -> shops(activity).size() == expected);
        }
    }

    @Test
    public void aConnectionReplayedIsRefusedWithTheServersMessage() throws Exception {
        OrderActivity activity = openZalo("zalo2@test.example");
        String callback = connect(activity, "Twice");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ZaloShopSettingFragment"));

        // The uid and access_token from the callback's query string are sent again as the extras
        // the fragment reads.
        Intent replay = new Intent().putExtra("uId", android.net.Uri.parse(callback).getQueryParameter("uid"))
                .putExtra("accessToken", android.net.Uri.parse(callback).getQueryParameter("access_token"));
        // Calls the fragment's result handler directly, without the browser, so the only thing
        // that differs from the first connection is that these credentials were already used.
        screen(activity).onActivityResult(2009, Activity.RESULT_OK, replay);
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing());
        assertEquals("Không xác thực được kết nối Zalo, vui lòng kết nối lại",
                ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString());
    }
}
