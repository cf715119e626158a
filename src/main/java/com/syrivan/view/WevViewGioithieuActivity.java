/*
 * Displays a page in a WebView, with the URL taken from the "url" extra and the heading from the
 * "Tab" extra. MyBrowser keeps followed links inside the same WebView, and images and JavaScript
 * are turned on before loading. The close icon and the back key both leave with the slide-out
 * transition.
 */
package com.syrivan.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;

public class WevViewGioithieuActivity extends Activity {


    private FontViewRobotoCondensed titleView;
    private WebView webView;
    private FontView closeButton;
    private String url,tab;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.slideInFromLeft(this);
        setContentView(R.layout.activity_webview_gioithiu);
        Bundle param = getIntent().getExtras();
        // Without extras, url and tab remain null.
        if (param != null)
        {
            url = param.getString("url");
            tab = param.getString("Tab");

        }

        closeButton = (FontView ) findViewById(R.id.fc_wv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppUtils.slideInFromRight(WevViewGioithieuActivity.this);
            }
        });

        titleView =(FontViewRobotoCondensed)findViewById(R.id.tv_wv_title);
        titleView.setText(tab);

        webView = (WebView) findViewById(R.id.wv_thongbao);
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the content instead of taking layout space.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }
    /**
     * Loads each clicked link in this same WebView and returns true, so the system does not hand
     * the link to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen directly rather than stepping back through the WebView's history.
        super.onBackPressed();
        AppUtils.slideInFromRight(this);
    }
}
