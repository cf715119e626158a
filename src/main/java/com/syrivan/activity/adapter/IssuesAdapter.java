/*
 * Shows a paged list of order issues, each with tracking code, issue type, handling status and
 * time remaining, and asks for the next page when the end of the list comes into view. While
 * hasMore is true, the last position gets the load-more view type, and binding that row calls
 * listener.onLoadMore. Tapping an issue row hands its model to listener.onIssueClick. issues,
 * hasMore and listener are public, so the owning screen can update them between pages.
 */
package com.syrivan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.models.OrderIssuesModel;
import com.syrivan.utilitis.TimeCalculator;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

/**
 *
 * Adapter to show list of issues record
 *
 *
 */

public final class IssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnIssueActionListener {
        void onLoadMore();
        void onIssueClick(OrderIssuesModel model);
    }

    public ArrayList<OrderIssuesModel> issues;
    /**
     * When false, the last row binds as an ordinary issue and binding no longer triggers
     * onLoadMore.
     */
    public boolean hasMore = true;
    public int position = 0;

    public OnIssueActionListener listener = null;

    private Context context;
    private LayoutInflater inflater;

    public IssuesAdapter(Context context, ArrayList<OrderIssuesModel> issues) {
        this.context = context;
        this.issues = issues;
        this.inflater = LayoutInflater.from(context);
    }


    // view type ids are zero-based: the ViewType value minus one
    @Override
    public int getItemViewType(int position) {
        // With hasMore true, the last entry of issues takes the load-more slot. For five issues,
        // positions 0 to 3 get ITEM - 1 = 1 and position 4 gets LOAD_MORE - 1 = 0. An empty list
        // has no positions, so nothing is bound.
        if (position == issues.size() - 1 && hasMore) {
            return ViewType.LOAD_MORE - 1;
        } else {
            return ViewType.ITEM - 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 inflates loadmore_layout; every other value gets an issue row.
        if (viewType == ViewType.LOAD_MORE - 1) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.loadmore_layout, parent, false));
        }
        return new IssueViewHolder(inflater.inflate(R.layout.issues_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IssueViewHolder) {
            final OrderIssuesModel issue = this.issues.get(position);
            ((IssueViewHolder) holder).trackingCodeText.setText(issue.getTrackingOrder());
            // Types outside 1 to 4 have no case, so statusText keeps whatever a recycled holder
            // last showed.
            switch (issue.getType()) {
                case 1:// delivery fail
                    ((IssueViewHolder) holder).statusText.setText(context
                            .getString(R.string.issues_status_delivery_fail));
                    break;
                case 2:// return
                    ((IssueViewHolder) holder).statusText.setText(context
                            .getString(R.string.issues_status_return));
                    break;
                case 3:// pick fail
                    ((IssueViewHolder) holder).statusText.setText(context
                            .getString(R.string.issues_status_pickup_fail));
                    break;
                case 4:// over weight
                    ((IssueViewHolder) holder).statusText.setText(context
                            .getString(R.string.issues_status_over_weight));
                    break;
            }
            // Handling status 0 to 3 picks the label; other values leave statusOrderText
            // unchanged.
            switch (issue.getStatus()) {
                case 1:
                    ((IssueViewHolder) holder).statusOrderText.setText(context
                            .getString(R.string.issues_type_reply_hanlding));
                    break;
                case 2:
                    ((IssueViewHolder) holder).statusOrderText.setText(context
                            .getString(R.string.issues_type_success_hanlding));
                    break;
                case 3:
                    ((IssueViewHolder) holder).statusOrderText.setText(context
                            .getString(R.string.issues_type_fail_hanlding));
                    break;
                case 0:
                    ((IssueViewHolder) holder).statusOrderText.setText(context
                            .getString(R.string.issues_type_not_hanlding));
                    break;
                default:
                    break;
            }
            // set leadtime
            long esttime = issue.getTimeCreate() + (24 * 3600);
            // esttime adds 24 * 3600 = 86400 to the creation time. The hours and minutes left are
            // computed against the current time rendered in the dd/MM/yy HH:mm pattern.
            String nowFormat = AppUtils.formatNow("dd/MM/yy HH:mm");
            long hourCount = TimeCalculator.getHoursLeft(nowFormat, esttime);
            long minuteCount = TimeCalculator.getMinutesLeft(nowFormat, esttime);
            // Hours take priority while any remain. With zero hours but minutes left, the minute
            // count is shown, and once both reach zero or below the field is blanked. For example,
            // hourCount 0 and minuteCount 45 shows the minute string with 45.
            if (hourCount > 0) {
                ((IssueViewHolder) holder).leadTimeText.setText(context
                        .getString(R.string.issues_item_esttime_hour, hourCount));
            } else if (hourCount <= 0 && minuteCount > 0) {
                ((IssueViewHolder) holder).leadTimeText.setText(context
                        .getString(R.string.issues_item_esttime_minute, minuteCount));
            } else {
                ((IssueViewHolder) holder).leadTimeText.setText("");
            }

            ((IssueViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIssueClick(issue);
                    }
                }
            });

        } else if (listener != null && hasMore) {
            // Reached only for the load-more holder, so another page is requested each time that
            // row is bound, including rebinds caused by scrolling.
            listener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return this.issues.size();
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the issue row views.
     */
    static final class IssueViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected TextView trackingCodeText, statusText, statusOrderText,
                leadTimeText;

        public IssueViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.issues_item_master);
            trackingCodeText = (TextView) itemView
                    .findViewById(R.id.issues_item_tracking_code);
            statusText = (TextView) itemView.findViewById(R.id.issuse_item_status);
            statusOrderText = (TextView) itemView.findViewById(R.id.issues_item_status_order);
            leadTimeText = (TextView) itemView.findViewById(R.id.leadtimeTextView);
        }
    }

    final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The constants start at 1 and are shifted down by one wherever a view type is produced or
     * compared.
     */
    private static final class ViewType {
        public static final int ITEM = 2;
        public static final int LOAD_MORE = 1;
    }
}
