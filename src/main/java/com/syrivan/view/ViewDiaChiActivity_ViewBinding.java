/*
 * Connects ViewDiaChiActivity's mAddressTitle to the address_search_title TextView in the given
 * root view, failing if the view is absent. unbind nulls the field and may run once; a second call
 * throws IllegalStateException.
 */
package com.syrivan.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class ViewDiaChiActivity_ViewBinding implements Unbinder {
  private ViewDiaChiActivity target;

  public ViewDiaChiActivity_ViewBinding(ViewDiaChiActivity target, View source) {
    this.target = target;

    target.mAddressTitle = Utils.findRequiredViewAsType(source, R.id.address_search_title, "field 'mAddressTitle'", TextView.class);
  }

  @Override
  public final void unbind() {
    ViewDiaChiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressTitle = null;
  }
}
