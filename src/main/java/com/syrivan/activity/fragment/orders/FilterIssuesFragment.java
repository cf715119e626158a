/*
 * Shows a full-screen issue filter with an All row and four issue rows, each marked by a radio
 * image, and reports the chosen set as a code string. selectedFilters is read in onViewCreated to
 * preselect rows and is rewritten on Apply: "0" means all, otherwise it is a comma-joined list of
 * codes 1 to 4. Row taps flip per-row booleans and selectedCount, and updateAllCheckbox keeps the
 * All row in step with that count. The caller must set selectedFilters before the view is created
 * and set listener before Apply for the choice to be reported.
 */
package com.syrivan.activity.fragment.orders;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.base.BaseFragment;

public final class FilterIssuesFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;


    private ImageView allCheckbox;
    private ImageView deliveryFailCheckbox;
    private ImageView verifyReturnCheckbox;
    private ImageView pickupFailCheckbox;
    private ImageView overWeightCheckbox;

    /**
     * Code meanings used both when reading and when writing: 1 delivery fail, 2 verify return, 3
     * pickup fail, 4 over weight, 0 all.
     */
    public String selectedFilters = "0";
    /**
     * Number of the four issue rows currently checked; every row toggle moves it by one, and
     * updateAllCheckbox compares it with 0 and 4.
     */
    private int selectedCount = 0;
    private boolean allSelected = false;
    private boolean deliveryFailSelected = false;
    private boolean verifyReturnSelected = false;
    private boolean pickupFailSelected = false;
    private boolean overWeightSelected = false;


    /**
     * Receives the code string on Apply; while it is null, Apply still rebuilds selectedFilters
     * but neither reports it nor closes the screen.
     */
    public OnIssueFilterListener listener = null;

    public interface OnIssueFilterListener {
        void onIssueFilterSelected(String selectedFilters);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:

                hostActivity.onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records an analytics event each time the fragment is created.
        AppController.getFacebookLogger().logEvent("IssuesOrderFilter");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_order_issues_layout, container, false);

        CoordinatorLayout mainContentView = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Setting even a null listener makes the root clickable, so taps on empty space are
        // consumed here instead of reaching views behind this fragment.
        mainContentView.setOnClickListener(null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");

        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        // Installs this toolbar as the activity's action bar; with the empty title it shows only
        // the close icon.
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        return rootView;
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Every row container routes taps to onClick, and the checkbox images are kept in fields
        // because onClick and updateAllCheckbox repaint them later.
        RelativeLayout actionFilter = (RelativeLayout) rootView.findViewById(R.id.actionFilter);
        actionFilter.setOnClickListener(this);
        LinearLayout allContainer = (LinearLayout) rootView.findViewById(R.id.filterIssuesAll);
        allContainer.setOnClickListener(this);
        allCheckbox = (ImageView) rootView.findViewById(R.id.filterIssuesAllCheckbox);

        LinearLayout deliveryFailContainer = (LinearLayout) rootView.findViewById(R.id.filterDelieveryFail);
        deliveryFailContainer.setOnClickListener(this);
        deliveryFailCheckbox = (ImageView) rootView.findViewById(R.id.filterDelieveryFailCheckbox);

        LinearLayout pickupFailContainer = (LinearLayout) rootView.findViewById(R.id.filterPickupFail);
        pickupFailContainer.setOnClickListener(this);
        pickupFailCheckbox = (ImageView) rootView.findViewById(R.id.filterPickupFailCheckbox);

        LinearLayout overWeightContainer = (LinearLayout) rootView.findViewById(R.id.filterOverWeight);
        overWeightContainer.setOnClickListener(this);
        overWeightCheckbox = (ImageView) rootView.findViewById(R.id.filterOverWeightCheckbox);

        LinearLayout verifyReturnContainer = (LinearLayout) rootView.findViewById(R.id.filterVerifyReturn);
        verifyReturnContainer.setOnClickListener(this);
        verifyReturnCheckbox = (ImageView) rootView.findViewById(R.id.filterVerifyReturnCheckbox);

        //Update ui by selected
        if (selectedFilters.contentEquals("0")) {
            // For "0" only the All image and flag are set; the four row flags stay false and
            // selectedCount stays 0, so pressing Apply again still yields "0".
            allCheckbox.setImageResource(R.drawable.ic_radio_on);
            allSelected = true;
        } else {
            // Any other string is split on commas and each part parsed as an integer: a
            // non-numeric part makes Integer.parseInt throw NumberFormatException, and numbers
            // outside 1 to 4 are ignored. For example, "1,3" checks delivery fail and pickup fail,
            // leaves selectedCount at 2, and does not mark All.
            String[] filters = selectedFilters.split(",");
            for (int i = 0; i < filters.length; i++) {
                int itemId = Integer.parseInt(filters[i]);
                switch (itemId) {
                    case 1:
                        deliveryFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                        deliveryFailSelected = true;
                        selectedCount++;
                        break;
                    case 2:
                        verifyReturnCheckbox.setImageResource(R.drawable.ic_radio_on);
                        verifyReturnSelected = true;
                        selectedCount++;
                        break;
                    case 3:
                        pickupFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                        pickupFailSelected = true;
                        selectedCount++;
                        break;
                    case 4:
                        overWeightCheckbox.setImageResource(R.drawable.ic_radio_on);
                        overWeightSelected = true;
                        selectedCount++;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionFilter:
                // Rebuilds the code string from the row flags, always in the order 1, 2, 3, 4
                // whatever order the rows were tapped in; for example, verify return plus over
                // weight gives "2,4".
                selectedFilters = "";
                if (deliveryFailSelected) {
                    selectedFilters = "1";
                }
                if (verifyReturnSelected) {
                    selectedFilters += (selectedFilters.length() == 0) ? "2" : ",2";
                }
                if (pickupFailSelected) {
                    selectedFilters += (selectedFilters.length() == 0) ? "3" : ",3";
                }
                if (overWeightSelected) {
                    selectedFilters += (selectedFilters.length() == 0) ? "4" : ",4";
                }
                // No row checked, or All marked, collapses to "0"; so checking all four rows one
                // by one brings the count to 4, marks All, and yields "0" rather than "1,2,3,4".
                if (selectedFilters.length() == 0 || allSelected) {
                    selectedFilters = "0";
                }
                // The listener gets the new code first, and only then does the screen close.
                if (listener != null) {
                    listener.onIssueFilterSelected(selectedFilters);
                    hostActivity.onBackPressed();
                }
                break;
            case R.id.filterIssuesAll:
                // Repaints all five radio images to the new All state. The per-row selected flags
                // and the row count are set to match.
                allSelected = !allSelected;
                // Turning All on checks every row, so a later row tap starts from a count of 4:
                // All on, then tapping pickup fail, leaves count 3 with All off, and Apply gives
                // "1,2,4".
                selectedCount = allSelected ? 4 : 0;
                deliveryFailSelected = allSelected;
                verifyReturnSelected = allSelected;
                pickupFailSelected = allSelected;
                overWeightSelected = allSelected;
                if (allSelected) {
                    allCheckbox.setImageResource(R.drawable.ic_radio_on);
                    deliveryFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                    verifyReturnCheckbox.setImageResource(R.drawable.ic_radio_on);
                    pickupFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                    overWeightCheckbox.setImageResource(R.drawable.ic_radio_on);
                } else {
                    allCheckbox.setImageResource(R.drawable.ic_radio_off);
                    deliveryFailCheckbox.setImageResource(R.drawable.ic_radio_off);
                    verifyReturnCheckbox.setImageResource(R.drawable.ic_radio_off);
                    pickupFailCheckbox.setImageResource(R.drawable.ic_radio_off);
                    overWeightCheckbox.setImageResource(R.drawable.ic_radio_off);
                }
                break;
            case R.id.filterDelieveryFail:
                // Each row toggle flips its flag, moves selectedCount by one, repaints its own
                // image and then lets updateAllCheckbox recompute All.
                deliveryFailSelected = !deliveryFailSelected;
                if (deliveryFailSelected) {
                    selectedCount++;
                    deliveryFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                } else {
                    selectedCount--;
                    deliveryFailCheckbox.setImageResource(R.drawable.ic_radio_off);
                }
                updateAllCheckbox();
                break;
            case R.id.filterPickupFail:
                // Same toggle, count and repaint sequence for pickup fail, code 3.
                pickupFailSelected = !pickupFailSelected;
                if (pickupFailSelected) {
                    selectedCount++;
                    pickupFailCheckbox.setImageResource(R.drawable.ic_radio_on);
                } else {
                    selectedCount--;
                    pickupFailCheckbox.setImageResource(R.drawable.ic_radio_off);
                }
                updateAllCheckbox();
                break;
            case R.id.filterOverWeight:
                // Same sequence for over weight, code 4.
                overWeightSelected = !overWeightSelected;
                if (overWeightSelected) {
                    selectedCount++;
                    overWeightCheckbox.setImageResource(R.drawable.ic_radio_on);
                } else {
                    selectedCount--;
                    overWeightCheckbox.setImageResource(R.drawable.ic_radio_off);
                }
                updateAllCheckbox();
                break;
            case R.id.filterVerifyReturn:
                // Same sequence for verify return, code 2.
                verifyReturnSelected = !verifyReturnSelected;
                if (verifyReturnSelected) {
                    selectedCount++;
                    verifyReturnCheckbox.setImageResource(R.drawable.ic_radio_on);
                } else {
                    selectedCount--;
                    verifyReturnCheckbox.setImageResource(R.drawable.ic_radio_off);
                }
                updateAllCheckbox();
                break;
            default:
                break;
        }
    }

    // "All" counts as selected when none or every single filter is checked
    private void updateAllCheckbox() {
        // Only row toggles call this. Going from 4 checked rows to 3 turns All off, and unchecking
        // the last row (count 0) turns All back on while every row image stays off.
        if (selectedCount == 0 || selectedCount == 4) {
            allSelected = true;
            allCheckbox.setImageResource(R.drawable.ic_radio_on);
        } else {
            allSelected = false;
            allCheckbox.setImageResource(R.drawable.ic_radio_off);
        }
    }
}
