/*
 * Both tests sign in a user from the Zalo data set, build OrderActivity and then play out the LINE
 * login. The intent the app starts is caught with nextStarted and answered through receiveResult,
 * with a user id and a token as extras. The outcome is checked in two places: the lineId the test
 * server stores for the user and the profile id kept in UserSession.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.LineCampaignFragment;
import com.syrivan.activity.fragment.orders.OrderListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A LINE link kept on the device that the server no longer has brings up the LINE campaign; linking
 * there goes through the LINE SDK's result (handed in as the LINE app would) to the server.
 */
public class LineLinkTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        server.loadResource("/zalo-data.json");
    }

    @Test
    public void aLostLinkIsLinkedAgainFromTheCampaign() {
        ZaloShopsTest.signIn("line@test.example");
        // Stored before the activity is built, so the order screen already sees this id when it
        // opens.
        UserSession.setLineProfileId("U-gone");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();

        // Waits until a campaign fragment is among those attached; the stream yields the first
        // match or null.
        LineCampaignFragment campaign = waitFor(() -> (LineCampaignFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof LineCampaignFragment).findFirst().orElse(null));
        campaign.getView().findViewById(R.id.fragment_lineme_next).performClick();
        Intent login = nextStarted(activity);
        // The started intent carries the stub LOGIN action, which marks it as the LINE SDK's login
        // request.
        assertEquals("com.linecorp.linesdk.auth.stub.LOGIN", login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("line_user_id", "U-line-1").putExtra("line_access_token", "line-token-1"));

        // An OrderListFragment appearing shows that linking finished and the campaign was left.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OrderListFragment));
        assertEquals("U-line-1", server.findUser("line@test.example").lineId);
        assertEquals("U-line-1", UserSession.getLineProfileId());
    }

    /** The settings' Line row (the last one): switched on it links through the LINE SDK, switched off it unlinks. */
    @Test
    public void theSettingsLineRowLinksAndUnlinks() {
        ZaloShopsTest.signIn("line@test.example");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        RecyclerView rows = waitFor(() -> activity.findViewById(R.id.fragment_account_setting_recyclerView));
        rows.measure(0, 0);
        // A 3000-pixel-high layout makes every row a child, so the child at the last index is the
        // last adapter row, the Line row.
        rows.layout(0, 0, 1000, 3000);
        SwitchCompat line = rows.getChildAt(rows.getAdapter().getItemCount() - 1).findViewById(R.id.switchSocial);

        // A touch-down comes before each setChecked, as a finger on the switch would.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        line.setChecked(true);
        // Switching on starts the LINE login; the result handed back below is what links the
        // account.
        Intent login = nextStarted(activity);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("line_user_id", "U-line-2").putExtra("line_access_token", "any"));
        waitFor(() -> "U-line-2".equals(UserSession.getLineProfileId()));
        assertEquals("U-line-2", server.findUser("line@test.example").lineId);

        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        line.setChecked(false);
        // Switching off needs no LINE result: the kept id becomes empty and the server drops the
        // user's lineId.
        waitFor(() -> UserSession.getLineProfileId().isEmpty());
        assertEquals(null, server.findUser("line@test.example").lineId);
    }
}
