/*
 * Posts one payload to a fixed URL over OkHttp and returns the response text. The constructor sets
 * the target, the payload and two flags. execute builds the body, sends it through a freshly built
 * client and collects the reply into a list. Failures become an ApiException with code 500 for
 * unreachable hosts and timeouts, and 501 otherwise.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.garrovo.my2c2psdk.utils.ApiException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.spongycastle.util.encoders.Base64;

/**
 * HTTP connector.<br/>
 * Setting up and sending transaction inquiry and payment request.<br/>
 */
public final class HttpRequestSender {

	private String url;
	private String payload;
	/**
	 * When true, the payload is URL-encoded under the form key paymentRequest and the reply may be
	 * decrypted; when false, the payload is encrypted through PaymentConnector instead.
	 */
	private boolean xmlFormat;
	/**
	 * Only read for XML requests; when set, the reply is returned without the decrypted second
	 * entry.
	 */
	private boolean rawResponse;
	private Context mContext;

	public HttpRequestSender() {
	}

	public HttpRequestSender(Context context, String url, String payload, boolean isXmlFormat, boolean rawResponse) {
		this.mContext = context;
		this.url = url;
		this.payload = payload;
		xmlFormat = isXmlFormat;
		this.rawResponse = rawResponse;
	}

	/**
	 * Restricts connections to the modern TLS spec over My2c2pTLSSocketFactory, with 90-second
	 * connect and read timeouts; getClient and execute each get a new instance rather than a
	 * shared one.
	 */
	private static OkHttpClient createClient() throws KeyManagementException, NoSuchAlgorithmException{
		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.sslSocketFactory(My2c2pTLSSocketFactory.getInstance());
		builder.connectionSpecs(Collections.singletonList(spec));
		builder.connectTimeout(90000L, TimeUnit.MILLISECONDS);
		builder.readTimeout(90000L, TimeUnit.MILLISECONDS);
		return builder.build();
	}

	public static OkHttpClient getClient() throws KeyManagementException, NoSuchAlgorithmException {
		return createClient();
	}

	/**
	 * Send the request and return the raw response; for XML requests the decrypted response is added as well.
	 */
	public ArrayList<String> execute() throws ApiException {
		try {
			ArrayList<String> results = null;

			String paymentRequest;
			if (xmlFormat)
				paymentRequest = "paymentRequest" + "=" + URLEncoder.encode(payload, "UTF-8");
			else {
				paymentRequest = PaymentConnector.encrypt(mContext, payload.getBytes());
			}
			Request httpRequest = new Request.Builder()
					.url(url).post(RequestBody.create(MediaType.parse("charset=utf-8"), paymentRequest))
					.addHeader("User-Agent", "Android")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.build();

			OkHttpClient client = createClient();
			Response response = client.newCall(httpRequest).execute();
			// results stays null only if response is null. Otherwise it holds the body text,
			// followed by the decrypted body for XML requests without rawResponse, which is the
			// two-entry list PaymentApiLoader expects.
			if (response != null) {
				results = new ArrayList<>();
				String responseObject = response.body().string();
				if (responseObject != null) {
					results.add(responseObject);
					if (xmlFormat && !rawResponse) {
						// The reply body is treated as Base64 text and decoded before
						// PaymentConnector decrypts it.
						results.add(PaymentConnector.decrypt(mContext, Base64.decode(responseObject)));
					}
				}
			}
			return results;
		} catch (UnknownHostException her) {
			her.printStackTrace();
			throw new ApiException("Unable to connect to server. Please check your internet connection", "500");
		} catch (SocketTimeoutException se) {
			se.printStackTrace();
			throw new ApiException("Connection Timeout", "500");
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
			throw new ApiException(ue.getMessage(), "501");
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new ApiException(ie.getMessage(), "501");
		} catch (KeyManagementException kme) {
			kme.printStackTrace();
			throw new ApiException("Exception thrown while setting SSL socket factory", "501");
		} catch (NoSuchAlgorithmException nse) {
			nse.printStackTrace();
			throw new ApiException("Exception thrown while setting SSL socket factory", "501");
		} catch (ApiException ex) {
			ex.printStackTrace();
			throw new ApiException(ex.getMessage(), "501");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException(e.getMessage(), "501");
		}
	}
}
