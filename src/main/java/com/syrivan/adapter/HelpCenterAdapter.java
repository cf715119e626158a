/*
 * Binds a RecyclerView of help-center notifications, each a CounterRecord whose label holds a JSON
 * object. Non-null records inflate the full notification row, and null entries inflate a progress
 * row used as a load-more footer. On each bind, the JSON "type" decides which sections of the
 * shared row layout are shown and which action buttons appear. Those buttons start activities,
 * open confirmation dialogs whose listeners receive the owning CenterHelpFragment, or pass a phone
 * number to the OnPhoneClickListener. A scroll listener added in the constructor calls
 * OnLoadMoreListener as the last visible row nears the end, and formatTimeAgo turns JSON
 * epoch-second timestamps into relative labels.
 */
package com.syrivan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.peacesoft.syrivan.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.account.ReportCancelClickListener;
import com.syrivan.account.OrderWeightAcceptClickListener;
import com.syrivan.account.RePickupClickListener;
import com.syrivan.account.ReDeliveryClickListener;
import com.syrivan.account.ConfirmReturnClickListener;
import com.syrivan.account.UnsubscribeClickListener;
import com.syrivan.account.UndoClickListener;
import com.syrivan.account.ReportCancelDismissListener;
import com.syrivan.account.OrderWeightCancelClickListener;
import com.syrivan.account.RePickupCancelClickListener;
import com.syrivan.account.ReDeliveryCancelClickListener;
import com.syrivan.account.ConfirmReturnCancelListener;
import com.syrivan.activity.CreateOrderActivity;
import com.syrivan.activity.IntentActivity;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.view.DetailTicketActivity;
import com.syrivan.view.RequestHelpActivity;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bound row captures its position, record and holder in anonymous listeners. All activity
 * launches and dialogs go through the fragment field and its getActivity(). Both public callback
 * fields may stay null: the scroll listener checks onLoadMoreListener, and the call buttons check
 * onPhoneClickListener, before calling them.
 */
public final class HelpCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matches what getItemViewType returns for a non-null record and what onCreateViewHolder
     * inflates as a notification row. Both methods compare against the literal 1, so changing this
     * field alone changes nothing.
     */
    private final int TYPE_ITEM = 1;
    /**
     * Matches the value for a null slot, which onCreateViewHolder turns into the progress footer.
     * Like TYPE_ITEM, the methods use the literal 0 rather than this field.
     */
    private final int TYPE_LOAD_MORE = 0;
    /**
     * Used to inflate rows, read string resources and colours, and as Picasso's context; launches
     * and dialogs use the fragment's activity instead.
     */
    private Context context;
    private com.syrivan.Utils.UserSession helper;
    /**
     * Package-private. Each dialog listener is constructed with it, and the row menu keeps its
     * open dialog in the fragment's dialog field.
     */
    com.syrivan.account.CenterHelpFragment fragment;
    /**
     * Public and assigned by the owner after construction; while it is null, the scroll listener
     * still computes positions but requests nothing.
     */
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Receives the customer phone from the call button of slow_delivery and delivery_failed rows,
     * only when the listener is set and the number is non-empty. The number is passed exactly as
     * the JSON held it.
     */
    public OnPhoneClickListener onPhoneClickListener = null;
    /**
     * The constructor replaces this empty list with the caller's own list object. Later additions,
     * removals or a trailing null footer made by the caller are therefore what getItemCount and
     * onBindViewHolder see, provided the caller also notifies the adapter.
     */
    public ArrayList<com.syrivan.model.CounterRecord> items = new ArrayList<>();
    /**
     * Despite the name, the scroll listener stores the layout manager's total item count here, not
     * a position. It is compared with lastVisiblePosition plus visibleThreshold.
     */
    int firstVisiblePosition;
    /**
     * Adapter position of the last visible row on the latest scroll event, or
     * RecyclerView.NO_POSITION (-1) when no row is visible.
     */
    int lastVisiblePosition;
    /**
     * Passed unchanged to YouTubeThumbnailView.initialize in the promotion_create_order and
     * promotion_guide_video branches.
     */
    private String apiKey = "YOUR_YOUTUBE_API_KEY";
    /**
     * Rows of slack at the end of the list. With the default 2, a request fires once at most one
     * row lies beyond the last visible one, for example with 20 rows and row 18 visible.
     */
    int visibleThreshold = 2;

    /**
     * Implemented by the list owner to fetch the next page. It is called from onScrolled on every
     * scroll event that passes the threshold test, so it can be called several times in a row
     * before new data arrives.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Implemented by the list owner to act on a customer phone number; the adapter checks only
     * that the number is non-empty, not its format.
     */
    public interface OnPhoneClickListener {
        void onPhoneClick(String str);
    }

    /**
     * Static, so it holds no adapter reference, and it caches every view of item_center_help when
     * created. One layout serves all notification types, so each bind toggles sections on and off.
     * A recycled holder keeps the previous row's visibilities, texts and listeners for anything a
     * bind does not set.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout buttonLayout;
        LinearLayout buttonOneLayout;
        FontView buttonOneIcon;
        FontViewRobotoCondensed buttonOneText;
        LinearLayout buttonThreeLayout;
        FontView buttonThreeIcon;
        FontViewRobotoCondensed buttonThreeText;
        LinearLayout buttonTwoLayout;
        FontView buttonTwoIcon;
        FontViewRobotoCondensed buttonTwoText;
        FontViewRobotoCondensed contentText;
        RelativeLayout mapView;
        FontView menuButton;
        FontViewRobotoCondensed officeAddressText;
        LinearLayout officeLayout;
        FontViewRobotoCondensed officeNameText;
        FontViewRobotoCondensed orderCodeLine;
        FontViewRobotoCondensed orderCodeText;
        FontViewRobotoCondensed orderPickedText;
        FontViewRobotoCondensed orderSuccessText;
        /**
         * Adapter position recorded at the end of a successful bind; a bind that throws
         * JSONException leaves the earlier value in place.
         */
        int position;
        FontViewRobotoCondensed timeText;
        FontView statusNotifyIcon;
        FontViewRobotoCondensed pendingProcessText;
        LinearLayout statisticLayout;
        LinearLayout statusLayout;
        FontViewRobotoCondensed statusNotifyText;
        FontViewRobotoCondensed statusText;
        LinearLayout timeOrderLayout;
        FontViewRobotoCondensed timeOrderText;
        FontViewRobotoCondensed titleText;
        FontViewRobotoCondensed ticketProcessingText;
        ImageView guideImage;
        ImageView mapImage;
        ImageView mapLocationImage;
        LinearLayout noActionLayout;
        ImageView youtubeIcon;
        RelativeLayout youtubeLayout;
        /**
         * Initialised again with the API key on each bind of a video row, and the thumbnail
         * request is made from the initialisation callback.
         */
        YouTubeThumbnailView youtubePlayer;

        /**
         * Finds each child once so binds avoid repeated lookups. Every cast assumes the layout
         * declares that view class for that id, and a mismatch throws ClassCastException when the
         * holder is created.
         */
        public ItemViewHolder(View view) {
            super(view);
            this.titleText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtTitle);
            this.menuButton = (FontView) view.findViewById(R.id.item_center_help_btnMenu);
            this.statisticLayout = (LinearLayout) view.findViewById(R.id.item_center_help_layoutStatistic);
            this.orderPickedText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_statistic_txtOrderPicked);
            this.orderSuccessText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_statistic_txtOrderSuccess);
            this.pendingProcessText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_statistic_txtPendingProcess);
            this.ticketProcessingText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_statistic_txtTicketProcessing);
            this.statusLayout = (LinearLayout) view.findViewById(R.id.item_center_help_layoutStatus);
            this.orderCodeText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtOrderCode);
            this.orderCodeLine = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_lineOrderCode);
            this.statusText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtStatus);
            this.timeText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtTime);
            this.statusNotifyText = (FontViewRobotoCondensed) view.findViewById(R.id.statusNotifyTextView);
            this.contentText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtContent);
            this.timeOrderLayout = (LinearLayout) view.findViewById(R.id.item_center_help_layoutTimeOrder);
            this.timeOrderText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtTimeOrder);
            this.officeLayout = (LinearLayout) view.findViewById(R.id.item_center_help_layoutOffice);
            this.officeNameText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtNameOffice);
            this.officeAddressText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_txtAddressOffice);
            this.mapView = (RelativeLayout) view.findViewById(R.id.item_center_help_mapView);
            this.mapImage = (ImageView) view.findViewById(R.id.item_center_help_mapView_imgMap);
            this.mapLocationImage = (ImageView) view.findViewById(R.id.item_center_help_mapView_imgLocation);
            this.youtubeLayout = (RelativeLayout) view.findViewById(R.id.item_center_help_layoutYoutubePlayer);
            this.youtubeIcon = (ImageView) view.findViewById(R.id.item_center_help_iconYoutubePlayer);
            this.youtubePlayer = (YouTubeThumbnailView) view.findViewById(R.id.item_center_help_youtubePlayer);
            this.guideImage = (ImageView) view.findViewById(R.id.item_center_help_imgGuide);
            this.buttonLayout = (LinearLayout) view.findViewById(R.id.item_center_help_layoutButton);
            this.buttonOneLayout = (LinearLayout) view.findViewById(R.id.item_center_help_btnOne);
            this.buttonOneIcon = (FontView) view.findViewById(R.id.item_center_help_iconButtonOne);
            this.buttonOneText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_textButtonOne);
            this.buttonTwoLayout = (LinearLayout) view.findViewById(R.id.item_center_help_btnTwo);
            this.buttonTwoIcon = (FontView) view.findViewById(R.id.item_center_help_iconButtonTwo);
            this.buttonTwoText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_textButtonTwo);
            this.buttonThreeLayout = (LinearLayout) view.findViewById(R.id.item_center_help_btnThree);
            this.buttonThreeIcon = (FontView) view.findViewById(R.id.item_center_help_iconButtonThree);
            this.buttonThreeText = (FontViewRobotoCondensed) view.findViewById(R.id.item_center_help_textButtonThree);
            this.noActionLayout = (LinearLayout) view.findViewById(R.id.item_center_help_textNoAction);
            this.statusNotifyIcon = (FontView) view.findViewById(R.id.statusNotifyIcon);
        }
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the adapter; it backs the
     * footer row created for view type 0.
     */
    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressView;
        FontViewRobotoCondensed totalAllText;
        FontViewRobotoCondensed totalCurrentText;

        /**
         * Both total counters start hidden and nothing in the adapter shows them again, leaving
         * only the spinner visible.
         */
        public LoadMoreViewHolder(View view) {
            super(view);
            this.totalCurrentText = (FontViewRobotoCondensed) view.findViewById(R.id.list_item_load_more_progress_txtTotalCurrent);
            this.totalCurrentText.setVisibility(View.GONE);
            this.totalAllText = (FontViewRobotoCondensed) view.findViewById(R.id.list_item_load_more_progress_txtTotalAll);
            this.totalAllText.setVisibility(View.GONE);
            this.progressView = (ProgressBar) view.findViewById(R.id.list_item_load_more_progress_progressView);
            // SRC_IN keeps the drawable's alpha shape and paints it with holo_red_light, read from
            // the view's own resources.
            this.progressView.getIndeterminateDrawable().setColorFilter(view.getResources().getColor(android.R.color.holo_red_light), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A null slot marks the load-more footer and yields 0; any record yields 1. For a list [a, b,
     * null], positions 0 and 1 give 1 and position 2 gives 0. The footer must therefore be a real
     * null entry in items, not an extra count.
     */
    @Override
    public final int getItemViewType(int i) {
        return this.items.get(i) != null ? 1 : 0;
    }

    /**
     * Stores the context, the caller's list, the fragment and the session. The scroll listener is
     * attached only when recyclerView is non-null and its layout manager is a LinearLayoutManager
     * or a subclass such as GridLayoutManager; otherwise this adapter never calls
     * onLoadMoreListener. The layout manager must therefore be set before the adapter is
     * constructed.
     */
    public HelpCenterAdapter(Context context, ArrayList<com.syrivan.model.CounterRecord> records, RecyclerView recyclerView, com.syrivan.account.CenterHelpFragment centerHelpFragment, com.syrivan.Utils.UserSession userSession) {
        this.context = context;
        this.items = records;
        this.fragment = centerHelpFragment;
        this.helper = userSession;
        if (recyclerView != null && (recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            // Captured once as final, so a layout manager set on the RecyclerView later is not the
            // one this listener queries.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Requests the next page when the end of the list comes within the threshold
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Counts every row the manager knows about, including the null footer.
                    HelpCenterAdapter.this.firstVisiblePosition = linearLayoutManager.getItemCount();
                    // Returns -1 (RecyclerView.NO_POSITION) when no row is visible, in which case
                    // the test below becomes total <= 1.
                    HelpCenterAdapter.this.lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when total <= lastVisible + threshold. With 20 rows and row 17 last
                    // visible, 20 <= 19 fails; once row 18 is last visible, 20 <= 20 holds and
                    // onLoadMore runs. dy is not checked, so scrolling back up while still near
                    // the end triggers it as well.
                    if (HelpCenterAdapter.this.firstVisiblePosition <= HelpCenterAdapter.this.lastVisiblePosition + HelpCenterAdapter.this.visibleThreshold && HelpCenterAdapter.this.onLoadMoreListener != null) {
                        HelpCenterAdapter.this.onLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * View type 1 inflates a notification row; any other value, in practice 0 from a null slot,
     * inflates the progress footer. The parent is passed with attachToRoot false so the inflater
     * applies the parent's layout params while RecyclerView attaches the view itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        if (i == 1) {
            viewHolder = new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_center_help, viewGroup, false));
        } else {
            viewHolder = new LoadMoreViewHolder(LayoutInflater.from(this.context).inflate(R.layout.list_item_load_more_progress, viewGroup, false));
        }
        return viewHolder;
    }

    /**
     * Binds one row. The label is parsed again on every bind, and "type" selects a branch. Each
     * branch reads its own required keys with getString or getInt, so a missing key throws
     * JSONException. That exception is caught at the end, where the row's title, content, order
     * code, status and buttons are cleared or hidden and its click listeners removed.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Held in a final local so listeners and thumbnail callbacks created below can reach this
        // holder later; they cast it back to ItemViewHolder at each use.
        final RecyclerView.ViewHolder holder = viewHolder;
        // Footer holders need no binding, so only notification rows continue.
        if (viewHolder instanceof ItemViewHolder) {
            // Final because several click listeners read minValue from it when tapped. A null
            // record here returns before any view is touched.
            final com.syrivan.model.CounterRecord counterRecord = this.items.get(i);
            try {
                if (counterRecord == null) {
                    return;
                }

                // Label text that is not a JSON object throws JSONException straight to the catch
                // block, before any section is switched.
                JSONObject json = new JSONObject(counterRecord.label);
                // Record id as text, used by the return, redelivery and repickup listeners. The
                // overweight, cancel and menu actions read counterRecord.minValue as an int
                // instead.
                final String id = String.valueOf(counterRecord.minValue);
                // A type that matches none of the branches below sets no sections, so the row
                // keeps the recycled holder's layout. Only the step block and the menu button are
                // rebound for it.
                String type = json.getString("type");
                // Every branch begins by setting the same eleven sections, then reads its keys.
                // Comparison ignores case, so "Statistic" also selects this branch. This branch
                // shows the four counters and leaves the action buttons hidden.
                if (type.equalsIgnoreCase("statistic")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // Each counter must hold a number or numeric string for getInt. If one fails,
                    // the catch block runs after the visibilities above have already been switched
                    // to this branch's.
                    String title = json.getString("title");
                    int orderPicked = json.getInt("order_picked");
                    int orderSuccess = json.getInt("order_success");
                    int pendingProcess = json.getInt("pending_process");
                    int ticketProcessing = json.getInt("ticket_processing");
                    ((ItemViewHolder) holder).contentText.setText("                                                                                                 ");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + title);
                    ((ItemViewHolder) holder).orderPickedText.setText(String.valueOf(orderPicked));
                    ((ItemViewHolder) holder).orderSuccessText.setText(String.valueOf(orderSuccess));
                    ((ItemViewHolder) holder).pendingProcessText.setText(String.valueOf(pendingProcess));
                    ((ItemViewHolder) holder).ticketProcessingText.setText(String.valueOf(ticketProcessing));
                } else if (type.equalsIgnoreCase("slow_delivery")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // message becomes the row title, numbered from the position: at position 4 it
                    // reads "5. " followed by the message. The other notification branches title
                    // their rows the same way.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    // Final so the order-code listener can use it. Tapping the code opens
                    // IntentActivity with the code under "order_code" and "type" set to "Detail",
                    // the same launch every branch that shows an order code uses.
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The intent is built from the fragment's activity, not from context,
                            // and started there.
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    // Shown as given in the status line.
                    String statusName = json.getString("status_name");
                    ((ItemViewHolder) holder).statusText.setText(statusName);
                    // time_update holds epoch seconds; multiplying by 1000 gives the milliseconds
                    // Date expects, so 1,500,000,000 becomes 1,500,000,000,000.
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    // Unlike the other order branches, this one prints an absolute time: hour and
                    // minute, two spaces, then day, month and year separated by slashes, in the
                    // device's default time zone.
                    Format displayFormat = new SimpleDateFormat("HH:mm  dd/MM/yyyy");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    ((ItemViewHolder) holder).timeText.setText(formattedTime);
                    // optString makes content optional here: a missing key shows empty text
                    // instead of throwing, unlike the other branches, which use getString.
                    final String content = json.optString("content", "");
                    ((ItemViewHolder) holder).contentText.setText(content);
                    // Also optional. When it is empty, the call label ends in "()", a tap only
                    // logs the event, and the SMS button opens an sms: URI with no number.
                    final String customerPhone = json.optString("customer_phone", "");
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_phone));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_goingmua) + "(" + customerPhone + ")");
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The analytics event is logged before the listener check, so it is
                            // recorded even when no call is placed.
                            AnalyticsEvents.logNotificationView("First Slow Delivery");
                            // Only an empty string is rejected; a number made of spaces passes and
                            // is forwarded.
                            if (HelpCenterAdapter.this.onPhoneClickListener != null && !customerPhone.isEmpty()) {
                                HelpCenterAdapter.this.onPhoneClickListener.onPhoneClick(customerPhone);
                            }
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonTwoIcon.setText(this.context.getString(R.string.center_help_message));
                    ((ItemViewHolder) holder).buttonTwoText.setText(this.context.getString(R.string.help_center_sms));
                    ((ItemViewHolder) holder).buttonTwoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // A VIEW intent on an sms: URI made of "sms:" followed by the stored
                            // number. The empty sms_body extra leaves the message text blank.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + customerPhone));
                            intent.putExtra("sms_body", "");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("promotion")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // For this type, message, content, time and link are all required keys;
                    // content is plain text, not HTML.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content);
                    // time is in epoch seconds. It is formatted to minute precision and parsed
                    // back, and now takes the same round trip, so both dates lose their seconds
                    // before formatTimeAgo subtracts them. For example, 10:05:59 and 10:07:01
                    // become 10:05 and 10:07, a two-minute gap.
                    Long time = Long.valueOf(json.getLong("time"));
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Timestamp timestamp = new Timestamp(time.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    // Both strings come from the same pattern, so parsing them back is expected to
                    // succeed. If ParseException is thrown anyway, the label is cleared and the
                    // bind continues.
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeOrderText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeOrderText.setText("");
                    }
                    // An empty link hides button one; any other value is given to Uri.parse
                    // unchanged and opened with a VIEW intent.
                    final String link = json.getString("link");
                    if (!link.equalsIgnoreCase("")) {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_link));
                        ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xemhuongdan));
                        ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                AnalyticsEvents.logNotificationView("View Promotion");
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                                HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                            }
                        });
                    } else {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("promotion_create_order")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // Required keys here are message, content and meta; meta is used as a YouTube
                    // video id.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content);
                    final String videoId = json.getString("meta");
                    // An empty id hides the whole video section; otherwise the thumbnail view is
                    // initialised on each bind of this row.
                    if (!videoId.equalsIgnoreCase("")) {
                        // Shows the thumbnail and play icon once loaded; a click opens the video
                        final YouTubeThumbnailLoader.OnThumbnailLoadedListener thumbnailListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                            // INVISIBLE rather than GONE keeps the thumbnail's space, so a failed
                            // load does not shrink the row.
                            @Override
                            public final void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                youTubeThumbnailView.setVisibility(View.INVISIBLE);
                                ((ItemViewHolder) holder).youtubeIcon.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public final void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String loadedVideoId) {
                                youTubeThumbnailView.setVisibility(View.VISIBLE);
                                ((ItemViewHolder) holder).youtubeIcon.setVisibility(View.VISIBLE);
                                youTubeThumbnailView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View view) {
                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                                        HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                                    }
                                });
                            }
                        };
                        ((ItemViewHolder) holder).youtubePlayer.initialize(this.apiKey, new YouTubeThumbnailView.OnInitializedListener() {
                            @Override
                            public final void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                                // The loader arrives in the initialisation callback. The listener,
                                // wrapped so the loader releases itself after one result, is set
                                // before setVideo starts the request.
                                loader.setOnThumbnailLoadedListener(releasingAfterLoad(loader, thumbnailListener));
                                loader.setVideo(videoId);
                            }

                            @Override
                            public final void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
                            }
                        });
                    } else {
                        ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_create_order));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_taodonhangngay));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Not Create Order");
                            // Started through the fragment rather than its activity, so the result
                            // is delivered to the fragment's onActivityResult with request code
                            // 2001.
                            HelpCenterAdapter.this.fragment.startActivityForResult(new Intent(HelpCenterAdapter.this.fragment.getActivity(), CreateOrderActivity.class), 2001);
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("delivery_failed")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // Required keys here: message, tracking_code, status_name, time_update,
                    // content and customer_phone.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    String statusName = json.getString("status_name");
                    ((ItemViewHolder) holder).statusText.setText(statusName);
                    // Same seconds-to-relative conversion as the promotion branch, but the label
                    // goes to timeText in the status line rather than to timeOrderText.
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeText.setText("");
                    }
                    // Rendered with Html.fromHtml, so markup in the JSON becomes styled text; the
                    // promotion branches set content as plain text.
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(Html.fromHtml(content));
                    // Required here, unlike slow_delivery, where the phone is optional; this label
                    // also puts a space before the opening parenthesis.
                    final String customerPhone = json.getString("customer_phone");
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_phone));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_goingmua) + " (" + customerPhone + ")");
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("First Delivery Failed");
                            if (HelpCenterAdapter.this.onPhoneClickListener != null && !customerPhone.isEmpty()) {
                                HelpCenterAdapter.this.onPhoneClickListener.onPhoneClick(customerPhone);
                            }
                        }
                    });
                    // stepCount comes from the record, not the JSON. It decides whether buttons
                    // two and three are offered and, later, which processing state the row shows.
                    int stepCount = counterRecord.stepCount;
                    ((ItemViewHolder) holder).buttonTwoIcon.setText(this.context.getString(R.string.center_help_reply));
                    ((ItemViewHolder) holder).buttonTwoText.setText(this.context.getString(R.string.help_center_baochuyenhoan));
                    ((ItemViewHolder) holder).buttonTwoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("First Delivery Failed");
                            // The locals only copy captured values for the listener constructors.
                            // itemPosition is the position at bind time and stays valid only until
                            // the list changes and the row is rebound.
                            com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                            String code = trackingCode;
                            int itemPosition = i;
                            String recordId = id;
                            // Confirmation dialog for reporting the order as returned
                            Dialog dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                            // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before
                            // setContentView. Gravity 17 is Gravity.CENTER, and ColorDrawable(0)
                            // is fully transparent, so only the layout's own background shows.
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_lay_phat_lai);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().setGravity(17);
                            FontViewRobotoCondensed messageText = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_txtMessage);
                            EdittextFontView contentEdit = (EdittextFontView) dialog.findViewById(R.id.dialog_lay_phat_lai_txtEditContent);
                            messageText.setGravity(17);
                            // All dialogs share this layout and its note field. This confirmation
                            // hides the field, and its accept listener is not given it.
                            contentEdit.setVisibility(View.GONE);
                            messageText.setText(helpFragment.getString(R.string.center_help_fragment_order_return));
                            FontViewRobotoCondensed acceptButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnAccept);
                            FontViewRobotoCondensed cancelButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnCancel);
                            // Argument order is fragment, dialog, code, position, then the String
                            // id. The overweight and cancel listeners take an int id before the
                            // position, so the two orders must not be swapped when editing.
                            acceptButton.setOnClickListener(new ConfirmReturnClickListener(helpFragment, dialog, code, itemPosition, recordId));
                            // The cancel listener receives only the fragment and the dialog.
                            cancelButton.setOnClickListener(new ConfirmReturnCancelListener(helpFragment, dialog));
                            dialog.show();
                        }
                    });
                    ((ItemViewHolder) holder).buttonThreeIcon.setText(this.context.getString(R.string.center_help_truck));
                    ((ItemViewHolder) holder).buttonThreeText.setText(this.context.getString(R.string.help_center_yeucauphathanglai));
                    ((ItemViewHolder) holder).buttonThreeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("First Delivery Failed");
                            com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                            String code = trackingCode;
                            int itemPosition = i;
                            String recordId = id;
                            // Dialog asking for a note before requesting redelivery
                            Dialog dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_lay_phat_lai);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().setGravity(17);
                            FontViewRobotoCondensed messageText = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_txtMessage);
                            EdittextFontView contentEdit = (EdittextFontView) dialog.findViewById(R.id.dialog_lay_phat_lai_txtEditContent);
                            messageText.setGravity(17);
                            // This dialog keeps the note field visible, unlike the return
                            // confirmation, and shows the request_return message.
                            messageText.setText(helpFragment.getString(R.string.center_help_fragment_request_return));
                            FontViewRobotoCondensed acceptButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnAccept);
                            FontViewRobotoCondensed cancelButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnCancel);
                            // The note field takes focus and the keyboard is toggled before
                            // show(), so typing can start as soon as the dialog appears. The
                            // accept listener receives the field itself, along with the tracking code,
                            // position and id.
                            contentEdit.requestFocus();
                            com.syrivan.Utils.AppUtils.toggleKeyboard(helpFragment.getActivity());
                            acceptButton.setOnClickListener(new ReDeliveryClickListener(helpFragment, contentEdit, dialog, code, itemPosition, recordId));
                            cancelButton.setOnClickListener(new ReDeliveryCancelClickListener(helpFragment, dialog));
                            dialog.show();
                        }
                    });
                    // At step 1, buttons two and three give way to noActionLayout; at any other
                    // step both show. The step block after the branch chain sets noActionLayout
                    // again for this type, so its final visibility is decided there.
                    if (stepCount == 1) {
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("order_overweight")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // Required keys: message, tracking_code, status_name, time_update and content;
                    // no phone is read for this type.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    String statusName = json.getString("status_name");
                    ((ItemViewHolder) holder).statusText.setText(statusName);
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeText.setText("");
                    }
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(Html.fromHtml(content));
                    // Read before the listeners are built. At step 1, buttons one and two are
                    // hidden just below, though their listeners are still attached.
                    int stepCount = counterRecord.stepCount;
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_check_cricle));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_dongy));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Over Weight");
                            com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                            String code = trackingCode;
                            // Unlike the return and redelivery actions, this one passes the record
                            // id to the listener as the int minValue, placed before the position.
                            int recordId = counterRecord.minValue;
                            int itemPosition = i;
                            // Confirmation dialog for accepting the new weight
                            Dialog dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_lay_phat_lai);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().setGravity(17);
                            FontViewRobotoCondensed messageText = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_txtMessage);
                            EdittextFontView contentEdit = (EdittextFontView) dialog.findViewById(R.id.dialog_lay_phat_lai_txtEditContent);
                            messageText.setGravity(17);
                            // The note field is hidden, so the accept listener gets only the
                            // fragment, dialog, code, id and position.
                            contentEdit.setVisibility(View.GONE);
                            messageText.setText(helpFragment.getString(R.string.center_help_fragment_send_request_weight));
                            FontViewRobotoCondensed acceptButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnAccept);
                            FontViewRobotoCondensed cancelButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnCancel);
                            acceptButton.setOnClickListener(new OrderWeightAcceptClickListener(helpFragment, dialog, code, recordId, itemPosition));
                            cancelButton.setOnClickListener(new OrderWeightCancelClickListener(helpFragment, dialog));
                            dialog.show();
                        }
                    });
                    // Buttons one and two are switched together by step: at step 1 both are hidden
                    // and noActionLayout is shown; otherwise both are shown.
                    if (stepCount == 1) {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonTwoIcon.setText(this.context.getString(R.string.center_help_create_order));
                    ((ItemViewHolder) holder).buttonTwoText.setText(this.context.getString(R.string.help_center_guiyeucau));
                    ((ItemViewHolder) holder).buttonTwoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Over Weight");
                            // Opens RequestHelpActivity with the tracking code under
                            // "order_tracking" and the fixed title "Notify"; no record id or
                            // position is passed.
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), RequestHelpActivity.class);
                            intent.putExtra("order_tracking", trackingCode);
                            intent.putExtra("order_title", "Notify");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                } else if (type.equalsIgnoreCase("pickup_failed")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // Required keys match the overweight branch, plus order_id, which is read with
                    // getInt and so must be numeric.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    String statusName = json.getString("status_name");
                    ((ItemViewHolder) holder).statusText.setText(statusName);
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeText.setText("");
                    }
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(Html.fromHtml(content));
                    int stepCount = counterRecord.stepCount;
                    json.getInt("order_id");
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_truck));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_yeucaulaylaihang));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Pickup Failed");
                            com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                            String code = trackingCode;
                            // Carries the String id, like the redelivery action, while the cancel
                            // action beside it uses the int minValue.
                            int itemPosition = i;
                            String recordId = id;
                            // Dialog asking for a note before requesting a new pickup
                            Dialog dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_lay_phat_lai);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().setGravity(17);
                            FontViewRobotoCondensed messageText = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_txtMessage);
                            EdittextFontView contentEdit = (EdittextFontView) dialog.findViewById(R.id.dialog_lay_phat_lai_txtEditContent);
                            messageText.setGravity(17);
                            messageText.setText(helpFragment.getString(R.string.center_help_fragment_send_request_pickup));
                            FontViewRobotoCondensed acceptButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnAccept);
                            FontViewRobotoCondensed cancelButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnCancel);
                            // Uses the same focus-then-keyboard order as the redelivery dialog.
                            // RePickupClickListener receives the note field together with the
                            // dialog, code, position and String id.
                            contentEdit.requestFocus();
                            com.syrivan.Utils.AppUtils.toggleKeyboard(helpFragment.getActivity());
                            acceptButton.setOnClickListener(new RePickupClickListener(helpFragment, contentEdit, dialog, code, itemPosition, recordId));
                            cancelButton.setOnClickListener(new RePickupCancelClickListener(helpFragment, dialog));
                            dialog.show();
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoIcon.setText(this.context.getString(R.string.center_help_delete));
                    ((ItemViewHolder) holder).buttonTwoText.setText(this.context.getString(R.string.help_center_baohuydonhang));
                    ((ItemViewHolder) holder).buttonTwoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Pickup Failed");
                            com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                            String code = trackingCode;
                            // The cancel report passes the int minValue before the position, the
                            // same order as the overweight accept listener.
                            int recordId = counterRecord.minValue;
                            int itemPosition = i;
                            // Confirmation dialog for cancelling the order
                            Dialog dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_lay_phat_lai);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().setGravity(17);
                            FontViewRobotoCondensed messageText = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_txtMessage);
                            EdittextFontView contentEdit = (EdittextFontView) dialog.findViewById(R.id.dialog_lay_phat_lai_txtEditContent);
                            messageText.setGravity(17);
                            // Confirmation only: the note field is hidden and the listener is not
                            // given it.
                            contentEdit.setVisibility(View.GONE);
                            messageText.setText(helpFragment.getString(R.string.center_help_fragment_order_cancel));
                            FontViewRobotoCondensed acceptButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnAccept);
                            FontViewRobotoCondensed cancelButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.dialog_lay_phat_lai_btnCancel);
                            acceptButton.setOnClickListener(new ReportCancelClickListener(helpFragment, dialog, code, recordId, itemPosition));
                            cancelButton.setOnClickListener(new ReportCancelDismissListener(helpFragment, dialog));
                            dialog.show();
                        }
                    });
                    // Same step rule as the overweight branch; button three is hidden after it
                    // because this type has only two actions.
                    if (stepCount == 1) {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("wait_accept")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // This type shows no status line or time: only the order code link, the
                    // content and one button.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content);
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_check));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_vaoduyetdon));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Dont Accept Order");
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("promotion_guide")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // Required keys: message, content, meta and link; meta is an image URL for
                    // this type.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content);
                    String imageUrl = json.getString("meta");
                    // Both tests check for an empty string; an empty meta hides the image.
                    if (imageUrl.length() <= 0 || imageUrl.equalsIgnoreCase("")) {
                        ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    } else {
                        // Picasso loads asynchronously, with no callback here. A later load into
                        // the same ImageView, after the holder is rebound, replaces a pending
                        // request.
                        Picasso.with(this.context).load(imageUrl).into(((ItemViewHolder) holder).guideImage, null);
                    }
                    final String link = json.getString("link");
                    // Same link rule as the promotion branch, logged under its own event name.
                    if (!link.equalsIgnoreCase("")) {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_link));
                        ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xemhuongdan));
                        ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                AnalyticsEvents.logNotificationView("Guide Create Order");
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                                HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                            }
                        });
                    } else {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("order_status")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.VISIBLE);
                    // Required keys: message, tracking_code, content and time_update. The order is
                    // reachable both by tapping the code and through button one.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    final String trackingCode = json.getString("tracking_code");
                    ((ItemViewHolder) holder).orderCodeText.setText(trackingCode);
                    ((ItemViewHolder) holder).orderCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content + "                                                   ");
                    // Same relative-time conversion as the promotion branch. The label goes to
                    // timeOrderText, the time line this branch shows, while statusLayout stays
                    // hidden.
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeOrderText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeOrderText.setText("");
                    }
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_link));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xemhanhtrinhdonhang));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Performs the same order detail launch as tapping the order code, but
                            // also logs an analytics event.
                            AnalyticsEvents.logNotificationView("First Delivery");
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), IntentActivity.class);
                            intent.putExtra("order_code", trackingCode);
                            intent.putExtra("type", "Detail");
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("send_at_postoffice")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // The only branch that shows the office section and the map. contentText is
                    // hidden, so content is not read.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String officeName = json.getString("bc_name");
                    ((ItemViewHolder) holder).officeNameText.setText(officeName);
                    String officeAddress = json.getString("bc_address");
                    ((ItemViewHolder) holder).officeAddressText.setText(officeAddress);
                    // Final because the map callback reads it after the image loads.
                    final int courierId = json.getInt("courier_id");
                    // Coordinates arrive as strings and are used twice: parsed into a LatLng and
                    // pasted verbatim into the map URL.
                    final String latitude = json.getString("lat");
                    final String longitude = json.getString("lng");
                    // Both must be non-empty to request a map. Double.parseDouble throws
                    // NumberFormatException on non-numeric text, and the JSONException handler
                    // does not catch it.
                    if (!latitude.equalsIgnoreCase("") && !longitude.equalsIgnoreCase("")) {
                        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        // The base URL comes from the system property syrivan.server.url,
                        // defaulting to the public maps host. It must end with "/" because the
                        // path is appended directly. With lat "10.5" and lng "20.5", the tail
                        // reads
                        // maps/api/staticmap?center=10.5,20.5&zoom=17&size=800x400&sensor=false.
                        String mapUrl = System.getProperty("syrivan.server.url", "http://maps.google.com/") + "maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=17&size=800x400&sensor=false";
                        // Once the static map is loaded, overlay the courier's location marker
                        Picasso.with(this.context).load(mapUrl).into(((ItemViewHolder) holder).mapImage, new Callback() {
                            @Override
                            public final void onSuccess() {
                                // Five courier ids each choose a marker drawable, set as the
                                // background only after the map image loads. Any other id leaves
                                // the marker's current background unchanged.
                                if (courierId == 2) {
                                    ((ItemViewHolder) holder).mapLocationImage.setBackgroundResource(R.drawable.location_vietnampost);
                                } else if (courierId == 1) {
                                    ((ItemViewHolder) holder).mapLocationImage.setBackgroundResource(R.drawable.location_viettel);
                                } else if (courierId == 11) {
                                    ((ItemViewHolder) holder).mapLocationImage.setBackgroundResource(R.drawable.location_kerry);
                                } else if (courierId == 8) {
                                    ((ItemViewHolder) holder).mapLocationImage.setBackgroundResource(R.drawable.location_ems);
                                } else if (courierId == 9) {
                                    ((ItemViewHolder) holder).mapLocationImage.setBackgroundResource(R.drawable.location_goldtimes);
                                }
                            }

                            @Override
                            public final void onError() {
                            }
                        });
                    }
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_map));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xembando));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("Send At Postoffice");
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("promotion_guide_video")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // Same keys as promotion_guide (message, content, meta, link), but meta is a
                    // YouTube video id here.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(content + "                                                     ");
                    // Same thumbnail flow as promotion_create_order; here button one opens the
                    // link rather than starting order creation.
                    final String videoId = json.getString("meta");
                    if (!videoId.equalsIgnoreCase("")) {
                        // Shows the thumbnail and play icon once loaded; a click opens the video
                        final YouTubeThumbnailLoader.OnThumbnailLoadedListener thumbnailListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public final void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                youTubeThumbnailView.setVisibility(View.INVISIBLE);
                                ((ItemViewHolder) holder).youtubeIcon.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public final void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String loadedVideoId) {
                                youTubeThumbnailView.setVisibility(View.VISIBLE);
                                ((ItemViewHolder) holder).youtubeIcon.setVisibility(View.VISIBLE);
                                youTubeThumbnailView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View view) {
                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                                        HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                                    }
                                });
                            }
                        };
                        ((ItemViewHolder) holder).youtubePlayer.initialize(this.apiKey, new YouTubeThumbnailView.OnInitializedListener() {
                            @Override
                            public final void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                                loader.setOnThumbnailLoadedListener(releasingAfterLoad(loader, thumbnailListener));
                                loader.setVideo(videoId);
                            }

                            @Override
                            public final void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
                            }
                        });
                    } else {
                        ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    }
                    final String link = json.getString("link");
                    // An empty link hides button one, leaving the video as the only action.
                    if (!link.equalsIgnoreCase("")) {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_link));
                        ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xemhuongdan));
                        ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                AnalyticsEvents.logNotificationView("View Promotion");
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                                HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                            }
                        });
                    } else {
                        ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.GONE);
                    }
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("new_ticket_reply")) {
                    ((ItemViewHolder) holder).statisticLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).statusLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).officeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).youtubeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).guideImage.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mapView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).timeOrderLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeLine.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).orderCodeText.setVisibility(View.GONE);
                    // Required keys: message, content, ticket_id and time_update; content is
                    // rendered as HTML.
                    String message = json.getString("message");
                    ((ItemViewHolder) holder).titleText.setText((1 + i) + ". " + message);
                    String content = json.getString("content");
                    ((ItemViewHolder) holder).contentText.setText(Html.fromHtml(content));
                    // Shown in the status line as "#" plus the id, so 57 appears as "#57". It is
                    // also passed as the int extra EXTRA_TICKET_ID to DetailTicketActivity.
                    final int ticketId = json.getInt("ticket_id");
                    ((ItemViewHolder) holder).statusText.setText("#" + ticketId);
                    Long timeUpdate = Long.valueOf(json.getLong("time_update"));
                    // Day precision: both dates are cut to midnight before subtracting, so the
                    // label gives days or months. An update from earlier today yields a gap of 0
                    // and the minute label with 0.
                    Format displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Timestamp timestamp = new Timestamp(timeUpdate.longValue() * 1000);
                    String formattedTime = displayFormat.format(new Date(timestamp.getTime()));
                    Date now = new Date();
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        String timeAgo = formatTimeAgo(parseFormat.parse(formattedTime), parseFormat.parse(parseFormat.format(now)));
                        ((ItemViewHolder) holder).timeText.setText(timeAgo);
                    } catch (ParseException e) {
                        ((ItemViewHolder) holder).timeText.setText("");
                    }
                    ((ItemViewHolder) holder).buttonOneLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).buttonOneIcon.setText(this.context.getString(R.string.center_help_link));
                    ((ItemViewHolder) holder).buttonOneText.setText(this.context.getString(R.string.help_center_xemtraloi));
                    ((ItemViewHolder) holder).buttonOneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnalyticsEvents.logNotificationView("View Ticket");
                            Intent intent = new Intent(HelpCenterAdapter.this.fragment.getActivity(), DetailTicketActivity.class);
                            intent.putExtra("EXTRA_TICKET_ID", ticketId);
                            HelpCenterAdapter.this.fragment.getActivity().startActivity(intent);
                        }
                    });
                    ((ItemViewHolder) holder).buttonTwoLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).buttonThreeLayout.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                }
                // Runs after whichever branch matched. noActionLayout is first hidden, then shown
                // only for the three types that carry a processing state, overriding what their
                // branches chose.
                int stepCount = counterRecord.stepCount;
                ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                // Actionable notifications show their processing state instead of buttons
                if (type.contains("pickup_failed") || type.contains("order_overweight") || type.contains("delivery_failed")) {
                    ((ItemViewHolder) holder).noActionLayout.setVisibility(View.VISIBLE);
                    // Step 1 shows the fa_clock_o icon and the "Đã phản hồi & chờ xử lý" label in
                    // text_creat; step 2 shows fa_check in blue; step 3 shows fa_close in
                    // white_pressed. Any other step hides the layout. On a delivery_failed row at
                    // step 2, buttons two and three stay visible and the status line shows as
                    // well.
                    switch (stepCount) {
                        case 1:
                            ((ItemViewHolder) holder).statusNotifyIcon.setText(R.string.fa_clock_o);
                            ((ItemViewHolder) holder).statusNotifyIcon.setTextColor(this.context.getResources().getColor(R.color.text_creat));
                            ((ItemViewHolder) holder).statusNotifyText.setText("Đã phản hồi & chờ xử lý");
                            ((ItemViewHolder) holder).statusNotifyText.setTextColor(this.context.getResources().getColor(R.color.text_creat));
                            break;
                        case 2:
                            ((ItemViewHolder) holder).statusNotifyIcon.setText(R.string.fa_check);
                            ((ItemViewHolder) holder).statusNotifyText.setText("Xử lý thành công");
                            ((ItemViewHolder) holder).statusNotifyIcon.setTextColor(this.context.getResources().getColor(R.color.blue));
                            ((ItemViewHolder) holder).statusNotifyText.setTextColor(this.context.getResources().getColor(R.color.blue));
                            break;
                        case 3:
                            ((ItemViewHolder) holder).statusNotifyIcon.setText(R.string.fa_close);
                            ((ItemViewHolder) holder).statusNotifyText.setText("Xử lý thất bại");
                            ((ItemViewHolder) holder).statusNotifyIcon.setTextColor(this.context.getResources().getColor(R.color.white_pressed));
                            ((ItemViewHolder) holder).statusNotifyText.setTextColor(this.context.getResources().getColor(R.color.white_pressed));
                            break;
                        default:
                            ((ItemViewHolder) holder).noActionLayout.setVisibility(View.GONE);
                            break;
                    }
                }
                ((ItemViewHolder) holder).menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Bound for every type. The position and minValue are captured at bind
                        // time, so they describe this row only until the list changes and the row
                        // is rebound.
                        com.syrivan.account.CenterHelpFragment helpFragment = HelpCenterAdapter.this.fragment;
                        int recordId = counterRecord.minValue;
                        int itemPosition = i;
                        // Bottom menu for turning off this notification or all notifications of its kind
                        helpFragment.dialog = new Dialog(helpFragment.getActivity(), R.style.DialogSlideAnim);
                        // Uses the same untitled, transparent window as the action dialogs.
                        // Gravity 80 is Gravity.BOTTOM, so the menu opens at the foot of the
                        // screen, and the back key can dismiss it.
                        helpFragment.dialog.requestWindowFeature(1);
                        helpFragment.dialog.setContentView(R.layout.dialog_sub_notify);
                        helpFragment.dialog.setCancelable(true);
                        helpFragment.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        helpFragment.dialog.getWindow().setGravity(80);
                        LinearLayout disableItemButton = (LinearLayout) helpFragment.dialog.findViewById(R.id.dialog_sub_notify_btnDisableItem);
                        LinearLayout disableAllButton = (LinearLayout) helpFragment.dialog.findViewById(R.id.dialog_sub_notify_btnDisableAllItem);
                        // UndoClickListener gets the position and record id,
                        // UnsubscribeClickListener only the id. Both are built with the fragment,
                        // whose dialog field now holds this menu; opening another menu replaces
                        // that reference.
                        disableItemButton.setOnClickListener(new UndoClickListener(helpFragment, itemPosition, recordId));
                        disableAllButton.setOnClickListener(new UnsubscribeClickListener(helpFragment, recordId));
                        helpFragment.dialog.show();
                    }
                });
                ((ItemViewHolder) holder).position = i;
            } catch (JSONException e) {
                // A record that cannot be bound keeps no texts or actions from a previous row
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.titleText.setText("");
                itemHolder.contentText.setText("");
                itemHolder.statusLayout.setVisibility(View.GONE);
                itemHolder.orderCodeLine.setVisibility(View.GONE);
                itemHolder.orderCodeText.setVisibility(View.GONE);
                itemHolder.buttonLayout.setVisibility(View.GONE);
                itemHolder.orderCodeText.setOnClickListener(null);
                itemHolder.youtubePlayer.setOnClickListener(null);
                itemHolder.menuButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Counts every slot, including a null footer entry, matching the positions getItemViewType and
     * onBindViewHolder receive.
     */
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /** Passes both results on to the listener, then releases the loader, which serves one thumbnail. */
    private static YouTubeThumbnailLoader.OnThumbnailLoadedListener releasingAfterLoad(final YouTubeThumbnailLoader loader,
            final YouTubeThumbnailLoader.OnThumbnailLoadedListener listener) {
        // The loader is passed in explicitly because neither callback receives it, only the
        // thumbnail view.
        return new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public final void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                listener.onThumbnailError(thumbnailView, errorReason);
                loader.release();
            }

            @Override
            public final void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String loadedVideoId) {
                listener.onThumbnailLoaded(thumbnailView, loadedVideoId);
                loader.release();
            }
        };
    }

    /**
     * Picks the largest non-zero unit of the gap, using 30-day months and integer division. A gap
     * of 45 days gives the month label with 1; 3 days 5 hours gives the day label with 3; 5 hours
     * 20 minutes gives the hour label with 5. A gap of 20 minutes gives (1,200,000 / 60,000) % 60
     * = 20 for the minute label, and zero gives the minute label with 0.
     */
    private String formatTimeAgo(Date from, Date to) {
        Calendar fromCalendar = Calendar.getInstance();
        Calendar toCalendar = Calendar.getInstance();
        fromCalendar.setTime(from);
        toCalendar.setTime(to);
        // Negative when from is later than to. Integer division truncates toward zero, so a gap of
        // minus 90 minutes yields hours -1 and the hour label with -1.
        long time = to.getTime() - from.getTime();
        long hours = (time / 3600000) % 24;
        long days = time / 86400000;
        // The cast applies to days before the division, so this is integer division by 30: 59 days
        // gives months 1, and 60 gives 2.
        int months = (int) days / 30;
        if (months != 0) {
            // The count is passed as a format argument to the plural-free string resource.
            return this.context.getString(R.string.notify_adapter_month, Integer.valueOf(months));
        } else if (days != 0) {
            return this.context.getString(R.string.notify_adapter_day, Integer.valueOf((int) days));
        } else {
            // Hours is consulted only when days is 0, so it is below 24 there. Minutes are the
            // remainder below one hour and are reached only when hours is also 0.
            return hours != 0 ? this.context.getString(R.string.notify_adapter_hours, Integer.valueOf((int) hours)) : this.context.getString(R.string.notify_adapter_minute, Integer.valueOf((int) ((time / 60000) % 60)));
        }
    }
}
