/*
 * Shows the account settings screen: a toolbar wired to the host activity's navigation drawer, a
 * list of setting rows, and the app version at the bottom. The inner adapter lays the rows out as
 * one header, one row for each entry of titles, and a final Line switch row. Item rows open other
 * activities or a language dialog, and the switch starts the Line login or a disconnect. Login
 * results come back through onActivityResult, which calls updateLineConnection. Its reply updates
 * the Line profile id and token stored in userPrefs and rebinds the switch row so it shows the
 * stored state.
 */
package com.syrivan.activity.fragment.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.AlepayCardActivity;
import com.syrivan.activity.fragment.dialog.ChangeLanguageFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.base.NavigationDrawerActivity;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.LineAppRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.ViewTypes;
import com.syrivan.view.CauHinhKhoHangActivity;
import com.syrivan.view.CauHinhTaiKhoanActivity;
import com.syrivan.view.CauHinhThanhToanActivity;
import com.syrivan.view.SecurityActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AccountSettingFragment extends BaseFragment {
    @BindView(R.id.titleTextView)
    TextView mTitleTextView;
    @BindView(R.id.fragment_account_setting_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.bottom_setting)
    LinearLayout mVersionGroup;
    @BindView(R.id.fragment_config_txtVersion)
    TextView mVersionTextView;
    AccountSettingAdapter adapter;
    UserSession userPrefs;

    private String tag = AccountSettingFragment.class.getSimpleName();
    /**
     * These hold the id and token from the last successful Line login in this instance. They start
     * empty, and a 2020 result resends whatever they hold.
     */
    private String lineProfileId = "";
    private String lineAccessToken = "";
    /**
     * Holds the subscription of the most recent Line request. Each new request replaces it, and
     * onDestroyView disposes it if it is still active.
     */
    Disposable disposable;
    /**
     * Set by a touch on the Line switch and cleared by the next checked change, so checks made in
     * code while binding start no request.
     */
    private Boolean switchTouched = false;

    /**
     * Labels for item rows. Index i shows at adapter position i + 1, and the click switch in
     * onBindViewHolder depends on this order.
     */
    private String[] titles;

    private Unbinder unbinder;

    public AccountSettingFragment() {
    }

    public static AccountSettingFragment newInstance() {
        AccountSettingFragment fragment = new AccountSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titles is built before the adapter exists, so getItemCount already has an array at the
        // first layout.
        initMenuTitles();
        adapter = new AccountSettingAdapter(this.getActivity());
        // userPrefs supplies the stored Line profile id and token that the switch row reads when
        // it binds.
        userPrefs = AppController.getInstance().sessionStore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.account_setting_fragment_layout, container, false);

        // Binding fills the @BindView fields through AccountSettingFragment_ViewBinding. It must
        // run before onViewCreated uses mRecyclerView and mVersionTextView, and the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)v.findViewById(R.id.main_content);
        // Setting a click listener, even null, makes the layout clickable, so touches on it are
        // consumed here rather than reaching views beneath.
        coordinatorLayout.setOnClickListener(null);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.setting_title));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        // drawer_layout is looked up in the host activity's view tree, not in this fragment's
        // layout. The toggle links that drawer to this toolbar's navigation icon.
        DrawerLayout drawer = (DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new
                android.support.v7.app.ActionBarDrawerToggle(this.getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager lm = new LinearLayoutManager(this.getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.setAdapter(adapter);
        // Runs after the views are bound, because it writes to mVersionTextView or hides
        // mVersionGroup.
        showAppVersion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2019: result of the Line login screen
        if(requestCode == 2019) {
            // The switch below branches on the login's response code, and only SUCCESS sends a
            // request.
            LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

            switch (loginResult.getResponseCode()) {
                case SUCCESS:
                    // The id and token are kept in fields as well as passed on, so a later 2020
                    // result can resend them. Action 0 means connect with the token.
                    lineProfileId = loginResult.getLineProfile().getUserId();
                    lineAccessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                    updateLineConnection(lineProfileId, lineAccessToken, 0);
                    break;
                case CANCEL:
                    // Cancel and any other outcome send no request. Only the Line row is
                    // rebound.
                    adapter.notifyItemChanged(titles.length + 1);
                    break;

                default:
                    // Rebinding position titles.length + 1 (7 with six titles) sets the switch
                    // again from userPrefs. Since userPrefs still holds the earlier id, a switch
                    // the user turned on goes back off.
                    adapter.notifyItemChanged(titles.length + 1);
                    break;
            }


        }else if (requestCode == 2020) {
            // Resends a connect with the id and token held in the fields, which stay empty unless
            // a login has succeeded in this fragment instance.
            updateLineConnection(lineProfileId, lineAccessToken, 0);
        }
    }

    @Override
    public void onDestroyView() {
        // The pending request is disposed before the views are unbound, so it stops delivering
        // results once the view is going away.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Reads this package's versionName from PackageManager and formats it into
     * R.string.app_version. If the package info can't be found, the whole version group is hidden.
     * It runs again after a language change so the string is read in the new locale.
     */
    void showAppVersion() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionText = getActivity().getString(R.string.app_version, pInfo.versionName);
            mVersionTextView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            mVersionGroup.setVisibility(View.GONE);
        }
    }

    // action 1 removes the Line connection, any other value connects with the given token
    private void updateLineConnection(final String lineProfileId, final String lineAccessToken, final int action) {
        // prefs is shown here and dismissed in both onNext and onError. onComplete does nothing.
        prefs.show();
        LineAppRequest request = new LineAppRequest();
        request.setProfileLineId(lineProfileId);
        // A remove request carries the profile id and the action "remove" but no token. A connect
        // request carries the id and the token and no action.
        if(action == 1) {
            request.setAction("remove");
        }else {
            request.setAccessToken(lineAccessToken);
        }
        Api api = AppController.getRetrofit().create(Api.class);
        // The request is sent with the session access token and the current language code in
        // lowercase. The call runs on an io thread and results arrive on a new thread, so every
        // callback posts its UI work through runOnUiThread.
        api.requestConnectLine(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroyView can cancel this request.
                        disposable = d;
                    }

                    @Override public void onNext(final BaseResponse response) {
                        AccountSettingFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                prefs.dismiss();
                                // An error flag in the body is handled like a failed call. The
                                // stored values are left alone, the row is rebound so the switch
                                // returns to them, and then the server's message is shown.
                                if (response.getError()) {
                                    adapter.notifyItemChanged(titles.length + 1);
                                    AppUtils.showYesDialog(AccountSettingFragment.this.getActivity()
                                            , response.getMessage()
                                            , getString(R.string.thongbao)
                                            , R.color.yellow);
                                } else {

                                    // action is captured from the call, so the reply knows whether
                                    // to clear or store the values. After a remove, blank strings
                                    // make the switch bind as off, because binding checks isEmpty.
                                    if(action == 1) {
                                        userPrefs.setLineProfileId("");
                                        userPrefs.setLineAccessToken("");
                                        adapter.notifyItemChanged(titles.length + 1);
                                    }else {
                                        userPrefs.setLineProfileId(lineProfileId);
                                        userPrefs.setLineAccessToken(lineAccessToken);
                                        adapter.notifyItemChanged(titles.length + 1);
                                    }


                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // NetworkError turns the throwable into a display message. It is built on
                        // the callback thread before the UI work is posted.
                        final NetworkError networkError = new NetworkError(AccountSettingFragment.this.getActivity(), e);
                        AccountSettingFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                prefs.dismiss();
                                // Rebinding resets the switch from the unchanged stored id,
                                // undoing the user's toggle.
                                adapter.notifyItemChanged(titles.length + 1);
                                AppUtils.showYesDialog(AccountSettingFragment.this.getActivity()
                                        , networkError.getDisplayMessage()
                                        , getString(R.string.thongbao)
                                        , R.color.yellow);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    void initMenuTitles()
    {
        // The order must match cases 1 to 6 in the click switch. For example, titles[0] is shown
        // at position 1 and opens CauHinhTaiKhoanActivity, and titles[5] at position 6 opens the
        // language dialog.
        titles = new String[] {
                getString(R.string.tv_cauhinhtaikhoan),
                getString(R.string.payment_linked),
                getString(R.string.tv_cauhinhthanhtoan),
                getString(R.string.tv_cauhinhkhohang),
                getString(R.string.tv_security),
                getString(R.string.setting_language)
        };
    }

    /**
     * Row 0 is the header, rows 1 to titles.length are items and the last row is the Line switch.
     * With six titles that gives eight rows.
     */
    final class AccountSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        /**
         * The inflater comes from the activity passed in onCreate and creates the views for all
         * three row types.
         */
        public AccountSettingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only position 0 gets the header type and the last position the Line row. Every other
         * position gets the item type.
         */
        @Override public int getItemViewType(int position) {
            // Each type code is the ViewTypes constant minus one. onCreateViewHolder compares
            // against the same expressions, so the two methods must change together.
            if (position == 0) return ViewTypes.HEADER - 1;
            // With six titles this is position 7.
            if (position == titles.length + 1) return ViewTypes.CONNECT - 1;
            return ViewTypes.ITEM - 1;
        }

        /**
         * Any type other than header or Line falls through to an ItemHolder.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (viewType == ViewTypes.HEADER - 1 ) ?
                    new HeaderHolder(inflater.inflate(R.layout.account_setting_header, parent, false))
                    : (viewType == ViewTypes.CONNECT - 1 )?
                        new ConnectHolder(inflater.inflate(R.layout.account_setting_item_connect, parent, false))
                    :  new ItemHolder(inflater.inflate(R.layout.account_setting_item, parent, false));
        }

        /**
         * Dispatches on the holder's class rather than on the view type. Item rows read
         * titles[position - 1], so position 1 shows titles[0].
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Note that unlike in ListView adapters, types don't have to be contiguous
            if(holder instanceof ItemHolder) {

                ((ItemHolder)holder).textView.setText(titles[position-1]);
                ((ItemHolder) holder).clickContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when the row was bound.
                        // notifyDataSetChanged after a language change rebinds the rows and
                        // replaces these listeners.
                        switch (position) {
                            case 1:
                                startActivity(new Intent(AccountSettingFragment.this.getActivity(), CauHinhTaiKhoanActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(AccountSettingFragment.this.getActivity(), AlepayCardActivity.class));
                                break;
                            case 3:
                                startActivity(new Intent(AccountSettingFragment.this.getActivity(), CauHinhThanhToanActivity.class));
                                break;
                            case 4:

                                startActivity(new Intent(AccountSettingFragment.this.getActivity(), CauHinhKhoHangActivity.class));
                                break;
                            case 5:
                                startActivity(new Intent(AccountSettingFragment.this.getActivity(), SecurityActivity.class));
                                break;
                            case 6:
                                // The dialog can't be dismissed by back or an outside touch, and
                                // its listener is assigned right after show() is called.
                                ChangeLanguageFragment cFrag = ChangeLanguageFragment.newInstance();
                                cFrag.setCancelable(false);
                                cFrag.show(AccountSettingFragment.this.getActivity().getSupportFragmentManager(), "ChangeLanguageFragment");
                                cFrag.listener = new ChangeLanguageFragment.LanguageListener() {
                                    @Override
                                    public void onLanguageSelected(String lang) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Language", lang);
                                        // Logs an UpdatedLanguageConfig event through
                                        // AppController, with the chosen language under the key
                                        // Language, before switching the locale.
                                        AppController.getFacebookLogger().logEvent("UpdatedLanguageConfig", bundle);

                                        //CHANGE LANGUAGE IN APPLICATION LEVEL
                                        LocaleHelper.setLanguage(getActivity(), lang);
                                        // After the locale changes, each text read from resources
                                        // is read again: mTitleTextView, the version text and
                                        // titles. notifyDataSetChanged then rebinds every row with
                                        // the new labels.
                                        mTitleTextView.setText(getString(R.string.setting_title));
                                        showAppVersion();
                                        initMenuTitles();
                                        adapter.notifyDataSetChanged();

                                        //update Drawer
                                        NavigationDrawerActivity mainA = (NavigationDrawerActivity)getActivity();
                                        NavigationView mNavigationView  = (NavigationView) mainA.findViewById(R.id.nav_view);
                                        mNavigationView.refreshDrawableState();
                                        int size = mNavigationView.getMenu().size();
                                        for (int i = 0; i < size; i++) {
                                            MenuItem item = mNavigationView.getMenu().getItem(i);
                                            switch (i) {
                                                case 0:
                                                    item.setTitle(mainA.getString(R.string.order_menu_drawer));
                                                    break;
                                                case 1:
                                                    item.setTitle(mainA.getString(R.string.post_menu_drawer));
                                                    break;
                                                case 2:
                                                    item.setTitle(mainA.getString(R.string.order_issus_menu));
                                                    break;
                                                case 3:
                                                    item.setTitle(mainA.getString(R.string.menu_ticket));
                                                    break;
                                                case 4:
                                                    item.setTitle(mainA.getString(R.string.notification_menu));
                                                    break;
                                                case 5:
                                                    item.setTitle(mainA.getString(R.string.promotion_menu));
                                                    break;
                                                case 6:
                                                    item.setTitle(mainA.getString(R.string.account_menu));
                                                    break;
                                                case 7:
                                                    item.setTitle(mainA.getString(R.string.setting_menu));
                                                    break;
                                                case 8:
                                                    item.setTitle(mainA.getString(R.string.zalo_shop_menu));
                                                    break;
                                                case 9:
                                                    item.setTitle(mainA.getString(R.string.menu_support));
                                                    break;
                                                case 10:
                                                    item.setTitle(mainA.getString(R.string.logout_menu));
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                };
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            else if(holder instanceof ConnectHolder)
            {

                ((ConnectHolder)holder).labelView.setText("Line");
                // The switch is on exactly when a stored Line profile id is non-empty. On a
                // recycled holder this setChecked call can fire the previous listener, which does
                // nothing because switchTouched is false.
                if(!userPrefs.getLineProfileId().isEmpty())
                {
                    ((ConnectHolder)holder).switchView.setChecked(true);
                }
                else
                {
                    ((ConnectHolder)holder).switchView.setChecked(false);
                }
                ((ConnectHolder)holder).switchView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch to the switch, so it still toggles. The
                        // flag only marks that the next checked change came from the user.
                        switchTouched = true;
                        return false;
                    }
                });
                ((ConnectHolder)holder).switchView.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change made by the user acts. Changes from setChecked during
                        // binding pass through with the flag false.
                        if(switchTouched) {
                            switchTouched = false;
                            if(isChecked) {
                                try  {
                                    //DO CONNECT ACTION
                                    Intent loginIntent = LineLoginApi.getLoginIntent(AccountSettingFragment.this.getActivity()
                                            , getActivity().getString(R.string.line_channed_id));
                                    // The login screen opens with the channel id from resources,
                                    // and its result returns as request 2019 in onActivityResult.
                                    AccountSettingFragment.this.startActivityForResult(loginIntent, 2019);
                                } catch (Exception e) {
                                }
                            }
                            else {
                                // Turning the switch off sends a remove with the stored id and
                                // token. The stored values are cleared only when the server
                                // reports success.
                                updateLineConnection(userPrefs.getLineProfileId(),userPrefs.getLineAccessToken(), 1);
                            }
                        }
                    }
                });
            }
            else if(holder instanceof HeaderHolder)
            {
                // The header type is given only to position 0, which gets the account information
                // title.
                if(position == 0)
                {
                    ((HeaderHolder) holder).mHeaderTextView.setText(AccountSettingFragment.this.getActivity().
                            getString(R.string.tv_thongtintaikhoan));
                }
                else {
                    ((HeaderHolder) holder).mHeaderTextView.setText(AccountSettingFragment.this.getActivity().
                            getString(R.string.account_setting_notification_title));
                }
            }


        }

        @Override public int getItemCount() {
            // Adds one for the header row at position 0 and one for the Line row after the items.
            return titles.length + 2;
        }


    }

    /**
     * mHeaderTextView is filled by AccountSettingFragment$HeaderHolder_ViewBinding when
     * ButterKnife.bind runs in the constructor.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_account_setting_header)
        TextView mHeaderTextView;

        public HeaderHolder(View view) { super(view); ButterKnife.bind(this, view); }
    }

    /**
     * Looks up its views directly by id rather than through binding. The click listener is set on
     * clickContainer, not on the whole row.
     */
    final class ItemHolder extends RecyclerView.ViewHolder {

        protected LinearLayout clickContainer;
        protected TextView textView;
        public ItemHolder(View view) {
            super(view);
            clickContainer = (LinearLayout) view.findViewById(R.id.account_setting_click);
            textView = (TextView) view.findViewById(R.id.account_setting_textview);
        }
    }
    /**
     * Reads its label from the same text view id as the item layout, and its toggle from
     * switchSocial.
     */
    final class ConnectHolder extends RecyclerView.ViewHolder {

        protected TextView labelView;
        protected SwitchCompat switchView;
        public ConnectHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.account_setting_textview);
            switchView = (SwitchCompat) view.findViewById(R.id.switchSocial);
        }
    }
}
