/*
 * Shows a screen where a note is typed for an issue order and posted as a journey entry to the
 * create-journey endpoint. The caller sets issue, which supplies the title and tracking code, and
 * callback before the view is built. Tapping Next sends the request, and a successful reply calls
 * callback.onComplete and goes back. Each request carries the fragment's tag so onDestroyView can
 * cancel it.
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

public final class IssuesDeliveryFragment extends BaseFragment {

    private View rootView;
    /**
     * Put on every request from this fragment so onDestroyView can cancel them all with one
     * cancelAll call.
     */
    private String tag = "IssuesDelieveryFragment";

    private com.syrivan.utilitis.ui.EditText noteEditText;

    /**
     * Set by the caller; when it is null, a successful request only dismisses prefs and the screen
     * stays open.
     */
    DeliveryDialogCallback callback = null;

    // interface to fragment
    public interface DeliveryDialogCallback {
        void onComplete();
    }


    public static IssuesDeliveryFragment newInstance() {
        return new IssuesDeliveryFragment();
    }

    /**
     * Must be set before the view is created, because onCreateView reads its tracking order for
     * the title and the Next handler reads its order id.
     */
    public OrderIssuesModel issue;


    /**
     * The toolbar's up arrow goes back as the system Back key would; other items fall through to
     * the default handling.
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
        // Removes every options-menu item, leaving the toolbar with only its navigation icon.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.issues_delivery_layout, container, false);

        final CoordinatorLayout coordinator = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Passing null still makes the layout clickable, so taps on empty space are consumed here
        // instead of reaching views underneath.
        coordinator.setOnClickListener(null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        hostActivity.setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        titleTextView.setText(issue.getTrackingOrder());

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        noteEditText = (com.syrivan.utilitis.ui.EditText) rootView.findViewById(R.id.issues_delivery_note);


        RelativeLayout actionNext = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        actionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date now = new Date();

                // prefs is dismissed in both the success and the error listener, so each show here
                // is matched by exactly one dismiss.
                prefs.show();

                Map<String, Object> params = new HashMap<>();
                // Every value goes as a string; the fixed option, action, pipe_status and group
                // values are the same ones the pickup screen sends.
                params.put("tracking_code", issue.getOrderId() + "");
                params.put("option", "1");
                params.put("action", "1");
                params.put("pipe_status", "707");
                params.put("group", "29");
                // Whole seconds since the epoch, because integer division drops the milliseconds:
                // 5999 ms becomes "5".
                params.put("time_store", (now.getTime() / 1000 + ""));
                // Trimmed so leading and trailing spaces are not sent; an empty field still sends
                // an empty note.
                params.put("note", noteEditText.getText().toString().trim());
                Request request = new SyrivanJsonRequest("api/v1/order-process/create-journey", params,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                prefs.dismiss();

                                if (callback != null) {
                                    callback.onComplete();
                                    // Goes back only after onComplete, so the caller is notified
                                    // before this screen is popped.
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
                request.setTag(tag);
                requestQueue.add(request);
            }
        });


    }

    @Override
    public void onDestroyView() {
        // Cancels any pending request before the views go, so its listeners do not run against a
        // destroyed view.
        requestQueue.cancelAll(tag);
        super.onDestroyView();
    }
}
