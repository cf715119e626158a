/*
 * Switches the app's language from the welcome screen in three ways: the language sheet, the
 * country sheet and the first-run panel. In each case the sign-in label's text is the visible
 * result. choose opens a bottom sheet and taps one of its rows. LocaleHelper holds the chosen
 * language, which the first test reads back after applying the saved setting as a new start would.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.utilitis.BottomSheetHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends AppTestBase {

    /**
     * The sign-in button's label shows the current language: Vietnamese by default, English after
     * a switch.
     */
    private static String signInText(WelcomeActivity welcome) {
        return ((TextView) welcome.findViewById(R.id.welcome_signin_button)).getText().toString();
    }

    /**
     * Opens the sheet behind the given control and taps its row at the position. The looper runs
     * after each tap, as it does between taps on a device (ButterKnife re-enables clicks there).
     */
    private static void choose(WelcomeActivity welcome, int control, int row) {
        welcome.findViewById(control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BottomSheetHelper.dialog is the sheet the click just opened; its list is laid out so the
        // view holder for the row exists.
        RecyclerView list = BottomSheetHelper.dialog.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingALanguageRetextsTheWelcomeScreenAndIsKept() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no saved choice, the screen opens in Vietnamese.
        assertEquals("Đăng nhập", signInText(welcome));

        // Row 1 of the language sheet is English, and the label beside the control takes that
        // language's name.
        choose(welcome, R.id.welcome_language_group, 1);
        assertEquals("Sign in", signInText(welcome));
        assertEquals("English", ((TextView) welcome.findViewById(R.id.welcome_language_textview)).getText().toString());

        // The next start reads the saved choice.
        LocaleHelper.applyLocale(RuntimeEnvironment.getApplication(), null);
        assertEquals("en", LocaleHelper.getLanguage());
        // A new activity built after the locale is applied comes up in English without another
        // choice.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Sign in", signInText(again));

        // Row 0 switches back to Vietnamese on the running screen.
        choose(again, R.id.welcome_language_group, 0);
        assertEquals("Đăng nhập", signInText(again));
    }

    @Test
    public void choosingACountrySetsItsLanguage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Row 4 of the country sheet is the United States; the pick sets the language to English
        // and shows the country's name where the language name stood.
        choose(welcome, R.id.register_country_flag_group, 4);

        assertEquals("en", LocaleHelper.getLanguage());
        assertEquals("United States", ((TextView) welcome.findViewById(R.id.welcome_language_textview)).getText().toString());
        assertEquals("Sign in", signInText(welcome));
    }

    @Test
    public void theFirstRunPanelChangesTheLanguageAndLeadsToSignIn() {
        // Writing 0 with commit, which saves at once, makes the next WelcomeActivity open on the
        // first-run panel with the sign-in layout hidden.
        com.syrivan.Utils.UserSession.prefs.edit().putInt("isApplicationFirstWelcome", 0).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.welcomeFirst).getVisibility());
        assertEquals(android.view.View.GONE, welcome.findViewById(R.id.welcomeLayout).getVisibility());

        // The language button opens a dialog fragment tagged ChangeLanguageFragment; the looper
        // runs so the fragment exists before it is looked up by that tag.
        welcome.findViewById(R.id.welcome_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                welcome.getSupportFragmentManager().findFragmentByTag("ChangeLanguageFragment");
        // After language_change and then the dialog's createOrderButton, the panel's own buttons
        // read in English.
        dialog.getView().findViewById(R.id.language_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.createOrderButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next", ((TextView) welcome.findViewById(R.id.language_next)).getText().toString());
        assertEquals("Sign in", ((TextView) welcome.findViewById(R.id.loginButton)).getText().toString());

        // actionLanguage leaves the panel for the sign-in layout; the swap is checked at once,
        // without running the looper.
        welcome.findViewById(R.id.actionLanguage).performClick();
        assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.welcomeLayout).getVisibility());
        assertEquals(android.view.View.GONE, welcome.findViewById(R.id.welcomeFirst).getVisibility());
    }
}
