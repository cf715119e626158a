/*
 * Shows the user's linked payment cards in a list and lets them link a new card. onCreate opens a
 * loading dialog and calls showNoInternet, which fetches the card list and shows either the list
 * or an empty view. The add button asks the server for a checkout URL and opens AlepayActivity
 * with it under request code 2009. When that screen returns RESULT_OK, its Data and Checksum
 * extras are sent for verification, and on success the list is fetched again. Each request runs on
 * the io scheduler, is observed on a new thread, and uses runOnUiThread before touching views or
 * the dialog.
 */
package com.syrivan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.AlepayUrlRequest;
import com.syrivan.restful.requests.AlepayVerifyRequest;
import com.syrivan.restful.response.AlepayCardResponse;
import com.syrivan.restful.response.AlepayVerifyCardResponse;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter field used for the loading dialog is inherited, since this class assigns it
 * without declaring it.
 */
public class AlepayCardActivity extends DeepLinkActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.payment_linked_empty)
    FrameLayout mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private Unbinder unbinder;
    /**
     * Backing list for CardAdapter. showNoInternet replaces this reference with the server's list
     * instead of filling it, so the adapter must read the field on every call rather than keep its
     * own copy.
     */
    List<AlepayCardResponse> cards = new ArrayList<>();
    CardAdapter adapter;
    /**
     * Holds only the latest request's subscription. Every onSubscribe below overwrites it, so
     * every subscription is also kept in disposables for onDestroy.
     */
    Disposable disposable;
    /**
     * onDestroy disposes this container to cancel every request still in flight from this screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private UserSession settings;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home because
            // setDisplayHomeAsUpEnabled is on in onCreate, and it is treated as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_linked_card_layout);

        // Binding must follow setContentView and come before mToolbar or mRecyclerView is used, or
        // those fields are still null.
        unbinder = ButterKnife.bind(this);

        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(mToolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has run, so these
        // two lines cannot swap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        settings = AppController.getInstance().sessionStore;

        adapter = new CardAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // The dialog is shown before the first list request; the list callbacks call
        // LoadingDialog.dismiss on every outcome.
        presenter = LoadingDialog.create(this);
        presenter.show();
        // Loads the card list for the first display.
        showNoInternet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each screen sets this app-wide field on resume, so it refers to whichever of them was
        // resumed last.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        // A disposed CompositeDisposable also disposes anything added to it later, so a
        // subscription that starts after this point is cancelled at once.
        disposables.dispose();

        super.onDestroy();
        // Runs after super.onDestroy. A second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.payment_linked_add)
    public void onClickPaymentLinkedAdd() {
        this.presenter.show();
        final AlepayUrlRequest alepayUrlRequest = new AlepayUrlRequest();
        alepayUrlRequest.setCountryId(237);
        // The base comes from the syrivan.server.url system property or its default, and the path
        // is appended directly, so a base without a trailing slash would run into the path.
        alepayUrlRequest.setCallbackUrl(System.getProperty("syrivan.server.url", "http://services.parcel.example/") + "api/v1/user-info/succeed-linked");

        final Api client = AppController.getRetrofit().create(Api.class);
        AppController.getInstance();
        client.requestAlepayUrl(
                AppController.getSessionToken(),
                LocaleHelper.getLanguage().toLowerCase(),
                alepayUrlRequest
        ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse<String>>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public final void onNext(final BaseResponse<String> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                LoadingDialog.dismiss();
                                // An error shows the server's message. A non-empty URL is trimmed
                                // and opened. An empty URL with no error only closes the dialog
                                // and shows nothing.
                                if (response.getError()) {
                                    AppUtils.showMessage((Context) AlepayCardActivity.this, (String) null, response.getMessage());
                                } else if (!TextUtils.isEmpty(response.getData())) {
                                    Intent intent = new Intent(AlepayCardActivity.this, AlepayActivity.class);
                                    intent.putExtra("UrlCheckout", response.getData().trim());
                                    // 2009 is the request code that onActivityResult matches to
                                    // recognise this screen's result.
                                    startActivityForResult(intent, 2009);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onError(final Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                LoadingDialog.dismiss();
                                NetworkError networkError = new NetworkError(AlepayCardActivity.this, e);
                                AppUtils.showMessage((Context) AlepayCardActivity.this, (String) null, networkError.getDisplayMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the checkout screen is handled; a cancel or any other request code
        // goes no further than super.
        if (requestCode == 2009 && resultCode == Activity.RESULT_OK) {
            // Missing extras default to "". An empty Data skips verification entirely, while an
            // empty Checksum is still sent.
            String dataString = data.getExtras().getString("Data", "");
            String checksum = data.getExtras().getString("Checksum", "");
            if (!TextUtils.isEmpty(dataString)) {
                this.presenter.show();
                AlepayVerifyRequest request = new AlepayVerifyRequest();
                request.setData(dataString);
                request.setChecksum(checksum);

                Api client = AppController.getRetrofit().create(Api.class);
                AppController.getInstance();
                client.requestVerifyCard(
                        AppController.getSessionToken(),
                        LocaleHelper.getLanguage().toLowerCase(),
                        request
                ).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Observer<BaseResponse<AlepayVerifyCardResponse>>() {
                            @Override
                            public final void onSubscribe(Disposable d) {
                                disposable = d;
                                disposables.add(d);
                            }

                            @Override
                            public final void onNext(final BaseResponse<AlepayVerifyCardResponse> response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        LoadingDialog.dismiss();
                                        if (response.getError()) {
                                            AppUtils.showMessage((Context) AlepayCardActivity.this, (String) null, response.getMessage());
                                        } else {
                                            // A successful verification reloads the list so the
                                            // new card appears.
                                            showNoInternet();
                                        }
                                    }
                                });
                            }

                            @Override
                            public final void onError(final Throwable e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        LoadingDialog.dismiss();
                                        NetworkError networkError = new NetworkError(AlepayCardActivity.this, e);
                                        AppUtils.showMessage((Context) AlepayCardActivity.this, (String) null, networkError.getDisplayMessage());
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }
    }

    /**
     * Fetches the linked cards and shows either the list or mEmptyView. It is called from onCreate
     * and after a successful verification.
     */
    final void showNoInternet() {
        final Api client = AppController.getRetrofit().create(Api.class);
        AppController.getInstance();
        client.requestListCard(
                AppController.getSessionToken(),
                LocaleHelper.getLanguage().toLowerCase()
        ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse<List<AlepayCardResponse>>>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public final void onNext(final BaseResponse<List<AlepayCardResponse>> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                LoadingDialog.dismiss();
                                if (!response.getError()) {
                                    // For example, a response with 2 cards hides the empty view
                                    // and redraws 2 rows, and 0 cards shows the empty view over an
                                    // empty list.
                                    cards = response.getData();
                                    if (cards.size() > 0)
                                        mEmptyView.setVisibility(View.GONE);
                                    else
                                        mEmptyView.setVisibility(View.VISIBLE);

                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A server-reported error shows the empty view but no message,
                                    // unlike the network-error path below.
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onError(final Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // The cards field is not cleared here, so rows from an earlier
                                // successful load stay in the adapter behind the empty view.
                                mEmptyView.setVisibility(View.VISIBLE);
                                LoadingDialog.dismiss();
                                NetworkError networkError = new NetworkError(AlepayCardActivity.this, e);
                                AppUtils.showMessage((Context) AlepayCardActivity.this, (String) null, networkError.getDisplayMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Has a single view type and reads rows straight from the outer cards field.
     */
    final class CardAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            // attachToRoot is false because the RecyclerView attaches each row itself.
            return new AlepayCardActivity.CardViewHolder(LayoutInflater.from(AlepayCardActivity.this).inflate(R.layout.payment_linked_item_layout, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            // onCreateViewHolder only creates CardViewHolder, so this check always passes for
            // holders from this adapter.
            if (holder instanceof AlepayCardActivity.CardViewHolder) {
                final AlepayCardResponse item = cards.get(position);
                ((AlepayCardActivity.CardViewHolder) holder).cardNumberText.setText(item.getCardNumber());
                ((AlepayCardActivity.CardViewHolder) holder).bankText.setText(item.getBankCode());
                ((AlepayCardActivity.CardViewHolder) holder).typeText.setText(item.getPaymentMethod());
                ((AlepayCardActivity.CardViewHolder) holder).expireText.setText(item.getCardExpireMonth() + "/" + item.getCardExpireYear());
            }
        }

        @Override
        public final int getItemCount() {
            // The count follows the field, so notifyDataSetChanged must follow any reassignment of
            // cards.
            return cards.size();
        }
    }

    /**
     * Looks up the four text views once per inflated row, so binding a row does not search the
     * view tree again.
     */
    final class CardViewHolder extends RecyclerView.ViewHolder {
        protected TextView cardNumberText,bankText,typeText,expireText;

        public CardViewHolder(View view) {
            super(view);

            cardNumberText = view.findViewById(R.id.payment_card_number);
            bankText = view.findViewById(R.id.payment_card_bank);
            typeText = view.findViewById(R.id.payment_card_type);
            expireText = view.findViewById(R.id.payment_card_expire);
        }
    }
}
