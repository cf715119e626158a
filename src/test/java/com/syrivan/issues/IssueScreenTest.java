/*
 * Builds the issue-handling screen directly from an intent that carries a tracking code and an
 * action, after signing in against the test server. It checks the order shown and that confirming
 * the return changes the stored order. The second test adds its own order, created 25 minutes in
 * the past, so the elapsed-time text on the screen can be predicted.
 */
package com.syrivan.issues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.view.ViewCanXuLyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The issue-handling screen, which nothing in the app starts yet: opened with the extras a push
 * about a failed delivery carries (tracking_code, action).
 */
public class IssueScreenTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the class's tests, so order I001 exists when the screen asks for it.
        server.loadResource("/issues-data.json");
    }

    @Test
    public void returningAFailedDeliveryFromItsScreenChangesTheOrder() {
        com.syrivan.activity.OrderScreenTest.signedIn(server.login("an@test.example", "pass1234"));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ViewCanXuLyActivity.class)
                .putExtra("tracking_code", "I001").putExtra("action", "delivery");
        ViewCanXuLyActivity screen = Robolectric.buildActivity(ViewCanXuLyActivity.class, push).setup().get();
        TextView title = waitFor(() -> screen.findViewById(R.id.tv_title_canxuly));
        assertEquals("I001", title.getText().toString());
        assertEquals("Receiver I001,0900000000", ((TextView) screen.findViewById(R.id.tv_name_viewcanxuly)).getText().toString());

        // Tapping the return option opens a confirmation dialog; its agree button sends the
        // change, after which the server's order I001 reaches status 50.
        screen.findViewById(R.id.ll2_viewcanxuly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fv_dongy).performClick();
        waitFor(() -> server.store().order("I001").status == 50 ? true : null);
    }

    @Test
    public void anOrderReportedMinutesAgoShowsThoseMinutes() {
        // time_create is in epoch seconds: now minus 25 * 60 = 1500 seconds, so the screen should
        // compute 25 minutes since creation.
        server.store().loadJson("{\"orders\":[{\"user_id\":1,\"tracking_code\":\"I013\",\"status\":32,\"time_create\":"
                + (System.currentTimeMillis() / 1000 - 25 * 60) + "}]}");
        com.syrivan.activity.OrderScreenTest.signedIn(server.login("an@test.example", "pass1234"));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ViewCanXuLyActivity.class)
                .putExtra("tracking_code", "I013").putExtra("action", "delivery");
        ViewCanXuLyActivity screen = Robolectric.buildActivity(ViewCanXuLyActivity.class, push).setup().get();
        TextView elapsed = waitFor(() -> screen.findViewById(R.id.tv__status_canxuly));
        // The expected text is formatted from the app's own resource with 25, so the check holds
        // whatever language the resource is written in.
        assertEquals(screen.getString(R.string.view_canxuly_activity_time_minute_xuly, 25), elapsed.getText().toString());
    }
}
