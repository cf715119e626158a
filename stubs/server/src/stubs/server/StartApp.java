package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.AppTestBase;
import com.syrivan.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test suite): starts the backend stand-in, then runs
 * the app under Robolectric from its Application and launcher activity, following each screen it
 * opens and printing what each one shows. Settings: -Dsyrivan.data=FILE loads users and orders
 * into the server; -Dsyrivan.email and -Dsyrivan.password sign in on the welcome screen;
 * -Dsyrivan.register=true opens the sign-up screen from the welcome screen instead;
 * -Dsyrivan.version / -Dsyrivan.minVersion / -Dsyrivan.option set the version the server announces.
 */
public class StartApp extends AppTestBase {

    /** Runs after AppTestBase has started the server and pointed the app at it. */
    @BeforeClass
    public static void configureServer() throws Exception {
        server.version = System.getProperty("syrivan.version", server.version);
        server.minVersion = System.getProperty("syrivan.minVersion", server.minVersion);
        server.option = Integer.parseInt(System.getProperty("syrivan.option", "0"));
        if (System.getProperty("syrivan.data") != null) {
            server.load(java.nio.file.Paths.get(System.getProperty("syrivan.data")));
        }
        System.out.println("Backend stand-in on " + server.url());
    }

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 5 && screen != null; step++) {
            settle(1500);
            print(screen);
            if (screen instanceof com.syrivan.activity.WelcomeActivity && Boolean.getBoolean("syrivan.register")) {
                System.out.println("-- opening sign-up");
                screen.findViewById(com.peacesoft.syrivan.R.id.registerButton).performClick();
            } else if (screen instanceof com.syrivan.activity.WelcomeActivity && System.getProperty("syrivan.email") != null) {
                System.out.println("-- signing in as " + System.getProperty("syrivan.email"));
                ((TextView) screen.findViewById(com.peacesoft.syrivan.R.id.welcome_email_edittext)).setText(System.getProperty("syrivan.email"));
                ((TextView) screen.findViewById(com.peacesoft.syrivan.R.id.welcome_password_edittext)).setText(System.getProperty("syrivan.password", ""));
                screen.findViewById(com.peacesoft.syrivan.R.id.welcome_signin_button).performClick();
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
}
