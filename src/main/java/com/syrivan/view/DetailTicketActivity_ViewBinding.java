/*
 * Binds three TextViews of a DetailTicketActivity to its fields and sends clicks on the ticket
 * action view to its onClickTicketAction, following ButterKnife's Unbinder contract. unbind clears
 * those fields and the listener and may run just once; a second call throws IllegalStateException.
 */
package com.syrivan.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class DetailTicketActivity_ViewBinding implements Unbinder {
	private DetailTicketActivity target;

	private View ticketActionView;

	public DetailTicketActivity_ViewBinding(final DetailTicketActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType fails when the view is absent or of another type; the string
		// names the field in that error.
		target.mTicketCode = Utils.findRequiredViewAsType(source, R.id.detail_ticket_code, "field 'mTicketCode'", TextView.class);
		target.mTicketStatus = Utils.findRequiredViewAsType(source, R.id.detail_ticket_status, "field 'mTicketStatus'", TextView.class);
		target.mTicketActionTitle = Utils.findRequiredViewAsType(source, R.id.detail_ticket_action_title, "field 'mTicketActionTitle'", TextView.class);
		view = Utils.findRequiredView(source, R.id.detail_ticket_action, "method 'onClickTicketAction'");
		// Kept so unbind can detach the click listener later.
		ticketActionView = view;
		// DebouncingOnClickListener drops rapid repeat clicks before they reach
		// onClickTicketAction.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickTicketAction();
			}
		});
	}

	@Override
	public void unbind() {
		DetailTicketActivity target = this.target;
		// Nulling target first makes any later unbind call fail here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTicketCode = null;
		target.mTicketStatus = null;
		target.mTicketActionTitle = null;

		ticketActionView.setOnClickListener(null);
		ticketActionView = null;
	}
}
