/*
 * Wires the two district views to DeliveryReceiverFragment.onClickDistrict through debounced click
 * listeners when ButterKnife.bind runs, and removes those listeners and references on unbind.
 */
package com.syrivan.activity.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class DeliveryReceiverFragment_ViewBinding implements Unbinder {
  private DeliveryReceiverFragment target;

  private View districtInputLayoutView;
  private View districtFieldView;

  public DeliveryReceiverFragment_ViewBinding(final DeliveryReceiverFragment target, View source) {
    this.target = target;


      // findRequiredView throws if the layout has no view with this id, so both ids must exist in
      // delivery_receiver_layout.
      districtInputLayoutView = Utils.findRequiredView(source, R.id.delivery_receiver_district_inputlayout, "method 'onClickDistrict'");
      districtInputLayoutView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public final void doClick(View v) {
              target.onClickDistrict();
          }
      });
      districtFieldView = Utils.findRequiredView(source, R.id.delivery_district, "method 'onClickDistrict'");
      districtFieldView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public final void doClick(View v) {
              target.onClickDistrict();
          }
      });
  }

  @Override
  public void unbind() {
    // A second unbind throws; the fragment calls it once, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


      districtInputLayoutView.setOnClickListener(null);
      districtInputLayoutView = null;
      districtFieldView.setOnClickListener(null);
      districtFieldView = null;
  }
}
