package com.syrivan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import stubs.server.BackendServer;

/**
 * Starts the backend stand-in once per test class and points the app at it, before Robolectric
 * creates AppController (which builds its Retrofit clients from that setting).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("syrivan.server.url", server.url());
    }

    /**
     * ButterKnife turns clicks off until the looper runs a re-enable posted on the clicked view; a
     * test that ends before that would leave them off for the next test in this JVM.
     */
    @Before
    public void enableClicks() {
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // The app keeps its last message dialog in a static field; start each test without one.
        com.syrivan.utilitis.AppUtils.dialog = null;
    }

    /**
     * The Facebook SDK's background work waits for an advertising-id service that this host lacks and
     * would hold AsyncTask's pool, which lives across the tests of a JVM: each test gives the SDK a
     * pool of its own, so the app's AsyncTask work keeps running.
     */
    @Before
    public void separateFacebookWork() {
        com.facebook.FacebookSdk.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "facebook-sdk");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /**
     * The device is on Wi-Fi, named as a real device names it (the app matches "WIFI"), and the
     * installed app holds its manifest's INTERNET permission (the Facebook SDK checks it).
     */
    @Before
    public void connectWifi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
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

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive on background threads. */
    protected static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    protected static Intent nextStarted(android.app.Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }
}
