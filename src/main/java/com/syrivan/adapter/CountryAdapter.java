/*
 * Binds a list of OptionItem entries to rows that show "description (title)" and a "(+value)"
 * code. A row tap is reported as its list index to the public OnCountryClickListener. Rows are
 * inflated once per holder in onCreateViewHolder and filled in onBindViewHolder.
 */
package com.syrivan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.object.OptionItem;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

/**
 * Country List Adapter mapping array list items to view of each country item.
 * 
 * @class CountryAdapter
 */
public final class CountryAdapter extends Adapter {
	public OnCountryClickListener listener = null;
	/**
	 * Held by reference, so getItemCount always reads its current size.
	 */
	private ArrayList<OptionItem> countries;
	private LayoutInflater inflater;
	private Context context;

	public CountryAdapter(Context context, ArrayList<OptionItem> countries) {
		this.context = context;
		this.countries = countries;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return this.countries.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// For a value of 84 the code line reads "(+84)".
		OptionItem country = countries.get(position);
		((CountryViewHolder) holder).nameText.setText(country.getDescription()
				+ " (" + country.getTitle() + ")");
		((CountryViewHolder) holder).codeText.setText("(+"
				+ country.getValue() + ")");
		((CountryViewHolder) holder).itemLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The listener is read at tap time, so it can be set or replaced after
						// binding, and taps are ignored while it is null. The index passed on is
						// the position captured at this bind.
						if (listener != null) {
							listener.onCountryClick(position);
						}
					}
				});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_country_layout, parent,
				false);

		// There is only one view type, so every holder is a CountryViewHolder, and the casts in
		// onBindViewHolder rely on that.
		ViewHolder viewHolder = new CountryViewHolder(itemView);

		return viewHolder;
	}

	final class CountryViewHolder extends ViewHolder {

		protected LinearLayout itemLayout;
		protected TextView nameText;
		protected TextView codeText;

		public CountryViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.country_item);
			nameText = (TextView) itemView.findViewById(R.id.country_item_TextView);
			codeText = (TextView) itemView.findViewById(R.id.country_phone_code_TextView);
		}
	}
	
	public interface OnCountryClickListener {

		void onCountryClick(int indexPosition);
	}
}
