/*
 * Shows a screen where one of two pickup choices is picked and posted as a journey entry to the
 * create-journey endpoint. The two choice rows set selectedOption and swap their radio images.
 * Next does nothing until a choice is made, then sends the request with the note string that
 * matches the choice. The caller sets issue and callback before the view is built, and a
 * successful reply calls callback.onComplete and goes back.
 */
package com.syrivan.activity.fragment.issues;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseFragment;
import com.syrivan.models.OrderIssuesModel;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class IssuesPickupFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private String tag = "IssuesPickupFragment";

    /**
     * 0 means nothing is chosen yet, 1 the request row and 2 the post row; only onClick changes
     * it.
     */
    private int selectedOption = 0;

    /**
     * When null, a successful request dismisses prefs but neither notifies anyone nor leaves the
     * screen.
     */
    PickupDialogCallback callback = null;

    // interface to fragment
    public interface PickupDialogCallback {
        void onComplete();
    }

    public static IssuesPickupFragment newInstance() {
        return new IssuesPickupFragment();
    }

    /**
     * Must be set before onCreateView, which reads its tracking order for the title; the Next
     * handler reads its order id.
     */
    public OrderIssuesModel issue;


    /**
     * The up arrow goes back as the system Back key would; other items fall through to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                hostActivity.onBackPressed();
                handled = true;
            }
            break;
            default: {
                handled = super.onOptionsItemSelected(menuItem);
            }
            break;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every options-menu item so the toolbar shows only its navigation icon.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.issues_pickup_layout, container, false);

        final CoordinatorLayout coordinator = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // A null listener still makes the layout clickable, so taps on empty space stop here
        // instead of reaching views underneath.
        coordinator.setOnClickListener(null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        titleTextView.setText(issue.getTrackingOrder());

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        RelativeLayout actionNext = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        // Next and both choice rows share this fragment's single onClick, which tells them apart
        // by view id.
        actionNext.setOnClickListener(this);

        LinearLayout issuesPickupRequest = (LinearLayout) rootView.findViewById(R.id.issuesPickupRequest);
        issuesPickupRequest.setOnClickListener(this);

        LinearLayout issuesPickupPost = (LinearLayout) rootView.findViewById(R.id.issuesPickupPost);
        issuesPickupPost.setOnClickListener(this);

        TextView pickupDes = (TextView) rootView.findViewById(R.id.issues_pickup_description);
        // The description is a format string filled in with the app name.
        pickupDes.setText(getActivity().getString(R.string.issues_pickup_description, getActivity().getString(R.string.app_name)));

    }

    /**
     * Finds the radio images through the rootView field set in onCreateView; once either row has
     * been tapped, exactly one radio shows as on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issuesPickupRequest:
                selectedOption = 1;
                ((ImageView) rootView.findViewById(R.id.issuesPickupRequestRadio)).setImageResource(R.drawable.ic_radio_on);
                ((ImageView) rootView.findViewById(R.id.issuesPickupPostRadio)).setImageResource(R.drawable.ic_radio_off);
                break;
            case R.id.issuesPickupPost:
                selectedOption = 2;
                ((ImageView) rootView.findViewById(R.id.issuesPickupRequestRadio)).setImageResource(R.drawable.ic_radio_off);
                ((ImageView) rootView.findViewById(R.id.issuesPickupPostRadio)).setImageResource(R.drawable.ic_radio_on);
                break;
            case R.id.actionNext: {
                // Ignores Next until a choice is made, so no request is sent and prefs is not
                // shown.
                if (selectedOption == 0)
                    return;

                Date now = new Date();

                // Matched by a dismiss in both listeners below.
                prefs.show();

                Map<String, Object> params = new HashMap<>();
                params.put("tracking_code", issue.getOrderId() + "");
                params.put("option", "1");
                params.put("action", "1");
                params.put("pipe_status", "707");
                params.put("group", "29");
                // Whole seconds since the epoch, because integer division drops the milliseconds:
                // 5999 ms gives "5".
                params.put("time_store", (now.getTime() / 1000 + ""));

                // Option 1 sends one fixed note string and option 2 the other; all other
                // parameters are the same for both choices and match those of the delivery screen.
                if (selectedOption == 1)
                    params.put("note", getActivity().getString(R.string.issues_pickup_option_not_change));
                else
                    params.put("note", getActivity().getString(R.string.issues_pickup_option_post));

                Request request = new SyrivanJsonRequest("api/v1/order-process/create-journey", params,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                prefs.dismiss();

                                if (callback != null) {
                                    callback.onComplete();
                                    // Goes back only after onComplete, so the caller is notified
                                    // first.
                                    hostActivity.onBackPressed();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        prefs.dismiss();
                        AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                    }
                }, (byte) 0);
                // Tagged with the fragment's tag so its requests can be cancelled together through
                // requestQueue.cancelAll.
                request.setTag(tag);
                requestQueue.add(request);
            }
            break;
        }
    }
}
