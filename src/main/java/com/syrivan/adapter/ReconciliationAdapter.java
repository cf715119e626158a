/*
 * Lists OjDoiSoat entries as an id with a relative time in parentheses, plus an amount formatted
 * with the app's currency symbol. The items list is public and is filled by callers; this adapter
 * never adds to it.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontApplier;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjDoiSoat;

import java.util.ArrayList;

/**
 * Adapter mapping array list items to view of each reconciliation item.
 */
public final class ReconciliationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * After changing this list, callers need to call notifyDataSetChanged for the ListView to
	 * redraw.
	 */
	public ArrayList<OjDoiSoat> items = new ArrayList<OjDoiSoat>();
	private Context context;

	public ReconciliationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final class ViewHolder {
		TextView idText;
		TextView moneyText;
	};

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ds_bangke, null);
			// Fonts are applied only to newly inflated rows; recycled rows already have them.
			FontApplier fontApplier = new FontApplier(context.getAssets(),
					AppUtils.regularFontName);
			fontApplier.applyFonts((ViewGroup) convertView);
			viewHolder = new ViewHolder();
			viewHolder.idText = (TextView) convertView
					.findViewById(R.id.tv_id_bangke);
			viewHolder.moneyText = (TextView) convertView
					.findViewById(R.id.tv_money_bangke);
			convertView.setTag(viewHolder);
		}
		OjDoiSoat ojDoiSoat = items.get(position);
		// A null entry leaves a recycled row showing its previous id and amount.
		if (ojDoiSoat != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			// Renders the id with the relative time in parentheses right after it, with no space
			// between them.
			viewHolder.idText.setText(ojDoiSoat.id + "("
					+ AppUtils.formatRelativeTime(context, ojDoiSoat.time) + ")");
			viewHolder.moneyText.setText(AppUtils.formatAmount(ojDoiSoat.money,
					AppConstants.getCurrencySymbol()));
		}
		return convertView;
	}
}
