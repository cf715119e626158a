/*
 * Shows a web page whose URL and title text come from intent extras, inside a WebView with
 * JavaScript turned on. The close icon and the back key both finish the screen and play the
 * slide-out transition.
 */
package com.syrivan.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.config.AppConstants;

public class WebNotificationActivity extends Activity  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        AppUtils.slideInFromLeft(this);
        String url = "";
        String message ="";
        Bundle bundle = getIntent().getExtras();
        // Without extras both values stay empty, so the title is blank and nothing is loaded.
        if (bundle != null)
        {
             url = bundle.getString(AppConstants.KEY_URL, "");
            message = bundle.getString(AppConstants.KEY_MESSAGE, "");
        }
        WebView webView =(WebView)findViewById(R.id.activity_web_view_id);
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty URL skips loading and leaves the WebView blank.
        if (!url.equalsIgnoreCase("") && url.length() > 0) {
            webView.loadUrl(url);


        }



        ImageView img = (ImageView)findViewById(R.id.imgClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppUtils.slideInFromRight(WebNotificationActivity.this);
            }
        });
        TextView titleTabHelp =(TextView)findViewById(R.id.txtTitleWeb);
        // The title shows the message extra, not the page's own title.
        titleTabHelp.setText(message);
    }

    @Override
    public void onBackPressed() {
        // super is not called; back closes this screen through finish() with the same slide as the
        // close icon.
        finish();

        AppUtils.slideInFromRight(WebNotificationActivity.this);
    }

}
