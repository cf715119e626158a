/*
 * Shows StringRecord entries as order rows with five text fields. The count and the items come
 * from the list passed in rather than from ArrayAdapter's own storage. Views are looked up once
 * per inflated row and cached in its tag, and each bind overwrites all five texts.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.FontViewRobotoBold;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.model.StringRecord;

import java.util.ArrayList;

/**
 * Adapter mapping array list items to view of each order item.
 */
public final class OrderCodeAdapter extends ArrayAdapter {
	private ArrayList<StringRecord> items;
	private LayoutInflater inflater = null;
	private Context context;

	public OrderCodeAdapter(Context context, ArrayList<StringRecord> items) {
		// Resource 0 is never used, because getView inflates its own layout; the list given here
		// is not passed to the superclass.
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
		return (StringRecord) items.get(position);
	}

	/**
	 * One holder per row view, stored as that view's tag.
	 */
	static final class ViewHolder {
		FontViewRobotoBold orderCodeText;
		FontViewRobotoBold logisticText;
		FontViewRobotoCondensed guestNameText;
		FontViewRobotoCondensed guestCityText;
		FontViewRobotoCondensed statusText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_order_code_request_help, parent, false);
			holder = new ViewHolder();
			holder.orderCodeText = (FontViewRobotoBold) convertView
					.findViewById(R.id.item_order_code_request_help_txtOrderCode);
			holder.logisticText = (FontViewRobotoBold) convertView
					.findViewById(R.id.item_order_code_request_help_txtNameLogistic);
			holder.statusText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.item_order_code_request_help_txtStatusOrder);
			holder.guestNameText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.item_order_code_request_help_txtNameGuest);
			holder.guestCityText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.item_order_code_request_help_txtCityGuest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Mapping: title goes to the order code, subtitle to the status, detail to the logistic
		// name, note to the guest name and code to the guest city. All five are set on every bind,
		// so recycled rows carry no leftover text.
		StringRecord item = items.get(position);
		holder.orderCodeText.setText(item.title);
		holder.statusText.setText(item.subtitle);
		holder.logisticText.setText(item.detail);
		holder.guestNameText.setText(item.note);
		holder.guestCityText.setText(item.code);
		return convertView;
	}
}
