/*
 * Shows a full-screen dialog with no title that lists items with their name, code, price and stock
 * state, and reports the index of the tapped item to a listener before closing. Callers fill the
 * public items list before showing the dialog. The list is read once when the view is built, to
 * decide on the empty-state layout, and again whenever rows bind. The fragment is retained across
 * configuration changes, so onCreateView re-reads the host activity and rebuilds the adapter, and
 * onViewCreated attaches that adapter to the RecyclerView. The dialog's toolbar is installed as
 * the host's action bar, and its navigation icon closes the dialog.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.BoxmeItemModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class BoxmeSkuDialogFragment extends BaseDialogFragment {

    /**
     * Holds a cast of the current activity, so the dialog works only inside DeepLinkActivity; any
     * other host makes the cast throw ClassCastException.
     */
    private DeepLinkActivity host;

    private View rootView;
	private RecyclerView recyclerView;
	private SkuAdapter adapter;

	/**
	 * The caller fills this before showing the dialog, and the adapter indexes it directly by row
	 * position.
	 */
	public ArrayList<BoxmeItemModel> items = new ArrayList<>();

	public static BoxmeSkuDialogFragment newInstance() {
		BoxmeSkuDialogFragment fragment = new BoxmeSkuDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before the dialog's content is set, which is
		// why it is done as the dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Stretches the window over the whole screen and clears the default dialog background,
			// so only the inflated layout is drawn.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps items and the listener across configuration changes instead
		// of losing them with a recreated fragment.
		setRetainInstance(true);
		setHasOptionsMenu(true);

        host = (DeepLinkActivity) getActivity();
        adapter = new SkuAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



		// A retained instance outlives its activity, so the current host is taken on every view build.
		host = (DeepLinkActivity) getActivity();
		adapter = new SkuAdapter(getActivity());
		rootView = inflater.inflate(R.layout.boxme_sku_list_layout, container, false);

		CoordinatorLayout coordinator = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
		coordinator.setOnClickListener(null);

		FrameLayout emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);
		// The empty view is decided once per view build from the items already present, so items
		// must be set before the dialog is shown.
		if (items.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}

		Toolbar mToolBar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
		mToolBar.setTitle("");
		mToolBar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);

		// Installs the toolbar as the host's support action bar with the up arrow enabled. The
		// navigation click set below dismisses the dialog.
		host.setSupportActionBar(mToolBar);
		host.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		host.getSupportActionBar();
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return rootView;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setVerticalScrollBarEnabled(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	final class SkuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater inflater;

		public SkuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SkuViewHolder(inflater.inflate(R.layout.boxme_item_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			if (holder instanceof SkuViewHolder) {

				BoxmeItemModel model = items.get(position);
				((SkuViewHolder) holder).nameText.setText(model.getName());
				((SkuViewHolder) holder).skuText.setText(model.getBsin());
				// A positive quantity shows the count text in black. Zero or less shows the status
				// string in the default color, so a quantity of 0 takes the else branch.
				if (model.getQuantity() > 0) {
					((SkuViewHolder) holder).quantityText.setText(getActivity().getString(R.string.create_order_boxme_quantity_count, model.getQuantity()));
					((SkuViewHolder) holder).quantityText.setTextColor(getActivity().getResources().getColor(com.garrovo.my2c2psdk.R.color.blackDefault));
				} else {
					((SkuViewHolder) holder).quantityText.setText(getActivity().getString(R.string.create_order_boxme_item_status));
					((SkuViewHolder) holder).quantityText.setTextColor(getActivity().getResources().getColor(R.color.colorDefault));
				}

				((SkuViewHolder) holder).priceText.setText(AppUtils.formatLongWithDots(String.valueOf(model.getPrice()), AppConstants.getCurrencySymbol()));

				((SkuViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes only when a listener is set, so without one a tap does
						// nothing. The position reported is the one captured at bind time.
						if (listener != null) {
							listener.onSkuSelected(position);
							dismiss();
						}
					}
				});
			}

		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Looks up the row container and its four text views once for each inflated boxme_item_layout
	 * row.
	 */
	static final class SkuViewHolder extends RecyclerView.ViewHolder {

		protected LinearLayout container;
		protected TextView nameText;
		protected TextView skuText;
		protected TextView priceText;
		protected TextView quantityText;

		public SkuViewHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.boxme_item_select);
			nameText = (TextView) itemView.findViewById(R.id.productNameTextView);
			skuText = (TextView) itemView.findViewById(R.id.skuTextView);
			priceText = (TextView) itemView.findViewById(R.id.priceTextView);
			quantityText = (TextView) itemView.findViewById(R.id.productQuantityTextView);
		}

	}

	/**
	 * Receives the index of the chosen entry in items. The caller sets it.
	 */
	OnSkuSelectedListener listener = null;
	public interface OnSkuSelectedListener {
		void onSkuSelected(int position);
	}

}
