/*
 * Main screen after login. A navigation drawer's header shows the saved user's name and email and
 * opens account settings when tapped. The order list is the first fragment. On a fresh start with
 * a stored LINE profile id, the link is checked with the server; when the server does not report
 * it as connected, the local link is cleared and the LINE campaign replaces the order list.
 * Permission results go to every attached fragment; successful activity results go only to the
 * order-list and ticket-list fragments.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.LineCampaignFragment;
import com.syrivan.activity.fragment.accounts.AccountSettingFragment;
import com.syrivan.activity.fragment.orders.OrderListFragment;
import com.syrivan.activity.fragment.ticket.TicketListFragment;
import com.syrivan.base.NavigationDrawerActivity;
import com.syrivan.restful.Api;
import com.syrivan.utilitis.IntercomEvents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OrderActivity extends NavigationDrawerActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    private UserSession session;
    private View headerView;
    /**
     * Held only so onDestroy can cancel a LINE check still running.
     */
    private Disposable lineCheckDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity_new);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item selection is handled by this activity through NavigationDrawerActivity.
        navigationView.setNavigationItemSelectedListener(this);

        // The header is the drawer's first header view (index 0).
        headerView = navigationView.getHeaderView(0);
        LinearLayout liHeader = (LinearLayout) headerView.findViewById(R.id.headerLinearLayout);

        liHeader.setOnClickListener(this);

        new UserSession(this);
        ((TextView) headerView.findViewById(R.id.userTextView)).setText(UserSession.getNameLogin());
        ((TextView) headerView.findViewById(R.id.emailTextView)).setText(UserSession.getEmailLogin());
        session = new UserSession(this);

        // Already on the main thread here, so the registration runs at once.
        this.runOnUiThread(() -> IntercomEvents.registerUser());

        // Only on a first creation; after a recreation the restored fragments are kept and neither
        // the LINE check nor the initial fragment is repeated.
        if (savedInstanceState == null) {

            if (!UserSession.getLineProfileId().trim().isEmpty()) {
                checkLineLink();
            }
            // The order list is shown at once; the LINE check answers later on the main thread and
            // may then replace it with the campaign.
            replaceFragment(OrderListFragment.newInstance());
        }

    }

    /**
     * The LINE link kept on this device is checked with the server; when the server no longer has
     * it, it is forgotten here and the LINE campaign asks to link again.
     */
    private void checkLineLink() {
        lineCheckDisposable = AppController.getRetrofit().create(Api.class)
                .requestLineCheck(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Boolean.TRUE.equals treats a null answer like false, so both clear the
                    // stored link.
                    if (!Boolean.TRUE.equals(response.getConnected())) {
                        session.setLineProfileId("");
                        session.setLineAccessToken("");
                        replaceFragment(new LineCampaignFragment());
                    }
                }, error -> { });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the name is refreshed on each resume; the email is set once in onCreate.
        AppController.getInstance().activeDialog = this;
        ((TextView) headerView.findViewById(R.id.userTextView)).setText(UserSession.getNameLogin());
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a pending LINE check so its callback cannot replace fragments after
        // destruction.
        if (lineCheckDisposable != null) {
            lineCheckDisposable.dispose();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerLinearLayout:
                selectedItem = 5;
                replaceFragment(AccountSettingFragment.newInstance());
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<Fragment> fragments  = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof Fragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof OrderListFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    } else if (fragment instanceof TicketListFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }
}
