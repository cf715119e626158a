/*
 * Runs the registration screen end to end against the server loaded with test-data.json.
 * filledForm types each field, opens the district and ward pickers through the intents the form
 * starts, picks their first entries and hands the pickers' results back, leaving a form ready to
 * submit. open stores the picker's intent in the static started, which returnResult replays as the
 * request, so each open must be followed by its returnResult before the next picker is opened. The
 * tests then cover a successful account, a duplicate e-mail, a missing required field and the
 * address search dialog.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.syrivan.view.ViewDiaChiActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.User;

public class RegisterTest extends AppTestBase {

    @BeforeClass
    public static void loadUsers() throws Exception {
        // Runs once, before any test, so the accounts and locations in the file exist when a form
        // is submitted or searched.
        server.loadResource("/test-data.json");
    }

    /** Focuses the field and types into it, as a user does (Robolectric keeps the focus apart). */
    private static void type(Activity activity, int id, String text) {
        activity.findViewById(id).requestFocus();
        shadowOf(activity).setCurrentFocus(activity.findViewById(id));
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Shared between open and returnResult; it holds only the latest picker intent.
     */
    private static Intent started;

    /** Opens the screen the tap started; returnResult hands its answer back. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // The intent the click started both names the picker, which is checked against screen, and
        // launches it, so any extras the form put on it reach the picker.
        Intent intent = started = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void returnResult(Activity from, Activity picker) {
        // Null here means the picker never set a result with data, and the assertion fails before
        // the form is touched.
        Intent data = shadowOf(picker).getResultIntent();
        assertNotNull(data);
        // Delivers RESULT_OK to the form's onActivityResult as if the picker had finished, using
        // the stored launch intent to match the request.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static RegisterActivity filledForm(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerFullnameEditText, "Chi Le");
        type(register, R.id.registerEmailEditText, email);
        type(register, R.id.registerMobileEditText, "912345678");
        type(register, R.id.registerPasswordEditText, "chi-secret");
        type(register, R.id.registerAddressEditText, "12 Le Loi");

        // District and province from the picker, searched on the server.
        register.findViewById(R.id.registerProvinceEditText).performClick();
        ViewDiaChiActivity districts = open(register, ViewDiaChiActivity.class);
        // Typing into the search field makes the picker query the server; its list stays empty
        // until the answer arrives.
        type(districts, R.id.autoComplete, "quan 1");
        ListView list = districts.findViewById(R.id.activity_viewdiachi_lstDataLocal);
        // The condition yields null rather than false while the adapter is still empty.
        waitFor(() -> list.getAdapter().getCount() > 0 ? true : null);
        // Clicking position 0 picks the first match, so the district saved is whatever the server
        // lists first for "quan 1".
        list.performItemClick(null, 0, 0);
        returnResult(register, districts);

        // Ward of that district.
        register.findViewById(R.id.registerWardEditText).performClick();
        IntentActivity wards = open(register, IntentActivity.class);
        // The view, its adapter and its items appear at different times, so each is checked before
        // the list is returned.
        RecyclerView wardList = waitFor(() -> {
            RecyclerView r = wards.findViewById(R.id.ward_recycler_view);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? r : null;
        });
        type(wards, R.id.ward_search_edittext, "");
        // RecyclerView creates view holders only during layout and Robolectric runs no layout
        // pass, so the list is measured and laid out by hand; without it
        // findViewHolderForAdapterPosition(0) returns null.
        wardList.measure(0, 0);
        wardList.layout(0, 0, 480, 2000);
        wardList.findViewHolderForAdapterPosition(0).itemView.performClick();
        returnResult(register, wards);
        return register;
    }

    @Test
    public void registeringByEmailCreatesTheAccountAndSignsIn() {
        RegisterActivity register = filledForm("chi@test.example");
        // actionNext submits the form; only then is the registration request sent.
        register.findViewById(R.id.actionNext).performClick();

        assertEquals(OrderActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        User user = server.findUser("chi@test.example");
        assertEquals("Chi Le", user.fullname);
        // The district id stored for the new account is the one the district picker returned for
        // its first search result.
        assertEquals(760, (int) user.districtId);
    }

    @Test
    public void aDuplicateEmailShowsTheServersMessage() {
        // This e-mail already belongs to an account in test-data.json, so the server rejects the
        // registration.
        RegisterActivity register = filledForm("an@test.example");
        register.findViewById(R.id.actionNext).performClick();

        // Yields null until a dialog exists, then its alert_message view.
        TextView message = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message));
        assertEquals("This e-mail is already registered", message.getText().toString());
        // Null confirms that the failed registration started no screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void anEmptyRequiredFieldIsMarkedAndNothingIsSent() {
        // Hits are counted before and after, and the two counts are compared, to show validation
        // stops the submission before any request is sent.
        int requests = server.hits("api/v1/mobile/register-new");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerEmailEditText, "dung@test.example");
        register.findViewById(R.id.actionNext).performClick();
        // Runs the posted main-thread tasks so that anything queued by the click has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout name = AppUtils.findParentOfType(register.findViewById(R.id.registerFullnameEditText), TextInputLayout.class);
        // The expected error is validate_field formatted with the field's label, set on the
        // TextInputLayout around the name field.
        assertEquals(register.getString(R.string.validate_field, register.getString(R.string.register_fullname)), name.getError().toString());
        assertEquals(requests, server.hits("api/v1/mobile/register-new"));
    }

    @Test
    public void typingAnAddressListsMatchesAndPickingOneFillsTheDistrict() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        pickFirstAddress(register, "le loi");

        TextView district = register.findViewById(R.id.registerProvinceEditText);
        waitFor(() -> district.getText().length() > 0 ? true : null);
        // Picking the suggestion replaces the typed text with the accented street text of the
        // chosen place.
        assertTrue(((TextView) register.findViewById(R.id.registerAddressEditText)).getText().toString().startsWith("12 Lê Lợi"));
        assertTrue(district.getText().toString().contains("Quận 1"));
    }

    @Test
    public void anAddressInTheChosenDistrictKeepsTheDistrictAndWard() {
        RegisterActivity register = filledForm("keep@example.com");
        TextView district = register.findViewById(R.id.registerProvinceEditText);
        TextView ward = register.findViewById(R.id.registerWardEditText);
        // The values picked through filledForm are kept for comparison after a new address is
        // chosen.
        String chosenDistrict = district.getText().toString();
        String chosenWard = ward.getText().toString();
        int lookups = server.hits("app/search/address");
        pickFirstAddress(register, "le loi");

        // The place also has street, ward and city components besides its district one.
        waitFor(() -> server.hits("app/search/address") > lookups ? true : null);
        assertEquals(chosenDistrict, district.getText().toString());
        assertEquals(chosenWard, ward.getText().toString());
    }

    private static void pickFirstAddress(RegisterActivity register, String text) {
        register.findViewById(R.id.registerAddressEditText).performClick();
        // Lets the click's fragment transaction commit so findFragmentByTag finds the search
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        SearchAddressFragment search = (SearchAddressFragment) register.getSupportFragmentManager().findFragmentByTag("Search_Address");
        MaterialSearchBar bar = search.getView().findViewById(R.id.searchBar);
        bar.setText(text);

        // The suggestion list is a RecyclerView inside the search bar; it is returned only once
        // the server's matches fill its adapter.
        RecyclerView suggestions = waitFor(() -> {
            RecyclerView list = findList(bar);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // Laid out by hand for the same reason as the ward list, so that a view holder exists for
        // position 0.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 480, 2000);
        TextView first = suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainTextView);
        assertEquals("12 Lê Lợi", first.getText().toString());
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Looks only at the direct children of group; a RecyclerView nested deeper is not found, and
     * the call throws AssertionError instead of returning null.
     */
    private static RecyclerView findList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("No suggestion list");
    }
}
