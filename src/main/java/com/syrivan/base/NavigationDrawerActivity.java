/*
 * Adds a navigation drawer on top of the fragment host. Each drawer item either swaps the root
 * fragment through replaceFragment, opens another screen or signs the user out, and the drawer
 * closes after every selection. selectedItem records the current root so that picking the screen
 * already shown does nothing; it starts at 0, the order list slot. Back first closes an open
 * drawer and only otherwise falls through to the fragment stack handling.
 */
package com.syrivan.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.UserSession;
import com.syrivan.account.AccountFragment;
import com.syrivan.account.CenterHelpFragment;
import com.syrivan.activity.WelcomeActivity;
import com.syrivan.activity.fragment.DropoffFragment;
import com.syrivan.activity.fragment.accounts.AccountSettingFragment;
import com.syrivan.activity.fragment.issues.IssuesTabsFragment;
import com.syrivan.activity.fragment.orders.OrderListFragment;
import com.syrivan.activity.fragment.settings.ZaloManagerFragment;
import com.syrivan.activity.fragment.ticket.TicketListFragment;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.PreferenceStore;
import com.syrivan.view.CauHinhTangBanBeActivity;

import io.intercom.android.sdk.Intercom;

public class NavigationDrawerActivity extends FragmentHostActivity implements NavigationView.OnNavigationItemSelectedListener {

    private io.reactivex.disposables.Disposable subscription;
    private LoadingDialog prefs;
    /**
     * Slot values are not contiguous, since 3 and 8 are unused; the invite, support and logout
     * items never change it.
     */
    protected int selectedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = LoadingDialog.create(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs a drawer_layout view in the activity's layout. The drawer is tested on the start
        // edge, the same edge the selection callback closes.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            if (subscription.isDisposed()) {
                subscription.dispose();
            }
        }
        super.onDestroy();
    }

    //region Nav Drawer Selection Callback
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_order:
                // Each case replaces only when the item differs from the current slot, so
                // reselecting neither rebuilds the screen nor clears the stack. A replace drops
                // every fragment pushed above the root.
                if (selectedItem != 0) {
                    selectedItem = 0;
                    replaceFragment(OrderListFragment.newInstance());
                }
                break;
            case R.id.nav_order_issues:
                if (selectedItem != 1) {
                    selectedItem = 1;
                    replaceFragment(IssuesTabsFragment.newInstance());
                }
                break;
            case R.id.nav_ticket:
                if (selectedItem != 6) {
                    selectedItem = 6;
                    replaceFragment(TicketListFragment.newInstance());
                }
                break;
            case R.id.nav_post:
                if (selectedItem != 9) {
                    selectedItem = 9;
                    replaceFragment(DropoffFragment.newInstance());
                }
                break;
            case R.id.nav_zalo:
                if (selectedItem != 7) {
                    selectedItem = 7;
                    replaceFragment(ZaloManagerFragment.newInstance());
                }
                break;
            case R.id.nav_notification:
                if (selectedItem != 2) {
                    selectedItem = 2;
                    replaceFragment(CenterHelpFragment.newInstance());
                }
                break;
            case R.id.nav_account:
                if (selectedItem != 4) {
                    selectedItem = 4;
                    replaceFragment(AccountFragment.newInstance());
                }
                break;
            case R.id.nav_setting:
                if (selectedItem != 5) {
                    selectedItem = 5;
                    replaceFragment(AccountSettingFragment.newInstance());
                }
                break;
            // Invite and support open another activity or the Intercom messenger without touching
            // the fragment stack or selectedItem.
            case R.id.nav_invite:
                startActivity(new Intent(this, CauHinhTangBanBeActivity.class));
                break;
            case R.id.nav_support:
                Intercom.client().displayMessenger();
                break;
            // Logout wipes stored preferences, logs the sign-out event, clears the user session
            // and resets the Intercom user. If a Facebook access token exists it also logs out of
            // Facebook, then returns to the welcome screen and finishes this activity.
            case R.id.nav_logout:
                PreferenceStore.getInstance(getApplicationContext()).clearAll();
                AnalyticsEvents.logSignOut();

                // The instance is created and discarded; clearSession is then called statically.
                new UserSession(this);
                UserSession.clearSession();

                Intercom.client().reset();

                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
                break;
        }

        // Runs for every item, including logout after finish() was requested; returning true marks
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    //endregion
}
