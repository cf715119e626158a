/*
 * Lists the user's inventory entries in two ListViews, splitting a Retrofit response by whether
 * each item's active flag is 1. showNoInternet clears both adapters, shows the dialog and requests
 * the list with the session token and language; its RxJava callbacks arrive off the main thread
 * and switch to it before touching views. Tapping a row or the create button opens
 * ViewCauHinhActivity with request code 2013, and an OK result reloads both lists. ButterKnife
 * binds the create button in onCreate, and onDestroy disposes the pending request and unbinds.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.adapter.InventoryAdapter;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.InventoryItemResponse;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.AppUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;

import java.util.List;

public class CauHinhKhoHangActivity extends DeepLinkActivity {

    private ListView activeList;
    InventoryAdapter activeAdapter;
    InventoryAdapter inactiveAdapter;
    private ListView inactiveList;
    private UserSession loadingHelper;

    Disposable disposable;

    /**
     * task comes from the "Task" extra; when it is set, leaving through the up arrow returns
     * RESULT_OK to the caller.
     */
    private String task = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
                // The result is set only on this up-arrow path.
                if (task != null) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                }
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cauhinhkhohang);
        // Binding here connects inventory_action_create to onClickCreateInventory; the returned
        // Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        //khai báo Toolbar
        Toolbar materialToolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        materialToolbar.setTitle("");
        materialToolbar.setNavigationIcon(R.drawable.ic_back);

        //set Toolbar thành Activity toolbar
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        this.presenter = LoadingDialog.create(this);

        // Logs a view event for this screen through the app's logger each time the activity is
        // created.
        AppController.getFacebookLogger().logEvent("ViewInventoryConfig");

        this.loadingHelper = new UserSession(this);

        this.inactiveList = (ListView) findViewById(R.id.lv_hetsudung);
        this.activeList = (ListView) findViewById(R.id.lv_dangsudung);

        // Two separate adapters keep active and inactive items apart; both stay empty until a load
        // succeeds.
        this.activeAdapter = new InventoryAdapter(this);
        this.inactiveAdapter = new InventoryAdapter(this);

        this.activeList.setAdapter(this.activeAdapter);
        this.inactiveList.setAdapter(this.inactiveAdapter);

        final Gson gson =  new Gson();

        //select an item from the list
        this.activeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is serialized to JSON for the "ojCauHinh" extra with task
                // "CAPNHAT", and the result for 2013 comes back to onActivityResult.
                Intent i = new Intent(CauHinhKhoHangActivity.this, ViewCauHinhActivity.class);

                InventoryItemResponse obj = (InventoryItemResponse) parent.getAdapter().getItem(position);
                i.putExtra("ojCauHinh", gson.toJson(obj));
                i.putExtra("task", "CAPNHAT");
                i.putExtra("screen", "ConfigStore");
                startActivityForResult(i, 2013);
            }
        });

        //select an item from the inactive list
        this.inactiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CauHinhKhoHangActivity.this, ViewCauHinhActivity.class);
                // Reading the item through parent's adapter picks it from whichever list was
                // tapped, so this handler mirrors the active one.
                InventoryItemResponse obj = (InventoryItemResponse) parent.getAdapter().getItem(position);
                i.putExtra("ojCauHinh", gson.toJson(obj));
                i.putExtra("task", "CAPNHAT");
                i.putExtra("screen", "ConfigStore");
                startActivityForResult(i, 2013);
            }
        });
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.task = b.getString("Task", null);
        }

        // onCreate already runs on the main thread, so runOnUiThread calls showNoInternet
        // immediately rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNoInternet();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @OnClick(R.id.inventory_action_create)
    public void onClickCreateInventory() {
        Intent i = new Intent(this, ViewCauHinhActivity.class);
        // An empty "ojCauHinh" with task "TAOKHO" opens the same screen to create a new entry
        // instead of editing one.
        i.putExtra("ojCauHinh", "");
        i.putExtra("task", "TAOKHO");
        i.putExtra("screen", "ConfigStore");
        this.startActivityForResult(i, 2013);
    }

    private void showNoInternet() {

        // Clearing first keeps a reload after an edit from adding every item a second time.
        activeAdapter.clearItems();
        activeAdapter.notifyDataSetChanged();
        inactiveAdapter.clearItems();
        inactiveAdapter.notifyDataSetChanged();

        presenter.show();

        /*Load the inventory list*/
        AppController.getRetrofit()
                .create(Api.class).requestInventoryList(UserSession.getAccessToken(), LocaleHelper.getLanguage())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Observer<BaseResponse<List<InventoryItemResponse>>>() {
            // Keeps the subscription so onDestroy can cancel it if the activity finishes first.
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(final BaseResponse<List<InventoryItemResponse>> response) {
                // observeOn(newThread) delivers this off the main thread, so the adapter changes
                // and the dialog go through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();

                        // When the server reports an error, the lists stay empty and no message is
                        // shown. Otherwise an active value of 1 goes to the first list and any
                        // other value to the second.
                        if (response.getError() == false) {
                            List<InventoryItemResponse> parsed = response.getData();
                            for (InventoryItemResponse item : parsed) {
                                if (item.getActive() == 1) {
                                    activeAdapter.addItem(item);
                                } else {
                                    inactiveAdapter.addItem(item);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // NetworkError turns the Throwable into the text shown to the user.
                        NetworkError err = new NetworkError(CauHinhKhoHangActivity.this, e);
                        AppUtils.showError(CauHinhKhoHangActivity.this, err.getDisplayMessage());
                    }
                });
            }

            // The whole list arrives in one onNext, so completion needs no handling.
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the callbacks from reaching the adapters and dialog of a destroyed
        // activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
        // Unbinding removes the create button's listener; a second unbind would throw.
        unbinder.unbind();
    }

    private Unbinder unbinder;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2013:
            case 2012:
                // An OK result from the edit or create screen reloads both lists from the server;
                // any other code or result leaves them untouched.
                if (resultCode == RESULT_OK) {
                    showNoInternet();
                }
                break;
        }
    }
}
