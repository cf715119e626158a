/*
 * Shows the order-issues screen as four swipeable tabs of issue lists that all share one filter
 * choice. The fragment sets up the toolbar and drawer toggle, builds the tabs, and connects them
 * to a ViewPager whose adapter creates one IssuesListFragment per position. The current filter
 * lives in the adapter. It is saved and restored with the screen, handed to the filter screen, and
 * pushed into every tab that is still attached when FilterIssuesFragment reports a new choice
 * through onIssueFilterSelected. Tab taps and pager swipes are kept in step, and each selection is
 * logged to analytics with its tab index.
 */
package com.syrivan.activity.fragment.issues;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.fragment.orders.FilterIssuesFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AnimationType;

public final class IssuesTabsFragment extends BaseFragment implements View.OnClickListener, FilterIssuesFragment.OnIssueFilterListener {
    private View   rootView;
    private Toolbar        toolbar;
    /**
     * Created in onViewCreated, so onSaveInstanceState, onClick and onIssueFilterSelected all
     * depend on the view having been built first.
     */
    private IssuesPagerAdapter pagerAdapter;

    public static IssuesTabsFragment newInstance() {
        return new IssuesTabsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs index 0 because the pager opens on the first tab. Later selections are logged from
        // the tab listener.
        AnalyticsEvents.logIssuesOrderList(0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. The main_content root then
        // gets a null click listener, which in Android still marks it clickable, so taps on blank
        // areas are consumed instead of reaching views underneath.
        rootView = inflater.inflate(R.layout.order_issues_layout, container, false);

        ((CoordinatorLayout) rootView.findViewById(R.id.main_content)).setOnClickListener(null);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Making the toolbar the activity's action bar routes the home button and the options menu
        // through it.
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        // The drawer belongs to the host activity's layout. If that layout has no drawer_layout,
        // the call on the next lines fails with a null reference.
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toggle's indicator to the drawer's open or closed state.
        toggle.syncState();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer toggle installs its own indicator on the toolbar, so ic_menu is set again
        // here once the view exists.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((RelativeLayout) view.findViewById(R.id.actionFilter)).setOnClickListener(this);
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.issues_tab_1)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.issues_tab_2)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.issues_tab_3)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.issues_tab_4)));
        // 0 is TabLayout.GRAVITY_FILL, which spreads the four tabs across the full width.
        tabLayout.setTabGravity(0);

        // Depends on TabLayout's internal view tree: child 0 is the tab strip, and in each tab
        // view the text is child 1, after the icon. If the library changes that layout, these
        // casts throw.
        for(int i=0;i<tabLayout.getTabCount();i++){
            final LinearLayout tabView = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView textView = (TextView) tabView.getChildAt(1);
            textView.setAllCaps(false);
            textView.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
        }

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPage);
        // The adapter gets this fragment's child fragment manager, and its page count comes from the tab
        // count above.
        pagerAdapter = new IssuesPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // Restored before setAdapter so that pages created during the first layout already get the
        // saved filter through getItem.
        if (savedInstanceState != null)
            pagerAdapter.filter = savedInstanceState.getString("filter");
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the tab indicator through this listener, and tab taps move the pager through
        // the listener below. A swipe therefore also reaches onTabSelected and is logged.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                //Analytics
                AnalyticsEvents.logIssuesOrderList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept with the screen so that, once it is restored, new tabs and the filter screen start
        // from the chosen filter.
        outState.putString("filter", pagerAdapter.filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionFilter:
                // The filter screen receives this fragment as its callback and the current filter
                // as its starting selection. The result comes back through onIssueFilterSelected.
                FilterIssuesFragment filterIssuesFragment = new FilterIssuesFragment();
                filterIssuesFragment.listener = this;
                filterIssuesFragment.selectedFilters = pagerAdapter.filter;
                hostActivity.showFragment(filterIssuesFragment, true, AnimationType.PUSH_BOTTOM_TO_TOP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIssueFilterSelected(String filter) {
        // Stored first so that tabs created later by getItem start with it. The tabs already
        // created are updated directly below.
        pagerAdapter.filter = filter;
        // FragmentStatePagerAdapter removes pages that fall outside the offscreen window, so a
        // stored reference can point at a detached fragment. isAdded skips those. When the pager
        // recreates one, getItem gives it the filter stored above.
        if (pagerAdapter.firstTab != null && pagerAdapter.firstTab.isAdded())
            pagerAdapter.firstTab.setOption(filter);

        if (pagerAdapter.secondTab != null && pagerAdapter.secondTab.isAdded())
            pagerAdapter.secondTab.setOption(filter);

        if (pagerAdapter.thirdTab != null && pagerAdapter.thirdTab.isAdded())
            pagerAdapter.thirdTab.setOption(filter);

        if (pagerAdapter.fourthTab != null && pagerAdapter.fourthTab.isAdded())
            pagerAdapter.fourthTab.setOption(filter);
    }

    /**
     * Holds the last fragment the pager got for each position, created by getItem or restored with
     * the screen. Each reference stays null until the pager first asks for that position, and is
     * overwritten whenever it asks again. The filter starts as "0".
     */
    final class IssuesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set from the tab count, four in this screen. getItem handles only positions 0 to 3, so a
         * larger count would make it return null.
         */
        int tabCount;
        public IssuesListFragment firstTab;
        public IssuesListFragment secondTab;
        public IssuesListFragment thirdTab;
        public IssuesListFragment fourthTab;
        public String                   filter = "0";

        public IssuesPagerAdapter(final FragmentManager fm, final int numTabs) {
            super(fm);
            tabCount = numTabs;
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    firstTab = IssuesListFragment.newInstance();
                    firstTab.setStatusAndOption(0, filter);
                    return firstTab;
                case 1:
                    secondTab = IssuesListFragment.newInstance();
                    secondTab.setStatusAndOption(1, filter);
                    return secondTab;
                case 2:
                    thirdTab = IssuesListFragment.newInstance();
                    thirdTab.setStatusAndOption(2, filter);
                    return thirdTab;
                case 3:
                    fourthTab = IssuesListFragment.newInstance();
                    fourthTab.setStatusAndOption(3, filter);
                    return fourthTab;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final IssuesListFragment tab = (IssuesListFragment) super.instantiateItem(container, position);
            if (position == 0)
                firstTab = tab;
            else if (position == 1)
                secondTab = tab;
            else if (position == 2)
                thirdTab = tab;
            else if (position == 3)
                fourthTab = tab;
            return tab;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
