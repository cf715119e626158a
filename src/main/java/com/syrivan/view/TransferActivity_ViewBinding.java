/*
 * Connects TransferActivity to its layout: the constructor looks up focus_view into mViewFocus and
 * routes clicks on transfer_bank_group to onClickBankSelect. unbind undoes both so the views can
 * be released.
 */
package com.syrivan.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class TransferActivity_ViewBinding implements Unbinder {
  private TransferActivity target;

  private View bankGroupView;

  public TransferActivity_ViewBinding(final TransferActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing from source, and the message names the
    // field or method.
    target.mViewFocus = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'mViewFocus'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.transfer_bank_group, "method 'onClickBankSelect'");
    bankGroupView = view;
    // DebouncingOnClickListener is used so that rapid repeated taps do not open several bottom
    // sheets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBankSelect();
      }
    });
  }

  @Override
  public void unbind() {
    TransferActivity target = this.target;
    // target is cleared on the first call, so a second unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewFocus = null;

    bankGroupView.setOnClickListener(null);
    bankGroupView = null;
  }
}
