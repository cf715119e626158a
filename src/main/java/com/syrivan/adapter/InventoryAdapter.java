/*
 * Feeds a ListView with InventoryItemResponse rows that show each item's name. Items are added one
 * at a time or all cleared at once, and each change calls notifyDataSetChanged so the list
 * redraws.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.restful.response.InventoryItemResponse;

import java.util.ArrayList;

/**
 * Adapter mapping array list items to view of each inventory item.
 */
public final class InventoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<InventoryItemResponse> items = new ArrayList<InventoryItemResponse>();
	private Context context;

	public InventoryAdapter(Context context) {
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
		// The position doubles as the id, so ids do not stay with their items after clearItems and
		// new adds.
		return position;
	}

	final class ViewHolder {
		FontViewRobotoCondensed nameText;
		FontViewRobotoCondensed addressText;
	};

	public void addItem(InventoryItemResponse item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the root's layout_ attributes from the layout file are not
			// applied.
			convertView = inflater.inflate(R.layout.item_cauhinhkhohang, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.tv_item_cauhinh);
			viewHolder.addressText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.tv_cauhinh_diachi);
			convertView.setTag(viewHolder);
		}
		InventoryItemResponse cinventory = items.get(position);
		// For a null entry the view is returned unchanged, so a recycled row keeps the text it
		// last showed.
		if (cinventory != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.nameText.setText(cinventory.getName());

		}
		return convertView;
	}
}
