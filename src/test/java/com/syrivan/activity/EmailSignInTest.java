/*
 * Signs in through the welcome and login screens against the shared test server. Each test checks
 * what is saved in UserSession, which screen comes next, or the dialog or field error shown on
 * refusal. signInOnWelcome fills and submits the welcome form. shownMessage waits for the app's
 * alert dialog and reads its text.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.utilitis.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EmailSignInTest extends AppTestBase {

    /**
     * Loads the users once for the class; the two accounts signed in below come from this data.
     */
    @BeforeClass
    public static void loadUsers() throws Exception {
        server.loadResource("/test-data.json");
    }

    /**
     * Builds a fresh WelcomeActivity through its full lifecycle, so each call starts on an empty
     * form.
     */
    private static WelcomeActivity signInOnWelcome(String email, String password) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((TextView) welcome.findViewById(R.id.welcome_email_edittext)).setText(email);
        ((TextView) welcome.findViewById(R.id.welcome_password_edittext)).setText(password);
        welcome.findViewById(R.id.welcome_signin_button).performClick();
        return welcome;
    }

    /**
     * Waits on AppUtils.dialog, a static that holds the app's alert, until it is showing, then
     * reads the message view inside its content.
     */
    private static String shownMessage() {
        waitFor(() -> AppUtils.dialog != null && AppUtils.dialog.alertDialog.isShowing());
        return ((TextView) AppUtils.dialog.content.findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void goodCredentialsSaveTheSessionAndOpenTheOrders() {
        WelcomeActivity welcome = signInOnWelcome("an@test.example", "pass1234");

        Intent next = nextStarted(welcome);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The flag is read with false as default, so a missing key fails the check as well.
        assertTrue(UserSession.prefs.getBoolean("Syrivan.isLoggedIn", false));
        // The token saved on the device must be one the server issued to user 1; adding an empty
        // string turns the id into text for the comparison.
        assertEquals("1", server.store().userForToken(UserSession.getAccessToken()).id + "");
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        WelcomeActivity welcome = signInOnWelcome("an@test.example", "wrong-one");

        // The app asks in its language, Vietnamese by default.
        assertEquals("Mật khẩu không đúng", shownMessage());
        // No next activity means the welcome screen stays in front.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(UserSession.prefs.getBoolean("Syrivan.isLoggedIn", false));
    }

    @Test
    public void emptyAndMalformedEmailAreRefusedBeforeAnyRequest() {
        // Counts sign-in requests before the attempts; if validation let either bad email through,
        // the count at the end would differ.
        int requests = server.hits("api/v1/mobile/checkin");
        WelcomeActivity welcome = signInOnWelcome("", "pass1234");
        // The error sits on the TextInputLayout that wraps the email field, found by walking up
        // from the field.
        TextInputLayout emailLayout = AppUtils.findParentOfType(
                welcome.findViewById(R.id.welcome_email_edittext), TextInputLayout.class);
        // The expected text is validate_field formatted with the lower-cased email label, so it
        // follows the app's current language.
        assertEquals(welcome.getString(R.string.validate_field, welcome.getString(R.string.login_email).toLowerCase()),
                emailLayout.getError().toString());

        ((TextView) welcome.findViewById(R.id.welcome_email_edittext)).setText("an@test");
        welcome.findViewById(R.id.welcome_signin_button).performClick();
        // Runs any posted work before the error is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // A value with an @ but no full domain is still refused, now with the invalid_email text
        // instead of the empty-field one.
        assertEquals(welcome.getString(R.string.invalid_email), emailLayout.getError().toString());
        assertEquals(requests, server.hits("api/v1/mobile/checkin"));
    }

    @Test
    public void loginScreenSignsInToo() {
        // LoginActivity has its own field and button ids but leads to the same order screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginEmailEditText)).setText("binh@test.example");
        ((TextView) login.findViewById(R.id.loginPasswordEditText)).setText("pass5678");
        login.findViewById(R.id.actionNext).performClick();

        assertEquals(OrderActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Binh Tran", UserSession.getNameLogin());
    }
}
