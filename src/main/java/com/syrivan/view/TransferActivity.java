/*
 * Collects the details of a bank transfer (account name, card number, amount, transfer date,
 * transaction code and note) and posts them to the server as a cash-in request. onCreate parses
 * the saved bank list from the session and preselects one bank using the launching intent's
 * extras. BankAdapter feeds the bottom-sheet picker that can replace that choice, and onDateSet
 * turns the picked date into a seconds timestamp. When the send button is clicked, onClick checks
 * the fields in a fixed order and then queues a form-encoded POST on the app's shared Volley
 * queue. On a successful reply it logs analytics and a deposit event, shows a dialog, and finishes
 * with RESULT_OK.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.ThousandSeparatorWatcher;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.intercom.android.sdk.Intercom;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends DeepLinkActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private UserSession session;
    private ArrayList<Object> pendingItems = new ArrayList<>();
    /**
     * Bank list parsed from the session JSON in onCreate. It is both the source of the preselected
     * bank and the adapter's data, so its order decides which bank bankPosition points at.
     */
    private List<UserResponse.BankCashIn> banks = new ArrayList<>();
    private EdittextFontView nameEdit;
    private EdittextFontView numberEdit;
    /**
     * Left package-private and read back through TransferActivity.this inside the response
     * callback.
     */
    EdittextFontView moneyEdit;
    private EdittextFontView codeEdit;
    private EdittextFontView contentEdit;
    private FontViewRobotoCondensed sendButton;
    private FontViewRobotoCondensed timeView;
    private FontViewRobotoCondensed bankTitleView;
    private BankAdapter bankAdapter;
    /**
     * Bank whose short name is sent as transfer_bank. onCreate sets it only when the list is
     * non-empty, and tapping a row in the picker replaces it.
     */
    private UserResponse.BankCashIn selectedBank;
    private Unbinder unbinder;
    /**
     * Filled in by TransferActivity_ViewBinding when ButterKnife.bind runs, and cleared again by
     * unbind.
     */
    @BindView(R.id.focus_view)
    LinearLayout mViewFocus;

    private String note = "";
    /**
     * Transfer date in seconds since the epoch, at local midnight of the picked day. 0 means no
     * date has been chosen yet, and sending is refused in that state.
     */
    private long timestamp = 0;
    /**
     * Index into banks taken from the BankPosition extra, default 0; it only picks the initial
     * selection.
     */
    private int bankPosition = 0;
    /**
     * Prefill text for the amount field from the Amount extra, default empty.
     */
    private String amount = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        // Binding has to follow setContentView so the views exist. The returned Unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        // The empty title leaves only the back icon. setDisplayHomeAsUpEnabled makes that icon
        // report android.R.id.home to onOptionsItemSelected.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        session = new UserSession(this);
        // presenter is inherited from the parent class and holds the loading dialog shown while
        // the request is in flight.
        presenter = LoadingDialog.create(this);
        if (getIntent().getExtras() != null) {
            amount = getIntent().getExtras().getString("Amount", "");
            bankPosition = getIntent().getExtras().getInt("BankPosition", 0);
        }
        String bankList = UserSession.getBankList();
        Gson gson = new Gson();
        // The TypeToken keeps the generic ArrayList<BankCashIn> type, so Gson builds BankCashIn
        // objects rather than plain maps.
        Type type = new TypeToken<ArrayList<UserResponse.BankCashIn>>() {
        }.getType();
        banks = gson.fromJson(bankList, type);
        bankAdapter = new BankAdapter();
        bankTitleView = (FontViewRobotoCondensed) findViewById(R.id.transfer_bank_title);
        // With an empty list no bank is preselected and the title keeps its layout text. Otherwise
        // bankPosition must lie inside the list; for example, BankPosition 2 needs at least three
        // banks.
        if (banks.size() > 0) {
            selectedBank = banks.get(bankPosition);
            bankTitleView.setText(selectedBank.getBankName());
        }
        timeView = (FontViewRobotoCondensed) findViewById(R.id.activity_transfer_editTime);
        moneyEdit = (EdittextFontView) findViewById(R.id.activity_transfer_editMoney);
        // The watcher is attached before setText, so it also sees the prefilled amount.
        moneyEdit.addTextChangedListener(new ThousandSeparatorWatcher(moneyEdit));
        moneyEdit.setText(amount);
        nameEdit = (EdittextFontView) findViewById(R.id.activity_transfer_editNameCard);
        numberEdit = (EdittextFontView) findViewById(R.id.activity_transfer_editNumberCard);
        codeEdit = (EdittextFontView) findViewById(R.id.activity_transfer_editCode);
        contentEdit = (EdittextFontView) findViewById(R.id.activity_transfer_editContent);
        sendButton = (FontViewRobotoCondensed) findViewById(R.id.activity_transfer_btnSend);
        // Only the date field and the send button go through onClick; the bank row is wired by the
        // @OnClick method below.
        timeView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * Opens a bottom sheet listing banks through bankAdapter. Tapping a row there updates
     * selectedBank and closes the sheet.
     */
    @OnClick(R.id.transfer_bank_group)
    public void onClickBankSelect() {
        BottomSheetHelper.show(this, bankAdapter, getString(R.string.tv_lk_chonnganhang));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        Calendar now;

        switch (view.getId()) {
            case R.id.activity_transfer_editTime:
                // The picker opens on today's date. Its result comes back to onDateSet because
                // this activity is passed in as the listener.
                now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // The tag lets onResume find this dialog again after the activity is recreated.
                dpd.show(getFragmentManager(), "Datepickerdialog");
                break;

            case R.id.activity_transfer_btnSend:
                final String accountName = nameEdit.getText().toString();
                final String cardNumber = numberEdit.getText().toString();
                // Both '.' and ',' are stripped, so 1.500.000 or 1,500,000 becomes 1500000 before
                // it is checked and sent.
                final String amountText = moneyEdit.getText().toString().replace(".", "").replace(",", "");
                final String transferCode = codeEdit.getText().toString();
                final String transferBody = contentEdit.getText().toString();
                // Fields are checked in screen order and only the first empty one is reported.
                // Focus moves to it, the keyboard is toggled, a toast explains the problem, and
                // break leaves the switch without sending.
                if (accountName.length() <= 0) {
                    nameEdit.requestFocus();
                    AppUtils.toggleKeyboard(this);
                    Toast.makeText(this, getString(R.string.message_account_name_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (cardNumber.length() <= 0) {
                    numberEdit.requestFocus();
                    AppUtils.toggleKeyboard(this);
                    Toast.makeText(this, getString(R.string.message_transfer_card_number), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (amountText.length() <= 0) {
                    moneyEdit.requestFocus();
                    AppUtils.toggleKeyboard(this);
                    Toast.makeText(this, getString(R.string.message_transfer_money), Toast.LENGTH_SHORT).show();
                    break;
                }
                int money = Integer.valueOf(amountText);
                // For example, 9.500 becomes 9500, which is below the 10000 minimum, so only the
                // limit toast is shown; 10.000 passes.
                if (money < 10000) {
                    Toast.makeText(this, getString(R.string.message_transfer_money_limit, "10.000" + AppConstants.getCurrencySymbol()), Toast.LENGTH_SHORT).show();

                } else {
                    // A date must be picked before the code and note are checked. While timestamp
                    // is still 0, the outer else shows the date toast instead.
                    if (timestamp != 0) {
                        if (transferCode.length() <= 0) {
                            codeEdit.requestFocus();
                            AppUtils.toggleKeyboard(this);
                            Toast.makeText(this, getString(R.string.message_transfer_number_transaction), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (transferBody.length() <= 0) {
                            contentEdit.requestFocus();
                            AppUtils.toggleKeyboard(this);
                            Toast.makeText(this, getString(R.string.message_transfer_note), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // These are held in final locals because the anonymous request class
                        // captures them and reads them only when it builds the body.
                        final String bank = selectedBank.getBankShortName();
                        final String time = String.valueOf(timestamp);
                        // The loading dialog stays up until the response listener or the error
                        // listener dismisses it.
                        presenter.show();
                        String url = AppConstants.getServerUrl() + "api/public/v1/user-cash-in/create";
                        // method 1 is POST
                        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // This runs before the body is parsed, so it fires for every
                                    // reply that reaches this listener, including ones the server
                                    // marks as errors.
                                    AnalyticsEvents.logTopUpPurchase(1, amountText);
                                    JSONObject jsonResult = new JSONObject(response);
                                    String error = jsonResult.getString("error");
                                    // The server signals failure inside the body, with error set
                                    // to the string "true" and a message to show. Any other value
                                    // takes the success path.
                                    if (error.equals("true")) {
                                        String errorMsg = jsonResult.getString("message");
                                        com.syrivan.utilitis.AppUtils.showMessage(TransferActivity.this, null, errorMsg);
                                    } else {
                                        // The amount for the deposit event is read again from the
                                        // field, with only '.' removed, and parsed as a long.
                                        String money = TransferActivity.this.moneyEdit.getText().toString().replace(".", "");
                                        String user = UserSession.getEmailLogin();
                                        String name = UserSession.getNameLogin() ;
                                        long xu = Long.parseLong(money);
                                        Map map = new ArrayMap();
                                        map.put("user", user);
                                        map.put("name", name);
                                        map.put("money", xu);
                                        map.put("links", "app");
                                        map.put("type", "Bank");
                                        Intercom.client().logEvent("Deposit money", map);
                                        // The success dialog's OK button returns RESULT_OK with an
                                        // empty intent to the caller and closes this screen.
                                        com.syrivan.utilitis.AppUtils.buildDialog(TransferActivity.this, null, getString(R.string.message_transfer_success), getString(R.string.button_ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.fillInStackTrace();
                                }
                                // Reached after both the server-error and success branches, and
                                // also after a JSONException.
                                LoadingDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Covers network and HTTP failures. The loader is dismissed first,
                                // then ErrorMessages turns the VolleyError into text for the user.
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(TransferActivity.this, ErrorMessages.getErrorMessage(error, TransferActivity.this));
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Each request carries the session's access token as Authorization
                                // and the current language, lower-cased, under LANGUAGE.
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Authorization", UserSession.getAccessToken());
                                String language = LocaleHelper.getLanguage().toLowerCase();
                                headers.put("LANGUAGE", language);
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Log.d("params", "parameters");
                                // Volley form-encodes this map as the POST body. type is always
                                // "2", and transfer_time is the seconds value stored by onDateSet.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("amount", amountText);
                                params.put("card_name", accountName);
                                params.put("card_number", cardNumber);
                                params.put("transfer_bank", bank);
                                params.put("transfer_body", transferBody);
                                params.put("transfer_code", transferCode);
                                params.put("transfer_time", time);
                                params.put("type", "2");

                                return params;
                            }
                        };
                        //send request
                        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Sets a 25-second timeout per attempt, with Volley's default retry count
                        // and backoff multiplier, then queues the request on the queue held by
                        // AppController.
                        AppController.getInstance().addToRequestQueue(request, "api/public/v1/user/edit");
                    } else {
                        Toast.makeText(this, getString(R.string.message_transfer_money_time), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the active one in AppController.
        AppController.getInstance().activeDialog = this;
        // Re-attaches this activity as listener to a date picker restored after recreation, so a
        // date picked in it still reaches onDateSet.
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) dpd.setOnDateSetListener(this);


    }

    @Override
    public final void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String sdate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        timeView.setText(sdate);
        // If parsing fails, the label still shows the new text but timestamp keeps its previous
        // value.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = formatter.parse(sdate);
            Timestamp timestamp = new Timestamp(date.getTime());
            long seconds = timestamp.getTime() / 1000;
            this.timestamp = seconds;
        } catch (ParseException e) {

        }
    }

    /**
     * Holds one bank row: the name label and the layout that receives taps.
     */
    final class BankViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameText;
        protected LinearLayout clickLayout;

        public BankViewHolder(View itemView) {
            super(itemView);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.bank_item_click);
            nameText = (TextView) itemView.findViewById(R.id.bank_item_name);
        }
    }

    /**
     * Adapter for the bottom-sheet picker. It reads the banks field directly, so it shows whatever
     * list onCreate parsed.
     */
    public final class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BankViewHolder(LayoutInflater.from(TransferActivity.this).inflate(R.layout.transfer_bank_item_layout, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BankViewHolder) {
                // Tapping a row sets the title text and selectedBank to this bank and closes the
                // sheet. bankPosition is left unchanged.
                final UserResponse.BankCashIn bank = banks.get(position);
                ((BankViewHolder) holder).nameText.setText(bank.getBankName());
                ((BankViewHolder) holder).clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        bankTitleView.setText(bank.getBankName());
                        TransferActivity.this.selectedBank = bank;
                        BottomSheetHelper.dismiss();
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return banks.size();
        }
    }
}
