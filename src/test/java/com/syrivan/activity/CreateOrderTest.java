/*
 * Drives the order-creation screens end to end under Robolectric against the stub server that
 * AppTestBase provides. Each test opens the order list, starts a create screen from one of the
 * list's buttons, fills the form through its pickers, and then checks both what the screen shows
 * and what the server stored. The shared helpers type into focused fields, tap rows of bottom
 * sheets and lists after laying them out by hand, and take address search suggestions. openCreate
 * keeps the launch intent and the controller in static fields, so the result can be routed back to
 * the order list and closeCreate can destroy the screen after each test.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.activity.fragment.orders.AddressListFragment;
import com.syrivan.activity.fragment.orders.CreateOrderOptionFragment;
import com.syrivan.models.ReceiverModel;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.Order;

/** Creating orders from the order list: the domestic form and its options step. */
public class CreateOrderTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Both resources are loaded once, before any test of the class runs, so orders created by
        // one test may still be there for the next. For that reason the coupon test compares
        // against a count it reads at its own start.
        server.loadResource("/test-data.json");
        server.loadResource("/create-data.json");
    }

    @Before
    public void allowLocation() {
        // Robolectric's application shadow grants no permissions by default. Granting both
        // location permissions before each test lets the create screen ask for location, and the
        // last test counts those GPS requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Focus is requested and also recorded as the activity's current focus before the text is set,
     * so the screen sees the same focused field that real typing would give. The cast assumes the
     * id names a TextView or a subclass of it, such as an EditText.
     */
    static void type(Activity activity, View root, int id, String text) {
        View field = root.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        ((TextView) field).setText(text);
    }

    /** Taps a row of the bottom sheet now showing. */
    static void pickFromSheet(int position) {
        // This reads BottomSheetHelper's static dialog field, so a click that opens a sheet must
        // come just before this call.
        RecyclerView list = BottomSheetHelper.dialog.findViewById(R.id.recyclerView);
        // View holders exist only for rows that have been laid out. Laying the list out by hand in
        // a 480 by 4000 area gives rows inside it a holder; for a row outside that area the lookup
        // returns null and the click throws NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper runs whatever the click posted before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The create screen the order list's create button opens. */
    static Intent started;
    /**
     * Set by openCreate and reset to null by closeCreate, so a test that opens no create screen
     * does not tear down one left by an earlier test.
     */
    static ActivityController<CreateOrderActivity> createScreen;

    /**
     * The button click makes the order list start the create activity. Its intent is stored in
     * started for the later receiveResult on the list, and the same intent builds the create
     * screen, so that screen gets exactly the extras the list sent.
     */
    static CreateOrderActivity openCreate(OrderActivity orders, int button) {
        orders.findViewById(button).performClick();
        Intent intent = started = nextStarted(orders);
        createScreen = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup();
        return createScreen.get();
    }

    /** The form's fee timers post to the main looper; closing the screen ends them with the test. */
    @After
    public void closeCreate() {
        // The null check covers tests that never open a create screen.
        // theClosedCreateScreenNoLongerAsksForLocation also calls this method itself, and
        // resetting the field stops the @After run from destroying the same controller a second
        // time.
        if (createScreen != null) {
            createScreen.pause().stop().destroy();
            createScreen = null;
        }
    }

    /** Opens the address search of that field, types the words and takes the first suggestion. */
    private static void pickAddress(FragmentActivity screen, View field, String words) {
        field.performClick();
        // Fragment transactions are posted to the main looper, so idling it commits the search
        // fragment before the tag lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        SearchAddressFragment search = (SearchAddressFragment) screen.getSupportFragmentManager().findFragmentByTag("SearchAddressFragment");
        MaterialSearchBar bar = search.getView().findViewById(R.id.searchBar);
        bar.setText(words);
        // Suggestions arrive asynchronously. The lambda returns null until the bar's list has at
        // least one row, and then returns the list itself.
        RecyclerView suggestions = waitFor(() -> {
            RecyclerView list = findList(bar);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // The list is laid out by hand so that row 0 has a view holder whose item can be clicked.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 480, 2000);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The domestic form filled through its pickers, as far as its "next". */
    private static View filledForm(CreateOrderActivity create) {
        // The first fragment of the create screen is taken to be the form, which relies on the
        // form being added before any other fragment.
        View form = create.getSupportFragmentManager().getFragments().get(0).getView();
        TextView warehouse = form.findViewById(R.id.create_order_inventory_name);
        // The warehouse name is filled only after its data loads, so the test waits for non-empty
        // text before checking its prefix.
        waitFor(() -> warehouse.getText().length() > 0 ? true : null);
        assertTrue(warehouse.getText().toString().startsWith("Kho Quan 1"));
        type(create, form, R.id.createReceiverFullname, "Hoa Pham");
        type(create, form, R.id.createOrderReceiverMobile, "0912345678");

        pickAddress(create, form.findViewById(R.id.createOrderReceiverAddress), "hai ba trung");
        TextView district = form.findViewById(R.id.createOrderReceiverProvince);
        // Later steps depend on the district that the picked address sets, so the test waits until
        // that field is non-empty.
        waitFor(() -> district.getText().length() > 0 ? true : null);

        // That district has wards: the ward field shows and takes one from its picker.
        View wardField = form.findViewById(R.id.createOrderReceiverWardGroup);
        waitFor(() -> wardField.getVisibility() == View.VISIBLE ? true : null);
        form.findViewById(R.id.createOrderReceiverWard).performClick();
        // The ward picker is a separate activity. It is built from the intent the create screen
        // started, its first ward is clicked, and its result is handed back by receiveResult,
        // because Robolectric does not deliver activity results on its own.
        Intent wardPicker = nextStarted(create);
        IntentActivity wards = Robolectric.buildActivity(IntentActivity.class, wardPicker).setup().get();
        RecyclerView wardList = waitFor(() -> {
            RecyclerView r = wards.findViewById(R.id.ward_recycler_view);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? r : null;
        });
        wardList.measure(0, 0);
        wardList.layout(0, 0, 480, 2000);
        wardList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(create).receiveResult(wardPicker, Activity.RESULT_OK, shadowOf(wards).getResultIntent());
        assertTrue(((TextView) form.findViewById(R.id.createOrderReceiverWard)).getText().length() > 0);

        type(create, form, R.id.createOrderProName, "Ao so mi");
        type(create, form, R.id.createOrderProValue, "1500000");
        // Position 1 takes the second row of each sheet. The 26000 fee asserted in the first test
        // follows from these picks: a 30x20x15 box weighing 1.5 kg.
        form.findViewById(R.id.create_order_weight_name).performClick();
        pickFromSheet(1);
        form.findViewById(R.id.create_order_box_name).performClick();
        pickFromSheet(1);
        return form;
    }

    /**
     * Only direct children of the search bar are searched, and the first RecyclerView found is
     * returned. A list nested deeper fails the test with "No suggestion list".
     */
    private static RecyclerView findList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("No suggestion list");
    }

    private static View optionsStep(CreateOrderActivity create) {
        // The step counts as ready only once its courier list has rows, because the fee it shows
        // depends on couriers loaded from the server. A CreateOrderOptionFragment that has no view
        // yet is skipped, and null keeps the wait going.
        return waitFor(() -> {
            for (Fragment f : create.getSupportFragmentManager().getFragments()) {
                if (f instanceof CreateOrderOptionFragment && f.getView() != null) {
                    RecyclerView couriers = f.getView().findViewById(R.id.create_order_courier_group);
                    return couriers.getAdapter().getItemCount() > 0 ? f.getView() : null;
                }
            }
            return null;
        });
    }

    @Test
    public void aDomesticOrderIsCreatedAndThenListed() {
        OrderActivity orders = OrderScreenTest.openOrders();
        // R.id.createOrderButton opens the domestic form; the other tests use R.id.createOrder for
        // the global form and R.id.createOndemand for the on-demand form.
        CreateOrderActivity create = openCreate(orders, R.id.createOrderButton);
        View form = filledForm(create);
        form.findViewById(R.id.actionNext).performClick();

        View options = optionsStep(create);
        // Receiver in the sender's city: the first courier's in-day service; the 30x20x15 box weighs 1.5 kg: 20000 + 2 x 3000.
        assertEquals(com.syrivan.Utils.AppUtils.formatAmount(26000L, com.syrivan.config.AppConstants.getCurrencySymbol()),
                ((TextView) options.findViewById(R.id.createOptionFeeShiping)).getText().toString());
        options.findViewById(R.id.actionNext).performClick();

        // The lambda stays null until a dialog exists. If the latest dialog lacks the
        // tracking-code view, findViewById gives null and the wait goes on.
        TextView code = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.create_success_tracking_code));
        // The tracking code shown in the dialog is the key for the stored order. The assertions
        // then check that the form's values and the quoted 26000 fee reached the server.
        Order order = server.store().orderOf(1, code.getText().toString());
        assertNotNull(order);
        assertEquals("Hoa Pham", order.toName);
        assertEquals("Ao so mi", order.productName);
        assertEquals(26000L, (long) order.scPvc);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_success_button).performClick();
        // Tapping the success dialog's button finishes the create screen, which sets the result
        // checked next.
        assertTrue(create.isFinishing());

        // The create screen's result code and intent are handed to the order list with the intent
        // captured in openCreate. The list must then show the new tracking code under
        // WAITING_ACCEPT.
        shadowOf(orders).receiveResult(started, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        RecyclerView waiting = OrderScreenTest.listOf(orders, "WAITING_ACCEPT");
        waitFor(() -> OrderScreenTest.codes(waiting).contains(order.trackingCode) ? true : null);
    }

    @Test
    public void anUnknownCouponIsRefusedWithTheServersMessage() {
        OrderActivity orders = OrderScreenTest.openOrders();
        // The count is read before acting, so an equal count at the end shows that the refused
        // coupon created no order, whatever earlier tests left behind.
        int created = server.store().ordersOf(1).size();
        CreateOrderActivity create = openCreate(orders, R.id.createOrderButton);
        filledForm(create).findViewById(R.id.actionNext).performClick();
        View options = optionsStep(create);
        ((TextView) options.findViewById(R.id.createOptionCouponEditText)).setText("NOPE");
        options.findViewById(R.id.actionNext).performClick();

        // The alert is read from AppUtils' static dialog field, and its message must be the
        // server's text word for word.
        TextView message = waitFor(() -> AppUtils.dialog == null ? null : (TextView) AppUtils.dialog.content.findViewById(R.id.alert_message));
        assertEquals("Mã giảm giá NOPE không tồn tại", message.getText().toString());
        assertEquals(created, server.store().ordersOf(1).size());
    }

    @Test
    public void anEmptyProductNameIsRefusedOnTheForm() {
        // The fee endpoint's hit count is read first. An unchanged count at the end shows that the
        // empty name was refused on the form, without any request to the server.
        int requests = server.hits("api/v2/courier/calculate");
        OrderActivity orders = OrderScreenTest.openOrders();
        CreateOrderActivity create = openCreate(orders, R.id.createOrderButton);
        View form = filledForm(create);
        // Only the product name is emptied; every other field keeps what filledForm entered.
        type(create, form, R.id.createOrderProName, "");
        form.findViewById(R.id.actionNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The error belongs to the TextInputLayout around the field, which findParentOfType
        // returns, and not to the EditText itself.
        TextInputLayout name = AppUtils.findParentOfType(form.findViewById(R.id.createOrderProName), TextInputLayout.class);
        assertEquals(create.getString(R.string.validate_product_name), name.getError().toString());
        assertEquals(requests, server.hits("api/v2/courier/calculate"));
        // Each field says what it takes, the refused one too.
        assertEquals(create.getString(R.string.create_ondemand_product), String.valueOf(name.getHint()));
        // A wrapper whose hint is null would throw on length() here, so missing hints also fail
        // the test.
        for (int id : new int[]{R.id.createOrderReceiverMobile, R.id.createOrderReceiverWard, R.id.createReceiverZipcode,
                R.id.createOrderProValue, R.id.createOrderProLenght, R.id.createOrderProWidth, R.id.createOrderProHeight}) {
            assertTrue(AppUtils.findParentOfType(form.findViewById(id), TextInputLayout.class).getHint().length() > 0);
        }
    }

    /** Taps the part (rowId) of a list row that holds the given words, as a finger on them would. */
    static void tapRow(RecyclerView list, int rowId, String text) {
        // Every row must fall inside the 4000 px layout, or its holder is null and the lookup
        // throws. The rowId part must exist in each row that is checked, and the click goes to the
        // first row in adapter order whose text contains the words.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View tappable = list.findViewHolderForAdapterPosition(i).itemView.findViewById(rowId);
            if (rowText(tappable).contains(text)) {
                tappable.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /**
     * Builds the text depth-first. A TextView gives its text; a group gives each child's text
     * followed by a space; any other view gives an empty string. For example, a row holding "Buu
     * cuc Quan 10" and "3.8 km" yields "Buu cuc Quan 10 3.8 km ", which the words "Buu cuc Quan 1"
     * also match.
     */
    private static String rowText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(rowText(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    /**
     * Waits until a fragment with that tag has a view and its list of that id has rows. A missing
     * fragment, view, list or adapter all keep the wait going.
     */
    private static RecyclerView listIn(CreateOrderActivity create, String tag, int id) {
        return waitFor(() -> {
            Fragment dialog = create.getSupportFragmentManager().findFragmentByTag(tag);
            RecyclerView list = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
    }

    @Test
    public void aGlobalOrderToThailandIsCreated() {
        OrderActivity orders = OrderScreenTest.openOrders();
        // The createOrder button opens the global form, which carries a country field that the
        // domestic form does not.
        CreateOrderActivity create = openCreate(orders, R.id.createOrder);
        View form = create.getSupportFragmentManager().getFragments().get(0).getView();
        TextView warehouse = form.findViewById(R.id.create_order_inventory_name);
        waitFor(() -> warehouse.getText().length() > 0 ? true : null);

        form.findViewById(R.id.createOrderReceiverCountryLinearLayout).performClick();
        tapRow(listIn(create, "CountrySearchFragment", R.id.countryRecyclerView), R.id.country_item, "Thailand");
        // Picking Thailand sets the phone code field to +66, so the mobile number is typed without
        // that code.
        assertEquals("+66", ((TextView) form.findViewById(R.id.create_order_phone_code_textview)).getText().toString());
        type(create, form, R.id.createOrderReceiverMobile, "812345678");
        type(create, form, R.id.createReceiverFullname, "Somchai");

        // The address search fills the zip code, which lists that zip code's districts.
        pickAddress(create, form.findViewById(R.id.createOrderReceiverAddress), "silom");
        TextView zipcode = form.findViewById(R.id.createReceiverZipcode);
        // The wait is for the exact zip code 10500, not just non-empty text, because the district
        // list is built for that zip code.
        waitFor(() -> zipcode.getText().toString().equals("10500") ? true : null);
        // Until that list arrives the district field only asks to type the zip code.
        waitFor(() -> {
            // The click is repeated on each round, because an early click opens no picker. The
            // round ends as soon as a fragment tagged DistrictSearchFragment exists.
            form.findViewById(R.id.createOrderReceiverProvince).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return create.getSupportFragmentManager().findFragmentByTag("DistrictSearchFragment");
        });
        tapRow(listIn(create, "DistrictSearchFragment", R.id.recyclerView), R.id.district_item, "Bang Rak");

        type(create, form, R.id.createOrderProName, "Tea");
        form.findViewById(R.id.create_order_weight_group).performClick();
        // Position 0 takes the first weight and the first box, which is the 500 g used for the
        // 70000 fee below.
        pickFromSheet(0);
        form.findViewById(R.id.create_order_box_group).performClick();
        pickFromSheet(0);
        form.findViewById(R.id.actionNext).performClick();

        View options = waitFor(() -> {
            // The global options step is found through the realtabcontent container, and its
            // couriers sit in createOptionCourierList rather than the domestic step's id.
            Fragment step = create.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            RecyclerView couriers = step.getView() == null ? null : step.getView().findViewById(R.id.createOptionCourierList);
            return couriers != null && couriers.getAdapter().getItemCount() > 0 ? step.getView() : null;
        });
        // Slow service of the courier serving Thailand, 500 g: 70000.
        assertEquals(com.syrivan.Utils.AppUtils.formatAmount(70000L, com.syrivan.config.AppConstants.getCurrencySymbol()),
                ((TextView) options.findViewById(R.id.createOptionFeeShiping)).getText().toString());
        // The receiver's full address ends with the picked country.
        ReceiverModel receiver = ReflectionHelpers.getField(create.getSupportFragmentManager().findFragmentById(R.id.realtabcontent), "receiver");
        assertTrue(receiver.getAddressFull(), receiver.getAddressFull().endsWith(" 10500 Thailand"));
        options.findViewById(R.id.actionNext).performClick();
        TextView code = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.create_success_tracking_code));
        Order order = server.store().orderOf(1, code.getText().toString());
        // The stored order carries the country id and the receiver name, and the picked district
        // appears as provinceName.
        assertEquals(216, order.toCountryId);
        assertEquals("Somchai", order.toName);
        assertEquals("Bang Rak", order.provinceName);
    }

    /** Opens the on-demand receiver picker on its drop-off tab and takes the named point. */
    private static void pickDropOff(CreateOrderActivity create, View form, String name) {
        // The addressView click opens AddressOndemandFragment, and page 1 of its ViewPager is the
        // drop-off tab.
        form.findViewById(R.id.addressView).performClick();
        Fragment picker = waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("AddressOndemandFragment"));
        android.support.v4.view.ViewPager pages = picker.getView().findViewById(R.id.viewPage);
        pages.setCurrentItem(1);
        RecyclerView points = waitFor(() -> {
            for (Fragment page : picker.getChildFragmentManager().getFragments()) {
                // Among the pager's child fragments, only an AddressListFragment with mode 1 that
                // has a view and a non-empty list is taken.
                boolean dropOffs = page instanceof AddressListFragment && ((AddressListFragment) page).mode == 1;
                RecyclerView list = !dropOffs || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
                if (list != null && list.getAdapter().getItemCount() > 0) {
                    return list;
                }
            }
            return null;
        });
        // Matching uses contains on the row's text, so the first row in adapter order that holds
        // the name wins.
        tapRow(points, R.id.search_address_item, name);
    }

    @Test
    public void anOnDemandOrderToADropOffPointIsCreated() {
        OrderActivity orders = OrderScreenTest.openOrders();
        CreateOrderActivity create = openCreate(orders, R.id.createOndemand);
        // The on-demand form uses inventory_name for its warehouse field, unlike the domestic
        // form.
        View form = create.getSupportFragmentManager().getFragments().get(0).getView();
        TextView warehouse = form.findViewById(R.id.inventory_name);
        waitFor(() -> warehouse.getText().length() > 0 ? true : null);

        // The receiver: a drop-off point near the warehouse; the route to it gives the distance.
        pickDropOff(create, form, "Buu cuc Quan 10");
        TextView distance = form.findViewById(R.id.distanceTextView);
        waitFor(() -> distance.getText().length() > 0 ? true : null);
        // The distance text comes from the route to the picked point and has to read exactly 3.8
        // km.
        assertEquals("3.8 km", distance.getText().toString());

        goodsUntilQuoted(create, form);
        form.findViewById(R.id.ondemand_create_order_button).performClick();

        TextView code = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.create_success_tracking_code));
        Order order = server.store().orderOf(1, code.getText().toString());
        assertEquals("Buu cuc Quan 10", order.toName);
        // Besides the receiver name, the stored order must carry service id 4.
        assertEquals(4, order.serviceId);
    }

    /** Step two of the on-demand form: goods, weight and box, until the fee is quoted. */
    private static TextView goodsUntilQuoted(CreateOrderActivity create, View form) {
        // The next button switches to step two inside the same view, so the goods fields are
        // looked up on the same form.
        form.findViewById(R.id.nextButton).performClick();
        type(create, form, R.id.createOrderProName, "Banh mi");
        form.findViewById(R.id.create_order_weight_name_group).performClick();
        pickFromSheet(0);
        form.findViewById(R.id.create_order_box_name_group).performClick();
        pickFromSheet(0);
        TextView fee = form.findViewById(R.id.ondemand_fee_textview);
        // The wait ends once the fee text is non-empty. The view is returned so that a caller can
        // read a later quote from it.
        waitFor(() -> fee.getText().length() > 0 ? true : null);
        return fee;
    }

    @Test
    public void anotherDropOffPointChosenAfterTheFeeIsQuotedAgain() {
        OrderActivity orders = OrderScreenTest.openOrders();
        CreateOrderActivity create = openCreate(orders, R.id.createOndemand);
        View form = create.getSupportFragmentManager().getFragments().get(0).getView();
        TextView warehouse = form.findViewById(R.id.inventory_name);
        waitFor(() -> warehouse.getText().length() > 0 ? true : null);
        // The view is taken before the pick, so each wait below checks an exact value rather than
        // just any text.
        TextView distance = form.findViewById(R.id.distanceTextView);
        pickDropOff(create, form, "Buu cuc Quan 10");
        waitFor(() -> distance.getText().toString().equals("3.8 km") ? true : null);
        TextView fee = goodsUntilQuoted(create, form);

        // Back to step one for a nearer point, then forward again: the quote is for 0.7 km.
        shadowOf(create).clickMenuItem(android.R.id.home);
        pickDropOff(create, form, "Buu cuc Quan 1");
        waitFor(() -> distance.getText().toString().equals("0.7 km") ? true : null);
        form.findViewById(R.id.nextButton).performClick();
        // Waits until the latest dialog is gone or hidden, so the fee read below is the new quote
        // for 0.7 km rather than the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? true : null);
        // Next-day service, 500 g: 15000 + 0.684 km x 3000.
        assertEquals(com.syrivan.Utils.AppUtils.formatAmount(17052L, com.syrivan.config.AppConstants.getCurrencySymbol()),
                fee.getText().toString());
        // isShown also requires the fee's ancestors to be visible, so this checks that step two is
        // the one displayed.
        assertTrue(fee.isShown());
        form.findViewById(R.id.ondemand_create_order_button).performClick();

        TextView code = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.create_success_tracking_code));
        Order order = server.store().orderOf(1, code.getText().toString());
        assertEquals("Buu cuc Quan 1", order.toName);
        assertEquals(17052L, (long) order.scPvc);
    }

    /** The new-warehouse screen, opened from the domestic create form. */
    private static InventoryUpdateActivity openWarehouseForm() {
        // Opening through openCreate sets createScreen, so @After also closes the create screen
        // behind the warehouse form.
        CreateOrderActivity create = openCreate(OrderScreenTest.openOrders(), R.id.createOrderButton);
        View form = create.getSupportFragmentManager().getFragments().get(0).getView();
        form.findViewById(R.id.inventory_action).performClick();
        // The inventory_action click starts the warehouse screen, which is built from the intent
        // the create screen sent.
        return Robolectric.buildActivity(InventoryUpdateActivity.class, nextStarted(create)).setup().get();
    }

    @Test
    public void aWarehouseAddedFromTheFormKeepsThePickedStreet() throws Exception {
        InventoryUpdateActivity add = openWarehouseForm();
        View root = add.findViewById(android.R.id.content);
        type(add, root, R.id.inventory_name, "Kho Hai Ba Trung");
        type(add, root, R.id.inventory_fullname, "Lan Nguyen");
        type(add, root, R.id.inventory_phone, "0912345678");
        pickAddress(add, root.findViewById(R.id.inventory_address), "hai ba trung");
        // The picked street's postal code gives the district field "Quận 1 Hồ Chí Minh".
        TextView district = root.findViewById(R.id.inventory_district);
        waitFor(() -> district.getText().length() > 0 ? true : null);
        root.findViewById(R.id.actionCreateInventory).performClick();
        // The wait ends once the saved warehouse screen finishes.
        waitFor(() -> add.isFinishing() ? true : null);

        // The saved warehouse is read back from the server's inventory-config endpoint with the
        // session's access token. The last array element is taken as the one just added.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/public/v1/inventory-config/show").openConnection();
        c.setRequestProperty("Authorization", UserSession.getAccessToken());
        JsonArray saved = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("data");
        JsonObject warehouse = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("Kho Hai Ba Trung", warehouse.get("name").getAsString());
        // The stored address must be the full picked street, and the province and city ids must be
        // the ones the picked street gives.
        assertEquals("2 Hai Bà Trưng, Phường Bến Nghé, Quận 1, Hồ Chí Minh, Việt Nam", warehouse.get("address").getAsString());
        assertEquals(760, warehouse.get("province_id").getAsInt());
        assertEquals(79, warehouse.get("city_id").getAsInt());
    }

    @Test
    public void theLocationPickerOpensOnTheWarehouseAddress() throws Exception {
        InventoryUpdateActivity add = openWarehouseForm();
        View root = add.findViewById(android.R.id.content);
        pickAddress(add, root.findViewById(R.id.inventory_address), "hai ba trung");
        TextView district = root.findViewById(R.id.inventory_district);
        waitFor(() -> district.getText().length() > 0 ? true : null);
        // A click on the latitude field opens the location picker.
        root.findViewById(R.id.inventory_lat).performClick();

        // The picker's map centres on where the geocoder puts the street.
        URL geocode = new URL(server.url() + "maps/api/geocode/json?components=country:vn&address="
                + java.net.URLEncoder.encode(((TextView) root.findViewById(R.id.inventory_address)).getText().toString(), "UTF-8"));
        JsonObject at = new Gson().fromJson(new InputStreamReader(geocode.openStream(), StandardCharsets.UTF_8), JsonObject.class)
                .getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
        LatLng street = new LatLng(at.get("lat").getAsDouble(), at.get("lng").getAsDouble());
        SupportMapFragment mapFragment = waitFor(() -> (SupportMapFragment) add.getSupportFragmentManager().findFragmentById(R.id.mapView));
        // A one-element array lets the getMapAsync lambda store the map for the later checks.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        View mapView = mapFragment.getView();
        // The wait passes once the street's point projects onto the map view's centre pixel. For a
        // 480 by 800 view that pixel is (240, 400), since each half is rounded.
        waitFor(() -> map[0] != null && map[0].getProjection().toScreenLocation(street)
                .equals(Math.round(mapView.getWidth() / 2f), Math.round(mapView.getHeight() / 2f)) ? true : null);
    }

    @Test
    public void theClosedCreateScreenNoLongerAsksForLocation() {
        // Shadowing the system LocationManager exposes the location requests that are still
        // registered for each provider.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        OrderActivity orders = OrderScreenTest.openOrders();
        openCreate(orders, R.id.createOrderButton);
        // Opening the create screen registers exactly one GPS request.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Calling closeCreate directly destroys the screen and resets createScreen, so the @After
        // run that follows does nothing.
        closeCreate();
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
