/*
 * Connects the view with id payment_atm_action in the given source view to
 * ATMActivity.onClickAtmUpdate through a debouncing click listener, so rapid repeat taps collapse
 * into one call.
 */
package com.syrivan.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class ATMActivity_ViewBinding implements Unbinder {
  private ATMActivity target;

  private View atmActionView;

  public ATMActivity_ViewBinding(final ATMActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.payment_atm_action, "method 'onClickAtmUpdate'");
    atmActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAtmUpdate();
      }
    });
  }

  /**
   * unbind can run only once. It nulls the target first, so a second call throws, and then it
   * removes the listener so the view no longer reaches the activity.
   */
  @Override
  public void unbind() {
    ATMActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    atmActionView.setOnClickListener(null);
    atmActionView = null;
  }
}
