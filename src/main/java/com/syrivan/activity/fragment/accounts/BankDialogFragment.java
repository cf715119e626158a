/*
 * Fragment screen for topping up an account balance: the user picks or types an amount, chooses
 * one of five payment methods, and the confirm button then charges a stored card, creates a
 * cash-in order followed by a hosted checkout, or opens a bank-transfer screen. The integer
 * paymentMethod (0 to 4), set by the group click handlers, decides that route, and cardType and
 * selectedBankCode fill in the checkout request. Network calls run through RxJava on io threads
 * and are observed on a new thread, so every view update is posted back with runOnUiThread.
 * Checkout takes two steps: the orderCode saved when the hosted page is launched under request
 * code 2009 is sent back with the returned token in onActivityResult to verify the transaction.
 * The amount chips, the ATM bank grid and the transfer-bank list are built in code from fixed
 * arrays and from the session's JSON bank list.
 */
package com.syrivan.activity.fragment.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.TopupActivity;
import com.syrivan.activity.fragment.dialog.CardListDialog;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.CardRequest;
import com.syrivan.restful.requests.CashInRequest;
import com.syrivan.restful.requests.NganluongCheckoutRequest;
import com.syrivan.restful.requests.NlTransactionRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.CardItemResponse;
import com.syrivan.restful.response.CashInResponse;
import com.syrivan.restful.response.NganluongCheckoutResponse;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.CurrencyTextWatcher;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.StringSanitizer;
import com.syrivan.utilitis.TimeCalculator;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;
import com.syrivan.view.TransferActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BankDialogFragment extends BaseFragment implements CurrencyTextWatcher.ValueChangeListener, EditText.ImeBackListener {


    /**
     * Takes no arguments; all state is set up later in onCreate and onViewCreated.
     */
    public static BankDialogFragment newInstance() {
        return new BankDialogFragment();
    }

    private Unbinder unbinder;
    private View rootView;
    private String tag = "BankDialogFragment";
    private TextInputLayout amountLayout;
    @BindView(R.id.bank_amount_item_value)
    LinearLayout mLinearLayout;

    @BindView(R.id.bank_address)
    TextView address;
    @BindView(R.id.bank_name)
    TextView name;
    @BindView(R.id.bank_fullname)
    TextView fullname;
    @BindView(R.id.bank_number)
    TextView number;
    @BindView(R.id.transaction_amount_edittext)
    EditText mAmountEdittext;
    @BindView(R.id.bank_card_cvv)
    EditText mCvvEdittext;
    @BindView(R.id.nganluong_group)
    LinearLayout mNganluongGroup;
    @BindView(R.id.bankSelectButton)
    Button mBankButton;
    @BindView(R.id.transaction_2c2p_radio)
    AppCompatRadioButton mRadio2C2P;
    //radio button
    @BindView(R.id.transaction_bank_radio)
    AppCompatRadioButton mRadioBank;

    // layout group
    @BindView(R.id.bank_card_list)
    LinearLayout mCardGroup;

    // TextView: Name of card default
    @BindView(R.id.bank_card_name)
    TextView mCardName;
    @BindView(R.id.bank_create_card_description)
    TextView mCreateCardTextView;
    // TextView bankTransfer
    @BindView(R.id.bank_transfer_description)
    TextView mTransferTextView;
    @BindView(R.id.transaction_card_radio)
    AppCompatRadioButton mRadioCard;
    @BindView(R.id.guide_account_bank_transfer)
    TextView mBankTransferTextView;
    @BindView(R.id.bank_atm_title)
    TextView mAtmTitleTextView;
    @BindView(R.id.bank_atm_description)
    TextView mAtmTextView;
    @BindView(R.id.transaction_atm_radio)
    AppCompatRadioButton mAtmRadio;
    @BindView(R.id.guide_group_atm)
    LinearLayout mAtmGroup;
    @BindView(R.id.list_card_international)
    LinearLayout mCardListInternational;
    @BindView(R.id.transaction_visa_radio)
    AppCompatRadioButton mVisaRadio;
    @BindView(R.id.guide_group_visa)
    LinearLayout mVisaGroup;
    @BindView(R.id.atm_online_list_bank)
    LinearLayout mBankAtmOnline;
    @BindView(R.id.card_visa)
    LinearLayout mCardVisa;
    @BindView(R.id.card_master)
    LinearLayout mCardMaster;
    @BindView(R.id.card_jcb)
    LinearLayout mCardJcb;

    private UserSession userSession;
    private RelativeLayout bankListLayout;
    private RecyclerView bankRecyclerView;
    private BankAdapter bankAdapter;

    /**
     * Index into bankCashIns of the transfer bank whose details are shown; the adapter's click
     * updates it, and the transfer screen receives it as BankPosition.
     */
    private int selectedBankIndex = 0;
    /**
     * Payment method code set by the group click handlers below: 1 bank transfer, 2 stored card, 3
     * international card, 4 ATM online, and 0 for the remaining group; onViewCreated starts it at
     * 3.
     */
    int paymentMethod = 0;
    /**
     * Card brand used when paymentMethod is 3: 1, 2 or 3 as set by the three brand tiles; any
     * other value leaves the checkout bank code unset.
     */
    int cardType = 1;

    /**
     * Cell in the ATM bank grid currently drawn with the selected border; the cell click handler
     * resets its background before pointing it at the new cell.
     */
    LinearLayout selectedBankView = null;
    String selectedBankCode = "";

    /**
     * Order code from the cash-in response; it is stored when the checkout page opens and read
     * back when verifying the result under request code 2009, and stays empty until then.
     */
    String orderCode = "";

    /**
     * Transfer banks parsed from the session's JSON in onViewCreated; the adapter reads its size
     * and items directly from this list.
     */
    private List<UserResponse.BankCashIn> bankCashIns = new ArrayList<>();
    /**
     * Holds the latest checkout or verify subscription, assigned in onSubscribe, so onDestroyView
     * can cancel it; each new request overwrites the previous value.
     */
    io.reactivex.disposables.Disposable disposable;
    /**
     * Card-list subscription started in onCreate; it is disposed in onDestroy rather than
     * onDestroyView because it is started before any view exists.
     */
    private io.reactivex.disposables.Disposable cardListDisposable;

    private ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Chip labels: three fixed amounts with the currency symbol plus a final free-entry label;
     * updateAmountButtons treats the last index as the free-entry chip.
     */
    private String[] amountLabels = null;
    /**
     * Index of the highlighted chip; 3, the last, means the typed amount matches none of the
     * presets.
     */
    private int selectedAmountIndex = 0;

    /**
     * Cards returned by the card-list request; onNext replaces the whole list, and the same list
     * is handed to the picker dialog.
     */
    List<CardItemResponse> cardList = new ArrayList<>();
    /**
     * Card charged when paymentMethod is 2; while it is null the confirm button shows the
     * empty-card message instead.
     */
    CardItemResponse selectedCard = null;
    /**
     * Position last chosen in the card picker; it starts at 0 even when the default card found in
     * onCreate sits at another index.
     */
    private int selectedCardIndex = 0;

    private SelectionListener selectionListener = null;
    private String storedString = "YWR2ZkN+WcWd4+QkJ2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getFacebookLogger().logEvent("TopupPaymentMethod");

        userSession = AppController.getInstance().sessionStore;
        // Three preset amounts in dot-grouped form plus the free-entry label; the order must match
        // the index switch in onValueChanged and the chip click handler (0 = 200.000, 1 = 500.000,
        // 2 = 1.000.000, 3 = other).
        amountLabels = new String[]{"200.000" + AppConstants.getCurrencySymbol(),
                "500.000" + AppConstants.getCurrencySymbol(),
                "1.000.000" + AppConstants.getCurrencySymbol(), getString(R.string.guilde_account_tab_other)};

        // Load the user's stored cards
        Api apiCard = AppController.getRetrofit().create(Api.class);
        // Fetches the stored cards once per fragment creation. Results arrive on a new thread, so
        // view access inside goes through runOnUiThread while plain fields are assigned directly.
        cardListDisposable = apiCard.requestCardList(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse value) {
                        BaseResponse response = (BaseResponse) value;
                        // prefs.dismiss() is called in both the success and error paths, so it
                        // does not stay up after the card list answers.
                        prefs.dismiss();
                        if (!response.getError()) {
                            // The response data is cast to a card list without a check, and the
                            // whole list replaces the previous one.
                            cardList = (List<CardItemResponse>) response.getData();
                            if (cardList.size() > 0) {
                                // Picks the first card whose active flag is 1 as the default, and
                                // the break ignores later active cards. Example: flags [0, 1, 1]
                                // select the card at index 1.
                                for (int i = 0; i < cardList.size(); i++) {
                                    CardItemResponse card = cardList.get(i);
                                    if (card.getActive() == 1) {
                                        selectedCard = card;
                                        // Label update runs on the UI thread; mCardName is
                                        // null-checked because the view may not be bound yet, in
                                        // which case onViewCreated sets the label if selectedCard
                                        // is already present.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mCardName != null && selectedCard != null) {
                                                    mCardName.setText(selectedCard.getCardNumber() + " (" + getString(R.string.guilde_account_card_default) + ")");
                                                }
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        } else {
                            showMessage(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Throwable caught) {
                        prefs.dismiss();
                        // NetworkError turns the throwable into display text, and showMessage
                        // posts it to the UI thread.
                        NetworkError errorHandler = new NetworkError(getActivity(), caught);
                        final String message = errorHandler.getDisplayMessage();
                        showMessage(message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });


        // Display options: cache in memory and on disk, decode as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888), clear the target before loading so a recycled view does not
        // show a stale logo, and scale exactly to the target size.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        imageOptions = builder.build();
        // Loader configuration keeps one cached size per image in memory, names disk files by the
        // MD5 of the URL, runs tasks first-in first-out, and holds memory-cached bitmaps through
        // weak references so they can be reclaimed under memory pressure.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getActivity());
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.defaultDisplayImageOptions(imageOptions);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();

        // The loader is a process-wide singleton; the bank grid and the bank list both display
        // through this instance with imageOptions.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; ButterKnife then binds the @BindView fields
        // and @OnClick handlers, and unbinder must be released in onDestroyView.
        rootView = inflater.inflate(R.layout.bank_dialog_layout, container, false);
        // After binding, a null click listener is set on the content view; setting even a null
        // listener marks the view clickable, so taps on empty areas are consumed there instead of
        // reaching views behind it.
        unbinder = ButterKnife.bind(this, rootView);
        ((CoordinatorLayout) rootView.findViewById(R.id.main_content)).setOnClickListener(null);

        // The toolbar id and close icon come from a library module's R class, not from the app's
        // own resources.
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        // Installs the toolbar as the host activity's action bar with up navigation shown; the
        // navigation click finishes the whole activity rather than just removing this fragment.
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAtmTitleTextView.setText(getString(R.string.guilde_account_bank_nganluong));
        // The card-creation description and the ATM description use the same string.
        mCreateCardTextView.setText(getString(R.string.guilde_account_bank_nganluong_description));
        mAtmTextView.setText(getString(R.string.guilde_account_bank_nganluong_description));
        mTransferTextView.setText(getString(R.string.guilde_account_bank_transfer_desc));
        mBankTransferTextView.setText(getActivity().getString(R.string.guilde_account_bank_transfer, getActivity().getString(R.string.app_name)));

        // The default amount is set before the currency watcher is attached below, so this text
        // does not trigger onValueChanged; selectedAmountIndex already defaults to 0, which
        // matches it.
        mAmountEdittext.setText("200.000");
        mCvvEdittext.setVisibility(View.GONE);
        mNganluongGroup.setVisibility(View.VISIBLE);

        // Starts on method 3 with cardType 1, so pressing confirm without choosing a method goes
        // to the card checkout.
        paymentMethod = 3;


        // Bank codes for the ATM-online grid; the chosen code is sent as the checkout bank code
        // when paymentMethod is 4, and each code also names its logo URL and view id.
        final String[] bankCodes = {"VCB", "DAB", "TCB", "MB", "VIB", "ICB", "EXB", "ACB", "HDB", "MSB",
                "NVB", "VAB", "VPB", "SCB", "BAB", "GPB", "AGB", "BIDV", "OJB", "PGB", "SHB", "TPB",
                "NAB", "SGB"};

        // The first code is preselected to match the first cell, which is drawn with the selected
        // border.
        selectedBankCode = bankCodes[0];
        LinearLayout row = null;
        // Lays the codes out three per row, so 24 codes give 8 rows; i == 0 is already covered by
        // i % 3 == 0. row is set before any cell is added because index 0 always creates it.
        for (int i = 0; i < bankCodes.length; i = i + 1) {
            // Start a new row every three banks
            if (i == 0 || i % 3 == 0) {
                row = new LinearLayout(getActivity());
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Rows are indented 5dp on the left and sit 5dp apart.
                rowParams.setMargins((int) AppUtils.dpToPx(5, getActivity()), 0, 0, (int) AppUtils.dpToPx(5, getActivity()));
                row.setLayoutParams(rowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);
                mBankAtmOnline.addView(row);
            }

            final String bankCode = bankCodes[i];
            final LinearLayout linearLayout = new LinearLayout(getActivity());
            // Each cell is a fixed 90dp wide with a 5dp left gap, so a full row takes 285dp plus
            // the row's own 5dp margin.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(90, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins((int) AppUtils.dpToPx(5, getActivity()), 0, 0, 0);
            linearLayout.setLayoutParams(cellParams);
            // On a fresh view selectedBankView is null here, so only the first cell starts with
            // the selected border.
            if (selectedBankView == null && i == 0) {
                selectedBankView = linearLayout;
                linearLayout.setBackgroundResource(R.drawable.bg_border_selected);
            } else {
                linearLayout.setBackgroundResource(R.drawable.bg_border);
            }

            // The view id is looked up from the lowercase bank code through
            // AppUtils.findIdByNameFromOtherClass, and whatever it returns becomes the cell's id.
            int resourceId = AppUtils.findIdByNameFromOtherClass(bankCode.toLowerCase());
            linearLayout.setId(resourceId);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // A click records the cell's code and moves the selected border from the previous cell
            // to this one; selectedBankView is already set here because cell 0 set it during
            // layout.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedBankCode = bankCode;

                    selectedBankView.setBackgroundResource(R.drawable.bg_border);
                    linearLayout.setBackgroundResource(R.drawable.bg_border_selected);
                    selectedBankView = linearLayout;

                }
            });
            final ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(44, getActivity())));
            // The logo URL comes from a string resource formatted with the bank code.
            String urlImage = getString(R.string.nganluong_bank_image, bankCode);
            imageLoader.displayImage(urlImage, image, imageOptions);

            linearLayout.addView(image);
            row.addView(linearLayout);
        }

        // Set number for amount button
        updateAmountButtons();

        // Clears focus so the amount field does not start out focused after the chips are drawn.
        mAmountEdittext.clearFocus();

        // Set UI event
        amountLayout = AppUtils.findParentOfType(mAmountEdittext, TextInputLayout.class);

        // From here on each text change reaches onValueChanged through this watcher, and the IME
        // back key reaches onImeBack.
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(mAmountEdittext);
        currencyTextWatcher.listener = this;
        mAmountEdittext.addTextChangedListener(currencyTextWatcher);
        mAmountEdittext.setOnEditTextImeBackListener(this);

        // 2C2P
        AppUtils.disableFocus(mRadioCard);
        // Covers the case where the card list answered before the view existed; this label leaves
        // out the default suffix that onCreate's callback adds.
        if (selectedCard != null) {
            mCardName.setText(selectedCard.getCardNumber());
        }
        // Radio focus is turned off through AppUtils.disableFocus; the checked states are set by
        // the group click handlers below, each of which sets all five radios.
        AppUtils.disableFocus(mRadio2C2P);
        AppUtils.disableFocus(mRadioBank);

        AppUtils.disableFocus(mVisaRadio);
        AppUtils.disableFocus(mAtmRadio);

        bankListLayout = (RelativeLayout) view.findViewById(R.id.transaction_bank_list);


        // Parses the session's stored bank-list JSON into BankCashIn objects; the TypeToken keeps
        // the generic element type, which erasure would otherwise lose.
        Gson gson = new Gson();
        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<UserResponse.BankCashIn>>() {
        }.getType();
        bankCashIns = (List<UserResponse.BankCashIn>) gson.fromJson(UserSession.getBankList(), listType);

        // Shows the first bank's details only when the list has entries; selectedBankIndex is 0 at
        // this point.
        if (bankCashIns.size() > 0) {
            UserResponse.BankCashIn bank = bankCashIns.get(selectedBankIndex);
            showBankInfo(bank);
        }

        // Horizontal list of transfer banks backed directly by bankCashIns; tapping a bank selects
        // it and refreshes the details shown above.
        bankAdapter = new BankAdapter(getActivity());
        bankRecyclerView = (RecyclerView) view.findViewById(R.id.createOptionCourierList);
        bankRecyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bankRecyclerView.setLayoutManager(layoutManager);
        bankRecyclerView.setAdapter(bankAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the root view focusable and focused so it receives key events; on the key-up of
        // Back it finishes the activity and consumes the event, while key-down and other keys pass
        // through.
        if (getView() != null) {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            getActivity().finish();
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
        // Cancels any pending checkout or verify call before the views are unbound, so its
        // callbacks stop once the view is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // The card-list call started in onCreate is cancelled at the matching end of the
        // lifecycle.
        if (cardListDisposable != null && !cardListDisposable.isDisposed()) {
            cardListDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Posts the message to the UI thread so callers on the network observer thread can use it; the
     * fragment must be attached, since getActivity() is called both here and inside the runnable.
     */
    final void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showMessage(getActivity(), null, message);
            }
        });
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public final void onValueChanged(String s) {
        // Highlights the chip whose preset equals s exactly; any other string, including an empty
        // one, selects the free-entry chip at index 3.
        switch (s) {
            case "200000":
                selectedAmountIndex = 0;
                break;

            case "500000":
                selectedAmountIndex = 1;
                break;

            case "1000000":
                selectedAmountIndex = 2;
                break;

            default:
                selectedAmountIndex = 3;
                break;
        }
        updateAmountButtons();

        // Strips comma and dot separators before the range check. Example: '150.000' becomes
        // 150000 and clears the error, while '9.000' becomes 9000 and shows the minimum message.
        String amount = s.replace(",", "");
        amount = amount.replace(".", "");

        if (amount.trim().isEmpty()) {
            amountLayout.setError(getString(R.string.guilde_account_amount_empty));
        } else {
            // The accepted range is 10,000 to 1,000,000,000 inclusive, so exactly 10000 or
            // 1000000000 passes.
            if (Long.valueOf(amount.trim()) < 10000) {
                amountLayout.setError(getString(R.string.guilde_account_amount_limit, AppConstants.getCurrencySymbol()));
            } else if (Long.valueOf(amount.trim()) > 1000000000) {
                amountLayout.setError(getString(R.string.guilde_account_amount_max, AppConstants.getCurrencySymbol()));
            } else {
                Long.valueOf(amount.trim()).longValue();
                Long.valueOf(amount.trim()).longValue();
                // setErrorEnabled(false) removes the error text and the space reserved for it.
                amountLayout.setErrorEnabled(false);
            }
        }
    }

    /**
     * Called when the keyboard is dismissed with Back; moving focus back to the root view keeps
     * the Back listener set in onResume in effect.
     */
    @Override
    public final void onImeBack(EditText ctrl) {
        getView().requestFocus();
    }

    /**
     * Confirm button: checks the amount against the same bounds as onValueChanged, then branches
     * on paymentMethod. 2 charges the selected stored card, 0, 3 and 4 create a cash-in order and
     * then request a hosted checkout, and 1 opens the transfer screen.
     */
    @OnClick(R.id.bankSelectButton)
    public void onClickBankButton() {
        String amount = mAmountEdittext.getText().toString().trim();
        mCvvEdittext.getText().toString().trim();

        // StringSanitizer.removeSeparators gives the bare digit string that every branch below
        // uses.
        amount = StringSanitizer.removeSeparators(amount);
        if (TextUtils.isEmpty(amount)) {
            amountLayout.setError(getString(R.string.guilde_account_amount_empty));
        } else {
            Long.valueOf(amount).longValue();
            if (Long.valueOf(amount) < 10000) {
                amountLayout.setError(getString(R.string.guilde_account_amount_limit, AppConstants.getCurrencySymbol()));
            } else if (Long.valueOf(amount) > 1000000000) {
                amountLayout.setError(getString(R.string.guilde_account_amount_max, AppConstants.getCurrencySymbol()));
            } else if (paymentMethod == 2) {
                if (selectedCard != null) {
                    prefs.show();
                    final CardRequest request = new CardRequest();
                    // Parsed as an int here; the upper bound of 1,000,000,000 is below
                    // Integer.MAX_VALUE (2,147,483,647), so any value that passed the check fits.
                    request.setAmount(Integer.parseInt(amount));
                    // The transfer time is TimeCalculator.convertTime of the current epoch
                    // milliseconds, divided by 1000 to give seconds.
                    request.setTransferTime(TimeCalculator.convertTime(new Date().getTime()) / 1000);
                    request.setType("3");
                    request.setLinkedId(selectedCard.getId());
                    Api api = AppController.getRetrofit().create(Api.class);
                    UserSession session = AppController.getInstance().sessionStore;
                    // On success it logs a purchase with method code 2 and opens a dialog whose OK
                    // button finishes the activity; an error response shows a fixed failure text
                    // instead of the server's message.
                    api.requestCardCreate(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new io.reactivex.observers.DisposableObserver<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse value) {
                                    BaseResponse response = (BaseResponse) value;
                                    prefs.dismiss();
                                    if (!response.getError()) {
                                        AnalyticsEvents.logTopUpPurchase(2, String.valueOf(request.getAmount()));
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.buildDialog(getActivity(),
                                                        getString(R.string.message_title),
                                                        getString(R.string.guilde_account_payment_success),
                                                        getString(R.string.button_ok), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                getActivity().finish();
                                                            }
                                                        });
                                            }
                                        });
                                    } else {
                                        showMessage(getString(R.string.guilde_account_payment_fail));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    prefs.dismiss();
                                    NetworkError errorHandler = new NetworkError(getActivity(), e);
                                    final String message = errorHandler.getDisplayMessage();
                                    showMessage(message);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                } else {
                    // Reached when no card has been loaded or picked yet.
                    showMessage(getString(R.string.guilde_account_card_empty));
                }
            } else {
                // Clears any earlier range error before the request starts.
                amountLayout.setErrorEnabled(false);
                if (paymentMethod == 0 || (paymentMethod == 3) || paymentMethod == 4) {
                    // Methods 0, 3 and 4 share one flow: create a cash-in order, then request a
                    // checkout URL for that order. prefs stays shown across both calls and is
                    // dismissed when the second call answers or when either call fails.
                    Long checkAmount = Long.valueOf(amount);

                        prefs.show();
                        final CashInRequest request = new CashInRequest();
                        request.setType(1);
                        request.setAmount(checkAmount);
                        Api api = AppController.getRetrofit().create(Api.class);
                        UserSession session = AppController.getInstance().sessionStore;
                        api.requestCashInCreate(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver<BaseResponse>() {
                                    @Override
                                    public void onNext(final BaseResponse value) {
                                        final BaseResponse response = (BaseResponse) value;

                                        if (!response.getError()) {

                                            // The data payload is cast to CashInResponse; its
                                            // order code and price, not the typed amount, go into
                                            // the checkout request.
                                            final CashInResponse cashIn = (CashInResponse) response.getData();

                                            NganluongCheckoutRequest checkoutRequest = new NganluongCheckoutRequest();
                                            // Fixed request fields are the function name and
                                            // version strings, the lowercase currency code, the
                                            // app language, a time limit of 5 and payment type 1;
                                            // the buyer's name, email and phone come from the
                                            // logged-in session, and the address is a single
                                            // space.
                                            checkoutRequest.setFunction("SetExpressCheckout");
                                            checkoutRequest.setVersion("3.1");
                                            checkoutRequest.setOrderCode(cashIn.getOrderCode());
                                            checkoutRequest.setTotalAmount(Long.valueOf(cashIn.getPrice()));
                                            checkoutRequest.setCurCode("vnd");
                                            checkoutRequest.setLangCode(LocaleHelper.getLanguage().toLowerCase());
                                            // The return and cancel URLs are the JVM system
                                            // property syrivan.server.url, or the built-in default
                                            // when it is unset, with 'result' or 'cancel'
                                            // appended; the base must end with a slash for the
                                            // join to form a path.
                                            checkoutRequest.setReturnUrl(System.getProperty("syrivan.server.url", "https://www.shop-payments.example/") + "result");
                                            checkoutRequest.setCancelUrl(System.getProperty("syrivan.server.url", "https://www.shop-payments.example/") + "cancel");
                                            checkoutRequest.setBuyerFullname(UserSession.getNameLogin());
                                            checkoutRequest.setBuyerEmail(UserSession.getEmailLogin());
                                            checkoutRequest.setBuyerMobile(UserSession.getPhoneLogin());
                                            checkoutRequest.setBuyerAddress(" ");
                                            checkoutRequest.setTimeLimit(5);
                                            checkoutRequest.setPaymentType(1);

                                            // Method 3 sends the card brand chosen by cardType (1,
                                            // 2 or 3) as the bank code; method 0 sends method NL
                                            // with the fixed bank code ATM_ONLINE; method 4 sends
                                            // the bank picked in the grid.
                                            if (paymentMethod == 3) {
                                                checkoutRequest.setPaymentMethod("VISA");
                                                switch (cardType) {
                                                    case 1:
                                                        checkoutRequest.setBankCode("VISA");
                                                        break;
                                                    case 2:
                                                        checkoutRequest.setBankCode("MASTER");
                                                        break;
                                                    case 3:
                                                        checkoutRequest.setBankCode("JCB");
                                                        break;
                                                    default:
                                                        break;
                                                }

                                            } else if (paymentMethod == 0) {
                                                checkoutRequest.setPaymentMethod("NL");
                                                checkoutRequest.setBankCode("ATM_ONLINE");
                                            } else if (paymentMethod == 4) {
                                                checkoutRequest.setPaymentMethod("ATM_ONLINE");
                                                checkoutRequest.setBankCode(selectedBankCode);
                                            }

                                            Api api = AppController.getRetrofit().create(Api.class);
                                            UserSession session = AppController.getInstance().sessionStore;
                                            // Unlike the cash-in call, this one uses a plain
                                            // Observer, so onSubscribe can store the Disposable in
                                            // the field that onDestroyView disposes.
                                            api.requestNganluongCheckout(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(), checkoutRequest)
                                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                                                    .subscribe(new io.reactivex.Observer<BaseResponse>() {
                                                        @Override
                                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                                            disposable = d;
                                                        }

                                                        @Override
                                                        public void onNext(final BaseResponse response) {
                                                            // All response handling runs on the UI thread
                                                            // because it may start an activity or show a
                                                            // message.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    prefs.dismiss();
                                                                    if (!response.getError()) {
                                                                        // Gateway error code '00', compared
                                                                        // case-insensitively, means the checkout URL is
                                                                        // usable; any other code is parsed as an integer and
                                                                        // mapped to text.
                                                                        if (((NganluongCheckoutResponse) response.getData()).getErrorCode().equalsIgnoreCase("00")) {
                                                                            // orderCode must be saved before the hosted page
                                                                            // opens, because onActivityResult for request 2009
                                                                            // sends it along with the returned token.
                                                                            orderCode = cashIn.getOrderCode();
                                                                            String urlCheckout = ((NganluongCheckoutResponse) response.getData()).getCheckoutUrl();
                                                                            prefs.dismiss();
                                                                            Intent intent = new Intent(getActivity(), TopupActivity.class);
                                                                            intent.putExtra("UrlCheckout", urlCheckout);
                                                                            String title = "";
                                                                            // The hosted page's title follows the chosen method,
                                                                            // and the default case leaves it empty.
                                                                            switch (paymentMethod) {
                                                                                case 0:
                                                                                    title = getString(R.string.guilde_account_bank_nganluong);
                                                                                    break;
                                                                                case 3:
                                                                                    title = getString(R.string.guilde_account_bank_visa_credit);
                                                                                    break;
                                                                                case 4:
                                                                                    title = getString(R.string.guilde_account_bank_atm_online);
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                            intent.putExtra("Title", title);
                                                                            // Request code 2009 routes the hosted page's result
                                                                            // to the verification branch of onActivityResult.
                                                                            startActivityForResult(intent, 2009);
                                                                        } else {
                                                                            // Codes without a mapping give an empty message, and
                                                                            // then nothing is shown.
                                                                            String message = getErrorMessage(Integer.valueOf(((NganluongCheckoutResponse) response.getData()).getErrorCode()));
                                                                            if (!TextUtils.isEmpty(message)) {
                                                                                AppUtils.showMessage(hostActivity, null, message);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // A top-level error response shows the server's own
                                                                        // message.
                                                                        AppUtils.showMessage(hostActivity, null, response.getMessage());
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(final Throwable e) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    prefs.dismiss();
                                                                    NetworkError errorHandler = new NetworkError(getActivity(), e);
                                                                    AppUtils.showMessage(getActivity(), null, errorHandler.getDisplayMessage());
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });

                                        } else {
                                            prefs.dismiss();
                                            showMessage(response.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(final Throwable e) {
                                        prefs.dismiss();
                                        NetworkError errorHandler = new NetworkError(getActivity(), e);
                                        final String message = errorHandler.getDisplayMessage();
                                        showMessage(message);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });

                } else {
                        // Method 1 passes the chosen bank position and the digit-only amount
                        // string to the transfer screen; when that screen returns RESULT_OK under
                        // 2011, this activity closes.
                        Intent intent = new Intent(getActivity(), TransferActivity.class);
                        intent.putExtra("BankPosition", selectedBankIndex);
                        intent.putExtra("Amount", amount);
                        startActivityForResult(intent, 2011);
                }
            }
        }
    }

    /**
     * Opens the card picker only when at least one card is loaded; with an empty list the tap does
     * nothing.
     */
    @OnClick(R.id.bank_card_name)
    public void onClickBankCardList() {
        if (cardList.size() > 0) {
            CardListDialog cardListDialog = CardListDialog.newInstance();
            cardListDialog.cards = cardList;
            cardListDialog.selectedIndex = selectedCardIndex;
            cardListDialog.setCancelable(true);
            cardListDialog.show(getActivity().getSupportFragmentManager(), "ActionSheetFragment");
            cardListDialog.listener = new CardListDialog.CardSelectListener() {
                @Override
                public void onCardSelected(int index) {
                    // Records the picked index and card, so the picker reopens on it and the
                    // stored-card charge uses it; the label gets the default suffix only when the
                    // active flag is non-null and equals 1.
                    selectedCardIndex = index;
                    CardItemResponse card = cardList.get(index);
                    selectedCard = card;
                    String isDefault = "";
                    if (card.getActive() != null) {
                        if (card.getActive() == 1) {
                            isDefault = " (" + getString(R.string.guilde_account_card_default) + ")";
                        }
                    }
                    mCardName.setText(card.getCardNumber() + isDefault);
                }
            };
        }
    }

    /**
     * Stored-card method (2): shows the card row, hides the transfer bank list, the brand tiles
     * and the ATM grid, and checks only the card radio.
     */
    @OnClick(R.id.guide_group_card)
    public void onClickCardStored() {
        paymentMethod = 2;
        mCardGroup.setVisibility(View.VISIBLE);
        bankListLayout.setVisibility(View.GONE);
        mRadio2C2P.setChecked(false);
        mRadioBank.setChecked(false);
        mRadioCard.setChecked(true);
        mAtmRadio.setChecked(false);
        mVisaRadio.setChecked(false);
        mCardListInternational.setVisibility(View.GONE);
        mBankAtmOnline.setVisibility(View.GONE);
        mBankButton.setText(getString(R.string.guilde_account_2c2p_button));
    }

    /**
     * Method 0 hides every optional panel; confirm then sends the checkout with method NL and bank
     * code ATM_ONLINE.
     */
    @OnClick(R.id.guide_group_2c2p)
    public void onClick2P2COrWallet() {
        paymentMethod = 0;
        mCardGroup.setVisibility(View.GONE);
        bankListLayout.setVisibility(View.GONE);
        mRadio2C2P.setChecked(true);
        mRadioBank.setChecked(false);
        mRadioCard.setChecked(false);
        mAtmRadio.setChecked(false);
        mVisaRadio.setChecked(false);
        mCardListInternational.setVisibility(View.GONE);
        mBankAtmOnline.setVisibility(View.GONE);
        mBankButton.setText(getString(R.string.guilde_account_2c2p_button));
    }

    /**
     * Method 3 reveals the brand tiles; cardType is left unchanged, so a brand chosen earlier
     * stays selected.
     */
    @OnClick(R.id.guide_group_visa)
    public void onClickPayVisaCredit() {
        paymentMethod = 3;
        mCardGroup.setVisibility(View.GONE);
        bankListLayout.setVisibility(View.GONE);

        mCardListInternational.setVisibility(View.VISIBLE);
        mBankAtmOnline.setVisibility(View.GONE);

        mRadio2C2P.setChecked(false);
        mRadioBank.setChecked(false);
        mRadioCard.setChecked(false);
        mAtmRadio.setChecked(false);
        mVisaRadio.setChecked(true);
        mBankButton.setText(getString(R.string.guilde_account_2c2p_button));
    }

    /**
     * The brand tiles act as one choice: each handler sets cardType and redraws all three borders
     * so only the chosen tile is highlighted.
     */
    @OnClick(R.id.card_visa)
    public void onClickVisa() {
        cardType = 1;
        mCardVisa.setBackgroundResource(R.drawable.bg_border_selected);
        mCardMaster.setBackgroundResource(R.drawable.bg_border);
        mCardJcb.setBackgroundResource(R.drawable.bg_border);
    }

    @OnClick(R.id.card_master)
    public void onClickMaster() {
        cardType = 2;
        mCardVisa.setBackgroundResource(R.drawable.bg_border);
        mCardMaster.setBackgroundResource(R.drawable.bg_border_selected);
        mCardJcb.setBackgroundResource(R.drawable.bg_border);
    }

    @OnClick(R.id.card_jcb)
    public void onClickJcb() {
        cardType = 3;
        mCardVisa.setBackgroundResource(R.drawable.bg_border);
        mCardMaster.setBackgroundResource(R.drawable.bg_border);
        mCardJcb.setBackgroundResource(R.drawable.bg_border_selected);
    }


    /**
     * Method 4 reveals the ATM bank grid; selectedBankCode keeps its last value, which is the
     * first grid code at the start.
     */
    @OnClick(R.id.guide_group_atm)
    public void onClickPayAtmOnline() {
        paymentMethod = 4;
        mCardGroup.setVisibility(View.GONE);
        bankListLayout.setVisibility(View.GONE);

        mCardListInternational.setVisibility(View.GONE);
        mBankAtmOnline.setVisibility(View.VISIBLE);

        mRadio2C2P.setChecked(false);
        mRadioBank.setChecked(false);
        mRadioCard.setChecked(false);
        mAtmRadio.setChecked(true);
        mVisaRadio.setChecked(false);
        mBankButton.setText(getString(R.string.guilde_account_2c2p_button));
    }

    /**
     * Method 1 shows the transfer bank list and switches the button caption to the transfer text;
     * each of the other method handlers sets the same other caption.
     */
    @OnClick(R.id.guide_group_banks)
    public void onClickTransfer() {
        paymentMethod = 1;
        mCardGroup.setVisibility(View.GONE);
        bankListLayout.setVisibility(View.VISIBLE);
        mRadio2C2P.setChecked(false);
        mRadioBank.setChecked(true);
        mRadioCard.setChecked(false);
        mAtmRadio.setChecked(false);
        mVisaRadio.setChecked(false);
        mCardListInternational.setVisibility(View.GONE);
        mBankAtmOnline.setVisibility(View.GONE);
        mBankButton.setText(getString(R.string.guilde_account_bank_button));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011 : Transfer
        // 2009 : Nganluong
        if (requestCode == 2009) {
            // Result from the hosted checkout page. RESULT_OK with both error_code and token
            // present triggers server verification of orderCode with that token; if either extra
            // is empty, nothing happens.
            if (resultCode == Activity.RESULT_OK) {
                String errorCode = data.getExtras().getString("error_code", "");
                String token = data.getExtras().getString("token", "");
                if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(token)) {
                    prefs.show();
                    final NlTransactionRequest requestNL = new NlTransactionRequest();
                    requestNL.setTokenCode(token);
                    requestNL.setOrderCode(orderCode);

                    Api api = AppController.getRetrofit().create(Api.class);
                    AppController.getInstance();
                    // The verify call authenticates with AppController.getSessionToken() instead
                    // of the access token the other requests use, and its Disposable also goes
                    // into the shared field.
                    api.requestVerifyTransaction(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase(), requestNL)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new io.reactivex.Observer<BaseResponse>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                    disposable = d;
                                }

                                @Override
                                public void onNext(final BaseResponse baseResponse) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            prefs.dismiss();
                                            if (!baseResponse.getError()) {
                                                // On success the purchase is logged with method code
                                                // 0 and the amount read back from the field with
                                                // dots and commas removed; the dialog's OK then
                                                // finishes the activity.
                                                AnalyticsEvents.logTopUpPurchase(0, mAmountEdittext.getText().toString().trim().replace(".", "").replace(",", ""));
                                                AppUtils.buildDialog(getActivity(), getString(R.string.message_title),
                                                        getString(R.string.guilde_account_payment_success), getString(R.string.button_ok),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                getActivity().finish();
                                                            }
                                                        });
                                            } else {
                                                AppUtils.showMessage(getActivity(), null, baseResponse.getMessage());
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(final Throwable e) {

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            prefs.dismiss();
                                            NetworkError errorHandler = new NetworkError(getActivity(), e);
                                            AppUtils.showMessage(getActivity(), null, errorHandler.getDisplayMessage());
                                        }
                                    });
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            } else if (resultCode == 3) {
                // Result code 3 carries a gateway error code, which is parsed as an integer and
                // mapped through getErrorMessage.
                String errorCode = data.getExtras().getString("error_code", "");
                String message = getErrorMessage(Integer.valueOf(errorCode).intValue());
                AppUtils.showMessage(getActivity(), null, message);
            }
        } else if (requestCode == 2011) {
            // RESULT_OK from the transfer screen closes this activity; any other result leaves the
            // user on this screen.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
        // Request codes 2021 and 2022 carry a payment SDK response parcelable under 'Response' and
        // are handled the same way: a response code of '00' or a status of 'A' counts as success
        // and is logged with method code 1.
        if (requestCode == 2021) {
            My2c2pResponse my2c2pResponse = data.getExtras().getParcelable("Response");
            if (my2c2pResponse.getRespCode().contentEquals("00") || my2c2pResponse.getStatus().contentEquals("A")) {
                // pay success
                AnalyticsEvents.logTopUpPurchase(1, mAmountEdittext.getText().toString().trim().replace(".", "").replace(",", ""));
                AppUtils.showMessage(getActivity(), null, getString(R.string.guilde_account_payment_success));
            } else {
                // pay fail
                AppUtils.showMessage(getActivity(), null, getString(R.string.guilde_account_payment_fail));
            }
        } else if (requestCode == 2022) {
            My2c2pResponse my2c2pResponse = data.getExtras().getParcelable("Response");
            if (my2c2pResponse.getRespCode().contentEquals("00") || my2c2pResponse.getStatus().contentEquals("A")) {
                // pay success
                AnalyticsEvents.logTopUpPurchase(1, mAmountEdittext.getText().toString().trim().replace(".", "").replace(",", ""));
                AppUtils.showMessage(getActivity(), null, getString(R.string.guilde_account_payment_success));
            } else {
                // pay fail
                AppUtils.showMessage(getActivity(), null, getString(R.string.guilde_account_payment_fail));
            }
        }
    }

    /**
     * Holds the views of one transfer-bank row inflated from bank_item_select; selectView and
     * arrowView mark the highlighted row.
     */
    final class BankItemViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout parentLayout;
        protected ImageView logoView;
        protected ImageView arrowView;
        protected ImageView selectView;
        protected RelativeLayout logoLayout;

        public BankItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.courierParent);
            logoLayout = (RelativeLayout) itemView.findViewById(R.id.bank_item_logo);
            logoView = (ImageView) itemView.findViewById(R.id.courierImageView);
            arrowView = (ImageView) itemView.findViewById(R.id.courierImageViewArrow);
            selectView = (ImageView) itemView.findViewById(R.id.bank_item_select);
        }
    }

    /**
     * Adapter over bankCashIns with a single highlighted position, starting at 0 to match the bank
     * whose details onViewCreated shows.
     */
    final class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        int selectedPosition = 0;

        public BankAdapter(final Context context) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new BankDialogFragment.BankItemViewHolder(inflater.inflate(R.layout.bank_item_select, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BankDialogFragment.BankItemViewHolder) {
                // Highlight state is set in both branches because a recycled holder keeps whatever
                // its previous binding left.
                if (position == selectedPosition) {
                    ((BankDialogFragment.BankItemViewHolder) holder).selectView.setVisibility(View.VISIBLE);
                    ((BankDialogFragment.BankItemViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                    ((BankDialogFragment.BankItemViewHolder) holder).logoLayout.setBackgroundResource(R.drawable.bg_border_bank_logo_select);
                } else {
                    ((BankDialogFragment.BankItemViewHolder) holder).selectView.setVisibility(View.GONE);
                    ((BankDialogFragment.BankItemViewHolder) holder).arrowView.setVisibility(View.GONE);
                    ((BankDialogFragment.BankItemViewHolder) holder).logoLayout.setBackgroundResource(R.drawable.bg_border_bank_logo);
                }
                final UserResponse.BankCashIn bankCashIn = bankCashIns.get(position);
                imageLoader.displayImage(bankCashIn.getBankLogo(), ((BankItemViewHolder) holder).logoView, imageOptions);

                ((BankItemViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click uses the bound position; notifyDataSetChanged rebinds every
                        // row so the old highlight clears and the new one shows, and the
                        // fragment's selectedBankIndex is updated for the transfer screen.
                        selectedPosition = position;
                        selectedBankIndex = position;
                        notifyDataSetChanged();

                        showBankInfo(bankCashIn);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared parsed list directly.
            return bankCashIns.size();
        }
    }

    /**
     * Rebuilds the chip rows from scratch on every call; it is called from onViewCreated, from
     * onValueChanged and from each chip's click.
     */
    private void updateAmountButtons() {
        mLinearLayout.removeAllViews();
        // The available width is the display width minus 35dp of padding.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - (int) AppUtils.dpToPx(Float.parseFloat("35"), getActivity());
        int row = 0;
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int j = 0; j < amountLabels.length; j++) {
            // Inflated with a null parent, so the chip's layout params are not taken from the XML
            // root; measure(0, 0) below measures it with no size limit.
            TextView textView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.bank_item_amount, null);
            textView.setText(amountLabels[j]);
            if (selectedAmountIndex == j) {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_language_select));
            } else {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_language));
            }

            final int index = j;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAmountIndex = index;
                    updateAmountButtons();

                    // The last chip focuses the field and opens the keyboard without changing the
                    // text; a preset chip sets the text, which also reaches onValueChanged through
                    // the watcher and redraws the chips again.
                    if (index == amountLabels.length - 1) {
                        mAmountEdittext.requestFocus();
                        AppUtils.showKeyboard(getActivity(), mAmountEdittext);
                    } else {
                        switch (index) {
                            case 0:
                                mAmountEdittext.setText("200.000");
                                break;

                            case 1:
                                mAmountEdittext.setText("500.000");
                                break;

                            case 2:
                                mAmountEdittext.setText("1.000.000");
                                break;

                            default:
                                break;
                        }
                    }
                }
            });

            // Adds each chip's natural width to a running total; once the total reaches the
            // available width, the current row is closed and the chip starts a new one. Example:
            // with 1000px available and 300px chips, the totals are 300, 600, 900 and then 1200,
            // so the fourth chip opens row two with a total of 300.
            textView.measure(0, 0);
            row += textView.getMeasuredWidth();
            // Wrap to a new line when the buttons no longer fit the screen width
            if (row >= width) {
                mLinearLayout.addView(linearLayout);
                linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.LEFT);
                linearLayout.addView(textView);
                row = textView.getMeasuredWidth();
            } else {
                linearLayout.addView(textView);
            }
        }

        // Adds the last, possibly partial, row; inside the loop rows are added only when wrapping.
        mLinearLayout.addView(linearLayout);
    }

    public interface SelectionListener {
    }

    /**
     * Fills the four detail lines for one transfer bank; the name and account number go through
     * Html.fromHtml so markup in those string resources renders as styled text.
     */
    private void showBankInfo(UserResponse.BankCashIn bankCashIn) {
        String string = getString(R.string.guilde_account_bank_name, bankCashIn.getBankName());
        Spanned tor = Html.fromHtml(string);
        name.setText(tor);
        address.setText("(" + bankCashIn.getBankShortName() + ") " + bankCashIn.getBankAddress());
        fullname.setText(getString(R.string.guilde_account_over_name, bankCashIn.getAccountName()));
        Spanned s = Html.fromHtml(getString(R.string.guilde_account_bank_account, bankCashIn.getAccountNumber()));
        number.setText(s);
    }

    /**
     * Maps a numeric gateway error code to its string resource; codes not listed, such as 0 or 1,
     * return an empty string, which the checkout branch uses to skip the message.
     */
    private String getErrorMessage(int errorCode) {
        String message = "";
        switch (errorCode) {
            case 2:
                message = getString(R.string.nganluong_error_02);
                break;

            case 3:
                message = getString(R.string.nganluong_error_03);
                break;

            case 4:
                message = getString(R.string.nganluong_error_04);
                break;

            case 5:
                message = getString(R.string.nganluong_error_05);
                break;

            case 6:
                message = getString(R.string.nganluong_error_06);
                break;

            case 7:
                message = getString(R.string.nganluong_error_07);
                break;

            case 8:
                message = getString(R.string.nganluong_error_08);
                break;

            case 9:
                message = getString(R.string.nganluong_error_09);
                break;

            case 10:
                message = getString(R.string.nganluong_error_10);
                break;

            case 11:
                message = getString(R.string.nganluong_error_11);
                break;

            case 12:
                message = getString(R.string.nganluong_error_12);
                break;

            case 29:
                message = getString(R.string.nganluong_error_29);
                break;

            case 80:
                message = getString(R.string.nganluong_error_80);
                break;

            case 81:
                message = getString(R.string.nganluong_error_81);
                break;

            case 99:
                message = getString(R.string.nganluong_error_99);
                break;

            case 110:
                message = getString(R.string.nganluong_error_110);
                break;

            case 111:
                message = getString(R.string.nganluong_error_111);
                break;

            case 113:
                message = getString(R.string.nganluong_error_113);
                break;

            case 114:
                message = getString(R.string.nganluong_error_114);
                break;

            case 115:
                message = getString(R.string.nganluong_error_115);
                break;

            case 118:
                message = getString(R.string.nganluong_error_118);
                break;

            case 119:
                message = getString(R.string.nganluong_error_119);
                break;

            case 120:
                message = getString(R.string.nganluong_error_120);
                break;

            case 121:
                message = getString(R.string.nganluong_error_121);
                break;

            case 122:
                message = getString(R.string.nganluong_error_122);
                break;

            case 123:
                message = getString(R.string.nganluong_error_123);
                break;

            case 124:
                message = getString(R.string.nganluong_error_124);
                break;

            case 125:
                message = getString(R.string.nganluong_error_125);
                break;

            case 126:
                message = getString(R.string.nganluong_error_126);
                break;

            case 127:
                message = getString(R.string.nganluong_error_127);
                break;

            case 128:
                message = getString(R.string.nganluong_error_128);
                break;

            case 129:
                message = getString(R.string.nganluong_error_129);
                break;

            case 130:
                message = getString(R.string.nganluong_error_130);
                break;

            case 131:
                message = getString(R.string.nganluong_error_131);
                break;

            case 132:
                message = getString(R.string.nganluong_error_132);
                break;

            case 133:
                message = getString(R.string.nganluong_error_133);
                break;

            case 134:
                message = getString(R.string.nganluong_error_134);
                break;

            case 135:
                message = getString(R.string.nganluong_error_135);
                break;

            case 140:
                message = getString(R.string.nganluong_error_140);
                break;

            default:
                break;
        }
        return message;
    }
}
