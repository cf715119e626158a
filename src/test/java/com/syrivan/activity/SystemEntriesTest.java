/*
 * Checks two entries into the app that come from the system rather than from its own screens. The
 * first reads manageSpaceActivityName from the installed application info and checks that the
 * named activity finishes as soon as it is set up. The second puts the device in airplane mode
 * with no active network and broadcasts the change while BrowserActivity is open. It then follows
 * the NoInternetActivity that is started through to its settings button.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.Button;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Screens the system starts: the app's "manage space" screen, and the offline screen on airplane mode. */
public class SystemEntriesTest extends AppTestBase {

    @Test
    public void theSystemsManageSpaceEntryIsTheAppsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This value comes from the manifest's manageSpaceActivity attribute, which Robolectric
        // reads into ApplicationInfo.
        assertEquals(ManageSpaceActivity.class.getName(),
                app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName);
        assertTrue(Robolectric.buildActivity(ManageSpaceActivity.class).setup().get().isFinishing());
    }

    @Test
    public void airplaneModeOpensTheOfflineScreen() {
        // The browser screen is set up before the broadcast, and the offline screen is expected as
        // a start recorded against it.
        BrowserActivity open = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // The setting and the null active network are both in place before the broadcast, so the
        // device reads as offline either way.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        Intent offline = nextStarted(open);
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        assertEquals(app.getString(R.string.internet_airplane_mode_button),
                ((Button) screen.findViewById(R.id.connectivity_airplane_mode_button)).getText().toString());
        Button settings = screen.findViewById(R.id.connectivity_internet_button);
        assertEquals(app.getString(R.string.internet_settings_button), settings.getText().toString());
        settings.performClick();
        // The settings button opens the system settings by action, not by a component name.
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(screen).getAction());
    }
}
