/*
 * Shows ItemDetail entries as rows with four texts. The count and the items come from the list
 * passed in rather than from ArrayAdapter's own storage. Views are found once per inflated row and
 * cached in its tag, and every bind rewrites all four texts.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.object.ItemDetail;

import java.util.ArrayList;

/**
 * Adapter mapping array list items to view of each sku item.
 */
public final class SkuAdapter extends ArrayAdapter {
	private ArrayList<ItemDetail> items;
	private LayoutInflater inflater = null;
	private Context context;

	public SkuAdapter(Context context, ArrayList<ItemDetail> items) {
		// Resource 0 is never used, because getView inflates its own layout.
		super(context, 0);
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return (ItemDetail) items.get(position);
	}

	static final class ViewHolder {
		FontViewRobotoCondensed codeText;
		FontViewRobotoCondensed nameText;
		FontViewRobotoCondensed priceText;
		FontViewRobotoCondensed amountText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sku_item, parent,
					false);

			holder = new ViewHolder();
			holder.codeText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.sku_item_code);
			holder.nameText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.sku_item_name);
			holder.priceText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.sku_item_price);
			holder.amountText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.sku_item_amount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemDetail item = items.get(position);
		// The code view shows the item's name, and the name view shows its description.
		holder.codeText.setText(item.name);
		// Prefixing "" turns the int into text. An int passed straight to setText would be looked
		// up as a string resource id.
		holder.priceText.setText("" + item.minQuantity);
		holder.nameText.setText(item.description);
		// maxQuantity is passed as the format argument of the sku_adapter_amount string resource.
		holder.amountText
				.setText(context.getString(R.string.sku_adapter_amount,
						item.maxQuantity));
		return convertView;
	}
}
