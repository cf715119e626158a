/*
 * Checks a payment configuration held in sdkConfig, turns it into an XML payment request and
 * returns loader callbacks that post the encrypted XML to a test or production URL.
 * validateRequest or validateTokenizeRequest must run before the XML is built, since only they
 * fill hashValue, which the request embeds. Errors go through reportError to the host activity,
 * which must be a My3DSActivity. Activity results with request code 2 arrive in onActivityResult,
 * which finishes the host with the result, shows a failure dialog or starts a status inquiry. The
 * progress dialog is shown by the loader builders and dismissed by ProgressHandler or onDestroy.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.validation.ValidationHelper.Validator;
import com.garrovo.my2c2psdk.connections.PaymentConnector;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.ApiException;
import com.garrovo.my2c2psdk.utils.DialogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-payment state in instance fields that the validation, request building and result
 * handling methods share; only activityCallbackPending is static and so shared by every instance.
 */
class PaymentFragment
  extends Fragment
{
  /**
   * Request code matched in onActivityResult; results with any other code go only to the
   * superclass.
   */
  private static final int REQUEST_EXECUTE_PAYMENT = 2;
  /**
   * Static, so shared by every instance; onCreate resets it to false, and ProgressHandler calls
   * the host's proceedToNextStep only while it is true.
   */
  protected static boolean activityCallbackPending = false;
  /**
   * Filled by validateRequest or validateTokenizeRequest when version is at least 8.0 and sent in
   * the hashValue element; it stays "" otherwise.
   */
  protected String hashValue = "";
  protected MerchantInfo merchantInfo;
  protected MerchantPaymentOption merchantPaymentOption;
  /**
   * Result code paired with errorMessage: each failed check sets "", the end of validation turns
   * any failure into "99", and a thrown exception gives "501".
   */
  protected String mResCode = "";
  protected My2c2pSDK sdkConfig;
  /**
   * null until onCreate sets it to ""; validation writes the first failed check's message here and
   * never clears it, so it must be empty before a validation call starts.
   */
  protected String errorMessage = null;
  /**
   * Built with the fragment itself, so it exists from construction, before onCreate creates the
   * dialog it dismisses.
   */
  final ProgressHandler progressHandler = new ProgressHandler(this);
  /**
   * Created in onCreate, shown by each loader builder while the fragment is attached, dismissed by
   * ProgressHandler on message 0 and by onDestroy.
   */
  private ProgressDialog progressDialog;
  /**
   * Read by onResume to decide whether to rerun the payment inquiry; nothing happens there while
   * it is null.
   */
  protected JSONObject responseJson;

  /**
   * Builds the {"encrypted": ..., "key": ...} pair used for each card field in the secure card
   * JSON; called with two empty strings for fields that have no secure input.
   */
  private static JSONObject wrapEncrypted(String paramString1, String paramString2)
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject();
    localJSONObject.put("encrypted", paramString1);
    localJSONObject.put("key", paramString2);
    return localJSONObject;
  }

  /**
   * Maps any value Validator.isEmpty treats as empty to "", so null fields become empty XML
   * elements instead of the text "null" that String.format would print.
   */
  private static String getValue(String paramString)
  {
    String str = "";
    if (!Validator.isEmpty(paramString))
      str = paramString;
    return str;
  }

  /**
   * Fills the PaymentRequest template in one String.format call, taking every element from
   * sdkConfig except timeStamp, hashValue, deviceType, sdkVersion and osVersion. The argument
   * array must stay in the same order as the %s placeholders, since format matches them by
   * position, so adding an element means adding both together.
   */
  private String buildPaymentRequestXml()
  {
    // Recurring payments always send storeCard Y; this writes into sdkConfig itself, so the flag
    // stays true for later reads of the same config.
    if (sdkConfig.recurring)
      sdkConfig.storeCard = true;
    // Flags become Y or N; -1 in installmentPeriod, recurringInterval or recurringCount becomes an
    // empty element; the three amounts go through Validator.formatAmount with the currency code.
    // The pattern ddMMyyHHmmss gives twelve digits, two each for day, month, year, 24-hour hour,
    // minute and second. The credit card channel sends an empty paymentChannel and other channels
    // send getChannelName(); osVersion is the device API level.
    String request = String.format("<PaymentRequest><version>%s</version><timeStamp>%s</timeStamp><merchantID>%s</merchantID><uniqueTransactionCode>%s</uniqueTransactionCode><desc>%s</desc><amt>%s</amt><currencyCode>%s</currencyCode><pan>%s</pan><expiry><month>%s</month><year>%s</year></expiry><storeCardUniqueID>%s</storeCardUniqueID><securityCode>%s</securityCode><clientIP></clientIP><panCountry>%s</panCountry><panBank>%s</panBank><cardholderName>%s</cardholderName><cardholderEmail>%s</cardholderEmail><payCategoryID>%s</payCategoryID><userDefined1>%s</userDefined1><userDefined2>%s</userDefined2><userDefined3>%s</userDefined3><userDefined4>%s</userDefined4><userDefined5>%s</userDefined5><storeCard>%s</storeCard><ippTransaction>%s</ippTransaction><installmentPeriod>%s</installmentPeriod><interestType>%s</interestType><recurring>%s</recurring><invoicePrefix>%s</invoicePrefix><recurringAmount>%s</recurringAmount><allowAccumulate>%s</allowAccumulate><maxAccumulateAmt>%s</maxAccumulateAmt><recurringInterval>%s</recurringInterval><recurringCount>%s</recurringCount><chargeNextDate>%s</chargeNextDate><promotion>%s</promotion><hashValue>%s</hashValue><request3DS>%s</request3DS><paymentChannel>%s</paymentChannel><hostedCardInfo>%s</hostedCardInfo><statementDescriptor>%s</statementDescriptor><agentCode>%s</agentCode><channelCode>%s</channelCode><paymentExpiry>%s</paymentExpiry><mobileNo>%s</mobileNo><deviceType>%s</deviceType><sdkVersion>%s</sdkVersion><paymentUI>%s</paymentUI><mobilePaymentData>%s</mobilePaymentData><tokenizeWithoutAuthorization>%s</tokenizeWithoutAuthorization><osVersion>%s</osVersion></PaymentRequest>",
    		new Object[] { sdkConfig.version, new SimpleDateFormat("ddMMyyHHmmss").format(new Date()), getValue(sdkConfig.merchantID), getValue(sdkConfig.uniqueTransactionCode), getValue(sdkConfig.desc), Validator.formatAmount(sdkConfig.currencyCode, sdkConfig.amount), getValue(sdkConfig.currencyCode), getValue(sdkConfig.pan), getValue(sdkConfig.cardExpireMonth), getValue(sdkConfig.cardExpireYear), getValue(sdkConfig.storedCardUniqueID), getValue(sdkConfig.securityCode), getValue(sdkConfig.panCountry), getValue(sdkConfig.panBank), getValue(sdkConfig.cardHolderName), getValue(sdkConfig.cardHolderEmail), getValue(sdkConfig.payCategoryID), getValue(sdkConfig.userDefined1), getValue(sdkConfig.userDefined2), getValue(sdkConfig.userDefined3), getValue(sdkConfig.userDefined4), getValue(sdkConfig.userDefined5), sdkConfig.storeCard ? "Y" : "N", sdkConfig.ippTransaction ? "Y" : "N", sdkConfig.installmentPeriod == -1 ? "" : Integer.valueOf(sdkConfig.installmentPeriod), getValue(sdkConfig.interestType), sdkConfig.recurring ? "Y" : "N", getValue(sdkConfig.invoicePrefix), Validator.formatAmount(sdkConfig.currencyCode, sdkConfig.recurringAmount), sdkConfig.allowAccumulate ? "Y" : "N", Validator.formatAmount(sdkConfig.currencyCode, sdkConfig.maxAccumulateAmt), sdkConfig.recurringInterval == -1 ? "" : Integer.valueOf(sdkConfig.recurringInterval), sdkConfig.recurringCount == -1 ? "" : Integer.valueOf(sdkConfig.recurringCount), getValue(sdkConfig.chargeNextDate), getValue(sdkConfig.promotion), getValue(hashValue), getValue(sdkConfig.request3DS), getValue(sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) ? "" : sdkConfig.paymentChannel.getChannelName()), getValue(sdkConfig.hostedCardInfo), getValue(sdkConfig.statementDescriptor), getValue(sdkConfig.agentCode), getValue(sdkConfig.channelCode), getValue(sdkConfig.paymentExpiry), getValue(sdkConfig.mobileNo), getValue("A"), getValue("3.1.4"), sdkConfig.paymentUI ? "Y" : "N", getValue(sdkConfig.mobilePaymentData), sdkConfig.tokenizeWithoutAuthorization ? "Y" : "N", Integer.valueOf(Build.VERSION.SDK_INT)});
    return request;
  }

  /**
   * Builds a PaymentInquiryReq for the current invoice and starts it on loader id 1. A non-blank
   * inquiryHashValue from the config is sent as given; otherwise the hash is computed over
   * merchantID followed by uniqueTransactionCode with secretKey as key, so merchantID "M1" and
   * code "T9" hash the text "M1T9".
   */
  private void startPaymentInquiry()
  {
    String computeHashValue = Validator.computeHash(sdkConfig.merchantID + sdkConfig.uniqueTransactionCode, sdkConfig.secretKey);
    String xmlData = String.format("<PaymentInquiryReq><invoiceNo>%s</invoiceNo><merchantID>%s</merchantID><version>%s</version><hashValue>%s</hashValue></PaymentInquiryReq>", new Object[] { getValue(sdkConfig.uniqueTransactionCode), getValue(sdkConfig.merchantID), getValue("7.0"), getValue(sdkConfig.inquiryHashValue.trim().length() > 0 ? sdkConfig.inquiryHashValue : computeHashValue) });
    // restartLoader replaces any earlier loader with id 1 by one built from these callbacks, so
    // repeated calls from onResume and onActivityResult do not stack separate inquiries.
    getActivity().getSupportLoaderManager().restartLoader(1, null, createInquiryLoader(xmlData));
  }


  /**
   * Returns the inquiry callbacks without starting them; startPaymentInquiry hands them to the
   * loader manager. It loads the private key into the config singleton if it is still empty, shows
   * the progress dialog, encrypts paramString into the payment_xml parameter and picks the
   * production or test base URL from productionMode.
   */
  private LoaderManager.LoaderCallbacks<JSONObject> createInquiryLoader(String paramString)
  {
    Validator.log("my3ds activity submit123PaymentInquiry");

    // The key is loaded only while the config's privateKey is empty; an ApiException is reported
    // as 201 and the method still goes on to build the loader.
    if (Validator.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey))
      try
      {
        My2c2pConfig.initPK(getActivity(), sdkConfig.privateKey);
      }
      catch (ApiException localApiException)
      {
        reportError("201", "Invalid My2c2pKey", null);
      }
    // isAdded keeps a detached fragment from showing the dialog, and the isShowing test keeps a
    // repeated request from showing it again.
    if ((isAdded()) && (progressDialog != null) && (!progressDialog.isShowing()))
      progressDialog.show();
    Map params = new HashMap();
    try
    {
      // getBytes uses the platform default charset. If encryption throws, a 501 is reported
      // through the host and the map has no payment_xml entry.
      params.put("payment_xml", PaymentConnector.encryptRequest(getActivity(), paramString.getBytes()));
    }
    catch (Exception e)
    {
      reportError("501", e.getMessage(), null);
    }
    // productionMode picks baseUrlProd, otherwise baseUrl; the secure submission uses its own pair
    // of URLs.
    String baseUrl = sdkConfig.productionMode ? My2c2pConfig.getInstance(getActivity()).baseUrlProd : My2c2pConfig.getInstance(getActivity()).baseUrl;
    return new PaymentInquiryLoader(this, getActivity(), params, baseUrl);
  }

  // Only the CVV is filled in; card number, month and year stay empty.
  protected final String buildSecureCardJson(SecureEditText cvvField)
  {
    // Returns the JSON text, or "" after reporting 501 if building it throws.
    String secureCardStr = "";
    try
    {
      JSONObject pan = wrapEncrypted("", "");
      // An empty list leaves the cvv pair empty; otherwise entries 0 and 1 become its encrypted
      // and key values.
      ArrayList<String> secureCvv = cvvField.getSecureText(false);
      JSONObject cvv = wrapEncrypted("", "");
      if (secureCvv.size() > 0)
        cvv = wrapEncrypted(secureCvv.get(0), secureCvv.get(1));
      JSONObject expiryMonth = wrapEncrypted("", "");
      JSONObject expiryYear = wrapEncrypted("", "");
      JSONObject securePayJSON = new JSONObject();
      securePayJSON.put("cardnumber", pan);
      securePayJSON.put("cvv", cvv);
      securePayJSON.put("month", expiryMonth);
      securePayJSON.put("year", expiryYear);
      secureCardStr = securePayJSON.toString();
    }
    catch (Exception e)
    {
      // printStackTrace only logs; the caller gets "" while the host has already been asked to
      // finish with 501.
      reportError("501", "Invalid securePay json", null);
      e.printStackTrace();
    }
    return secureCardStr;
  }

  /**
   * Same JSON shape as buildSecureCardJson,
   * {"cardnumber":{"encrypted":..,"key":..},"cvv":{..},"month":{..},"year":{..}}, but all four
   * fields are read from their SecureEditText inputs. A field whose list is empty keeps empty
   * strings, and a failure reports 501 and returns "".
   */
  protected final String buildSecureCardJsonWithExpiry(SecureEditText cardNoField, SecureEditText cvvField, SecureEditText expiryField)
  {
    String secureCardStr = "";
    try
    {
      ArrayList<String> securePan = cardNoField.getSecureText(false);
      JSONObject pan = wrapEncrypted("", "");
      if (securePan.size() > 0)
        pan = wrapEncrypted(securePan.get(0), securePan.get(1));
      ArrayList<String> secureCVV = cvvField.getSecureText(false);
      JSONObject cvv = wrapEncrypted("", "");
      if (secureCVV.size() > 0)
        cvv = wrapEncrypted(secureCVV.get(0), secureCVV.get(1));
      // Passing true reads four entries from the expiry field: 0 and 1 are the month's encrypted
      // text and key, 2 and 3 the year's; a non-empty list with fewer than four entries throws and
      // lands in the 501 catch.
      ArrayList<String> secureExpiry = expiryField.getSecureText(true);
      JSONObject expiryMonth = wrapEncrypted("", "");
      JSONObject expiryYear = wrapEncrypted("", "");
      if (secureExpiry.size() > 0)
      {
        expiryMonth = wrapEncrypted(secureExpiry.get(0), secureExpiry.get(1));
        expiryYear = wrapEncrypted(secureExpiry.get(2), secureExpiry.get(3));
      }
      JSONObject securePayJSON = new JSONObject();
      securePayJSON.put("cardnumber", pan);
      securePayJSON.put("cvv", cvv);
      securePayJSON.put("month", expiryMonth);
      securePayJSON.put("year", expiryYear);
      secureCardStr = securePayJSON.toString();
    }
    catch (Exception e)
    {
      reportError("501", "Invalid securePay json", null);
      e.printStackTrace();
    }
    return secureCardStr;
  }

  /**
   * Passes the code, message and optional JSON to the host's finishWithResponse; the cast needs
   * the host to be a My3DSActivity and throws ClassCastException otherwise. Callers keep running
   * after it returns, so code after a reportError call still executes.
   */
  protected final void reportError(String paramString1, String paramString2, JSONObject paramJSONObject)
  {
    ((My3DSActivity)getActivity()).finishWithResponse(paramString1, paramString2, paramJSONObject);
  }

  /**
   * Checks that the views with ids et_cardNo, et_cvv, et_cvv2 and et_expiryDate in paramView are
   * SecureEditText instances, in that order. Only the first mismatch is reported, as 501 with the
   * id name put into the error string; returns true when all four pass. A missing id also fails,
   * since findViewById then returns null and null is never an instance.
   */
  protected final boolean validateSecureFields(View paramView)
  {
    boolean bool = false;
    String errorMsg = null;
    if (!(paramView.findViewById(R.id.et_cardNo) instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cardNo" });
    else if (!(paramView.findViewById(R.id.et_cvv) instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cvv" });
    else if (!(paramView.findViewById(R.id.et_cvv2) instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cvv2" });
    else if (!(paramView.findViewById(R.id.et_expiryDate) instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_expiryDate" });

    if (errorMsg != null)
      reportError("501", errorMsg, null);
    else
      bool = true;
    return bool;
  }

  /**
   * Same order and messages as the View overload, applied to fields already in hand; a null
   * argument fails its instanceof test and is reported.
   */
  protected final boolean validateSecureFields(SecureEditText cardNoField, SecureEditText cvvField, SecureEditText cvv2Field, SecureEditText expiryDateField)
  {
    boolean bool = false;
    String errorMsg = null;
    if (!(cardNoField instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cardNo" });
    else if (!(cvvField instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cvv" });
    else if (!(cvv2Field instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_cvv2" });
    else if (!(expiryDateField instanceof SecureEditText))
      errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, new Object[] { "et_expiryDate" });
    if (errorMsg != null)
      reportError("501", errorMsg, null);
    else
      bool = true;
    return bool;
  }

  /**
   * Runs the checks for a normal payment in groups: base fields, card fields for non-stored cards,
   * installments, recurring, then hash, version and channel rules. Each group runs only while
   * errorMessage is still empty, so the first failing check decides the message. Returns true when
   * no message was set.
   */
  protected final boolean validateRequest()
  {
	// Stays 0.0 if parsing fails, and every version comparison below then sees 0.0.
	double version = 0.0D;
    try
    {
      try
      {
        // A failed parse leaves its message set, so every later group is skipped and the call ends
        // with "99". For "8.3" the value is 8.3, which the exact 8.3D comparisons below use to
        // skip the security code and card field checks.
        version = Double.parseDouble(sdkConfig.version);
      }
      catch (Exception e)
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version);
        mResCode = "";
        e.printStackTrace();
      }
      // Runs before any check and writes back into sdkConfig: a 50-character desc becomes its
      // first 46 characters plus "...", 49 in all; 46 or fewer stay unchanged.
      if (sdkConfig.desc.length() > 46)
        sdkConfig.desc = (sdkConfig.desc.substring(0, 46) + "...");
      // The checks from here form one else-if chain, so at most one message is set; the
      // 12-character test precedes the 20-character test so the stricter limit is reported first.
      if (Validator.isEmpty(errorMessage))
        if (Validator.isEmpty(sdkConfig.version))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_version);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.merchantID))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.uniqueTransactionCode))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
          mResCode = "";
        }
        else if ((Validator.isNotEmpty(sdkConfig.uniqueTransactionCode)) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) && (Validator.isNotEmpty(sdkConfig.currencyCode)) && (!sdkConfig.currencyCode.equalsIgnoreCase("702")) && (!sdkConfig.currencyCode.equalsIgnoreCase("764")) && (!sdkConfig.currencyCode.equalsIgnoreCase("458")) && (sdkConfig.uniqueTransactionCode.length() > 12))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);
          mResCode = "";
        }
        else if ((Validator.isNotEmpty(sdkConfig.uniqueTransactionCode)) && (sdkConfig.uniqueTransactionCode.length() > 20))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
          mResCode = "";
        }
        else if ((Validator.isNotEmpty(sdkConfig.uniqueTransactionCode)) && (!Validator.hasValidCharacters(sdkConfig.uniqueTransactionCode)))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.desc))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
          mResCode = "";
        }
        else if (Validator.isInvalidDescription(sdkConfig.desc))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_description);
          mResCode = "";
        }
        else if ((Validator.isNotEmpty(sdkConfig.statementDescriptor)) && (sdkConfig.statementDescriptor.length() > 20))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_length);
          mResCode = "";
        }
        else if ((Validator.isNotEmpty(sdkConfig.statementDescriptor)) && (!Validator.hasValidCharacters(sdkConfig.statementDescriptor)))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_special);
          mResCode = "";
        }
        else
        {
          if (Validator.isEmpty(sdkConfig.amount))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_amount);
            mResCode = "";
          }
          else if (sdkConfig.amount <= 0.0D)
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
            mResCode = "";
          }
          else
          {
            if (Validator.isEmpty(sdkConfig.currencyCode))
            {
              errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
              mResCode = "";
            }
            else
            {
              // Security code rules apply only to the credit card channel on versions other than
              // 8.3 and only with paymentUI off: the code must match the digit pattern and have 3
              // or 4 characters, so "12" fails length and "12a" fails the pattern. The request3DS
              // check in the else branch runs only when this condition is false, that is for other
              // channels or version 8.3, and accepts an empty value or Y, N or F in any case.
              if ((version != 8.3D) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)))
              {
                if ((Validator.isNotEmpty(sdkConfig.securityCode)) && (!sdkConfig.securityCode.matches("\\d+(\\.\\d+)?")) && (!sdkConfig.paymentUI))
                {
                  errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_securityCode);
                  mResCode = "";
                }
                else if ((Validator.isNotEmpty(sdkConfig.securityCode)) && ((sdkConfig.securityCode.length() < 3) || (sdkConfig.securityCode.length() > 4)) && (!sdkConfig.paymentUI))
                {
                  errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_securityCode);
                  mResCode = "";
                }
              }
              else if ((!Validator.isEmpty(sdkConfig.request3DS)) && (!sdkConfig.request3DS.equalsIgnoreCase("Y")) && (!sdkConfig.request3DS.equalsIgnoreCase("N")) && (!sdkConfig.request3DS.equalsIgnoreCase("F")))
              {
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
                mResCode = "";
              }
            }
          }
        }
      // Card fields are checked only when no stored card ID is given, and such non-stored payments
      // need version 8.0 or more.
      if ((Validator.isEmpty(errorMessage)) && (Validator.isEmpty(sdkConfig.storedCardUniqueID)))
      {
        if (version < 8.0D)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_non_stored_version80);
          mResCode = "";
        }
        else if ((version != 8.3D) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)))
        {
          // With paymentUI set, the pan and expiry checks pass, but cardHolderName,
          // cardHolderEmail and panCountry are still checked. A pan of 13 or 17 characters fails
          // the length test; 14 to 16 goes on to Validator.isValidPan.
          if (Validator.isEmpty(sdkConfig.pan) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
            mResCode = "";
          }
          else if (((sdkConfig.pan.length() < 14) || (sdkConfig.pan.length() > 16)) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
            mResCode = "";
          }
          else if ((!Validator.isValidPan(sdkConfig.pan)) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_pan);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.cardExpireMonth) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryMonth);
            mResCode = "";
          }
          else if (((!sdkConfig.cardExpireMonth.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireMonth.length() != 2) || (Integer.parseInt(sdkConfig.cardExpireMonth) < 1) || (Integer.parseInt(sdkConfig.cardExpireMonth) > 12)) && (!sdkConfig.paymentUI))
          {
            // Reached when the month is not two digits from 01 to 12: "7" fails the length test,
            // "13" the range test, while "07" passes.
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryMonth);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.cardExpireYear) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryYear);
            mResCode = "";
          }
          else if (((!sdkConfig.cardExpireYear.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireYear.length() != 4)) && (!sdkConfig.paymentUI))
          {
            // Reached when the year is not four digits, as with "24"; a four-digit year goes on to
            // Validator.isValidExpiryYear and then to isValidExpiryDate with month and year joined
            // into six characters, month first.
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
            mResCode = "";
          }
          else if (((!sdkConfig.cardExpireYear.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireYear.length() == 4)) && (!Validator.isValidExpiryYear(sdkConfig.cardExpireYear)) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
            mResCode = "";
          }
          else if ((!Validator.isValidExpiryDate(sdkConfig.cardExpireMonth + sdkConfig.cardExpireYear)) && (!sdkConfig.paymentUI))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryDate);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.cardHolderName))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
            mResCode = "";
          }
          else if ((version >= 8.0D) && (!Validator.isEmpty(sdkConfig.cardHolderEmail)) && (!Validator.isValidEmail(sdkConfig.cardHolderEmail)))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.panCountry))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_panCountry);
            mResCode = "";
          }
        }
      }
      // Installment payments need version 8.2 or more, an installmentPeriod other than the -1
      // unset value, and interestType C or M in either case.
      if ((Validator.isEmpty(errorMessage)) && (sdkConfig.ippTransaction))
      {
        if (version < 8.2D)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version82);
          mResCode = "";
        }
        else if (sdkConfig.installmentPeriod == -1)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_installmentPeriod);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.interestType))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_interestType);
          mResCode = "";
        }
        else if ((!sdkConfig.interestType.equalsIgnoreCase("C")) && (!sdkConfig.interestType.equalsIgnoreCase("M")))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_interestType);
          mResCode = "";
        }
       
      }
      // Recurring payments need version 8.0 or more, an invoicePrefix, a recurringAmount above 0,
      // a recurringInterval that is set and at most 365, and a recurringCount that is set; with
      // allowAccumulate, maxAccumulateAmt must also be above 0. An interval of 366 fails, 365
      // passes.
      if ((Validator.isEmpty(errorMessage)) && (sdkConfig.recurring))
      {
        if (version < 8.0D)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurring_version80);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.invoicePrefix))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_invoicePrefix);
          mResCode = "";
        }
        else if (Validator.isEmpty(sdkConfig.recurringAmount))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringAmount);
          mResCode = "";
        }
        else if (sdkConfig.recurringAmount <= 0.0D)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringAmount);
          mResCode = "";
        }
        else if (sdkConfig.recurringInterval == -1)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringInterval);
          mResCode = "";
        }
        else if (sdkConfig.recurringInterval > 365)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringInterval);
          mResCode = "";
        }
        else if (sdkConfig.recurringCount == -1)
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringCount);
          mResCode = "";
        }
        else if ((sdkConfig.allowAccumulate) && (Validator.isEmpty(sdkConfig.maxAccumulateAmt)))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_empty_maxAccumulateAmount);
          mResCode = "";
        }
        else if ((sdkConfig.allowAccumulate) && (sdkConfig.maxAccumulateAmt <= 0.0D))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_maxAccumulateAmount);
          mResCode = "";
        }
      }
      if (Validator.isEmpty(errorMessage))
      {
        // Below 8.0 hashValue is left as it was. Otherwise a hashValue from the config is used as
        // given; without one the hash is computed over merchantID, uniqueTransactionCode and the
        // formatted amount joined in that order, keyed by secretKey, which must then be present.
        if (version >= 8.0D)
        {
          if (Validator.isEmpty(sdkConfig.hashValue))
          {
            if (Validator.isEmpty(sdkConfig.secretKey))
            {
              errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
              mResCode = "";
            }
            else
            {
              String formattedAmount = Validator.formatAmount(sdkConfig.currencyCode, sdkConfig.amount);
              String stringvalueofUniqueId =  sdkConfig.uniqueTransactionCode;
              hashValue = Validator.computeHash(sdkConfig.merchantID + stringvalueofUniqueId + formattedAmount, sdkConfig.secretKey);
            }
          }
          else
            hashValue = sdkConfig.hashValue;
        }
        // Together with the non-stored check above, this makes every request with a version below
        // 8.0 fail, whether or not a stored card ID is given.
        if ((Validator.isEmpty(errorMessage)) && (Validator.isNotEmpty(sdkConfig.storedCardUniqueID)) && (version < 8.0D))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_stored_version80);
          mResCode = "";
        }
        // Channels other than credit card need version 8.4 or more unless paymentUI is on.
        if ((Validator.isEmpty(errorMessage)) && (!sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) && (version < 8.4D) && (!sdkConfig.paymentUI))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version84);
          mResCode = "";
        }
       
          // On devices below API level 19 in production mode with paymentUI off, version exactly
          // 8.3 fails, and so does version 8.4 or more on the MPU channel; both use the same
          // message.
          if ((Build.VERSION.SDK_INT < 19) && (sdkConfig.productionMode) && (Validator.isEmpty(errorMessage)))
            if (((version == 8.3D) || (version >= 8.4D)) && (!sdkConfig.paymentUI))
            {
              if (version == 8.3D)
              {
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
                mResCode = "";
              }
              else if ((version >= 8.4D) && (!sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.MPU)))
              {
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
                mResCode = "";
              }
            }
        // The ONE_TWO_THREE channel needs version 9.0 or more, an agentCode, a cardholder name and
        // a valid cardholder email; MASTER_PASS below also needs 9.0.
        if ((Validator.isEmpty(errorMessage)) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)))
        {
          if (version < 9.0D)
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_123_version90);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.agentCode))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_counter_agent_code_empty);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.cardHolderName))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
            mResCode = "";
          }
          else if (Validator.isEmpty(sdkConfig.cardHolderEmail))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
            mResCode = "";
          }
          else if ((!Validator.isEmpty(sdkConfig.cardHolderEmail)) && (!Validator.isValidEmail(sdkConfig.cardHolderEmail)))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
            mResCode = "";
          }
        }
        if ((Validator.isEmpty(errorMessage)) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.MASTER_PASS)) && (version < 9.0D))
        {
          errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_master_pass_version90);
          mResCode = "";
        }
      }
      // Overwrites the "" set by each failed check, so every validation failure leaves mResCode
      // "99".
      if (!Validator.isEmpty(errorMessage))
        mResCode = "99";
    }
    catch (NumberFormatException e)
    {
      // An exception thrown by any check ends validation with the exception's message and code
      // 501.
      e.printStackTrace();
      errorMessage = e.getMessage();
      mResCode = "501";
    }
    catch (Exception e)
    {
      e.printStackTrace();
      errorMessage = e.getMessage();
      mResCode = "501";
    }
    return Validator.isEmpty(errorMessage);
  }

  /**
   * Validation for tokenizing a card without authorization: version must parse and be 9.1 or more,
   * then merchantID, secretKey and the card fields are checked, with paymentUI skipping the pan
   * and expiry checks as in validateRequest. Returns true when errorMessage is still empty;
   * failures end with mResCode "99" and thrown exceptions with "501".
   */
  protected final boolean validateTokenizeRequest()
  {
	double version = 0.0;
    try
    {
      
      try
      {
        version = Double.parseDouble(sdkConfig.version);
      }
      catch (Exception e)
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version);
        mResCode = "";
        e.printStackTrace();
      }
      // An empty version skips this test, but the failed parse has already set the invalid version
      // message, and the card checks below only replace it if one of them also fails. For "9.0"
      // the version message is set and the card checks are skipped.
      if ((Validator.isNotEmpty(sdkConfig.version)) && (version < 9.1D))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_tokenizeWithoutAuthorization_version91);
        mResCode = "";
      } else {
      if (Validator.isEmpty(sdkConfig.merchantID))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
        // The "03" set here is replaced by "99" at the end, like the code of every other failed
        // check.
        mResCode = "03";
      }
      else if (Validator.isEmpty(sdkConfig.secretKey))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
        mResCode = "";
      }
      else if (Validator.isEmpty(sdkConfig.pan) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
        mResCode =  "";
      }
      else if (((sdkConfig.pan.length() < 14) || (sdkConfig.pan.length() > 16)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
        mResCode =  "";
      }
      else if ((!Validator.isValidPan(sdkConfig.pan)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_pan);
        mResCode =  "";
      }
      else if (Validator.isEmpty(sdkConfig.cardExpireMonth) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryMonth);
        mResCode =  "";
      }
      else if (((!sdkConfig.cardExpireMonth.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireMonth.length() != 2) || (Integer.parseInt(sdkConfig.cardExpireMonth) < 1) || (Integer.parseInt(sdkConfig.cardExpireMonth) > 12)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryMonth);
        mResCode =  "";
      }
      else if (Validator.isEmpty(sdkConfig.cardExpireYear) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryYear);
        mResCode =  "";
      }
      else if (((!sdkConfig.cardExpireYear.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireYear.length() != 4)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
        mResCode =  "";
      }
      else if (((!sdkConfig.cardExpireYear.matches("\\d+(\\.\\d+)?")) || (sdkConfig.cardExpireYear.length() == 4)) && (!Validator.isValidExpiryYear(sdkConfig.cardExpireYear)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
        mResCode =  "";
      }
      else if ((!Validator.isValidExpiryDate(sdkConfig.cardExpireMonth + sdkConfig.cardExpireYear)) && (!sdkConfig.paymentUI))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryDate);
        mResCode =  "";
      }
      else if (Validator.isEmpty(sdkConfig.cardHolderName))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
        mResCode =  "";
      }
      else if ((!Validator.isEmpty(sdkConfig.cardHolderEmail)) && (!Validator.isValidEmail(sdkConfig.cardHolderEmail)))
      {
        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
        mResCode =  "";
      }
      }
      // Runs only when no message has been set, and any version that gets this far is at least
      // 9.1; the hash uses amount and uniqueTransactionCode from the config exactly as in
      // validateRequest.
      if ((Validator.isEmpty(errorMessage)) && (version >= 8.0D))
        if (Validator.isEmpty(sdkConfig.hashValue))
        {
          if (Validator.isEmpty(sdkConfig.secretKey))
          {
            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
            mResCode = "";
          }
          else
          {
            String formattedAmount = Validator.formatAmount(sdkConfig.currencyCode, sdkConfig.amount);
            hashValue = Validator.computeHash(sdkConfig.merchantID + sdkConfig.uniqueTransactionCode + formattedAmount, sdkConfig.secretKey);
          }
        }
        else
          hashValue = sdkConfig.hashValue;
      if (!Validator.isEmpty(errorMessage))
        mResCode = "99";
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
      errorMessage = e.getMessage();
      mResCode = "501";
    }
    catch (Exception e)
    {
      e.printStackTrace();
      errorMessage = e.getMessage();
      mResCode = "501";
    }
    return Validator.isEmpty(errorMessage);
  }

  /**
   * Same steps as submitPayment with a null paymentXml, but it posts to the secure URLs
   * baseSecureUrlProd or baseSecureUrl and returns SecurePaymentLoader callbacks, which the caller
   * must pass to the loader manager.
   */
  protected final LoaderManager.LoaderCallbacks<JSONObject> submitSecurePayment()
  {
    Validator.log("my3ds activity submitSecurePayment");
    if (Validator.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey))
      try
      {
        My2c2pConfig.initPK(getActivity(), sdkConfig.privateKey);
      }
      catch (ApiException localApiException)
      {
        reportError("201", "Invalid My2c2pKey", null);
      }
    if ((isAdded()) && (progressDialog != null) && (!progressDialog.isShowing()))
      progressDialog.show();
    Map params = new HashMap();
    try
    {
      // buildPaymentRequestXml reads hashValue, so for version 8.0 and up validation must have run
      // first or the hash element goes out empty.
      params.put("payment_xml", PaymentConnector.encryptRequest(getActivity(), buildPaymentRequestXml().getBytes()));
    }
    catch (Exception e)
    {
      reportError("501", e.getMessage(), null);
    }
    String baseUrl = sdkConfig.productionMode ? My2c2pConfig.getInstance(getActivity()).baseSecureUrlProd : My2c2pConfig.getInstance(getActivity()).baseSecureUrl;
    return new SecurePaymentLoader(this, getActivity(), params, baseUrl);
  }

  /**
   * Only request code 2 is handled. With no merchantInfo or with autoRedirectImmediate, the result
   * is forwarded and the host finishes, except a ONE_TWO_THREE response whose respCode and payment
   * channel are both "003", which starts an inquiry. Without auto redirect, respCode "00", "001"
   * or "000" finishes, the "003" case starts an inquiry or shows a dialog, and other codes show
   * getFailReason in a dialog and keep the screen open. A null data always forwards and finishes.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_EXECUTE_PAYMENT)
      if (merchantInfo == null)
      {
        if (data != null)
        {
          // The Response extra is used without a null check, so the launched activity must put a
          // response parcelable under that key.
          My2c2pResponse response = (My2c2pResponse)data.getParcelableExtra("Response");
          if ((sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) && (response.getRespCode().equals("003")))
          {
            if (response.getPaymentChannel().equals("003"))
              startPaymentInquiry();
            else
            {
              getActivity().setResult(resultCode, data);
              getActivity().finish();
            }
          }
          else
          {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
          }
        }
        else
        {
          getActivity().setResult(resultCode, data);
          getActivity().finish();
        }
      }
      else if (merchantInfo.getMerchant().getAutoRedirectImmediate())
      {
        if (data != null)
        {
          My2c2pResponse response = (My2c2pResponse)data.getParcelableExtra("Response");
          if ((sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) && (response.getRespCode().equals("003")))
          {
            if (response.getPaymentChannel().equals("003"))
              startPaymentInquiry();
            else
            {
              getActivity().setResult(resultCode, data);
              getActivity().finish();
            }
          }
          else
          {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
          }
        }
        else
        {
          getActivity().setResult(resultCode, data);
          getActivity().finish();
        }
      }
      else if (data != null)
      {
        My2c2pResponse response = (My2c2pResponse)data.getParcelableExtra("Response");
        // Success codes are tested first, so a ONE_TWO_THREE payment with one of them finishes
        // rather than starting an inquiry.
        if ((response.getRespCode().equals("00")) || (response.getRespCode().equals("001")) || (response.getRespCode().equals("000")))
        {
          getActivity().setResult(resultCode, data);
          getActivity().finish();
        }
        else if ((sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) && (response.getRespCode().equals("003")))
        {
          if (response.getPaymentChannel().equals("003"))
            startPaymentInquiry();
          else
            DialogUtils.showDialog(getActivity(), response.getFailReason());
        }
        else
          DialogUtils.showDialog(getActivity(), response.getFailReason());
      }
      else
      {
        getActivity().setResult(resultCode, data);
        getActivity().finish();
      }
  }

  /**
   * The static flag is reset first so a value left by an earlier instance cannot trigger
   * proceedToNextStep; merchant info and payment option then come from the host, which must be a
   * My3DSActivity. A missing parcelable argument is reported as 201, and errorMessage is set to ""
   * so validation starts with no message.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    activityCallbackPending = false;
    merchantInfo = ((My3DSActivity)getActivity()).getMerchantInfo();
    merchantPaymentOption = ((My3DSActivity)getActivity()).getPaymentOption();
    if (getArguments() != null)
      sdkConfig = My2c2pSDK.copyOf((My2c2pSDK)getArguments().getParcelable("My2c2pSDK"));
    if (sdkConfig == null)
      reportError("201", "My2c2pSDK param is not set", null);
    errorMessage = "";
    progressDialog = DialogUtils.getProgressDialog(getActivity());
  }

  /**
   * Clears the payment state so later reads see null, and dismisses the dialog if it is still
   * showing before dropping it.
   */
  public void onDestroy()
  {
    sdkConfig = null;
    responseJson = null;
    hashValue = null;
    errorMessage = null;
    mResCode = null;
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
    progressDialog = null;
    super.onDestroy();
  }

  public void onResume()
  {
    super.onResume();
    // Back from an opened 123 URL: query the payment status again.
    if ((responseJson != null) && (sdkConfig.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)))
    {
      // optString returns "" for a missing key, so a response without respCode or openURL skips
      // the inquiry instead of throwing; only respCode "1001" with a non-empty openURL starts it.
      String respCode = responseJson.optString("respCode", "");
      String barcodeUrl = responseJson.optString("openURL", "");
      if ((respCode.equals("1001")) && (Validator.isNotEmpty(barcodeUrl)))
        startPaymentInquiry();
    }
  }

  /**
   * Builds the submission callbacks: with a null paymentXml the request XML is built and encrypted
   * here, otherwise the given string goes into payment_xml unchanged. Key loading, dialog and URL
   * choice match the inquiry builder, and the caller starts the returned PaymentLoader callbacks.
   */
  protected final LoaderManager.LoaderCallbacks<JSONObject> submitPayment(String paymentXml)
  {
    Validator.log("my3ds activity submitPayment");
    if (Validator.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey))
      try
      {
        My2c2pConfig.initPK(getActivity(), sdkConfig.privateKey);
      }
      catch (ApiException localApiException)
      {
        reportError("201", "Invalid My2c2pKey", null);
      }
    if ((isAdded()) && (progressDialog != null) && (!progressDialog.isShowing()))
      progressDialog.show();
    Map params = new HashMap();
    if (paymentXml == null)
      try
      {
        params.put("payment_xml", PaymentConnector.encryptRequest(getActivity(), buildPaymentRequestXml().getBytes()));
      }
      catch (Exception e)
      {
        reportError("501", e.getMessage(), null);
      }
    else
      params.put("payment_xml", paymentXml);
    String baseUrl = sdkConfig.productionMode ? My2c2pConfig.getInstance(getActivity()).baseUrlProd : My2c2pConfig.getInstance(getActivity()).baseUrl;
    return new PaymentLoader(this, getActivity(), params, baseUrl);
  }

  static final class ProgressHandler extends Handler
  {
    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment reachable;
     * a message arriving after it is collected does nothing.
     */
    private final WeakReference<PaymentFragment> activityRef;

    public ProgressHandler(PaymentFragment fragment)
    {
      activityRef = new WeakReference(fragment);
    }

    /**
     * Message 0 dismisses the dialog when the fragment is attached and the dialog is showing.
     * Whatever the message, a true activityCallbackPending makes the host move on through
     * proceedToNextStep; the flag is not cleared here.
     */
    public final void handleMessage(Message paramMessage)
    {
      PaymentFragment activity = activityRef.get();
      if (activity != null)
      {
        if ((paramMessage.what == 0) && (activity.isAdded()) && (activity.progressDialog != null) && (activity.progressDialog.isShowing()))
          activity.progressDialog.dismiss();
        if (PaymentFragment.activityCallbackPending)
          ((My3DSActivity)activity.getActivity()).proceedToNextStep();
      }
    }
  }
}
