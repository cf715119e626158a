/*
 * Shows a paged list of OjBangKe entries in a RecyclerView: each non-null entry renders as a
 * numbered row with id, formatted amount and status, and each null entry renders as a progress
 * spinner. When the list uses a LinearLayoutManager, a scroll listener added in the constructor
 * calls loadMoreListener as the end of the list comes near. It then sets loading so that later
 * scrolls do not fire it again. A row tap goes from BangKeViewHolder, with the position saved at
 * bind, to an ItemClickListener that opens ViewChiTietThongKeActivity with the chosen entry.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.FontViewRobotoLight;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjBangKe;
import com.syrivan.view.BangKeActivity;
import com.syrivan.view.ViewChiTietThongKeActivity;

import java.util.ArrayList;

public final class BangKeAdapter extends Adapter<ViewHolder> {

	// The minimum amount of items to have below your current scroll position
	// before loading more.
	int visibleThreshold = 2, lastVisibleItem, firstVisibleItem;
	/**
	 * Guard for the scroll trigger: while it is true, scrolling does not call onLoadMore. It is
	 * public, and this class only ever sets it to true.
	 */
	public boolean loading;
	/**
	 * May stay null; the scroll trigger still sets loading when it is.
	 */
	public OnLoadMoreListener loadMoreListener;
	/**
	 * Type codes returned by getItemViewType and tested in onCreateViewHolder.
	 */
	private final int viewTypeItem = 1;
	private final int viewTypeLoadMore = 0;
	private Context context;
	private ArrayList<OjBangKe> items = new ArrayList<OjBangKe>();
	BangKeActivity activity;

	public BangKeAdapter(Context context, ArrayList<OjBangKe> lstorder,
			RecyclerView recyclerView, BangKeActivity activity) {
		this.context = context;
		this.items = lstorder;
		this.activity = activity;

		// With no RecyclerView, or with another kind of layout manager, no scroll listener is
		// added and load-more never triggers.
		if (recyclerView != null) {
			if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				recyclerView
						.addOnScrollListener(new RecyclerView.OnScrollListener() {
							@Override
							public void onScrolled(RecyclerView recyclerView,
									int dx, int dy) {
								super.onScrolled(recyclerView, dx, dy);

								// Here lastVisibleItem gets the total item count and
								// firstVisibleItem the last visible position. With 20 items and
								// position 18 visible, 20 <= 18 + 2 triggers; at position 17, 20
								// <= 19 does not.
								lastVisibleItem = layoutManager.getItemCount();
								firstVisibleItem = layoutManager.findLastVisibleItemPosition();
								if (!loading
										&& lastVisibleItem <= (firstVisibleItem + visibleThreshold)) {
									// End has been reached
									if (loadMoreListener != null) {
										loadMoreListener.onLoadMore();
									}
									// Set even when no listener is registered, so the check stays
									// off until loading is set back to false.
									loading = true;
								}
							}
						});
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == viewTypeItem) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_bangke, parent, false);
			// One callback is created per holder, and it looks up the entry when the row is tapped
			// rather than when it is bound.
			vh = new BangKeViewHolder(view, new ItemClickListener() {

				@Override
				public void onItemClick(int position) {
					BangKeActivity bangKeActivity = activity;
					// The entry is read from the activity's orders at the position stored by
					// the last bind. A null entry opens nothing.
					OjBangKe ojBangKe = bangKeActivity.orders.get(position);
					if (ojBangKe != null) {
						Intent intent = new Intent(bangKeActivity,
								ViewChiTietThongKeActivity.class);
						intent.putExtra("ojBangKe", ojBangKe);
						bangKeActivity.startActivity(intent);
					}
				}
			});
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_load_more_progress, parent, false);
			// Spinner row used for null entries; it binds no data.
			vh = new LoadMoreViewHolder(view);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (holder instanceof BangKeViewHolder) {
			// Numbering is position + 1, so position 0 shows "1.". The position is also stored on
			// the holder for the click callback.
			OjBangKe ojBangKe = items.get(position);
			((BangKeViewHolder) holder).numberText.setText((position + 1) + ".");
			((BangKeViewHolder) holder).idText.setText(ojBangKe.id);
			((BangKeViewHolder) holder).moneyText.setText(AppUtils
					.formatAmount(ojBangKe.money, AppConstants.getCurrencySymbol()));
			((BangKeViewHolder) holder).statusText.setText(ojBangKe.status);
			((BangKeViewHolder) holder).position = position;
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry stands for the loading row at that position.
		return (items.get(position) != null) ? viewTypeItem : viewTypeLoadMore;
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public final class LoadMoreViewHolder extends ViewHolder {
		ProgressBar progressBar;

		public LoadMoreViewHolder(View itemView) {
			super(itemView);
			progressBar = (ProgressBar) itemView
					.findViewById(R.id.list_item_load_more_progress_progressView);
			// Tints the indeterminate spinner holo red with SRC_IN, which keeps the drawable's
			// shape and replaces its colour.
			progressBar.getIndeterminateDrawable().setColorFilter(
					itemView.getResources().getColor(
							android.R.color.holo_red_light),
					PorterDuff.Mode.SRC_IN);
		}
	}

	static final class BangKeViewHolder extends ViewHolder implements
			View.OnClickListener {

		FontViewRobotoCondensed numberText;
		FontViewRobotoCondensed idText;
		FontViewRobotoLight moneyText;
		FontViewRobotoLight statusText;
		ItemClickListener clickListener;
		/**
		 * Adapter position from the most recent bind; a reused holder has it overwritten in
		 * onBindViewHolder.
		 */
		int position;

		public BangKeViewHolder(View itemView, ItemClickListener listener) {
			super(itemView);
			numberText = (FontViewRobotoCondensed) itemView
					.findViewById(R.id.number);
			idText = (FontViewRobotoCondensed) itemView
					.findViewById(R.id.tv_id_bangkevandon);
			moneyText = (FontViewRobotoLight) itemView
					.findViewById(R.id.tv_money_bangkevandon);
			statusText = (FontViewRobotoLight) itemView
					.findViewById(R.id.tv_statusbangke);
			clickListener = listener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(position);
			}
		}
	}
}
