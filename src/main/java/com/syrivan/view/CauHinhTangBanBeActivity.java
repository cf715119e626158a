/*
 * Shows the user's referral code and reward amount, and lets the user invite friends by Facebook
 * share or by SMS. onCreate fills the description with the site name and the share amount from
 * UserSession, and shows the refer code when it is not empty; both buttons are handled in onClick.
 * The Facebook path builds a link share and logs a sent invitation only when the share callback
 * reports success, while the SMS path logs the invitation and then opens the messaging app with a
 * prefilled body.
 */
package com.syrivan.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.FontViewRobotoLight;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.utilitis.AnalyticsEvents;

public class CauHinhTangBanBeActivity extends DeepLinkActivity implements View.OnClickListener {

    private UserSession userSession;
    /**
     * Shows the refer code; it keeps its layout text when the session's code is empty.
     */
    private FontViewRobotoLight txtCodeConfig;

    private ImageView btnSendFacebook;
    private ImageView btnSendSms;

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
        setContentView(R.layout.activity_cauhinh_tangbanbe);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        userSession = new UserSession(this);
        AppController.getFacebookLogger().logEvent("ViewPromotion");

        txtCodeConfig = (FontViewRobotoLight) findViewById(R.id.activity_config_friend_txtCodeConfig);
        FontViewRobotoLight txtDescription = (FontViewRobotoLight) findViewById(R.id.promotion_message);
        // The description formats the site name and the session's share amount into one string
        // resource.
        txtDescription.setText(getString(R.string.activity_cauhinh_tangbanbe_description, getString(R.string.web_name), UserSession.getMoneyShare()));
        // An empty refer code is skipped, so the layout's default text stays in place.
        if (!UserSession.getTutorialReferCode().equalsIgnoreCase("")) {
            txtCodeConfig.setText(UserSession.getTutorialReferCode());
        }
        btnSendFacebook = (ImageView) findViewById(R.id.activity_config_friend_btnSendFacebook);
        btnSendSms = (ImageView) findViewById(R.id.activity_config_friend_btnSendSMS);
        btnSendFacebook.setOnClickListener(this);
        btnSendSms.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this activity in AppController.activeDialog on every resume.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_config_friend_btnSendFacebook:
                // A new dialog and a new CallbackManager are made on each tap; the callback
                // decides what is recorded when the share finishes.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.d("Facebook", "success");
                        // Only a successful share is counted, tagged with the refer code and the
                        // channel name "Facebook"; cancel and error are only logged.
                        AnalyticsEvents.logInvitationSent(UserSession.getTutorialReferCode(), "Facebook");
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Facebook", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("Facebook", "error");
                    }
                });

                // canShow reports whether a link share can be presented; when it cannot, no dialog
                // opens and only a debug line is logged.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The format arguments are the refer code, the share amount and the site name,
                    // in that order; the SMS text below uses the same three.
                    String description = getString(R.string.promotion_message_facebook, UserSession.getTutorialReferCode(),
                            UserSession.getMoneyShare(), getString(R.string.web_name));

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentDescription(description)
                            .setContentTitle(getString(R.string.promotion_message_facebook_title, getString(R.string.web_name)))
                            .setContentUrl(Uri.parse("http://link.example/app"))
                            .build();

                    shareDialog.show(linkContent);
                } else {
                    Log.d("Facebook", "shareDialog can't show");
                }
                break;
            case R.id.activity_config_friend_btnSendSMS:
                // ACTION_SENDTO with an smsto: URI and no number opens a messaging app and leaves
                // the recipient to the user; sms_body prefills the text.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                String message = getString(R.string.promotion_message_sms, UserSession.getTutorialReferCode(),
                        UserSession.getMoneyShare(), getString(R.string.web_name));
                it.putExtra("sms_body", message);
                try {
                    // The invitation is logged before startActivity, so it is counted even when no
                    // app handles the intent and the exception is caught and printed.
                    AnalyticsEvents.logInvitationSent(UserSession.getTutorialReferCode(), "SMS");
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
