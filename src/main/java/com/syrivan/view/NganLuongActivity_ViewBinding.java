/*
 * Connects the activity's payment_nganluong_action view to onClickUpdateNganluong through a
 * debouncing click listener, and removes that link on unbind.
 */
package com.syrivan.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class NganLuongActivity_ViewBinding implements Unbinder {
  private NganLuongActivity target;

  private View viewPaymentNganluongAction;

  public NganLuongActivity_ViewBinding(final NganLuongActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this method description when the layout has no view with that id.
    view = Utils.findRequiredView(source, R.id.payment_nganluong_action, "method 'onClickUpdateNganluong'");
    viewPaymentNganluongAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickUpdateNganluong();
      }
    });
  }

  @Override
  public final void unbind() {
    NganLuongActivity target = this.target;
    // A second unbind throws because the first one cleared target; clearing the listener stops the
    // view from holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewPaymentNganluongAction.setOnClickListener(null);
    viewPaymentNganluongAction = null;
  }
}
