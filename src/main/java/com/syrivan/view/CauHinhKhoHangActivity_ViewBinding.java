/*
 * Binds the create button, id inventory_action_create, to
 * CauHinhKhoHangActivity.onClickCreateInventory with a debouncing listener; findRequiredView fails
 * at construction if the layout lacks that id.
 */
package com.syrivan.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class CauHinhKhoHangActivity_ViewBinding implements Unbinder {
  private CauHinhKhoHangActivity target;

  private View createInventoryView;

  public CauHinhKhoHangActivity_ViewBinding(final CauHinhKhoHangActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.inventory_action_create, "method 'onClickCreateInventory'");
    createInventoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateInventory();
      }
    });
  }

  /**
   * Clearing target before detaching the listener makes any later call throw, and dropping the
   * view reference lets the view be released with the activity.
   */
  @Override
  public void unbind() {
    CauHinhKhoHangActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    createInventoryView.setOnClickListener(null);
    createInventoryView = null;
  }
}
