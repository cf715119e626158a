package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command (not part of the test suite): starts the backend stand-in, then runs
 * the app under Robolectric from its Application and launcher activity, following each screen it
 * opens and printing what each one shows. Settings: -Dsyrivan.data=FILE loads users and orders
 * into the server; -Dsyrivan.email and -Dsyrivan.password sign in on the welcome screen;
 * -Dsyrivan.register=true opens the sign-up screen from the welcome screen instead;
 * -Dsyrivan.version / -Dsyrivan.minVersion / -Dsyrivan.option set the version the server announces.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        server.version = System.getProperty("syrivan.version", server.version);
        server.minVersion = System.getProperty("syrivan.minVersion", server.minVersion);
        server.option = Integer.parseInt(System.getProperty("syrivan.option", "0"));
        if (System.getProperty("syrivan.data") != null) {
            server.load(java.nio.file.Paths.get(System.getProperty("syrivan.data")));
        }
        System.setProperty("syrivan.server.url", server.url());
        System.out.println("Backend stand-in on " + server.url());
    }

    @Test
    public void run() throws Exception {
        connectWifi();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 5 && screen != null; step++) {
            settle(1500);
            print(screen);
            if (screen instanceof com.syrivan.activity.WelcomeActivity && Boolean.getBoolean("syrivan.register")) {
                System.out.println("-- opening sign-up");
                screen.findViewById(com.peacesoft.syrivan.R.id.btn_ct_register).performClick();
            } else if (screen instanceof com.syrivan.activity.WelcomeActivity && System.getProperty("syrivan.email") != null) {
                System.out.println("-- signing in as " + System.getProperty("syrivan.email"));
                ((TextView) screen.findViewById(com.peacesoft.syrivan.R.id.transaction_emailInfo_edittext)).setText(System.getProperty("syrivan.email"));
                ((TextView) screen.findViewById(com.peacesoft.syrivan.R.id.transaction_passwordInfo_edittext)).setText(System.getProperty("syrivan.password", ""));
                screen.findViewById(com.peacesoft.syrivan.R.id.sign_in_button).performClick();
            }
            Intent next = null;
            Dialog dialog = null;
            Dialog earlier = ShadowDialog.getLatestDialog();
            long end = System.currentTimeMillis() + 10_000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                dialog = ShadowDialog.getLatestDialog();
                Thread.sleep(20);
            }
            if (next == null && dialog != null && dialog != earlier && dialog.isShowing()) {
                System.out.println("== Dialog on " + screen.getClass().getSimpleName());
                dump(dialog.getWindow().getDecorView(), "  ");
                break;
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(target, next).setup().get();
        }
        server.stop();
    }

    /** Lets replies arrive and the main looper run for a while. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }

    /** The device is on Wi-Fi. */
    private static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }
}
