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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.view.BangKeActivity;
import com.syrivan.view.ViewBangKeActivity;
import com.syrivan.view.ViewChiTietThongKeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account screen (balance, week, statements) and the settings reached from the drawer. */
public class AccountTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/account-data.json");
    }

    /** Signs in on the server as the sign-in screen does and saves the session it answers. */
    static void signIn(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/v1/mobile/checkin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject data = new Gson().fromJson(body, JsonObject.class).getAsJsonObject("data");
        new UserSession(RuntimeEnvironment.getApplication());
        UserSession.saveUser(new Gson().fromJson(data, UserResponse.class));
    }

    /** The order screen, signed in, with a drawer item chosen. */
    static OrderActivity fromDrawer(int item) throws Exception {
        signIn("shop@acc.example", "pass1234");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void accountShowsBalanceWeekAndStatementsDownToAnOrdersFees() throws Exception {
        server.accounts.balances.credit(1, 100_000);
        OrderActivity activity = fromDrawer(R.id.nav_account);

        // balance = credit 100 000 + statement 7 (245 000); frozen: A4's fee; provisional: A3 not in a statement
        waitFor(() -> text(activity, R.id.tv_tk_money1).startsWith("345.000") ? true : null);
        assertTrue(text(activity, R.id.tv_tk_money2).startsWith("25.000"));
        assertTrue(text(activity, R.id.tv_tk_money3).startsWith("40.000"));
        assertTrue(text(activity, R.id.tv_tk_money4).startsWith("360.000"));
        waitFor(() -> text(activity, R.id.tv_tk_vandon).equals("4") ? true : null);
        assertTrue(text(activity, R.id.tv_tk_vanchuyen).startsWith("85.000"));
        assertTrue(text(activity, R.id.tv_tk_thuho).startsWith("350.000"));

        ListView list = activity.findViewById(R.id.lv_ds_tk);
        waitFor(() -> list.getAdapter().getCount() == 2 ? true : null);
        list.performItemClick(null, 1, 1);
        ViewBangKeActivity statement = open(activity, ViewBangKeActivity.class);
        assertEquals("7", text(statement, R.id.tv_bangi1));
        assertTrue(text(statement, R.id.tv_bangi6).startsWith("245.000"));

        statement.findViewById(R.id.rl_xemchitietvandon).performClick();
        BangKeActivity orders = open(statement, BangKeActivity.class);
        RecyclerView rows = orders.findViewById(R.id.lv_dsvandonbangke);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 ? true : null);
        int a1 = orders.orders.get(0).title.equals("A1") ? 0 : 1;
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(a1).itemView.performClick();
        ViewChiTietThongKeActivity fees = open(orders, ViewChiTietThongKeActivity.class);
        assertEquals("A1", text(fees, R.id.tv_title_v));
        assertTrue(text(fees, R.id.tv_thongke2).startsWith("30.000"));
        assertTrue(text(fees, R.id.tv_thongke8).startsWith("35.000"));
    }
}
