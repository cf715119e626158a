/*
 * Shows a scrollable list of orders, binding each OrderItemResponse into a swipeable row with its
 * tracking code, service icon, status and courier, creation time, recipient and collected money.
 * While hasMore is set, the last index gets the load-more view type, and binding that row asks
 * loadMoreListener for more. Row taps go to the owning fragment and the call button goes to
 * actionListener. The approve and cancel buttons open a confirmation dialog whose OK sends a
 * status change through the app's request queue. A successful change removes the row, reports an
 * empty list to actionListener and rebinds every row.
 */
package com.syrivan.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.fragment.orders.OrderGroupFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.OrderItemResponse;
import com.syrivan.swipeLayout.SwipeLayout;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the adapter position stored in the holder at its latest bind.
     */
    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Optional host callbacks; every call site checks actionListener for null before using it.
     */
    public interface OrderActionListener {
        public void onCallPhone(String phoneNumber);

        public void onListEmpty();

        public void onEdit(String trackingCode);
    }

    /**
     * When null, binding the load-more row does nothing.
     */
    public LoadMoreListener loadMoreListener;

    private UserSession session;

    /**
     * The constructor replaces this with the caller's list, and successful status changes remove
     * rows from it directly, so the caller's list object shrinks as well.
     */
    List<OrderItemResponse> orders = new ArrayList<OrderItemResponse>();
    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int typeItem = 1;
    private final int typeLoadMore = 0;
    Activity activity;
    LoadingDialog progressDialog;
    private int listType = 0;

    OrderGroupFragment orderFragment;
    private int spanCount = 2;
    /**
     * While true, the last position uses the load-more layout and triggers onLoadMore. Setting it
     * to false turns that row back into an ordinary order row.
     */
    public boolean hasMore = true;
    public OrderActionListener actionListener = null;

    public OrderItemAdapter(Activity context, List<OrderItemResponse> itemList, OrderGroupFragment fragment,
            int listType) {
        this.activity = context;
        this.orders = itemList;
        this.orderFragment = fragment;
        this.listType = listType;
        session = new UserSession(this.activity);
        // Shown by updateOrderStatus while its request is in flight.
        progressDialog = LoadingDialog.create(activity);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While hasMore is true, the order at the last index is drawn as the load-more row instead
        // of its own data. With 10 orders, position 9 gets typeLoadMore and positions 0 to 8 get
        // typeItem.
        if (position == (orders.size() - 1) && hasMore) {
            return this.typeLoadMore;
        } else {
            return this.typeItem;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are rebuilt on every bind and capture this bind's position. That position
        // stays correct because a successful update calls notifyDataSetChanged, which binds every
        // row again.
        if (holder instanceof OrderViewHolder) {
            final OrderViewHolder orderViewHolder = (OrderViewHolder) holder;

            // format data
            final OrderItemResponse order = orders.get(position);
            orderViewHolder.trackingCodeText.setText(order.getTrackingCode());

            // One-based row number, so position 0 shows "1.".
            orderViewHolder.numberText.setText(String.valueOf((position + 1) + "."));

            // Service Id
            int serviceId = order.getServiceId();
            // Several service ids share an icon; ids outside the listed cases set no icon text.
            switch (serviceId) {
                case 1:
                case 9:
                    orderViewHolder.serviceIcon.setText(R.string.fa_truck);
                    break;
                case 2:
                case 8:
                    orderViewHolder.serviceIcon.setText(R.string.fa_plane);
                    break;
                case 3:
                    orderViewHolder.serviceIcon.setText(R.string.fa_rocket);
                    break;
                case 4:
                case 7:
                    orderViewHolder.serviceIcon.setText(R.string.fa_motorcycle);
                    break;
                default:
                    break;
            }

            // Status
            int groupStatus = order.getMetaStatus().getGroupOrderStatus().getGroupStatus();

            // The group status read above also drives the button and check-mark visibility below.
            // The label joins the meta status name and the courier name with a middle dot, so both
            // getters must return objects or binding throws.
            String otherStatus = order.getMetaStatus().getName() + " · " + order.getCourier().getName();
            orderViewHolder.metaStatusText.setText(otherStatus);

            // Time
            String relativeTime = AppUtils.formatRelativeTime(activity, String.valueOf(order.getTimeCreate()));
            // The creation time is passed to the relative-time formatter as its decimal string
            // form.
            orderViewHolder.timeText.setText(relativeTime);

            // Recipient
            String recipientFull = order.getToName() + " · " + order.getToOrderAddress().getCityName().replace("\n", "");
            // Newlines in the city name are removed before it is joined to the recipient name.
            orderViewHolder.recipientText.setText(recipientFull);

            // Money
            Long moneyLong = order.getOrderDetail().getMoneyCollect();
            // The collected amount is formatted with the currency symbol from AppConstants and
            // then followed by the product name.
            String money = AppUtils.formatLongWithDots(String.valueOf(moneyLong), AppConstants.getCurrencySymbol()) +
                    " · " + order.getProductName();
            orderViewHolder.moneyText.setText(money);

            // ẩn nút edit
            orderViewHolder.editButton.setVisibility(View.GONE);
            // Every bind resets visibility because holders are recycled. Edit is always hidden,
            // call is always shown, and only group status 12 shows approve and cancel.
            orderViewHolder.callButton.setVisibility(View.VISIBLE);
            if (groupStatus == 12) {
                orderViewHolder.approveButton.setVisibility(View.VISIBLE);
                orderViewHolder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                orderViewHolder.approveButton.setVisibility(View.GONE);
                orderViewHolder.cancelButton.setVisibility(View.GONE);
            }

            // Verified orders past group status 15 show a check mark
            if (groupStatus > 15) {
                if (order.getVerifyId() == 1) {
                    orderViewHolder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    orderViewHolder.checkImage.setVisibility(View.GONE);
                }
            } else {
                orderViewHolder.checkImage.setVisibility(View.GONE);
            }

            // Handle swipe buttons events
            orderViewHolder.callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onCallPhone(order.getToPhone());
                }
            });

            orderViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The swipe is closed before the dialog, so the row stays closed whether or
                    // not the user confirms.
                    orderViewHolder.swipeLayout.close();
                    confirmOrderAction(order, position, 0);
                }
            });

            orderViewHolder.approveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    orderViewHolder.swipeLayout.close();
                    confirmOrderAction(order, position, 1);
                }
            });

            orderViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        // close swipe
                        orderViewHolder.swipeLayout.close();

                        actionListener.onEdit(order.getTrackingCode());
                    }
                }
            });

            // Stored for the row-click handler, which forwards it to the fragment. Closing the
            // swipe next keeps a recycled row from showing another order's open buttons.
            orderViewHolder.position = position;

            // Close swipe layouts
            orderViewHolder.swipeLayout.close();
        } else if (holder instanceof LoadMoreViewHolder && this.loadMoreListener != null) {
            // onLoadMore runs each time this row is bound while hasMore is true, so the listener
            // is called again whenever the row is bound anew.
            if (hasMore)
                this.loadMoreListener.onLoadMore();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than typeItem gets the load-more layout.
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_vandon, parent, false);

            viewHolder = new OrderViewHolder(itemView, new ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // Row taps go to the fragment, not to actionListener.
                    orderFragment.showOrderActions(position);

                }
            });
        } else {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.loadmore_layout, parent, false);
            viewHolder = new LoadMoreViewHolder(v);
        }
        return viewHolder;
    }

    // action 0 = cancel, action 1 = approve
    private void confirmOrderAction(final OrderItemResponse order, final int position, final int action) {
        // The prompt stays empty for any action other than 0 or 1, and then no dialog is shown.
        String prompt = "";

        if (action == 0) // cancel
            prompt = activity.getString(R.string.order_item_confirm_cancel, order.getTrackingCode());
        else if (action == 1) { // approve order
            prompt = activity.getString(R.string.order_item_confirm_approve, order.getTrackingCode());
        }
        if (prompt.length() > 0) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                    activity);
            alertBuilder.setTitle(activity.getString(R.string.thongbao));
            // The dialog is not cancelable, so it closes only through its OK or cancel button. The
            // cancel button has no listener and changes nothing.
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(prompt);
            alertBuilder.setPositiveButton(activity.getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Cancel logs to Intercom and analytics before the request is sent, so
                            // those events are recorded even when the request later fails.
                            if (action == 0) { // cancel
                                IntercomEvents.logCancelOrder(UserSession.getEmailLogin(),
                                        order.getTrackingCode());
                                AnalyticsEvents.logCancelOrder(0);

                                // Orders still in status 12 are cancelled with status 22, others get status 28
                                if (order.getStatus() == 12) {
                                    int status = 22;
                                    Integer id = order.getId();
                                    Long totalMoney = order.getOrderDetail().getMoneyCollect();
                                    updateOrderStatus(id, status, position);
                                } else {
                                    int status = 28;
                                    Integer id = order.getId();
                                    Long totalMoney = order.getOrderDetail().getMoneyCollect();
                                    updateOrderStatus(id, status, position);
                                }
                            } else if (action == 1) {
                                // Intercom log
                                int codPromotion = order
                                        .getToCountryId() == AppConstants.DOMESTIC_COUNTRY_ID ? 1
                                                : ((order.getDomain().contains("apps.partner-shop.example") ?
                                                        3
                                                        : 5));

                                // codPromotion is 1 when the recipient country is domestic.
                                // Otherwise it is 3 when the order's domain contains the partner
                                // host string and 5 for anything else. It is sent to Intercom
                                // together with the first-order time.
                                IntercomEvents.logCreateOrder(UserSession.getEmailLogin(),
                                        order.getTrackingCode(), codPromotion,
                                        UserSession.getFirstOrderTime());
                                AnalyticsEvents.logApproveOrder(0);

                                // Approval always requests status 21, which the success handler
                                // maps to the approve toast.
                                int status = 21;
                                Integer id = order.getId();
                                Long totalMoney = order.getOrderDetail().getMoneyCollect();
                                updateOrderStatus(id, status, position);
                            }
                        }
                    });
            alertBuilder.setNegativeButton(
                    activity.getString(R.string.button_cancel), null);
            alertBuilder.show();
        }
    }

    private void updateOrderStatus(Integer id, final int status, final int position) {
        progressDialog.show();

        // Only the order id and the target status are sent as parameters.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("status", status);
        // json request
        Request jsonObjReq = new SyrivanEmbeddedRequest(
                "api/public/v1/order-change/edit",
                params,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response1) {
                        // On success, the row at the captured position is removed and the
                        // empty-list callback fires if nothing remains. A toast is shown, and
                        // notifyDataSetChanged then rebinds all rows.
                        LoadingDialog.dismiss();
                        orders.remove(position);

                        if (orders.size() == 0 && actionListener != null)
                            actionListener.onListEmpty();

                        // Status 21 shows the approve message and 22 or 28 shows the cancel
                        // message; any other status shows no toast.
                        if (status == 21)
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.message_order_item_approve),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        else if (status == 22 || status == 28)
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.message_order_item_cancel),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list is left unchanged and only an error dialog appears.
                        LoadingDialog.dismiss();
                        AppUtils.showErrorDialog(activity);
                    }
                });

        // The tag lets these requests be cancelled as a group by tag in the Volley queue.
        String tag_json_obj = "VanDonAdapter_OrderEdit";
        jsonObjReq.setTag(tag_json_obj);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Static, so it holds no reference to the adapter; clicks reach the fragment only through the
     * listener passed in.
     */
    static final class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        FontViewRobotoCondensed cancelButton, approveButton, editButton, callButton;

        FontViewRobotoCondensed trackingCodeText;
        FontViewRobotoCondensed statusText;
        FontViewRobotoCondensed metaStatusText;
        FontViewRobotoCondensed timeText;
        FontViewRobotoCondensed recipientText;
        FontViewRobotoCondensed moneyText;
        FontView serviceIcon;
        FontViewRobotoCondensed numberText;
        ImageView checkImage;

        ItemClickListener itemClickListener;
        int position;

        public OrderViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
            // The left edge reveals bottom_wrapper and the right edge reveals bottom_wrapper2,
            // giving each row action panels on both sides.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.bottom_wrapper));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper2));

            approveButton = (FontViewRobotoCondensed) itemView.findViewById(R.id.sw_duyetdon);
            cancelButton = (FontViewRobotoCondensed) itemView.findViewById(R.id.sw_huydon);
            editButton = (FontViewRobotoCondensed) itemView.findViewById(R.id.sw_Edit);
            callButton = (FontViewRobotoCondensed) itemView.findViewById(R.id.sw_goidien);

            // All four buttons start visible; onBindViewHolder then hides or shows them for each
            // order.
            approveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);

            trackingCodeText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv1);
            statusText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv2);
            metaStatusText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv3);
            timeText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv4);
            moneyText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv6);
            recipientText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv5);
            serviceIcon = (FontView) itemView
                    .findViewById(R.id.img_icair);
            numberText = (FontViewRobotoCondensed) itemView
                    .findViewById(R.id.tv_number);
            this.checkImage = (ImageView) itemView.findViewById(R.id.imgCheckDoiSoat);

            this.itemClickListener = itemClickListener;
            // The whole row is the click target, and onClick below forwards the stored position.
            itemView.setOnClickListener(this);

            // Keep the row unclickable while swiping; re-enable shortly after it closes
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                @Override
                public void onStartOpen() {
                    // While the row is starting to open, open, closing or moving, clicks on the
                    // swipe layout are disabled.
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onOpen() {
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onStartClose() {
                    swipeLayout.setClickable(false);
                }

                @Override
                public void onClose() {
                    // A 500 ms timer with a 1000 ms tick interval does nothing until onFinish,
                    // which re-enables clicks about half a second after the row closes.
                    CountDownTimer timer = new CountDownTimer(500, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            swipeLayout.setClickable(true);
                        }
                    };
                    timer.start();
                }

                @Override
                public void onUpdate() {
                    swipeLayout.setClickable(false);
                }

            });

        }

        @Override
        public void onClick(View view) {
            // No call is made when the holder was built without a listener.
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(this.position);
            }

        }
    }

    /**
     * An inner class rather than a static one, holding only its view; the load-more branch of
     * onBindViewHolder handles its binding.
     */
    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

    }
}
