/*
 * Shows one order issue and lets the user resolve it, with the available actions chosen by the
 * order's type. The caller sets the public order field, and optionally attempts and listener,
 * before the view is built. onViewCreated fills the receiver fields and wires the two buttons.
 * Some actions open a delivery or pickup fragment, and others post a change-order or
 * accept-over-weight request on the shared Volley queue. Success notifies the listener and
 * navigates back. The remaining-time label is refreshed once a minute by a chain of one-shot Timer
 * tasks on a background thread. That chain is stopped in onDestroyView under the fragment's lock,
 * where pending requests are also cancelled by tag and the drawer is unlocked again.
 */
package com.syrivan.activity.fragment.issues;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.activity.OrderActivity;
import com.syrivan.activity.fragment.orders.OrderDetailFragment;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.OrderIssuesModel;
import com.syrivan.utilitis.AnimationType;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.TimeCalculator;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.TextView;
import com.syrivan.view.RequestHelpActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class OrderIssuesDetailFragment extends BaseFragment {
    private String                 TAG           = "OrderIssuesDetailFragment";
    private View                   rootView;
    /**
     * Must be set before the view is created, because onCreateView, onViewCreated and the timer
     * refresh all dereference it without a null check.
     */
    public OrderIssuesModel        order;
    /**
     * Any value above 0 hides both action buttons at the end of onViewCreated, whatever the order
     * type.
     */
    public int                     attempts      = 0;
    private TextView               estimatedTimeView;
    /**
     * When false, showJourneys shows a short list with a "more" row. Tapping that row sets this
     * flag and rebuilds the full list.
     */
    private boolean                showAllJourneys=false;
    /**
     * Replaced by a fresh Timer on every reschedule, so onDestroyView cancels whichever timer is
     * current at that moment.
     */
    private Timer                  refreshTimer  = new Timer();
    /**
     * Set by onDestroyView and cleared by onViewCreated. Read and written under the fragment lock.
     */
    private volatile boolean       refreshStopped = false;


    public interface OnIssueActionListener {
        void onActionDone();
    }

    /**
     * Told after a successful action so the caller can react, for example by reloading. It is
     * package-private, so only code in this package can set it.
     */
    OnIssueActionListener listener = null;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_issues_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_request:
                // Open the request help screen for this order
                final Intent intent = new Intent(getActivity(), RequestHelpActivity.class);
                intent.putExtra("order_tracking", order.getTrackingOrder());
                intent.putExtra("order_title", "Issues_Detail");
                getActivity().startActivity(intent);
                return true;
            case R.id.action_share:
                final OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
                orderDetailFragment.orderCode = order.getTrackingOrder();
                hostActivity.showFragment(orderDetailFragment, true, AnimationType.PUSH_BOTTOM_TO_TOP);
                return true;
            case android.R.id.home:
                hostActivity.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is the app-wide one from RequestManager. Requests are tagged so onDestroyView
        // can cancel them. The next line casts the host to OrderActivity, so any other host
        // throws, and sets lock mode 1 (LOCK_MODE_LOCKED_CLOSED), which onDestroyView reverts to 0
        // (unlocked).
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        ((OrderActivity) getActivity()).drawerLayout.setDrawerLockMode(1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // As on the tabs screen, the root's null click listener makes it clickable, so touches do
        // not fall through to the fragment below.
        rootView = inflater.inflate(R.layout.order_issues_detail_layout, container, false);
        ((CoordinatorLayout) rootView.findViewById(R.id.main_content)).setOnClickListener(null);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        final TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        titleTextView.setText(order.getTrackingOrder());

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        estimatedTimeView = view.findViewById(R.id.issues_detail_esttime);
        // Cleared before the first update and scheduling, so a view recreated after onDestroyView
        // starts refreshing again.
        refreshStopped = false;
        // Fills the label at once on the UI thread. scheduleRefresh then repeats this every 60000
        // ms, one minute, from the timer thread.
        updateEstimatedTime();
        scheduleRefresh();

        final OrderIssuesModel.ReceiverOrder receiverOrder = order.getReceiver();

        final TextView receiverName = rootView.findViewById(R.id.issues_detail_receiver_name);
        receiverName.setText(receiverOrder.getName());

        final TextView receiverPhone = rootView.findViewById(R.id.issues_detail_receiver_phone_number);
        receiverPhone.setText(receiverOrder.getPhone());

        final TextView receiverAddress = rootView.findViewById(R.id.issues_detail_receiver_address);
        receiverAddress.setText(receiverOrder.getAddress());

        final Button pickupDelivery = view.findViewById(R.id.issues_detail_pickup_delivery);
        final Button returnCancel = view.findViewById(R.id.issues_detail_return_cancel);

        final TextView overWeightMessageView = rootView.findViewById(R.id.issues_detail_ower_weight);
        overWeightMessageView.setVisibility(View.GONE);

        // Types 1 and 2 get a delivery button and a return button. Type 3 gets a pickup button and
        // a cancel button. Type 4 hides the first button and offers accepting the extra weight.
        // For any other type, both buttons keep the text and listeners set in the layout.
        switch (order.getType()) {
            case 1:
                pickupDelivery.setText(getActivity().getString(R.string.issues_detail_button_delivery));
                pickupDelivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog fragment shares this order object. In this callback, the
                        // listener call and back navigation happen only when a listener is set,
                        // unlike the network callbacks below, which go back either way.
                        final IssuesDeliveryFragment deliveryDialogFragment = IssuesDeliveryFragment.newInstance();
                        deliveryDialogFragment.issue = order;
                        deliveryDialogFragment.callback = new IssuesDeliveryFragment.DeliveryDialogCallback() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onActionDone();
                                    hostActivity.onBackPressed();
                                }
                            }
                        };
                        hostActivity.showFragment(deliveryDialogFragment, true);
                    }
                });

                returnCancel.setText(getActivity().getString(R.string.issues_detail_button_return));
                returnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every path that follows ends in LoadingDialog.dismiss(), whether the
                        // request succeeds or fails.
                        prefs.show();

                        // Every value goes in as a string. option is the order type, and the
                        // status, action and note values are the same in the type 1, 2 and 3
                        // branches.
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("tracking_code", order.getTrackingOrder());
                        hashMap.put("courier", order.getReceiver().getCourierId()+"");
                        hashMap.put("option", String.valueOf(order.getType()));
                        hashMap.put("status", "61");
                        hashMap.put("action",  "2");
                        hashMap.put("note",  getActivity().getString(R.string.issues_verify_return));
                        SyrivanJsonRequest jsRequest = new SyrivanJsonRequest("api/v1/order-process/change-order",
                                hashMap,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        LoadingDialog.dismiss();
                                        if (listener != null) {
                                            listener.onActionDone();
                                        }
                                        hostActivity.onBackPressed();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                            }
                        }, (byte) 0);
                        // The tag matches the one onDestroyView cancels, so a response arriving
                        // after the view is gone is dropped instead of calling onBackPressed.
                        jsRequest.setTag(TAG + "_Change_Return");
                        requestQueue.add(jsRequest);
                    }
                });
                break;
            // Behaves exactly like type 1: same delivery dialog and the same change-order payload,
            // apart from option, which carries the type.
            case 2:
                pickupDelivery.setText(getActivity().getString(R.string.issues_detail_button_delivery));
                pickupDelivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final IssuesDeliveryFragment deliveryDialogFragment = IssuesDeliveryFragment.newInstance();
                        deliveryDialogFragment.issue = order;
                        deliveryDialogFragment.callback = new IssuesDeliveryFragment.DeliveryDialogCallback() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onActionDone();
                                    hostActivity.onBackPressed();
                                }
                            }
                        };
                        hostActivity.showFragment(deliveryDialogFragment, true);
                    }
                });

                returnCancel.setText(getActivity().getString(R.string.issues_detail_button_return));
                returnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.show();

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("tracking_code", order.getTrackingOrder());
                        hashMap.put("courier", order.getReceiver().getCourierId() + "");
                        hashMap.put("option", String.valueOf(order.getType()));
                        hashMap.put("status", "61");
                        hashMap.put("action", "2");
                        hashMap.put("note", getActivity().getString(R.string.issues_verify_return));
                        SyrivanJsonRequest jsRequest = new SyrivanJsonRequest("api/v1/order-process/change-order",
                                hashMap,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        LoadingDialog.dismiss();
                                        if (listener != null) {
                                            listener.onActionDone();
                                        }
                                        hostActivity.onBackPressed();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                            }
                        }, (byte) 0);
                        jsRequest.setTag(TAG + "_Change_Return");
                        requestQueue.add(jsRequest);
                    }
                });

                break;
            // Type 3 opens the pickup fragment instead of the delivery one. Its cancel button
            // sends the same change-order fields as the return button, with option set to "3".
            case 3:
                pickupDelivery.setText(getActivity().getString(R.string.issues_detail_button_pickup));
                pickupDelivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final IssuesPickupFragment pickupDialogFragment = IssuesPickupFragment.newInstance();
                        pickupDialogFragment.issue = order;
                        pickupDialogFragment.callback = new IssuesPickupFragment.PickupDialogCallback() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onActionDone();
                                    hostActivity.onBackPressed();
                                }
                            }
                        };
                        hostActivity.showFragment(pickupDialogFragment, true);

                    }
                });

                returnCancel.setText(getActivity().getString(R.string.issues_detail_button_cancel));
                returnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.show();

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("tracking_code", order.getTrackingOrder());
                        hashMap.put("courier", order.getReceiver().getCourierId() + "");
                        hashMap.put("option", String.valueOf(order.getType()));
                        hashMap.put("status", "61");
                        hashMap.put("action", "2");
                        hashMap.put("note", getActivity().getString(R.string.issues_verify_return));
                        SyrivanJsonRequest jsRequest = new SyrivanJsonRequest("api/v1/order-process/change-order",
                                hashMap,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        LoadingDialog.dismiss();
                                        if (listener != null) {
                                            listener.onActionDone();
                                        }
                                        hostActivity.onBackPressed();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                            }
                        }, (byte) 0);
                        jsRequest.setTag(TAG + "_Change_Return");
                        requestQueue.add(jsRequest);
                    }
                });

                break;
            case 4:

                // The message has three arguments: the tracking code, the extra weight against the
                // total weight, and getPvk with the currency symbol, each number formatted by
                // AppUtils.formatLongWithDots. The two branches differ only in the word joining
                // the two weights. Html.fromHtml renders any markup in the resource string.
                overWeightMessageView.setVisibility(View.VISIBLE);
                if (order.getReceiver().getOverWeight()> 0) {
                    String message = getActivity().getString(R.string.issues_overweight_message,
                            order.getTrackingOrder(),
                            AppUtils.formatLongWithDots(order.getReceiver().getOverWeight() + "", "") + " on " + AppUtils.formatLongWithDots(order.getReceiver().getTotalWeight() + "", ""),
                            AppUtils.formatLongWithDots(order.getPvk() + "", "") + AppConstants.getCurrencySymbol());
                    overWeightMessageView.setText(Html.fromHtml(message));
                } else {
                    String message = getActivity().getString(R.string.issues_overweight_message,
                            order.getTrackingOrder(),
                            AppUtils.formatLongWithDots(order.getReceiver().getOverWeight() + "", "") + " bone " + AppUtils.formatLongWithDots(order.getReceiver().getTotalWeight() + "", ""),
                            AppUtils.formatLongWithDots(order.getPvk() + "", "") + AppConstants.getCurrencySymbol());
                    overWeightMessageView.setText(Html.fromHtml(message));
                }

                // Only one action is offered for this type, so the first button is hidden.
                pickupDelivery.setVisibility(View.GONE);

                returnCancel.setText(getActivity().getString(R.string.issues_detail_button_over_weight));
                returnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.show();

                        Map<String, Object> params = new HashMap<>();
                        params.put("tracking_code", order.getTrackingOrder());
                        // This endpoint needs only the tracking code. Its tag, _Over_Weight, is
                        // the second one cancelled in onDestroyView.
                        SyrivanJsonRequest jsRequest = new SyrivanJsonRequest("api/v1/order-process/accept-over-weight",
                                params,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        LoadingDialog.dismiss();
                                        if (listener != null) {
                                            listener.onActionDone();
                                        }
                                        hostActivity.onBackPressed();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
                            }
                        }, (byte) 0);
                        jsRequest.setTag(TAG + "_Over_Weight");
                        requestQueue.add(jsRequest);
                    }
                });

                break;
        }

        //Estimated Now
        long estimated = order.getTimeCreate()+86400L;
        String now = AppUtils.formatNow("dd/MM/yy HH:mm");
        long h = TimeCalculator.getHoursLeft(now, estimated);
        long m = TimeCalculator.getMinutesLeft(now, estimated);


        // Runs after the switch so it overrides the buttons it set up. Once attempts is above 0 or
        // the status is 2, no action can be started from this screen.
        if(this.attempts>0 || order.getStatus()== 2){
            pickupDelivery.setVisibility(View.GONE);
            returnCancel.setVisibility(View.GONE);
        }

        // Called only when there is at least one journey, so showJourneys can treat index 0 as
        // existing.
        if(order.getJourneys().size()>0)
            showJourneys();
    }

    @Override
    public void onDestroyView() {
        // Holds the same lock as the timer task. A task already running either finishes its
        // reschedule first, in which case the new timer is the one cancelled here, or it waits and
        // then sees refreshStopped and returns.
        synchronized (this) {
            refreshStopped = true;
            if (refreshTimer != null)
                refreshTimer.cancel();
        }
        ((OrderActivity) getActivity()).drawerLayout.setDrawerLockMode(0);
        // Cancelled requests in Volley do not deliver their callbacks, so no listener call or back
        // navigation happens after the view is destroyed.
        requestQueue.cancelAll(TAG + "_Over_Weight");
        requestQueue.cancelAll(TAG + "_Change_Return");
        super.onDestroyView();
    }

    /**
     * Called on the UI thread from onViewCreated and on the timer thread from scheduleRefresh.
     * View changes are therefore posted with runOnUiThread, not made directly.
     */
    private void updateEstimatedTime() {
        // A one-element array lets the Runnables below read a value that is assigned in different
        // branches.
        final String[] message = new String[1];
        //Estimated Now
        long estimated = order.getTimeCreate()+86400L;
        // The deadline is the order's creation time plus 86400, which is one day when counted in
        // seconds. The hours and minutes left are measured from the current time formatted as
        // dd/MM/yy HH:mm.
        String now = AppUtils.formatNow("dd/MM/yy HH:mm");
        long h = TimeCalculator.getHoursLeft(now, estimated);
        long m = TimeCalculator.getMinutesLeft(now, estimated);

        // Example: h = 2 and m = 15 use the hours text with "2" and "15". h = 0 and m = 40 use the
        // minutes text with "40". h = 0 and m = 0, or a negative h, fall through to the last
        // branch.
        if (h > 0) {
            message[0] = getActivity().getString(R.string.order_issues_esttime_hours, h+"", m+"");
        } else if(h == 0 && m > 0){
            message[0] = getActivity().getString(R.string.order_issues_esttime_minute, m+"");
        } else {
            message[0] = "";
            // Once hidden, the label stays hidden for the life of this view. Nothing in this class
            // makes it visible again, while later runs keep setting its text.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    estimatedTimeView.setVisibility(View.GONE);
                }
            });
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                estimatedTimeView.setText(Html.fromHtml(message[0]));
            }
        });
    }

    private void scheduleRefresh() {
        // Each call cancels the current timer and starts a new one with a single task 60000 ms
        // ahead. The task calls this method again, so the refresh continues as a chain of one-shot
        // timers until refreshStopped is set.
        refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Shares the lock with onDestroyView so that checking the flag, updating and
                // rescheduling cannot interleave with stopping.
                synchronized (OrderIssuesDetailFragment.this) {
                    if (refreshStopped)
                        return;
                    updateEstimatedTime();
                    scheduleRefresh();
                }
            }
        }, 60000);
    }

    /**
     * Rebuilds the list from scratch each time. removeAllViews keeps a second call, from the
     * "more" row, from adding rows twice.
     */
    private void showJourneys() {
        final LinearLayout journeyContainer = rootView.findViewById(R.id.issues_detail_status_list);
        journeyContainer.removeAllViews();

        View childView;
        for (int i = 0; i < order.getJourneys().size(); i++) {
            // Collapsed: only indexes 0 to 2 get rows. With 5 journeys, that is a filled top row,
            // an unfilled middle row and the "more" row at index 2. Indexes 3 and 4 are skipped.
            if (!showAllJourneys && i > 2) {
                continue;
            }
            // Expanded with 5 journeys: the top layout at 0, middle layouts at 1 to 3, the bottom
            // layout at 4, and every row is filled with data.
            if (i == 0) {
                childView = View.inflate(getActivity(), R.layout.journey_item_top, null);
            } else if (!showAllJourneys &&
                        ((order.getJourneys().size() == 1 && i == 1) ||
                        (order.getJourneys().size() > 1 && i == 2))){
                childView = View.inflate(getActivity(), R.layout.journey_status_more, null);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAllJourneys = true;
                        showJourneys();
                    }
                });
            } else if (i == order.getJourneys().size() - 1) {
                childView = View.inflate(getActivity(), R.layout.journey_item_bottom, null);
            } else {
                childView = View.inflate(getActivity(), R.layout.journey_item_middle, null);
            }
            journeyContainer.addView(childView);

            // When collapsed, only the top row gets journey data. Rows 1 and 2 are added as
            // layouts only.
            if(!showAllJourneys && i!=0)
                continue;
            OrderIssuesModel.JourneyItem journeyItem = order.getJourneys().get(i);
            final TextView journeyTitleTextView = childView.findViewById(R.id.journeyTitleTextView);
            journeyTitleTextView.setText(journeyItem.getStatusName());

            //Time Create
            final TextView journeyTimeTextView = childView.findViewById(R.id.journeyTimeTextView);
            // Splitting on the single space gives s[0] as the HH:mm part and s[1] as the
            // dd/MM/yyyy part. The split depends on this exact format string.
            String dateTimeFormat = AppUtils.formatTimestamp("HH:mm dd/MM/yyyy", journeyItem.getTimeCreate());
            String[] s = dateTimeFormat.split(" ");
            journeyTimeTextView.setText(getActivity().getString(R.string.detail_order_journey_date, s[0], s[1]));

            final TextView journeyCityTextView = childView.findViewById(R.id.journeyCityTextView);
            journeyCityTextView.setText(journeyItem.getCityName());

            final TextView journeyNoteTextView = childView.findViewById(R.id.journeyNoteTextView);
            journeyNoteTextView.setText(journeyItem.getNote());
        }
    }
}
