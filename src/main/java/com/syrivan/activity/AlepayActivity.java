package com.syrivan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;

/**
 * Web page where the user links a card through Alepay. It loads the "UrlCheckout" extra; when the
 * gateway sends the page to the callback URL (.../api/v1/user-info/succeed-linked?data=..&checksum=..)
 * it finishes with RESULT_OK and the "Data" and "Checksum" extras taken from that URL. Closing, or
 * Back with no page history left, finishes with RESULT_CANCELED.
 */
public class AlepayActivity extends DeepLinkActivity {

    /**
     * Path of the callback URL handed to the server in AlepayCardActivity. Only the path is
     * compared, ignoring case, so the callback is caught whatever host the server puts in front.
     */
    static final String CALLBACK_PATH = "/api/v1/user-info/succeed-linked";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set once a result is sent, so the callback seen by several WebView hooks finishes only once.
     */
    private boolean resultSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_layout);

        String checkoutUrl = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkoutUrl = bundle.getString("UrlCheckout", "");
        }

        // Until a result is sent, leaving the screen any way counts as cancelled.
        setResult(RESULT_CANCELED);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // Used on its own rather than as the support action bar, so the theme may keep its own bar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.payment_linked));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The callback page itself is never loaded.
                return handleCallback(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Redirects that skip shouldOverrideUrlLoading are caught here.
                if (handleCallback(url)) {
                    view.stopLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Nothing loads when the URL is empty or blank; the user can only close the screen.
        if (!checkoutUrl.trim().isEmpty()) {
            if (!handleCallback(checkoutUrl)) {
                webView.loadUrl(checkoutUrl.trim());
            }
        }
    }

    /**
     * Returns true when url is the callback; then the result is set from its "data" and
     * "checksum" query parameters (each "" when absent) and the activity finishes.
     */
    boolean handleCallback(String url) {
        if (url == null || !isCallback(url)) {
            return false;
        }
        if (resultSent) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("data");
        String checksum = uri.getQueryParameter("checksum");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Data", data == null ? "" : data);
        returnIntent.putExtra("Checksum", checksum == null ? "" : checksum);
        resultSent = true;
        setResult(RESULT_OK, returnIntent);
        finish();
        return true;
    }

    private static boolean isCallback(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // A trailing slash is tolerated.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.toLowerCase().endsWith(CALLBACK_PATH);
    }

    private void cancel() {
        if (!resultSent) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Back steps through the page history first and cancels only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
