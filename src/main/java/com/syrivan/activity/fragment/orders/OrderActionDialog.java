package com.syrivan.activity.fragment.orders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Action sheet for one order, offering the status changes its group allows, the same ones as the
 * order detail menu: group 12 (waiting for approval) can be approved (status 21) or cancelled
 * (status 22); groups 13 to 15 can be cancelled (status 28); other groups only show Close. Each
 * change is confirmed first, then sent as GET api/public/v1/order-change/edit {id, status}. When
 * the server accepts it, callback.onCancelled() runs so the caller reloads its list, and the sheet
 * closes.
 */
public final class OrderActionDialog extends BaseDialogFragment {

    public interface OrderActionCallback {
        /**
         * The order's status was changed on the server (cancelled or approved).
         */
        void onCancelled();
    }

    /**
     * Sent as "id" with the status change.
     */
    public String orderId = "0";
    /**
     * The tracking code, shown in the title and the confirmations.
     */
    public String orderCode = "";
    /**
     * The order's group status; it decides which actions are offered.
     */
    public int groupStatus = 0;
    /**
     * Called after a successful change. While it is null the change is still sent.
     */
    public OrderActionCallback callback = null;

    private final String requestTag = "OrderActionDialog";
    private RequestQueue requestQueue;
    private boolean loading = false;

    public static OrderActionDialog newInstance() {
        OrderActionDialog fragment = new OrderActionDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_action_dialog_layout, container, false);

        TextView titleView = (TextView) rootView.findViewById(R.id.order_action_title_textview);
        titleView.setText(getString(R.string.detail_order_title, orderCode));

        Button approveButton = (Button) rootView.findViewById(R.id.order_action_approve_button);
        Button cancelButton = (Button) rootView.findViewById(R.id.order_action_cancel_button);
        Button closeButton = (Button) rootView.findViewById(R.id.order_action_close_button);

        approveButton.setVisibility(groupStatus == 12 ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(groupStatus >= 12 && groupStatus <= 15 ? View.VISIBLE : View.GONE);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(21);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 12 orders are not picked up yet (22); later groups need a pickup cancel (28).
                confirm(groupStatus == 12 ? 22 : 28);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(requestTag);
        if (loading) {
            loading = false;
            LoadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * status 21 approves, 22 and 28 cancel; the matching question is asked before anything is sent.
     */
    private void confirm(final int status) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String message;
        switch (status) {
            case 21:
                message = getString(R.string.order_item_confirm_approve, orderCode);
                break;
            case 22:
                message = getString(R.string.order_item_confirm_cancel, orderCode);
                break;
            default:
                message = getString(R.string.order_item_pickup_cancel, orderCode);
                break;
        }
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.thongbao))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendStatus(status);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), null)
                .show();
    }

    void sendStatus(int status) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (status == 21) {
            AnalyticsEvents.logApproveOrder(0);
        } else {
            AnalyticsEvents.logCancelOrder(0);
        }

        LoadingDialog.create(activity).show();
        loading = true;

        Map<String, Object> params = new HashMap<>();
        params.put("id", orderId);
        params.put("status", String.valueOf(status));
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/public/v1/order-change/edit", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading = false;
                        LoadingDialog.dismiss();
                        if (callback != null) {
                            callback.onCancelled();
                        }
                        dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                LoadingDialog.dismiss();
                FragmentActivity current = getActivity();
                if (current == null) {
                    return;
                }
                String message = ErrorMessages.getErrorMessage(error, current);
                if (message != null) {
                    AppUtils.showError(current, message);
                }
            }
        });
        request.setTag(requestTag);
        requestQueue.add(request);
    }
}
