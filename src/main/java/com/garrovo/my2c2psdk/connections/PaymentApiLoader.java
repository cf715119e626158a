/*
 * Runs a payment or merchant-details request on a loader's background thread and hands the outcome
 * to callbacks as a JSONObject. The api_format parameter picks the branch. With "xml", payment_xml
 * goes through HttpRequestSender and, unless a raw reply is wanted, the decrypted XML is
 * SAX-parsed into fields plus the raw text. Any other format sends merchant_details encrypted and
 * wraps the reply. Failures produce an object flagged HTTP_error, which ResultCallback routes to
 * onError. The loaded flag and the result field let a restarted loader redeliver the outcome
 * instead of sending again.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.utils.ApiException;
import com.garrovo.my2c2psdk.utils.PaymentResponseParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 *
 * Loader that runs the payment request as a background task.<br/>
 */
public final class PaymentApiLoader extends AsyncTaskLoader {

	private Context mContext;
	private boolean rawResponse;
	/**
	 * Stays xml when params has no api_format; any other value takes the merchant-details branch.
	 */
	private String apiFormat = "xml";
	private final String url;
	private final Map<String, Object> params;
	/**
	 * Volatile because fetch writes these on the background thread while onStartLoading reads them
	 * on the main thread.
	 */
	private volatile boolean loaded;
	private volatile JSONObject result;

	public PaymentApiLoader(Context context, String url, Map<String, Object> params, boolean rawResponse) {
		super(context);
		if ((url == null) || (params == null) || (context == null)) {
			throw new IllegalArgumentException();
		}
		this.url = url;
		this.params = params;
		this.mContext = context;
		this.rawResponse = rawResponse;
		if (params.get("api_format") != null) {
			apiFormat = params.get("api_format").toString();
		}
	}

	/**
	 * Submit the request and convert the response into a JSON object.
	 * On failure the object holds "HTTP_error", "resDesc" and "resCode".
	 */
	private JSONObject fetch() {
		// While false, onStartLoading calls forceLoad instead of delivering result.
		loaded = false;

		try {
			if (apiFormat.equals("xml")) {
				String xmlPayment = params.get("payment_xml").toString();

				ArrayList<String> responseParams = new HttpRequestSender(mContext, url, xmlPayment, true, rawResponse).execute();

				// In raw mode the first entry is stored under raw and nothing is parsed. If the
				// list is null or empty, result keeps its previous value, which is null on a first
				// load.
				if (rawResponse) {
					if (responseParams != null && responseParams.size() != 0) {
						result = new JSONObject();
						result.put("raw", responseParams.get(0));
					}
				} else {
					// Parsing needs exactly two entries, the raw text and the decrypted XML. Any
					// other size leaves result unchanged, so a first load yields null, which
					// handleResult sends to onError.
					if (responseParams != null && (responseParams.size() == 2)) {
						final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
						final SAXParser parser = parserFactory.newSAXParser();
						final XMLReader reader = parser.getXMLReader();
						// Do not resolve external entities
						reader.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});

						// Element names handed to PaymentResponseParser together with the root
						// name PaymentResponse; the parser's getResult then supplies the object
						// that raw is added to.
						HashSet<String> rootKeys = new HashSet<>(Arrays.asList(
								new String[]{"version", "timeStamp", "merchantID", "respCode",
										"pan", "amt", "uniqueTransactionCode", "tranRef",
										"approvalCode", "refNumber", "eci", "dateTime", "status",
										"failReason", "userDefined1", "userDefined2",
										"userDefined3", "userDefined4", "userDefined5",
										"storeCardUniqueID", "recurringUniqueID", "hashValue", "ippPeriod", "ippInterestType",
										"ippInterestRate", "ippMerchantAbsorbRate", "paidChannel", "paidAgent", "paymentChannel", "backendInvoice"}));

						String parsingXML = responseParams.get(1);
						PaymentResponseParser responseParser = new PaymentResponseParser(rootKeys, "PaymentResponse");

						reader.setContentHandler(responseParser);
						reader.parse(new InputSource(new ByteArrayInputStream(parsingXML.getBytes())));

						result = responseParser.getResult();
						result.put("raw", responseParams.get(0));
					}
				}
			} else {
				// Merchant details request
				String jsonPayment = params.get("merchant_details").toString();
				ArrayList<String> responseParams = new HttpRequestSender(mContext, url, jsonPayment, false, false).execute();

				if (responseParams != null) {
					result = new JSONObject();
					result.put("merchantDetailRes", responseParams.get(0));
				}
			}

		} catch (ApiException ex) {
			// resCode keeps the code set by HttpRequestSender (500 or 501), and HTTP_error marks
			// the object for ResultCallback.handleResult.
			result = new JSONObject();
			try {
				result.put("HTTP_error", "1");
				result.put("resDesc", ex.getMessage());
				result.put("resCode", ex.getCode());
			} catch (JSONException json) {
				json.printStackTrace();
			}

		} catch (Exception e) {
			// Any other failure, such as a SAX or JSON error, is reported with resCode 999.
			result = new JSONObject();
			try {
				result.put("HTTP_error", "1");
				result.put("resDesc", e.getMessage());
				result.put("resCode", "999");
			} catch (JSONException json) {
				json.printStackTrace();
			}
		}
		// Set after failures as well, so later onStartLoading calls redeliver the error object.
		loaded = true;
		return result;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	protected void onStartLoading() {
		if (loaded) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public JSONObject loadInBackground() {
		return fetch();
	}

	/**
	 *
	 * Loader callbacks that create a {@link PaymentApiLoader} and dispatch its result.
	 */
	public static abstract class ResultCallback implements LoaderManager.LoaderCallbacks {

		/**
		 * Kept so that onCreateLoader can build a new PaymentApiLoader on each call; resource is
		 * used as the URL.
		 */
		private Context context;
		private Map<String, Object> params;
		private String resource;
		private boolean rawResponse;

		/**
		 * Reference the current activity via {@code context}.
		 *
		 * @param context any Context
		 */
		public ResultCallback(Context context, Map<String, Object> params, String resource, boolean rawResponse) {
			this.context = context;
			this.resource = resource;
			this.params = params;
			this.rawResponse = rawResponse;
		}

		public void handleResult(Loader<JSONObject> loader, JSONObject result) {
			// A null result, as from an unparsed XML reply, counts as an error along with objects
			// flagged HTTP_error, so onError can receive null.
			if (result == null || (result != null && result.has("HTTP_error"))) {
				onError(result);
			} else {
				PaymentApiLoader paymentLoader = (PaymentApiLoader) loader;
				onSuccess(paymentLoader, result);
			}
		}

		/**
		 *
		 * Update UI elements here.
		 *
		 * @param paymentResult JSONObject
		 */
		public abstract void onSuccess(PaymentApiLoader loader, JSONObject paymentResult);

		public abstract void onError(JSONObject paymentResult);

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle arg1) {
			return new PaymentApiLoader(context, resource, params, rawResponse);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The raw callback types are narrowed here, since loadInBackground returns a
			// JSONObject.
			handleResult(loader, (JSONObject) data);
		}

		@Override
		public void onLoaderReset(Loader arg0) {
			//do nothing
		}
	}
}
