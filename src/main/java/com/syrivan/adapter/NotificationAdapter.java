/*
 * Shows OjDiaChi entries as single-line rows whose text is the entry's address, with the seen icon
 * and the time hidden. The count and the items come from the list passed in. ArrayAdapter's own
 * storage stays empty.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.object.OjDiaChi;

import java.util.ArrayList;

/**
 * Adapter mapping array list items to view of each notification item.
 */
public final class NotificationAdapter extends ArrayAdapter {
	private ArrayList<OjDiaChi> items;
	private LayoutInflater inflater = null;
	private Context context;

	public NotificationAdapter(Context context, ArrayList<OjDiaChi> items) {
		// Resource 0 is never used, because getView inflates its own layout.
		super(context, 0);
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the caller's list on every call, so changes to it appear after
		// notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return (OjDiaChi) items.get(position);
	}

	static final class ViewHolder {
		FontView isSeenIcon;
		FontViewRobotoCondensed messageText;
		FontViewRobotoCondensed timeText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in its tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notification, parent,
					false);
			holder = new ViewHolder();
			holder.isSeenIcon = (FontView) convertView
					.findViewById(R.id.item_notification_txtIsSee);
			holder.messageText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.item_notification_txtMessage);
			holder.timeText = (FontViewRobotoCondensed) convertView
					.findViewById(R.id.item_notification_txtTimeCreate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden again on every bind, so recycled rows stay hidden too.
		holder.isSeenIcon.setVisibility(View.GONE);
		holder.timeText.setVisibility(View.GONE);
		holder.messageText.setText(items.get(position).address);
		// Keeps each row one line tall whatever the length of the address.
		holder.messageText.setLines(1);
		return convertView;
	}
}
