/*
 * Shows the user's payment settings: the freeze_money amount, which payment method is marked as
 * preferred, and rows that open the ATM and NganLuong screens. onCreate wires the two rows and
 * calls fillPaymentInfo, which shows the loading dialog and queues a Volley request;
 * PaymentInfoSuccessListener then fills balanceText, the check icons and the ids, and closes the
 * dialog. The NganLuong row passes on the email that listener stored.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.LoadingDialog;

public class CauHinhThanhToanActivity extends DeepLinkActivity implements View.OnClickListener {
    private UserSession userSession;
    private RelativeLayout atmLayout;
    private RelativeLayout nganLuongLayout;
    TextView balanceText;
    /**
     * Mark the preferred payment method; PaymentInfoSuccessListener shows one and hides the other.
     */
    FontView checkIcon, checkIconAlt;
    /**
     * Null until the payment info arrives; the listener sets it to "" when the server sends null
     * or when parsing fails.
     */
    String nganLuongEmail;
    /**
     * Set by PaymentInfoSuccessListener from the reply's id and user_id fields.
     */
    String paymentId = null;
    String userId = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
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
        setContentView(R.layout.activity_cauhinh_thanhtoan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        AppController.getFacebookLogger().logEvent("ViewPaymentConfig");
        userSession = new UserSession(this);

        //for progress dialog
        presenter = LoadingDialog.create(this);

        atmLayout = (RelativeLayout) findViewById(R.id.rl_thanhtoan1);
        nganLuongLayout = (RelativeLayout) findViewById(R.id.rl_thanhtoan2);
        balanceText = (TextView) findViewById(R.id.tv_sodu);
        checkIcon = (FontView) findViewById(R.id.tv_ch_check);
        checkIconAlt = (FontView) findViewById(R.id.tv_ch_check1);

        atmLayout.setOnClickListener(this);
        nganLuongLayout.setOnClickListener(this);

        fillPaymentInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppController.getInstance().activeDialog = this;
    }

    // get payment info, fill into screen
    private void fillPaymentInfo() {
        String urlPaymentInfo = AppConstants.getServerUrl() + "api/public/v1/user-info/show";
        // The success listener closes this dialog through LoadingDialog.dismiss().
        presenter.show();
        PaymentInfoRequest jsonObjReq = new PaymentInfoRequest(this, urlPaymentInfo,
                new PaymentInfoSuccessListener(this),
                new PaymentInfoErrorListener(this));

        // Each attempt may wait 25000 ms (25 s); the retry count and backoff multiplier keep
        // Volley's defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs on the app-wide queue; Volley delivers responses on the main thread, so
        // the listeners may touch views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_thanhtoan1:
                Intent atmIntent = new Intent(CauHinhThanhToanActivity.this, ATMActivity.class);
                startActivity(atmIntent);
                break;
            case R.id.rl_thanhtoan2:
                Intent nganLuongIntent = new Intent(CauHinhThanhToanActivity.this, NganLuongActivity.class);
                // A tap before the reply arrives sends a null email extra.
                nganLuongIntent.putExtra("email_nl", nganLuongEmail);
                startActivity(nganLuongIntent);
                break;
        }
    }
}
