/*
 * Starts SplashActivity with the version data the server reports and checks where it leads. When
 * the server's version and minimum are both 1.0.0, it opens WelcomeActivity and finishes; when the
 * server offers 1.1.0, it shows an update dialog. startAndAwaitDialog sets up the splash and
 * returns the latest dialog once one exists. The server fields are set in each test before the
 * splash is built, since they are the version data it checks.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    private Dialog startAndAwaitDialog() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // ShadowDialog.getLatestDialog returns null until a dialog has been shown, and the wait is
        // checked against that.
        return waitFor(ShadowDialog::getLatestDialog);
    }

    @Test
    public void noNewerVersionRoutesLoggedOutUserToSignIn() {
        server.version = "1.0.0";
        server.minVersion = "1.0.0";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_signin_button).getVisibility());
        assertNotNull(welcome.findViewById(R.id.welcome_email_edittext));
    }

    @Test
    public void newerOptionalVersionOffersUpdateAndLater() {
        server.version = "1.1.0";
        server.minVersion = "1.0.0";
        server.option = 0;
        Dialog dialog = startAndAwaitDialog();

        // With a minimum of 1.0.0 the update is optional: the "later" button stays visible beside
        // "update".
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fv_no).getVisibility());
        assertEquals(dialog.getContext().getString(R.string.button_last), ((TextView) dialog.findViewById(R.id.fv_no)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.text_update), ((TextView) dialog.findViewById(R.id.fv_dongy)).getText().toString());
    }

    @Test
    public void installBelowMinimumIsForcedToUpdate() {
        server.version = "1.1.0";
        server.minVersion = "1.1.0";
        server.option = 0;
        Dialog dialog = startAndAwaitDialog();

        // Raising the minimum to 1.1.0 hides the "later" button, leaving update as the only button
        // shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.fv_no).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fv_dongy).getVisibility());
    }
}
