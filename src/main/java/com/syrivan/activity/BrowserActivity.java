/*
 * Shows a web page with a title and a progress bar, taking both from the "Title" and "Link"
 * extras. It also ends a sign-in callback. When a page starts loading on the app server's
 * authority with the callback path, the activity reads query parameters into its result and
 * finishes. The chrome client advances the progress bar, and the web view client shows it on page
 * start and hides it on finish or error.
 */
package com.syrivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.config.AppConstants;

public class BrowserActivity extends DeepLinkActivity {

    @BindView(R.id.titleTextView)
    TextView mTitleTextView;

    private Unbinder unbinder;
    /**
     * Static, so it is shared by all instances and outlives them. An intent with no extras loads
     * the URL left by the previous instance.
     */
    private static String currentUrl ="";
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_layout);

        unbinder = ButterKnife.bind(this);
        Toolbar toolbar = findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        // Closing only calls onBackPressed, so unless the callback page set a result earlier, the
        // caller receives the default RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle args = getIntent().getExtras();
        if (args != null) {
            mTitleTextView.setText(args.getString("Title", ""));
            currentUrl = args.getString("Link", "");
        }

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress below 100 moves the bar and 100 hides it; onPageStarted shows it again
                // for the next navigation.
                if (newProgress < 100)
                    progressBar.setProgress(newProgress);
                else
                    progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

                // Both the authority and the path are compared without regard to case, and the
                // authority includes any port. The query string plays no part in the match.
                Uri uri = Uri.parse(url);
                // Callback page of the login flow: hand the result back to the caller
                if (Uri.parse(AppConstants.getServerUrl()).getAuthority().equalsIgnoreCase(uri.getAuthority())
                        && "/api/public/api/v1/callback/zalo".equalsIgnoreCase(uri.getPath())) {

                    // Any non-empty error parameter gives RESULT_CANCELED with no extras.
                    // Otherwise uid and access_token are copied as "uId" and "accessToken", and
                    // either is null if absent; for example ?uid=5&access_token=abc gives
                    // RESULT_OK with "5" and "abc".
                    String error = uri.getQueryParameter("error");

                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(error)) {
                        setResult(Activity.RESULT_CANCELED, intent);
                    } else {
                        intent.putExtra("uId", uri.getQueryParameter("uid"));
                        intent.putExtra("accessToken", uri.getQueryParameter("access_token"));

                        setResult(Activity.RESULT_OK, intent);
                    }
                    // Finishing from onPageStarted returns the result without showing the callback
                    // page itself.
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

        // A blank or whitespace-only URL loads nothing and leaves the web view empty.
        if (!BrowserActivity.currentUrl.trim().isEmpty()) {
            webView.loadUrl(BrowserActivity.currentUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
