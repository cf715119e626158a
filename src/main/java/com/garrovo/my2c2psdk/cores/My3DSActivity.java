/*
 * Runs one payment session for a parcelled My2c2pSDK passed in the launching intent. onCreate
 * loads the private key and production flag into My2c2pConfig. It then either shows a summary
 * screen and starts a payment-option loader, or places NonUiPaymentFragment straight into
 * fragment_holder. onResume checks required fields and ends with an error result if any fail;
 * finishWithResponse and cancelTransaction put a My2c2pResponse under the "Response" extra.
 * ActivityHandler, holding only a weak reference, fills the merchant header and shows
 * PaymentTypeFragment on message 0, and dismisses the progress dialog on message 1.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.helper.ValidationHelper;
import com.garrovo.my2c2psdk.fragments.NonUiPaymentFragment;
import com.garrovo.my2c2psdk.fragments.PaymentTypeFragment;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.utils.ApiException;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My3DSActivity extends FragmentActivity{

/**
 * Static handler class with a weak reference, so queued messages do not keep the activity in
 * memory after it is gone.
 */
final ActivityHandler handler = new ActivityHandler(this);

/**
 * Read by ActivityHandler message 0, so it must be set before that message is handled.
 */
MerchantInfo merchantInfo;
/**
 * A null value here makes proceedToNextStep show the payment fragment rather than cancel.
 */
MerchantPaymentOption paymentOption;
/**
 * Any non-empty value at onResume ends the activity through finishWithResponse, so failures
 * recorded during onCreate surface there.
 */
private String errorMessage = "";

/////////////////
// UI property //
/////////////////
private RelativeLayout rlProductDetails;
private LinearLayout llPaymentMethodDetails;
private LinearLayout llInvoiceNoDetails;
private LinearLayout llAmountDetails;
private ImageView ivMerchantIcon;
private TextView tvProductDetails;
private TextView tvInvoiceNo;
private TextView tvAmount;

private TextView tvMerchantName;
private TextView tvAddress;
private TextView tvContactEmail;
private TextView tvPayingToTitle;
private Button btnCancel;

private ProgressDialog progressDialog;

///////////////
// data used //
///////////////
My2c2pSDK m2C2PSDK;

// on create
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Bundle bundle = getIntent().getExtras();

	if(bundle != null) {
		// A missing extras bundle or parcel leaves no content view; onResume then sees a null
		// m2C2PSDK and finishes with code "201".
		m2C2PSDK = bundle.getParcelable("My2c2pSDK"); 
		if(m2C2PSDK == null)
			return;
		
		// Cleared so a leftover error does not trigger onResume's finish.
		errorMessage = "";
		try {
			// A bad key makes this throw ApiException or StringIndexOutOfBoundsException, both
			// caught below, before any layout is set.
			My2c2pConfig.initPK(this, m2C2PSDK.privateKey);
    		My2c2pConfig.getInstance(this).isProductionMode = m2C2PSDK.productionMode;
    		ValidationHelper.Validator.log("isProductionMode: " + My2c2pConfig.getInstance(this).isProductionMode); 
    		
    		progressDialog = DialogUtils.getProgressDialog(this);
    		
    		if(m2C2PSDK.paymentUI) {
    			
    			// The UI flow forces this version onto the parcel before it is sent with the
    			// request or passed on to fragments.
    			m2C2PSDK.version = "9.1";
    			
    			setContentView(R.layout.activity_my2c2p_3ds_payment_ui);
    			llPaymentMethodDetails = (LinearLayout)findViewById(R.id.ll_paymentMethodDetails);
    			llInvoiceNoDetails = (LinearLayout)findViewById(R.id.ll_invoiceNoDetails);
    			llAmountDetails = (LinearLayout)findViewById(R.id.ll_amountDetails);
    			rlProductDetails = (RelativeLayout)findViewById(R.id.rl_productDetails);
    			tvProductDetails = (TextView)findViewById(R.id.tv_productDetails);
    			tvInvoiceNo = (TextView)findViewById(R.id.tv_invoiceNo);
    			tvAmount = (TextView)findViewById(R.id.tv_amount);
    			
    			tvMerchantName = (TextView)findViewById(R.id.tv_merchant_name);
    			tvAddress = (TextView)findViewById(R.id.tv_address);
    			tvContactEmail = (TextView)findViewById(R.id.tv_contact_email);
    			tvPayingToTitle = (TextView)findViewById(R.id.tv_paying_to_title);
    			ivMerchantIcon = (ImageView)findViewById(R.id.iv_merchant_icon);
    			btnCancel = (Button)findViewById(R.id.btn_cancel);
    			btnCancel.setOnClickListener(new CancelClickListener(this));
    			
    			llPaymentMethodDetails.setVisibility(View.VISIBLE);
    			tvProductDetails.setText(m2C2PSDK.desc);
    			tvInvoiceNo.setText(m2C2PSDK.uniqueTransactionCode);
    			
    			String amount;
    			// String.format uses the default locale, so a comma locale gives 1234.5 as
    			// "1234,50"; the replace turns it into "1234.50".
    			amount = String.format("%.2f", m2C2PSDK.amount);
    			if (amount.indexOf(",") != -1) {
    				amount = amount.replace(",", ".");
    			}
    			tvAmount.setText(Country.getcurrency(m2C2PSDK.currencyCode) + " " + amount);
    			
    			// Tokenize-only mode hides the product, invoice and amount rows and blanks the
    			// amount, transaction code and stored card ID, so the request built below sends
    			// them empty.
    			if(m2C2PSDK.tokenizeWithoutAuthorization) {
    				tvPayingToTitle.setText(getResources().getString(R.string.my2c2pSDK_paying_tokenize));
					rlProductDetails.setVisibility(View.GONE);
	    			llInvoiceNoDetails.setVisibility(View.GONE);
	    			llAmountDetails.setVisibility(View.GONE);
					m2C2PSDK.amount = 0;
					m2C2PSDK.uniqueTransactionCode = "";
					m2C2PSDK.storedCardUniqueID = "";
				} 
    			
    			// Null when building the request failed; errorMessage is then set and onResume
    			// finishes the activity. restartLoader with id 4 drops any earlier loader with
    			// that id.
    			LoaderManager.LoaderCallbacks<JSONObject> paymentOptionCallbacks = createPaymentOptionLoader();
    			if(paymentOptionCallbacks != null)
    				getSupportLoaderManager().restartLoader(4, null, paymentOptionCallbacks);
    			
    		} else {
    			
    			setContentView(R.layout.activity_my2c2p_3ds_payment_non_ui);
    			
    			// The non-UI fragment receives the same parcel under the "My2c2pSDK" key and runs
    			// the flow without the summary views.
    			Fragment newFragment = new NonUiPaymentFragment();
    			Bundle argumentBundle = new Bundle();
    			argumentBundle.putParcelable("My2c2pSDK", m2C2PSDK);
    			newFragment.setArguments(argumentBundle);

    			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    			transaction.replace(R.id.fragment_holder, newFragment, newFragment.getClass().getSimpleName());
    			transaction.addToBackStack(newFragment.getClass().getSimpleName());

    			// Commit the transaction
    			transaction.commit();
    		}
		} catch (ApiException e) {
			// Both key failures share this message. onResume finishes with resCode "" unless one
			// of its checks has replaced the message first.
			errorMessage = "Invalid My2c2pKey";
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			errorMessage = "Invalid My2c2pKey";
			e.printStackTrace();
		}
	} 
}

/**
 * Left empty, so back presses neither pop fragments nor close the activity; the cancel button and
 * the finish methods are the ways out.
 */
@Override
public void onBackPressed() {

}

// on destroy
@Override
protected void onDestroy() {
	// Drops view and parcel references and dismisses a showing dialog so its window is not left
	// attached to a destroyed activity.
	m2C2PSDK = null;
	btnCancel = null;
	llPaymentMethodDetails = null;
	llInvoiceNoDetails = null;
	llAmountDetails = null;
	rlProductDetails = null;
	errorMessage = null;
	tvProductDetails = null;
	tvInvoiceNo = null;
	tvAmount = null;
	tvMerchantName = null;
	tvAddress = null;
	tvContactEmail = null;
	tvPayingToTitle = null;
	ivMerchantIcon = null;
	if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss(); 
	progressDialog = null;
	super.onDestroy();
}

@Override
protected void onResume() {
	super.onResume();

	// Runs on every resume, and the first failing check wins. For example, an empty merchantID and
	// an empty desc give "03". Tokenize-only mode checks only merchantID and secretKey, and non-UI
	// mode checks nothing here.
	if(m2C2PSDK != null) {
		String resCode = "";
		if(m2C2PSDK.paymentUI) {
			if(m2C2PSDK.tokenizeWithoutAuthorization) {
				if(ValidationHelper.Validator.isEmpty(m2C2PSDK.merchantID)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
					resCode = "03";
				} else if(ValidationHelper.Validator.isEmpty(m2C2PSDK.secretKey)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
					resCode = "99";
				} 
			} else {
				if(ValidationHelper.Validator.isEmpty(m2C2PSDK.merchantID)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
					resCode = "03";
				} else if(ValidationHelper.Validator.isEmpty(m2C2PSDK.desc)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
					resCode = "303";
				} else if(ValidationHelper.Validator.isEmpty(m2C2PSDK.uniqueTransactionCode)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
					resCode = "412";
				} else if(ValidationHelper.Validator.isNotEmpty(m2C2PSDK.uniqueTransactionCode) && m2C2PSDK.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE) &&
						  ValidationHelper.Validator.isNotEmpty(m2C2PSDK.currencyCode) &&
						  !(m2C2PSDK.currencyCode.equalsIgnoreCase("702") || m2C2PSDK.currencyCode.equalsIgnoreCase("764") || 
						    m2C2PSDK.currencyCode.equalsIgnoreCase("458")) && m2C2PSDK.uniqueTransactionCode.length() > 12) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);
					resCode = "501";
				} else if(ValidationHelper.Validator.isNotEmpty(m2C2PSDK.uniqueTransactionCode) && m2C2PSDK.uniqueTransactionCode.length() > 20) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
					resCode = "501";
				} else if(ValidationHelper.Validator.isNotEmpty(m2C2PSDK.uniqueTransactionCode) && !ValidationHelper.Validator.isValidUniqueTransactionCode(m2C2PSDK.uniqueTransactionCode)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);
					resCode = "501";
				} else if(ValidationHelper.Validator.isEmpty(m2C2PSDK.currencyCode)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
					resCode = "406";
				} else if(m2C2PSDK.amount <= 0) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
					resCode = "13";
				} else if(ValidationHelper.Validator.isNotEmpty(m2C2PSDK.storedCardUniqueID) && 
						  ValidationHelper.Validator.isEmpty(m2C2PSDK.pan) && !m2C2PSDK.paymentUI) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
					resCode = "03";
				} else if(ValidationHelper.Validator.isEmpty(m2C2PSDK.secretKey)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
					resCode = "99";
				} 
			}
		}

		// resCode stays "" when the only error comes from onCreate.
		if(ValidationHelper.Validator.isNotEmpty(errorMessage))
			finishWithResponse(resCode, errorMessage, null);
	} else {
		finishWithResponse("201", "My2c2pSDK param is not set", null);
	}
}

// show payment option fragment
private void showPaymentFragment() {
	// Same parcel handed to the payment type list; the animations slide the opposite way to
	// replaceFragment.
	Bundle bundle = new Bundle();
	bundle.putParcelable("My2c2pSDK", m2C2PSDK); 

	Fragment newFragment = new PaymentTypeFragment();
	newFragment.setArguments(bundle);

	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

	transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

	// Replace whatever is in the fragment_holder view with this fragment,
	// and add the transaction to the back stack so the user can navigate back
	transaction.replace(R.id.fragment_holder, newFragment, newFragment.getClass().getSimpleName());
	transaction.addToBackStack(newFragment.getClass().getSimpleName());

	// Commit the transaction
	transaction.commit();
}

// click cancel button
final void cancelTransaction() {
	// Status "C" with code "301" and RESULT_CANCELED, unlike finishWithResponse, which always
	// reports "F" with RESULT_OK.
	My2c2pResponse response = new My2c2pResponse();
	response.setStatus("C");
	response.setCode("301");
	response.setDescription("The transaction is canceled");

	Intent intent = new Intent();
	intent.putExtra("Response", response);
	setResult(RESULT_CANCELED, intent);
	finish();
}

private LoaderManager.LoaderCallbacks<JSONObject> createPaymentOptionLoader() {
	PaymentOptionLoader loader = null;
	try {
		// The production flag picks which config URL the option request goes to.
		String url = m2C2PSDK.productionMode ? My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrlProd : My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrl;
	   	   
		// Shown while the request runs; ActivityHandler message 1 dismisses it.
		if(!isFinishing() && progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
		
		// Form fields: api_format is "json", and merchant_details carries the JSON text
		// {"merchantDetailReq":{...}} built below.
		Map<String, String> json = new HashMap<String, String>();
		json.put("api_format", "json");
	   	   
		JSONObject merchantDetails = new JSONObject();
		merchantDetails.put("version", "1.0");
		merchantDetails.put("timestamp", "");
		merchantDetails.put("id", m2C2PSDK.merchantID);
		merchantDetails.put("amount", m2C2PSDK.amount);
		merchantDetails.put("uniqueTransactionCode", m2C2PSDK.uniqueTransactionCode);
		merchantDetails.put("currencyCode", m2C2PSDK.currencyCode);
		merchantDetails.put("interestType", m2C2PSDK.interestType);
		// A null paymentOption throws here and, like any JSONException, lands in the catch, which
		// returns a null loader.
		merchantDetails.put("paymentOption", m2C2PSDK.paymentOption.getOptionName());
		merchantDetails.put("request3DS", m2C2PSDK.request3DS);
		merchantDetails.put("storedCardUniqueID", m2C2PSDK.storedCardUniqueID);
		merchantDetails.put("recurring", m2C2PSDK.recurring);
		merchantDetails.put("invoicePrefix", m2C2PSDK.invoicePrefix);
		merchantDetails.put("promotion", m2C2PSDK.promotion);
		merchantDetails.put("tokenizeWithoutAuthorization", m2C2PSDK.tokenizeWithoutAuthorization);
	
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("merchantDetailReq", merchantDetails);

		json.put("merchant_details", jsonObj.toString());
		loader = new PaymentOptionLoader(this, this, json, url);
	} catch(Exception ex) {
		errorMessage = "Unable to build payment option request";
		ex.printStackTrace();
	}
	return loader;
}

// replace fragment
public final void replaceFragment(Fragment fragment) {
	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

	transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

	// Replace whatever is in the fragment_holder view with this fragment,
	// and add the transaction to the back stack
	transaction.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
	transaction.addToBackStack(fragment.getClass().getSimpleName());

	// Commit the transaction
	transaction.commit();
}

// show processed response
public final void finishWithResponse(String code, String desc, JSONObject jsonObject) {
	try {
		// Defaults to the caller's code and description; a resCode or resDesc in jsonObject
		// overrides them. For example, code "99" with {"resCode":"00"} reports "00". If getString
		// throws, the exception is only printed and the activity is not finished.
		My2c2pResponse response = new My2c2pResponse();
		response.setStatus("F");
		response.setCode(code);
		response.setDescription(desc);

		if(jsonObject != null) {
			if(jsonObject.has("resDesc")) {
				response.setDescription(jsonObject.getString("resDesc"));
			}

			if(jsonObject.has("resCode")) {
				response.setCode(jsonObject.getString("resCode"));
			}

		}

		Intent intent = new Intent();
		intent.putExtra("Response", response);
		setResult(RESULT_OK, intent);
		finish();
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

// cancel when there is only one payment option, otherwise show the payment options
public final void proceedToNextStep() {
	// Any count other than one, or a null paymentOption, shows the payment type fragment.
	if(paymentOption != null && paymentOption.getPaymentOptionList().size() == 1) {
		cancelTransaction();
	} else {
		showPaymentFragment();
	}
}

/**
 * Returns whatever was last assigned to merchantInfo, which may be null.
 */
public final MerchantInfo getMerchantInfo() {
	return merchantInfo;
}

public final MerchantPaymentOption getPaymentOption() {
	return paymentOption;
}

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// static class																																										//	
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// ActivityHandler class
static final class ActivityHandler extends Handler  {

  /**
   * The activity can be collected while messages are queued, so each message first checks the
   * referent.
   */
  private final WeakReference<My3DSActivity> activityRef;

  public ActivityHandler(My3DSActivity activity) {
    activityRef = new WeakReference<My3DSActivity>(activity);
  }

  @Override
  public final void handleMessage(Message msg) {
	  // A null result means the activity is gone and the message is ignored.
	  My3DSActivity activity = activityRef.get();
    if(activity != null) {
      switch(msg.what) {
      	case 0:
      		// Needs the summary views from the payment UI layout and a non-null merchantInfo with
      		// its merchant set; it then moves on to the payment fragment.
      		activity.tvMerchantName.setText(activity.merchantInfo.getMerchant().getTradingName());
        	activity.tvAddress.setText(activity.merchantInfo.getMerchant().getAddress());
        	// The contact string resource is used as a format pattern with the merchant email as
        	// its single argument.
        	activity.tvContactEmail.setText(String.format(activity.getString(R.string.my2c2pSDK_contact_email), activity.merchantInfo.getMerchant().getEmail()));
        	ImageLoader.with(activity).load(activity.merchantInfo.getMerchant().getLogoUrl(), activity.ivMerchantIcon);
      		activity.showPaymentFragment();
      		break;
      	case 1:
      		// Skipped while finishing, and safe to receive when the dialog is absent or already
      		// hidden.
      		if(!activity.isFinishing() && activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
      		break;
      }
    }
  }
}

}
