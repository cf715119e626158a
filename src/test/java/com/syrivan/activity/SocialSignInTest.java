/*
 * Checks the app's sign-in with provider accounts by calling WelcomeActivity.socialLogin directly
 * with a token, a profile id and a provider code, then reading the screen it starts and the saved
 * session. addAccounts registers one known account per provider and one provider profile with no
 * account. A known account leads to OrderActivity and fills UserSession. An unknown one leads to
 * RegisterActivity, prefilled from the profile, with a type extra that depends on the provider.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.peacesoft.syrivan.R;

import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.Store;

/**
 * The provider's SDK hands back an access token and a profile id (Facebook: type 0, Google:
 * type 1); from there the app's own code runs against the backend stand-in.
 */
public class SocialSignInTest extends AppTestBase {

    @BeforeClass
    public static void addAccounts() {
        // Runs once for the class: the first two calls link a provider profile id to an existing
        // account, while the third gives the server only a profile for fb-999, so signing in with
        // that id finds no account.
        server.addSocialUser(Store.FACEBOOK, "fb-100", "fb@test.example", "Hoa Pham", "0903333333");
        server.addSocialUser(Store.GOOGLE, "gg-200", "gg@test.example", "Minh Vo", "0904444444");
        server.addSocialProfile(Store.FACEBOOK, "fb-999", "fb-token-new", "Lan Tran", "lan@test.example");
    }

    private static Intent signIn(String token, String profileId, int provider) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skips the provider's own screens and enters at the point where the SDK's result would be
        // handled.
        welcome.socialLogin(token, profileId, provider);
        return nextStarted(welcome);
    }

    @Test
    public void knownAccountsSignIn() {
        // Each provider's button opens its library screen, as the app's manifest declares it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.facebookLogin).performClick();
        assertEquals("com.facebook.FacebookActivity", nextStarted(welcome).getComponent().getClassName());
        // Runs the pending main-thread tasks between the two clicks so the first click's work is
        // done before the second button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.googleLogin).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", nextStarted(welcome).getComponent().getClassName());

        assertEquals(OrderActivity.class.getName(), signIn("fb-token", "fb-100", 0).getComponent().getClassName());
        assertEquals("Hoa Pham", UserSession.getNameLogin());

        assertEquals(OrderActivity.class.getName(), signIn("gg-token", "gg-200", 1).getComponent().getClassName());
        assertEquals("gg@test.example", UserSession.getEmailLogin());
        // The login flag is read straight from the preferences with false as the default, so a
        // missing key fails the check.
        assertTrue(UserSession.prefs.getBoolean("Syrivan.isLoggedIn", false));
    }

    @Test
    public void anUnknownAccountOpensRegistrationToComplete() {
        Intent next = signIn("fb-token-new", "fb-999", 0);

        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Provider code 0 gives type 1 on the form's intent; the last line shows that code 1 gives
        // type 2.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("fb-999", UserSession.getFacebookProfileId());
        // The form starts from the provider's profile, not from whoever signed in here before.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // The name and e-mail must come from the profile registered for fb-999, not from the
        // session left by an earlier sign-in.
        assertEquals("Lan Tran", ((TextView) register.findViewById(R.id.registerFullnameEditText)).getText().toString());
        assertEquals("lan@test.example", ((TextView) register.findViewById(R.id.registerEmailEditText)).getText().toString());

        assertEquals(2, signIn("gg-token-new", "gg-999", 1).getIntExtra("type", 0));
    }
}
