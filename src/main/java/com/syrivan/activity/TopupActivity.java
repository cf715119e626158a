/*
 * Hosts a checkout page in a WebView, loading the URL from the "UrlCheckout" extra under a title
 * from "Title" or a default string. Every page start is checked, and once the page reaches /result
 * or /cancel on the configured server host, its query parameters become this activity's result and
 * the activity finishes. The back key steps through WebView history before closing. Each resume
 * registers the activity in AppController.activeDialog.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class TopupActivity extends DeepLinkActivity {
  /**
   * Static and assigned only when the intent carries extras, so an intent without extras reuses
   * the URL from the previous instance.
   */
  private static String checkoutUrl = "";
  private WebView webView;
  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser_layout);
    String _title = "";
    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      checkoutUrl = bundle.getString("UrlCheckout", "");
      _title = bundle.getString("Title", "");
    }
    // The toolbar id and close icon come from the com.garrovo.my2c2psdk R class rather than the
    // app's own resources.
    Toolbar toolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
    toolbar.setTitle("");
    TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
    // A missing or empty "Title" extra falls back to the guilde_account_amount string.
    if (TextUtils.isEmpty(_title)) {
      titleTextView.setText(getString(R.string.guilde_account_amount));
    } else {
      titleTextView.setText(_title);
    }
    toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar();

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setDisplayZoomControls(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar tracks progress below 100 and hides at 100; onPageStarted makes it visible again
        // for the next page.
        if (newProgress < 100) {
          progressBar.setProgress(newProgress);
        } else {
          progressBar.setVisibility(View.GONE);
        }
      }

    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
        // The check runs when a page starts loading, so a matching redirect finishes the activity
        // before that page renders.
        Uri uri = Uri.parse(url);
        // The payment page finishes by redirecting to /result or /cancel on the host of the return URL the app gave it
        if (Uri.parse(System.getProperty("syrivan.server.url", "https://www.shop-payments.example/")).getAuthority().equalsIgnoreCase(uri.getAuthority()) &&
                (uri.getPath().equalsIgnoreCase("/result") || uri.getPath().equalsIgnoreCase("/cancel"))) {
          Intent returnIntent = new Intent();
          if (uri.getPath().equalsIgnoreCase("/result")) {
            String errorCode = uri.getQueryParameter("error_code");
            // Only error_code "00" together with a non-empty token gives RESULT_OK. For example,
            // error_code=00 without a token gives result code 3, error_code=05 gives 3 with "05",
            // and a missing error_code gives 3 with a null extra.
            if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("00")) {
              String token = uri.getQueryParameter("token");
              if (!TextUtils.isEmpty(token)) {
                returnIntent.putExtra("error_code", errorCode);
                returnIntent.putExtra("token", uri.getQueryParameter("token"));
                setResult(RESULT_OK, returnIntent);
              } else {
                returnIntent.putExtra("error_code", errorCode);
                setResult(3, returnIntent);
              }
            } else {
              returnIntent.putExtra("error_code", errorCode);
              setResult(3, returnIntent);
            }
          } else {
            // A /cancel path returns RESULT_CANCELED with no extras.
            setResult(RESULT_CANCELED, returnIntent);
          }
          finish();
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

    // An empty or whitespace-only URL loads nothing, leaving a blank WebView.
    if (!checkoutUrl.trim().isEmpty()) {
      webView.loadUrl(checkoutUrl);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back is consumed on key down. When there is no history the activity finishes without calling
    // setResult, so the caller receives the default RESULT_CANCELED.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (webView.canGoBack()) {
            webView.goBack();
          } else {
            finish();
          }
          return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppController.getInstance().activeDialog = this;
  }
}
