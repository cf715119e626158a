/*
 * Shows the user's connected shops in a swipeable list and lets them connect a new one, change a
 * shop's settings or remove it. Connecting opens BrowserActivity for a result, and the returned
 * uId and access token are posted to the server; on success the settings dialog opens for the new
 * store. The list, connect and delete requests run on the io scheduler and report on the main
 * thread. They share one loading dialog (prefs) and one disposable field. Each finished settings
 * dialog and each successful delete ends in loadZaloShops, which swaps in the server's list and
 * refreshes the adapter.
 */
package com.syrivan.activity.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.BrowserActivity;
import com.syrivan.activity.fragment.dialog.ZaloShopSettingFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.ZaloShopDeleteRequest;
import com.syrivan.restful.requests.ZaloShopRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.ZaloShopListResponse;
import com.syrivan.restful.response.ZaloShopResponse;
import com.syrivan.swipeLayout.SwipeLayout;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.AppUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ZaloManagerFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Released in onDestroyView; unbinding twice throws, so there must be exactly one bind per
     * created view.
     */
    private Unbinder unbinder;

    /**
     * Created once in onCreate and attached to each new RecyclerView in onViewCreated. It reads
     * zaloShops at bind time, so replacing the list reference and then notifying is enough.
     */
    private ZaloShopAdapter adapter;
    /**
     * Starts empty, so getItemCount returns 0 until the first load answers.
     */
    private List<ZaloShopListResponse.ZaloShop> zaloShops = new ArrayList<>();
    /**
     * Holds whichever request subscribed last (list, connect or delete). An earlier request that
     * is still running is no longer referenced, so onDestroyView can dispose only the latest one.
     */
    Disposable disposable;
    /**
     * Set to true only after a successful connect, and reset to false by a tap on a row's settings
     * button. The dialog's done callback reads it then, so the success message appears only after
     * a newly connected shop is configured.
     */
    boolean showConnectSuccess = false;
    /**
     * Store id handed to the settings dialog: either the id returned by the connect response or
     * the id of the tapped row.
     */
    Integer storeId = 0;

    public ZaloManagerFragment() {
    }

    public static ZaloManagerFragment newInstance() {
        return new ZaloManagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, before any view exists, because onViewCreated shows it before the first
        // load.
        prefs = LoadingDialog.create(getActivity());
        adapter = new ZaloShopAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.zalo_manager_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        //init toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        // Links the host activity's drawer to this toolbar, so the menu icon opens the drawer;
        // syncState makes the icon match the drawer's current open or closed state.
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Create adapter
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // Shown before loading because loadZaloShops only dismisses it.
        prefs.show();
        loadZaloShops();
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest pending request so its callbacks do not touch views whose bindings
        // are cleared just below.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2009 is the request code onClickConnectionZaloShop uses to start BrowserActivity; other
        // codes and non-OK results are ignored.
        if (requestCode == 2009 &&
                resultCode == Activity.RESULT_OK) {

            // Missing extras fall back to empty strings, which are sent to the server unchanged.
            String uId = data.getExtras().getString("uId", "");
            String accessToken = data.getExtras().getString("accessToken", "");

            prefs.show();
            ZaloShopRequest request = new ZaloShopRequest.Builder()
                    .accessToken(accessToken)
                    .uid(uId)
                    .build();

            Api service = AppController.getRetrofit().create(Api.class);
            service.requestConnectZaloShop(AppController.getInstance().getSessionToken(),
                    LocaleHelper.getLanguage().toLowerCase(), request)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<ZaloShopResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(BaseResponse<ZaloShopResponse> response) {
                            prefs.dismiss();

                            // An error flag inside a normal response shows the server's message,
                            // while transport failures arrive in onError instead.
                            if (response.getError()) {
                                AppUtils.showMessage(getActivity(), null, response.getMessage());
                            } else {
                                UserSession sessionStore = AppController.getInstance().sessionStore;
                                IntercomEvents.logZaloIntegration(sessionStore.getUserId(),
                                        sessionStore.getEmailLogin());
                                // Storing the new store id and setting the flag before the dialog
                                // opens makes onSettingsDone both reload and show the connect
                                // message. Example: a response with store id 42 opens the dialog
                                // for store 42.
                                storeId = response.getData().getStoreId();
                                showConnectSuccess = true;
                                showZaloShopSetting();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            prefs.dismiss();

                            NetworkError errorHandler = new NetworkError(getActivity(), e);
                            AppUtils.showMessage(getActivity(), null, errorHandler.getDisplayMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    @OnClick(R.id.zalo_connection)
    public void onClickConnectionZaloShop() {
        // The browser gets a title and the server's callback URL, and its result comes back in
        // onActivityResult under code 2009.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("Title", getString(R.string.zalo_shop_menu));
        intent.putExtra("Link", com.syrivan.config.AppConstants.getServerUrl() + getString(R.string.zalo_callback_url));
        startActivityForResult(intent, 2009);
    }

    /**
     * Callers must show the loading dialog first, since both callbacks dismiss it. The list is
     * replaced by what the server returns, so a removed last shop leaves it empty.
     */
    final void loadZaloShops() {
        Api service = AppController.getRetrofit().create(Api.class);
        service.getZaloShopList(AppController.getInstance().getSessionToken(),
                LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ZaloShopListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<ZaloShopListResponse> response) {
                        prefs.dismiss();

                        if (!response.getError()) {
                            zaloShops = response.getData().getZalo();
                            // Redraws every row, since the new list may differ in any position,
                            // not just in one item.
                            adapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showMessage(getActivity(), null, response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        prefs.dismiss();

                        NetworkError errorHandler = new NetworkError(getActivity(), e);
                        AppUtils.showMessage(getActivity(), null, errorHandler.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * storeId is copied into the dialog when it opens, but showConnectSuccess is read only when
     * the dialog reports done, so callers set both fields before calling.
     */
    public final void showZaloShopSetting() {
        ZaloShopSettingFragment zaloShopSettingFragment = ZaloShopSettingFragment.newInstance();
        // Back presses and outside taps do not dismiss the dialog.
        zaloShopSettingFragment.setCancelable(false);
        zaloShopSettingFragment.storeId = storeId;
        zaloShopSettingFragment.settingsListener =
                new ZaloShopSettingFragment.OnSettingsDoneListener() {
                    @Override
                    public void onSettingsDone() {
                        // Shown first because loadZaloShops dismisses it; the reload makes the
                        // list reflect the changed settings.
                        prefs.show();
                        loadZaloShops();

                        if (showConnectSuccess) {
                            AppUtils.showMessage(getActivity(),
                                    null, getString(R.string.zalo_shop_connect_success));
                        }
                    }
                };
        zaloShopSettingFragment.show(getActivity()
                .getSupportFragmentManager(), "ZaloShopSettingFragment");
    }

    /**
     * Views for one shop row: a SwipeLayout whose right-edge drag reveals bottom_wrapper with the
     * settings and cancel buttons.
     */
    private final class ZaloShopViewHolder extends RecyclerView.ViewHolder {
        protected SwipeLayout swipeLayout;
        protected RelativeLayout settingButton;
        protected RelativeLayout cancelButton;
        protected TextView shopNameView;
        protected TextView expireTimeView;

        public ZaloShopViewHolder(View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
            shopNameView = (TextView) view.findViewById(R.id.zalo_shop_name);
            expireTimeView = (TextView) view.findViewById(R.id.zalo_shop_expire_time);
            settingButton =
                    (RelativeLayout) view.findViewById(R.id.zalo_action_setting);
            cancelButton = (RelativeLayout) view.findViewById(R.id.zalo_action_cancel);

            //Fix mul swipe actions on swipeLayout
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen() {
                    // Whenever the row is dragging, opening, open or closing, it is made
                    // unclickable, so a swipe is not also taken as a tap.
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onOpen() {
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onStartClose() {
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onClose() {
                    // Clicks come back 500 ms after the row closes. The 1000 ms tick interval is
                    // longer than the 500 ms total, so only onFinish does any work.
                    new CountDownTimer(500, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            swipeLayout.setClickable(true);
                        }
                    }.start();
                }

                @Override
                public void onUpdate() {
                    swipeLayout.setClickable(false);
                }
            });
        }
    }

    /**
     * Keeps no list of its own; every call reads the fragment's zaloShops field.
     */
    private final class ZaloShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.zalo_shop_item_layout, parent, false);
            return new ZaloShopViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever returns ZaloShopViewHolder, so this check guards the
            // casts below.
            if (holder instanceof ZaloShopViewHolder) {
                // Holders are recycled, so a holder may still be swiped open from an earlier row;
                // binding ends by closing the swipe layout for that reason.
                final ZaloShopListResponse.ZaloShop zaloShop = zaloShops.get(position);
                ((ZaloShopViewHolder) holder).shopNameView.setText(zaloShop.getUserName());
                ((ZaloShopViewHolder) holder).expireTimeView.setText(
                        getString(R.string.zalo_expire_time, zaloShop.getExpiresIn()));
                // The settings button is shown only when inventoryConfig is 0 and hidden
                // otherwise. Listeners are set again on every bind, so each click acts on the shop
                // now at this position.
                if (zaloShop.getInventoryConfig() == 0) {
                    ((ZaloShopViewHolder) holder).settingButton.setVisibility(View.VISIBLE);
                    ((ZaloShopViewHolder) holder).settingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ZaloShopViewHolder) holder).swipeLayout.close();
                            // This path edits an existing shop, so the connect message is turned
                            // off before the dialog opens.
                            storeId = zaloShop.getId();
                            showConnectSuccess = false;
                            showZaloShopSetting();
                        }
                    });
                } else {
                    ((ZaloShopViewHolder) holder).settingButton.setVisibility(View.GONE);
                }

                //Cancel action
                ((ZaloShopViewHolder) holder).cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.show();

                        // The delete request carries only the shop's id.
                        ZaloShopDeleteRequest request = new ZaloShopDeleteRequest
                                .Builder()
                                .storeId(zaloShop.getId())
                                .build();

                        Api service = AppController.getRetrofit().create(Api.class);
                        service.postStoreDelete(AppController.getInstance().getSessionToken(),
                                LocaleHelper.getLanguage().toLowerCase(), request)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Replaces the shared disposable; the list reload started
                                        // from onNext then replaces it in turn.
                                        disposable = d;
                                    }

                                    @Override
                                    public void onNext(BaseResponse response) {
                                        // On error the dialog is dismissed here. On success it
                                        // stays up and loadZaloShops dismisses it once the
                                        // refreshed list arrives, so the loading state stays
                                        // continuous.
                                        if (response.getError()) {
                                            prefs.dismiss();
                                            AppUtils.showMessage(getActivity(), null, response.getMessage());
                                        } else {
                                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                                            loadZaloShops();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        prefs.dismiss();

                                        NetworkError errorHandler = new NetworkError(getActivity(), e);
                                        AppUtils.showMessage(getActivity(), null, errorHandler.getDisplayMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                });

                ((ZaloShopViewHolder) holder).swipeLayout.close();
            }
        }

        @Override
        public int getItemCount() {
            // Follows whatever list zaloShops currently refers to, so the count changes as soon as
            // the list is replaced.
            return zaloShops.size();
        }
    }
}
