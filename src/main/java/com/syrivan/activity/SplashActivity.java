/*
 * Shows the splash layout, then asks the server for version data for "android" and compares it
 * with the installed version name to decide what comes next. The request runs on an io thread and
 * its result is delivered on a new background thread, so onNext hands all dialog work to the UI
 * thread with runOnUiThread. An installed version below the server minimum, or below the latest
 * version when the option is non-zero, gets an update-only dialog. A lower version with option 0
 * gets an update-or-later dialog, and anything else falls through to navigateToNextScreen. A
 * failed request or a failed package lookup skips the check and navigates straight away.
 */
package com.syrivan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.facebook.appevents.AppEventsLogger;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.UserSession;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.VersionResponse;
import com.syrivan.utilitis.ui.TextView;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {
    private UserSession sessionHelper;
    private String logTag = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final TextView splashCopyRightTextView = findViewById(R.id.splash_copyright_textview);
        splashCopyRightTextView.setText(getString(R.string.splace_copyright));
        sessionHelper = new UserSession(this);

        try {
            // Reads the installed version name from the package manager; if the lookup throws
            // NameNotFoundException, the catch below skips the server check entirely.
            final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            final Api api = AppController.getRetrofit().create(Api.class);

            // Because observeOn uses Schedulers.newThread(), onNext and onError run on a
            // background thread rather than the main thread.
            api.getVersion("android")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new DisposableObserver() {
                        @Override
                        public void onError(Throwable e) {
                            // A failed version request never blocks the user; it proceeds exactly
                            // as if no update were needed.
                            navigateToNextScreen();
                        }

                        @Override
                        public void onNext(Object o) {
                            final VersionResponse response = (VersionResponse) o;
                            // Version strings are compared as integers with their dots removed
                            final int minVersion = Integer.valueOf(response.getMinVersion().replace(".", ""));
                            final int version = Integer.valueOf(response.getVersion().replace(".", ""));
                            // Worked case: server min "2.0.0" becomes 200, version "2.1.0" becomes
                            // 210, installed "2.0.1" becomes 201, so the minimum check fails and
                            // the later-version check picks the update branch.
                            final int currentVersion = Integer.valueOf(versionName.replace(".", ""));

                            // The dialog has to be created and shown on the main thread, and
                            // onNext is running on the observeOn thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog dialog = new Dialog(SplashActivity.this, R.style.DialogSlideAnim);
                                    // Not cancelable, so back and outside touches cannot dismiss
                                    // it and only the dialog's buttons leave this screen.
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_yes_no);
                                    // ColorDrawable(0) is fully transparent, so only the custom
                                    // layout's own background shows.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    FontViewRobotoCondensed alertMessage = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_ms);
                                    FontViewRobotoCondensed alertTitle = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_title);
                                    alertMessage.setGravity(Gravity.CENTER);
                                    alertTitle.setText(getString(R.string.thongbao));
                                    alertMessage.setText(getString(R.string.message_update_version));
                                    // In every branch dongy acts as the update button that opens
                                    // the server link, and bo is the decline button that is hidden
                                    // when the update is mandatory.
                                    FontViewRobotoCondensed dongy = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_dongy);
                                    FontViewRobotoCondensed bo = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_no);


                                    // Forced update when the installed version is below the server's
                                    // minimum. The decline button is hidden, so the user can only
                                    // open the link.
                                    if (minVersion > currentVersion) {
                                        dongy.setText(getString(R.string.text_update));
                                        dongy.setGravity(Gravity.CENTER);
                                        bo.setVisibility(View.GONE);
                                        dongy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getLink()));
                                                startActivity(intent);
                                                // After handing the link to a viewer the splash
                                                // finishes, so this path never reaches the login or
                                                // order screens.
                                                finish();
                                            }
                                        });
                                        dialog.show();
                                    } else if (version > currentVersion) {
                                        // Reached when the installed version is at or above the
                                        // minimum but below the latest. Option 0 offers a later
                                        // button; any other option value produces the same
                                        // update-only dialog as the minimum-version branch.
                                        if (response.getOption() == 0) {
                                            dongy.setText(getString(R.string.text_update));
                                            bo.setText(getString(R.string.button_last));
                                            bo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    // Choosing later always opens WelcomeActivity,
                                                    // without reading the stored login flag that
                                                    // navigateToNextScreen checks.
                                                    Intent intent = new Intent(getApplication(), WelcomeActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            dongy.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getLink()));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            dongy.setText(getString(R.string.text_update));
                                            dongy.setGravity(Gravity.CENTER);
                                            bo.setVisibility(View.GONE);

                                            dongy.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getLink()));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } else {
                                        // Installed version is at least as new as both server
                                        // values, so no dialog is shown.
                                        navigateToNextScreen();
                                    }
                                }
                            });

                        }

                        // Nothing happens on completion because the dialog or navigation is
                        // already triggered from onNext or onError.
                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            // Without an installed version name there is nothing to compare, so navigation
            // continues without asking the server.
            navigateToNextScreen();
        }
    }

    /**
     * Routes by the "Syrivan.isLoggedIn" preference, which defaults to false, so a missing value
     * counts as logged out. Both branches finish the splash so back does not return to it. It can
     * be called from onError, which runs on the observeOn thread rather than the UI thread.
     */
    final void navigateToNextScreen() {
        if (UserSession.prefs.getBoolean("Syrivan.isLoggedIn", false)) {
            AppController.getFacebookLogger();
            // A logged-in user's session id is set as the Facebook app events user id before the
            // order screen opens.
            AppEventsLogger.setUserID(UserSession.getUserId());
            startActivity(new Intent(SplashActivity.this, OrderActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
            finish();
        }
    }
}
