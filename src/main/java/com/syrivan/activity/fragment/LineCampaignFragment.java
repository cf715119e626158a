/*
 * Runs a LINE account-linking step inside OrderActivity while keeping the side drawer locked
 * closed from onCreate until onDestroyView. The Next button launches LINE login with request code
 * 2019. On success, onActivityResult stores the LINE user id and token in fields and passes them
 * to connectLine, which posts them to the backend; LineLoginCallback handles the reply on the UI
 * thread. Skip swaps in OrderListFragment, and LineLoginCallback also calls it after a reply.
 * Finish signs the user out everywhere and returns to WelcomeActivity.
 */
package com.syrivan.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.OrderActivity;
import com.syrivan.activity.WelcomeActivity;
import com.syrivan.activity.fragment.orders.OrderListFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.LineAppRequest;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.PreferenceStore;

import io.intercom.android.sdk.Intercom;

public class LineCampaignFragment extends BaseFragment
{
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be OrderActivity; any other host throws ClassCastException
        // here.
        OrderActivity loginActivity = (OrderActivity) getActivity();
        loginActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Kept as a field because LineLoginCallback writes the linked LINE id and token into it.
        session = AppController.getInstance().sessionStore;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lineme_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        OrderActivity loginActivity = (OrderActivity) getActivity();
        // Unlocks the drawer before the view goes away, undoing the lock set in onCreate.
        loginActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDestroyView();
        // Releases the click listeners that the generated binding attached in onCreateView.
        unbinder.unbind();
    }

    /**
     * Filled only by a successful login result and reused by the 2020 branch; both stay null until
     * a login succeeds in this instance.
     */
    private String lineUserId;
    private String accessToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2019 matches the request code passed to startActivityForResult in onClickNext.
        if (requestCode == 2019) {
            // To get LineLoginResult from received intent
            final LineLoginResult result = com.linecorp.linesdk.auth.LineLoginApi.getLoginResultFromIntent(data);

            // Only SUCCESS triggers a backend call; cancelled or failed logins are ignored
            // silently.
            switch (result.getResponseCode()) {
                case SUCCESS: {
                    lineUserId = result.getLineProfile().getUserId();
                    accessToken = result.getLineCredential().getAccessToken().getTokenString();

                    connectLine(lineUserId, accessToken);
                    break;
                }

                default:
                    break;
            }
        } else if (requestCode == 2020) {
            connectLine(lineUserId, accessToken);
        }
    }

    @OnClick(R.id.fragment_lineme_next)
    public void onClickNext() {
        try {
            Intent e = com.linecorp.linesdk.auth.LineLoginApi.getLoginIntent(getActivity(),
                    getActivity().getString(R.string.line_channed_id));

            // Starting from the fragment routes the result back to this fragment's
            // onActivityResult.
            startActivityForResult(e, 2019);

        } catch (Exception e) {
        }
    }

    @OnClick(R.id.fragment_lineme_finish)
    public void onClickFinish() {
        PreferenceStore pref = PreferenceStore.getInstance(getActivity());

        // Sign-out clears stored preferences, the analytics session, the user session, Intercom
        // and, if present, the Facebook login.
        pref.clearAll();

        getActivity();
        AnalyticsEvents.logSignOut();
        UserSession.clearSession();

        Intercom.client().logout();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        Intent intent = new Intent(getActivity(), WelcomeActivity.class);

        startActivity(intent);
        // Finishing the host removes it from the back stack, so Back cannot return to the
        // signed-in screens.
        getActivity().finish();
    }

    @OnClick(R.id.fragment_lineme_skip)
    public void onClickSkip() {
        OrderListFragment fragment = OrderListFragment.newInstance();

        // hostActivity comes from BaseFragment; replacing this fragment runs onDestroyView, which
        // unlocks the drawer.
        hostActivity.replaceFragment(fragment);
    }

    UserSession session;

    /**
     * Shows prefs, then sends the LINE id and token with the user's own access token and
     * lowercased language; LineLoginCallback dismisses prefs when the request ends.
     */
    private void connectLine(String line_id, String access_token) {
        prefs.show();
        Api api = AppController.getRetrofit().create(Api.class);

        LineAppRequest request = new LineAppRequest();

        request.setProfileLineId(line_id);
        request.setAccessToken(access_token);

        // Results are observed on a new background thread, not the main thread, so
        // LineLoginCallback must post its UI work through runOnUiThread.
        api.requestConnectLine(UserSession.getAccessToken(),
                LocaleHelper.getLanguage().toLowerCase(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new LineLoginCallback(this, line_id, access_token));
    }

}
