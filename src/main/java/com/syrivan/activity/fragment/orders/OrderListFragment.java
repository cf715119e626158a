/*
 * Shows orders in status tabs backed by a ViewPager of OrderGroupFragment pages, with toolbar
 * actions for filtering, searching and QR scanning and a floating menu for creating orders. The
 * search keyword, the filter value held in pageSize, and pageIndex all live in this fragment.
 * OrderPagerAdapter.refreshAll pushes them to every page created so far, and it switches to the UI
 * thread because debounced searches fire from a Timer thread. Pages report their counts back
 * through onCountGroupChanged, which rewrites the tab titles. onCreate must run before
 * onCreateView and onViewCreated, because the titles and status values it loads drive tab and page
 * creation.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.clans.fab.FloatingActionMenu;
import com.peacesoft.syrivan.R;
import com.syrivan.activity.CreateOrderActivity;
import com.syrivan.activity.OrderActivity;
import com.syrivan.base.BaseFragment;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AnimationType;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.view.QrcodeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class OrderListFragment extends BaseFragment implements View.OnClickListener,
        FilterOrderFragment.OnFilterSelectedListener, OrderActionDialog.OrderActionCallback,EditText.ImeBackListener {

    //region Variables
    // Logger
    private String TAG = "OrderListFragment";

    // Tab layout
    private TabLayout tabLayout;
    /**
     * Format strings from the order_list_tab array, each filled with one argument: an empty string
     * at first, then " (n)" once counts arrive.
     */
    private String[] tabTitles;
    /**
     * Status filter for each tab position, passed to the page created at that position; the empty
     * string is for position 0, which is paired with the all-status count.
     */
    private String[] statusValues;

    // ActionBar
    private View rootView;
    private Toolbar toolbar;
    private RelativeLayout searchActionBar;
    private RelativeLayout orderListActionBar;

    // Search view
    private String searchKeyword = "";
    private EditText searchView;
    /**
     * 1-based page number, reset to 1 before refreshes caused by typing, clearing, an
     * order-creation result or a cancelled filter, but left as is for IME search and for filter
     * selection.
     */
    private int pageIndex = 1;
    /**
     * Holds one of 7, 14, 30 or 90, which map to and from filter entries 1 to 4; the same value
     * goes to pages as filterType and to refreshAll as its pageSize argument.
     */
    private int pageSize = 14;
    /**
     * True while the search bar replaces the normal action bar; the navigation button and the back
     * key both check it first so that they leave search mode before doing anything else.
     */
    private boolean searchMode = false;
    private OrderPagerAdapter pagerAdapter;

    // Timer for search
    private Timer searchTimer = new Timer();

    private io.reactivex.disposables.Disposable disposable;

    // Fab button
    @BindView(R.id.fab)
    FloatingActionMenu mFab;

    // Order button
    @BindView(R.id.createOrderButton)
    Button mCreateOrderButton;
    @BindView(R.id.floatingcontainer)
    FrameLayout mFrameLayout;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
//endregion

    //region Init
    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }
    //endregion

    //region Life cycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded here so that onViewCreated can build one tab per title.
        this.tabTitles = getResources().getStringArray(R.array.order_list_tab);
        // Order matches the tab positions and the countGroup getters used in onCountGroupChanged.
        this.statusValues = new String[]{
                "",
                "WAITING_ACCEPT",
                "PICKING",
                "DELIVERING",
                "DELIVERED",
                "RETURN",
                "CANCEL"
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_list_layout, container, false);
        // Binding here sets mCreateOrderButton, mFrameLayout and mFab before onViewCreated uses
        // them.
        unbinder = ButterKnife.bind(this, rootView);
        CoordinatorLayout mCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Setting even a null listener makes the layout clickable, so touches on its empty areas
        // stop here instead of reaching views beneath it.
        mCoordinatorLayout.setOnClickListener(null);

        // Stores the empty-list placeholder in the inherited emptyLayout field.
        this.emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        this.hostActivity.setSupportActionBar(toolbar);
        this.hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.hostActivity.getSupportActionBar();

        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation button to the activity's drawer; syncState aligns the
        // indicator with the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Set after the toggle, so this handler replaces the one the toggle installs: in search
        // mode the button acts as the back arrow, and otherwise it opens the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchMode){
                    // Focus returns to the root view, which carries the back-key listener set in
                    // onResume.
                    getView().requestFocus();
                    searchMode = false;
                    searchActionBar.setVisibility(View.GONE);
                    orderListActionBar.setVisibility(View.VISIBLE);
                    toolbar.setNavigationIcon(R.drawable.ic_menu);
                }else {
                    ((OrderActivity) getActivity()).drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three toolbar actions all route to onClick below.
        RelativeLayout btnNext = (RelativeLayout) view.findViewById(R.id.actionNext);
        btnNext.setOnClickListener(this);
        RelativeLayout btnSearch = (RelativeLayout) view.findViewById(R.id.actionSearch);
        btnSearch.setOnClickListener(this);
        RelativeLayout btnScan = (RelativeLayout) view.findViewById(R.id.actionScanner);
        btnScan.setOnClickListener(this);
        mCreateOrderButton.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.GONE);
        this.toolbar.setNavigationIcon(R.drawable.ic_menu);
        this.searchActionBar = (RelativeLayout) view.findViewById(R.id.orderSearchActionBar);
        this.searchView = (EditText) view.findViewById(R.id.orderListSearchView);
        // Pressing back on the keyboard while in the search field calls onImeBack.
        searchView.setOnEditTextImeBackListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the trimmed text is non-empty; the touch listener
                // below applies the same test before reading that icon.
                if (searchView.getText().toString().trim().length() > 0) {
                    searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
                } else {
                    searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Keywords are trimmed and upper-cased before use.
                searchKeyword = searchView.getText().toString().trim().toUpperCase();
                // Debounce: each change cancels the pending refresh and schedules a new one, so
                // typing "ab" quickly leads to a single refresh for "AB", 500 ms after the last
                // key.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        // Runs on the timer thread; refreshAll moves the page updates to the UI
                        // thread.
                        pagerAdapter.refreshAll(pageSize, searchKeyword, pageIndex);
                    }
                }, 500);
            }
        });
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This guard also ensures that the right-hand drawable at index 2 is set
                    // before its bounds are read.
                    if (searchView.getText().toString().trim().length() > 0) {
                        // A release at or beyond the icon width from the right edge counts as
                        // tapping the icon. With width 1000 and a 48 px icon, that means x >= 952.
                        if (event.getX() >= (searchView.getWidth() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                            searchKeyword = "";
                            // Clearing fires afterTextChanged at once, which schedules a 500 ms
                            // refresh; the cancel that follows replaces it with this 300 ms task,
                            // so a single refresh with the empty keyword results.
                            searchView.getText().clear();
                            searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);searchTimer.cancel();
                            searchTimer = new Timer();
                            searchTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    pageIndex = 1;
                                    pagerAdapter.refreshAll(pageSize, searchKeyword, pageIndex);
                                }
                            }, 300);

                            // Consuming the release keeps the field from handling the tap on the
                            // icon as a normal touch.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key refreshes at once, without the debounce and without resetting
                // pageIndex.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchKeyword = searchView.getText().toString().trim().toUpperCase();
                    pagerAdapter.refreshAll(pageSize, searchKeyword, pageIndex);
                    return true;
                }
                return false;
            }
        });

        this.orderListActionBar = (RelativeLayout) view.findViewById(R.id.orderListActionBar);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tabs are added one at a time, so each tab's view exists when it is looked up by index
        // just below.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab mTab = this.tabLayout.newTab();
            mTab.setText(String.format(tabTitles[i], ""));
            this.tabLayout.addTab(mTab);
            // Relies on the tab view hierarchy: the first child of the TabLayout is the tab strip,
            // each child of the strip is a tab view, and that view's child 1 is the label.
            TextView tv = (TextView) ((LinearLayout) ((LinearLayout)this.tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
            tv.setAllCaps(false);
            tv.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPage);
        // A limit equal to the tab count keeps every page alive, so refreshAll can reach every
        // page once it has been created.
        viewPager.setOffscreenPageLimit(this.tabLayout.getTabCount());
        this.pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), this.tabLayout.getTabCount());
        viewPager.setAdapter(this.pagerAdapter);
        // Swipes move the tab indicator; the tab listener below handles taps by moving the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Logs action code 0 with the selected position, then folds an open fab menu
                // without animation.
                AnalyticsEvents.logOrderListAction(0, tab.getPosition());
                if (mFab.isOpened()) {
                    mFab.toggle(false);
                }
            }
        });
        // Logs the tab shown at start, since the selection listener is attached only after the
        // tabs are added.
        AnalyticsEvents.logOrderListAction(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root needs to be focusable and focused in touch mode for its key listener to receive
        // the back key.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is handled in priority order: leave search mode, else close an open
                    // drawer, else let the host handle it; the key is consumed in all three cases.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if(searchMode){
                                getView().requestFocus();
                                searchMode = false;
                                searchActionBar.setVisibility(View.GONE);
                                orderListActionBar.setVisibility(View.VISIBLE);
                                toolbar.setNavigationIcon(R.drawable.ic_menu);
                            }else if(((OrderActivity) getActivity()).drawerLayout.isDrawerOpen(GravityCompat.START)){
                                ((OrderActivity) getActivity()).drawerLayout.closeDrawer(GravityCompat.START);
                            }else {
                                hostActivity.onBackPressed();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending search refresh from running after the view is gone.
        searchTimer.cancel();
        if (disposable != null) {
            if (disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        super.onDestroyView();
        // Clears the ButterKnife-bound fields and click listeners.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 2001 is the request code passed by the three create-order handlers; a successful
            // result reloads all pages from page 1.
            if (requestCode == 2001) {
                pageIndex = 1;
                pagerAdapter.refreshAll(pageSize, searchKeyword, pageIndex);
            }
        }
    }
    //endregion

    //region Order button

    @OnClick(R.id.createOrderButton)
    public void onClickCreateOrder() {
        Intent orderIntent = new Intent(getActivity(), CreateOrderActivity.class);
        // Started from the activity with request code 2001, so the result is delivered to the
        // activity first.
        getActivity().startActivityForResult(orderIntent, 2001);
    }

    @OnClick(R.id.createOndemand)
    public void onClickCreateOndemand() {
        Intent orderIntent = new Intent(getActivity(), CreateOrderActivity.class);
        // Adds an "order_type" extra of "ondemand", unlike the plain button above; the fab menu
        // then closes with animation.
        orderIntent.putExtra("order_type", "ondemand");
        getActivity().startActivityForResult(orderIntent, 2001);
        mFab.close(true);
    }

    @OnClick(R.id.createOrder)
    public void onClickCreateGlobal() {
        Intent orderIntent = new Intent(getActivity(), CreateOrderActivity.class);
        // Same as the on-demand handler, but with "global" as the order type.
        orderIntent.putExtra("order_type", "global");
        getActivity().startActivityForResult(orderIntent, 2001);
        mFab.close(true);
    }
//endregion

    //region Selected action
    @Override
    public void onClick(View v) {
        // Handles the three toolbar actions set in onViewCreated; each first folds an open fab
        // menu and logs its own action code, 1, 2 or 3.
        switch (v.getId()) {
            case R.id.actionNext:
                if (mFab.isOpened()) {
                    mFab.toggle(false);
                }
                AnalyticsEvents.logOrderListAction(1, 0);
                FilterOrderFragment filterOrderFragment = FilterOrderFragment.newInstance();
                // Maps the current value to the filter entry to preselect; for example, the
                // default 14 gives entry 2, and any other value leaves the previous selection.
                // selectedFilter is static, since it is set through the class name.
                switch (this.pageSize) {
                    case 7:
                        FilterOrderFragment.selectedFilter = 1;
                        break;
                    case 14:
                        FilterOrderFragment.selectedFilter = 2;
                        break;
                    case 30:
                        FilterOrderFragment.selectedFilter = 3;
                        break;
                    case 90:
                        FilterOrderFragment.selectedFilter = 4;
                        break;
                }
                filterOrderFragment.selectedIds = "";
                // This fragment then receives either onFilterSelected or onCancelled.
                filterOrderFragment.listener = this;
                hostActivity.showFragment(filterOrderFragment, true, AnimationType.PUSH_BOTTOM_TO_TOP);
                break;
            case R.id.actionSearch:
                if (mFab.isOpened()) {
                    mFab.toggle(false);
                }
                AnalyticsEvents.logOrderListAction(2, 0);
                this.searchMode = true;
                this.toolbar.setNavigationIcon(R.drawable.ic_back);
                this.searchActionBar.setVisibility(View.VISIBLE);
                this.orderListActionBar.setVisibility(View.GONE);
                // Restores the last keyword; setText fires afterTextChanged, which schedules a
                // debounced refresh.
                this.searchView.setText(this.searchKeyword);
                this.searchView.requestFocus();
                break;
            case R.id.actionScanner:
                if (mFab.isOpened()) {
                    mFab.toggle(false);
                }
                AnalyticsEvents.logOrderListAction(3, 0);
                // Launched without a request code, so no result comes back here.
                startActivity(new Intent(getActivity(), QrcodeActivity.class));
                break;
        }
    }

    @Override
    public final void onFilterSelected(int filterItem) {
        // Inverse of the mapping in onClick; for example, entry 3 sets 30. An unknown entry keeps
        // the current value, but a refresh still happens.
        switch (filterItem) {
            case 1:
                this.pageSize = 7;
                break;
            case 2:
                this.pageSize = 14;
                break;
            case 3:
                this.pageSize = 30;
                break;
            case 4:
                this.pageSize = 90;
                break;
        }
        this.pagerAdapter.refreshAll(this.pageSize, this.searchKeyword, this.pageIndex);
    }

    @Override
    public final void onCancelled() {
        // A cancelled filter keeps pageSize but reloads from page 1.
        this.pageIndex = 1;
        this.pagerAdapter.refreshAll(this.pageSize, this.searchKeyword, this.pageIndex);
    }
    //endregion

    final class OrderPagerAdapter extends FragmentStatePagerAdapter implements OrderGroupFragment.OnCountGroupListener {
        public OrderGroupFragment fragmentAll;
        public OrderGroupFragment fragmentCancel;
        public OrderGroupFragment fragmentDelivered;
        public OrderGroupFragment fragmentDelivering;
        public OrderGroupFragment fragmentPicking;
        public OrderGroupFragment fragmentReturn;
        public OrderGroupFragment fragmentWaiting;
        /**
         * Tab count at construction, returned by getCount.
         */
        int count;

        public OrderPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        public final void refreshAll(final int pageSize, final String searchKeyword, final int pageIndex) {
            // runOnUiThread is used because callers include Timer tasks on a background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The null checks skip pages that getItem has not created yet.
                    if (fragmentAll != null) {
                        fragmentAll.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentWaiting != null) {
                        fragmentWaiting.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentPicking != null) {
                        fragmentPicking.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentDelivering != null) {
                        fragmentDelivering.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentDelivered != null) {
                        fragmentDelivered.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentReturn != null) {
                        fragmentReturn.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    if (fragmentCancel != null) {
                        fragmentCancel.filterOrders(pageSize, searchKeyword, pageIndex);
                    }
                    // Every refresh also folds the fab menu without animation.
                    if (mFab.isOpened()) {
                        mFab.close(false);
                    }
                }
            });
        }

        @Override
        public final Fragment getItem(int i) {
            // Positions 0 to 6 are handled; any other position returns null.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    // Each new page gets this adapter as its count listener, plus the current
                    // keyword and filter, so a page created after a search or filter change starts
                    // with those values.
                    fragmentAll = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentAll.countListener = this;
                    fragmentAll.searchKeyword = searchKeyword;
                    fragmentAll.filterType = pageSize;
                    fragment = fragmentAll;
                    break;
                case 1:
                    fragmentWaiting = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentWaiting.countListener = this;
                    fragmentWaiting.searchKeyword = searchKeyword;
                    fragmentWaiting.filterType = pageSize;
                    fragment = fragmentWaiting;
                    break;
                case 2:
                    fragmentPicking = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentPicking.countListener = this;
                    fragmentPicking.searchKeyword = searchKeyword;
                    fragmentPicking.filterType = pageSize;
                    fragment = fragmentPicking;
                    break;
                case 3:
                    fragmentDelivering = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentDelivering.countListener = this;
                    fragmentDelivering.searchKeyword = searchKeyword;
                    fragmentDelivering.filterType = pageSize;
                    fragment = fragmentDelivering;
                    break;
                case 4:
                    fragmentDelivered = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentDelivered.countListener = this;
                    fragmentDelivered.searchKeyword = searchKeyword;
                    fragmentDelivered.filterType = pageSize;
                    fragment = fragmentDelivered;
                    break;
                case 5:
                    fragmentReturn = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentReturn.countListener = this;
                    fragmentReturn.searchKeyword = searchKeyword;
                    fragmentReturn.filterType = pageSize;
                    fragment = fragmentReturn;
                    break;
                case 6:
                    fragmentCancel = OrderGroupFragment.newInstance(statusValues[i]);
                    fragmentCancel.countListener = this;
                    fragmentCancel.searchKeyword = searchKeyword;
                    fragmentCancel.filterType = pageSize;
                    fragment = fragmentCancel;
                    break;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final void onCountGroupChanged(BaseResponse.CountGroup countGroup) {
            // Any exception, for example from a missing tab or label view, stops the update at
            // that tab and is discarded.
            try {
                String[] strArr = new String[]{
                        "ALL_STATUS",
                        "WAITING_ACCEPT_STATUS",
                        "PICKING_STATUS",
                        "DELIVERING_STATUS",
                        "DELIVERED_STATUS",
                        "RETURN",
                        "CANCEL_STATUS"};
                // Walks the seven status positions and takes each count from the matching getter.
                // For example, a waiting count of 5 sets tab 1 to its title formatted with " (5)".
                for (int i = 0; i < statusValues.length; i++) {
                    int intValue;
                    switch (i) {
                        case 0:
                            intValue = countGroup.getALLSTATUS();
                            break;
                        case 1:
                            intValue = countGroup.getWAITINGACCEPTSTATUS();
                            break;
                        case 2:
                            intValue = countGroup.getPICKINGSTATUS();
                            break;
                        case 3:
                            intValue = countGroup.getDELIVERINGSTATUS();
                            break;
                        case 4:
                            intValue = countGroup.getDELIVEREDSTATUS();
                            break;
                        case 5:
                            intValue = countGroup.getRETURN();
                            break;
                        case 6:
                            intValue = countGroup.getCANCELSTATUS();
                            break;
                        default:
                            intValue = 0;
                            break;
                    }
                    // getTabAt expects at least as many tabs as there are statusValues entries.
                    tabLayout.getTabAt(i).setText(String.format(tabTitles[i], new Object[]{" (" + intValue + ")"}));
                    TextView tv = (TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
                    // Reapplies the non-caps black label styling used when the tabs were built.
                    tv.setAllCaps(false);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onImeBack(EditText view) {
        // Moves focus off the search field to the root, which holds the back-key listener, without
        // leaving search mode.
        getView().requestFocus();
    }
}
