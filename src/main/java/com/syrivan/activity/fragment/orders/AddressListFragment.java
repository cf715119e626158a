/*
 * Shows a vertical list of either post offices or saved contact addresses, using one row layout,
 * and reports the tapped row through a listener. The mode field picks which list is shown. The
 * adapter's count and its binding both read mode and the matching list each time they run, so
 * mode, the lists and a notify call have to agree before the list redraws. The adapter is built in
 * onCreate and attached to the RecyclerView in onCreateView.
 */
package com.syrivan.activity.fragment.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.model.ContactInfo;
import com.syrivan.base.BaseFragment;
import com.syrivan.models.PostModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class AddressListFragment extends BaseFragment {

	private View rootView;

	private RecyclerView recyclerView;
	public AddressAdapter adapter;

	// 1 lists post offices, anything else lists saved addresses
	public int mode = 0;

	/**
	 * Read only when mode is 1. It has no setter, so code that fills it or switches mode has to
	 * call notifyDataSetChanged on the adapter itself.
	 */
	public ArrayList<PostModel> postItems = new ArrayList<>();
	public ArrayList<ContactInfo> addressItems = new ArrayList<>();

	/**
	 * Replaces the list reference and redraws. The adapter exists only after onCreate, so calling
	 * this earlier throws a NullPointerException.
	 */
	public void setAddressItems(ArrayList<ContactInfo> addressItems) {
		this.addressItems = addressItems;
		adapter.notifyDataSetChanged();
	}

	public static AddressListFragment newInstance() {
		AddressListFragment fragment = new AddressListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AddressAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.recyclerview_layout, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	final class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater inflater;

		public AddressAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AddressViewHolder(inflater.inflate(R.layout.post_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

			if (holder instanceof AddressViewHolder) {

				// Post office rows show the name, the address and the distance followed by "km",
				// so a distance of 3 shows as 3km. The distance view is made visible here because
				// a recycled row from the address branch may have hidden it.
				if (mode == 1) {

					final PostModel post = postItems.get(position);
					((AddressViewHolder) holder).mainText.setText(post.getName());
					((AddressViewHolder) holder).secondsText.setText(post.getAddress());
					((AddressViewHolder) holder).distanceText.setVisibility(View.VISIBLE);
					((AddressViewHolder) holder).distanceText.setText(post.getDistance() + "km");

					((AddressViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no listener set, a tap has no effect.
							if (itemListener != null) {
								itemListener.onPostSelected(post);
							}
						}
					});

				} else {

					// Address rows reuse the same layout with the name and phone, and hide the
					// distance view. The click handler captures the contact bound at this
					// position.
					final ContactInfo contact = addressItems.get(position);
					((AddressViewHolder) holder).mainText.setText(contact.name);
					((AddressViewHolder) holder).secondsText.setText(contact.phone);
					((AddressViewHolder) holder).distanceText.setVisibility(View.GONE);

					((AddressViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemListener != null) {
								itemListener.onAddressSelected(contact);
							}
						}
					});
				}
			}

		}

		@Override
		public int getItemCount() {
			// Uses the same mode test as onBindViewHolder, so each position indexes into the list
			// being shown.
			return mode == 1 ? postItems.size() : addressItems.size();
		}


		/**
		 * Looks up the row's clickable container and its three text views once for each inflated
		 * post_item row.
		 */
		final class AddressViewHolder extends RecyclerView.ViewHolder {

			protected LinearLayout container;
			protected TextView mainText;
			protected TextView distanceText;
			protected TextView secondsText;

			public AddressViewHolder(View itemView) {
				super(itemView);
				container = (LinearLayout) itemView.findViewById(R.id.search_address_item);
				mainText = (TextView) itemView.findViewById(R.id.mainTextView);
				distanceText = (TextView) itemView.findViewById(R.id.distanceTextView);
				secondsText = (TextView) itemView.findViewById(R.id.secondsTextView);
			}

		}
	}


	/**
	 * The host sets this to receive taps. If it stays null, rows still respond to taps but nothing
	 * is reported.
	 */
	OnAddressSelectedListener itemListener = null;
	public interface OnAddressSelectedListener {
		void onPostSelected(PostModel post);
		void onAddressSelected(ContactInfo contact);
	}
}
