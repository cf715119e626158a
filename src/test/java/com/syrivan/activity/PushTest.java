/*
 * Drives push messages through SyrivanFirebaseMessagingService and checks what each one produces.
 * push builds a RemoteMessage from key/value pairs and delivers it to a freshly set-up service.
 * shown reads back the notification posted under id 0 and checks its title, and tap fires that
 * notification's content intent and returns the activity it starts. Whether a push shows an in-app
 * dialog or a notification depends on whether a screen is resumed, so the first test pauses its
 * screen before the background pushes. Other tests cover the deep link to orders, the web page
 * screens and the tutorial's last page.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.services.SyrivanFirebaseMessagingService;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.view.TutorialActivity;
import com.syrivan.view.WebNotificationActivity;
import com.syrivan.view.WevViewGioithieuActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages handed to the app's messaging service as the system hands them. */
public class PushTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the tests, so the account used for sign-in exists in the server's data
        // for all of them.
        server.loadResource("/zalo-data.json");
    }

    /**
     * Arguments alternate key and value: push("title", "News", "message", "Read it") adds two data
     * entries. An odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1] after the
     * earlier pairs are added, before anything is delivered.
     */
    static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("syrivan");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // Each call sets up a new service instance and calls onMessageReceived on it directly, as
        // the system would on delivery.
        Robolectric.setupService(SyrivanFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    static Notification shown(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so after two pushes this sees the latest one posted under that id;
        // the test passes only if each push reuses that id.
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals(title, shown.extras.getString(Notification.EXTRA_TITLE));
        return shown;
    }

    /** Taps a notification and returns the screen it opens. */
    static Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent starts its activity in Robolectric; getNextStartedActivity
        // then takes that intent from the recorded starts, so each tap returns its own screen.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signInSendsThePushTokenAndPushesShowOrOpenTheirScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((TextView) welcome.findViewById(R.id.welcome_email_edittext)).setText("zalo@test.example");
        ((TextView) welcome.findViewById(R.id.welcome_password_edittext)).setText("pass1234");
        // The click sends the sign-in request; on success the app starts its next screen, which
        // nextStarted takes before the token is checked.
        welcome.findViewById(R.id.welcome_signin_button).performClick();
        nextStarted(welcome);
        // The server's session record for the saved access token must carry the same Firebase
        // token, which shows that sign-in uploaded it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.store().session(UserSession.getAccessToken()).androidToken);

        // In the foreground a Zalo push shows on the open screen.
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
        push("uri", "syrivan://zalo", "title", "Zalo", "message", "A new order from your Zalo shop");
        // With OrderActivity resumed, the push appears as AppUtils' alert dialog instead of a
        // notification; the condition holds only once that dialog is showing.
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing());
        assertEquals("A new order from your Zalo shop",
                ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString());

        // In the background each push shows a notification that opens what it names.
        orders.pause();
        push("title", "News", "message", "Read it", "link", server.url() + "news/1");
        shown("News");
        push("title", "More news", "message", "Read it too", "link", server.url() + "news/2");
        // Only the second notification is tapped; its "link" value must reach BrowserActivity as
        // the "Link" extra.
        Intent second = tap(shown("More news"));
        assertEquals(BrowserActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(server.url() + "news/2", second.getStringExtra("Link"));

        // A push with neither "link" nor "url" opens OrderActivity.
        push("title", "Orders", "message", "Your order is delivered");
        assertEquals(OrderActivity.class.getName(), tap(shown("Orders")).getComponent().getClassName());
    }

    /** DeepLinkActivity reads a link's host ("zalo" is the one it names): such a link opens the signed-in orders. */
    @Test
    public void aZaloLinkOpensTheOrders() {
        ZaloShopsTest.signIn("zalo@test.example");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrivan://zalo")).putExtra("Type", "zalo");
        android.content.pm.ResolveInfo opens = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(OrderActivity.class.getName(), opens.activityInfo.name);

        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, link).setup().get();
        // Passes once the order list fragment has been added for the signed-in user.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.syrivan.activity.fragment.orders.OrderListFragment));
    }

    /** A push with a "url" opens the web page screen on it; the tutorial's pages lead to the welcome screen. */
    @Test
    public void webPagesLoadTheirUrlAndTheTutorialEndsOnWelcome() throws Exception {
        // No activity is set up in this test before the push, and the check below expects a
        // notification for it.
        push("title", "Offer", "message", "This week's offer", "url", server.url() + "offers/1");
        Intent open = tap(shown("Offer"));
        // The tapped intent is fed to the activity so it reads the url and message extras as it
        // would when started from the notification.
        WebNotificationActivity page = Robolectric.buildActivity(WebNotificationActivity.class, open).setup().get();
        // ShadowWebView records the last loadUrl call, so this checks the page that was requested,
        // not one that finished loading.
        assertEquals(server.url() + "offers/1", shadowOf((WebView) page.findViewById(R.id.activity_web_view_id)).getLastLoadedUrl());
        assertEquals("This week's offer", ((TextView) page.findViewById(R.id.txtTitleWeb)).getText().toString());

        // Started directly with "url" and "Tab" extras rather than from a push.
        WevViewGioithieuActivity intro = Robolectric.buildActivity(WevViewGioithieuActivity.class, new Intent()
                .putExtra("url", server.url() + "about").putExtra("Tab", "About")).setup().get();
        assertEquals(server.url() + "about", shadowOf((WebView) intro.findViewById(R.id.wv_thongbao)).getLastLoadedUrl());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.activity_tutorial_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are 0-based, so item 2 is the last of the three.
        pager.setCurrentItem(2);
        tutorial.findViewById(R.id.activity_tutorial_btnPass).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
    }
}
