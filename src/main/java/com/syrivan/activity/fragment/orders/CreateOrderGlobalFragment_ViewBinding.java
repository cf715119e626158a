/*
 * Connects CreateOrderGlobalFragment to its layout for ButterKnife. The box-size and weight
 * fields, the inventory name and the default-focus layout go into the fragment's fields. Taps on
 * seven views call the fragment's handlers through debouncing listeners. unbind clears the fields
 * and listeners and may run only once; a missing view or one of the wrong type makes the
 * constructor throw.
 */
package com.syrivan.activity.fragment.orders;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class CreateOrderGlobalFragment_ViewBinding implements Unbinder {
  private CreateOrderGlobalFragment target;

  /**
   * Each clickable view is kept so that unbind can remove its listener.
   */
  private View boxsizeNameView;

  private View weightNameView;

  private View contentLayoutView;

  private View boxGroupView;

  private View weightGroupView;

  private View inventoryActionView;

  private View inventorySelectView;

  public CreateOrderGlobalFragment_ViewBinding(final CreateOrderGlobalFragment target, View source) {
    this.target = target;

    View view;
    // castView checks that the found view is an EditText; the name field and its group both call
    // onClickBoxsize.
    view = Utils.findRequiredView(source, R.id.create_order_box_name, "field 'mBoxsizeName' and method 'onClickBoxsize'");
    target.mBoxsizeName = Utils.castView(view, R.id.create_order_box_name, "field 'mBoxsizeName'", EditText.class);
    boxsizeNameView = view;
    // Repeat taps arriving before the posted re-enable runs are dropped, so the handler runs once
    // per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickBoxsize();
      }
    });
    // As with box size, the weight field and its group share onClickWeight.
    view = Utils.findRequiredView(source, R.id.create_order_weight_name, "field 'mWeightName' and method 'onClickWeight'");
    target.mWeightName = Utils.castView(view, R.id.create_order_weight_name, "field 'mWeightName'", EditText.class);
    weightNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickWeight();
      }
    });
    target.mInventoryName = Utils.findRequiredViewAsType(source, R.id.create_order_inventory_name, "field 'mInventoryName'", TextView.class);
    target.mFocusDefault = Utils.findRequiredViewAsType(source, R.id.focusDefault, "field 'mFocusDefault'", LinearLayout.class);
    // Taps on the content layout go to onClickLayout, and the layout gets no field.
    view = Utils.findRequiredView(source, R.id.content_layout, "method 'onClickLayout'");
    contentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_box_group, "method 'onClickBoxsize'");
    boxGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickBoxsize();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_weight_group, "method 'onClickWeight'");
    weightGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickWeight();
      }
    });
    // The inventory action and inventory select views are click-only bindings with no fields.
    view = Utils.findRequiredView(source, R.id.inventory_action, "method 'onClickAddInventory'");
    inventoryActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickAddInventory();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_order_inventory_select, "method 'onClickInventorySelect'");
    inventorySelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onClickInventorySelect();
      }
    });
  }

  @Override
  public void unbind() {
    CreateOrderGlobalFragment target = this.target;
    // Throws on a second unbind.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Fields are nulled so the fragment holds no views after unbinding.
    target.mBoxsizeName = null;
    target.mWeightName = null;
    target.mInventoryName = null;
    target.mFocusDefault = null;

    // Listeners come off before the references are dropped; otherwise the views would still call
    // into the fragment.
    boxsizeNameView.setOnClickListener(null);
    boxsizeNameView = null;
    weightNameView.setOnClickListener(null);
    weightNameView = null;
    contentLayoutView.setOnClickListener(null);
    contentLayoutView = null;
    boxGroupView.setOnClickListener(null);
    boxGroupView = null;
    weightGroupView.setOnClickListener(null);
    weightGroupView = null;
    inventoryActionView.setOnClickListener(null);
    inventoryActionView = null;
    inventorySelectView.setOnClickListener(null);
    inventorySelectView = null;
  }
}
