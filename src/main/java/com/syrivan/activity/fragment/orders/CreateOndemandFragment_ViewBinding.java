/*
 * Connects CreateOndemandFragment to its layout for ButterKnife. The constructor looks up the
 * discount, fee, box-size and weight views and stores them in the fragment's fields. It also
 * routes clicks on five views to the fragment's handlers, and unbind undoes both steps. A required
 * view that is missing or of the wrong type makes the constructor throw, with the quoted field or
 * method name in the message.
 */
package com.syrivan.activity.fragment.orders;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

public class CreateOndemandFragment_ViewBinding implements Unbinder {
  private CreateOndemandFragment target;

  /**
   * Each view with a click listener is kept so that unbind can detach it.
   */
  private View boxsizeView;

  private View weightView;

  private View couponButtonView;

  private View boxsizeGroupView;

  private View weightGroupView;

  public CreateOndemandFragment_ViewBinding(final CreateOndemandFragment target, View source) {
    this.target = target;

    target.mDiscountGroup = Utils.findRequiredViewAsType(source, R.id.ondemand_discount_group, "field 'mDiscountGroup'", LinearLayout.class);
    target.mDiscountTextView = Utils.findRequiredViewAsType(source, R.id.ondemand_discount_textview, "field 'mDiscountTextView'", TextView.class);
    target.mFeeTextView = Utils.findRequiredViewAsType(source, R.id.ondemand_fee_textview, "field 'mFeeTextView'", TextView.class);
    View view;
    // The box-size field and its group both call onClickBoxsize, so a tap on either one reaches
    // the same handler.
    view = Utils.findRequiredView(source, R.id.create_order_box_name, "field 'mBoxsize' and method 'onClickBoxsize'");
    target.mBoxsize = Utils.castView(view, R.id.create_order_box_name, "field 'mBoxsize'", EditText.class);
    boxsizeView = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable it posts to the
    // main thread has run, so rapid repeat taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickBoxsize();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_weight_name, "field 'mWeight' and method 'onClickWeight'");
    target.mWeight = Utils.castView(view, R.id.create_order_weight_name, "field 'mWeight'", EditText.class);
    weightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickWeight();
      }
    });
    // The coupon button is bound only for its click; no field receives it.
    view = Utils.findRequiredView(source, R.id.ondemand_coupon_button, "method 'onClickCoupon'");
    couponButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickCoupon();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_box_name_group, "method 'onClickBoxsize'");
    boxsizeGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickBoxsize();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_weight_name_group, "method 'onClickWeight'");
    weightGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickWeight();
      }
    });
  }

  @Override
  public void unbind() {
    CreateOndemandFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so the check above catches any later call.
    this.target = null;

    target.mDiscountGroup = null;
    target.mDiscountTextView = null;
    target.mFeeTextView = null;
    target.mBoxsize = null;
    target.mWeight = null;

    // Removing listeners stops the views from calling into the fragment after unbinding.
    boxsizeView.setOnClickListener(null);
    boxsizeView = null;
    weightView.setOnClickListener(null);
    weightView = null;
    couponButtonView.setOnClickListener(null);
    couponButtonView = null;
    boxsizeGroupView.setOnClickListener(null);
    boxsizeGroupView = null;
    weightGroupView.setOnClickListener(null);
    weightGroupView = null;
  }
}
