/*
 * Binds the courier RecyclerView of CreateOrderOptionFragment for ButterKnife and clears it on
 * unbind. The constructor throws if the view is missing or is not a RecyclerView, and a second
 * unbind throws IllegalStateException.
 */
package com.syrivan.activity.fragment.orders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class CreateOrderOptionFragment_ViewBinding implements Unbinder {
  private CreateOrderOptionFragment target;

  public CreateOrderOptionFragment_ViewBinding(CreateOrderOptionFragment target, View source) {
    this.target = target;

    target.mRecyclerViewCourier = Utils.findRequiredViewAsType(source, R.id.create_order_courier_group, "field 'mRecyclerViewCourier'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CreateOrderOptionFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerViewCourier = null;
  }
}
