/*
 * Binds RegisterActivity's five view fields and wires four views to its click handlers. The
 * province edit text and the province group both call onClickProvince; the address edit text and
 * the address group both call onClickAddress. Every lookup is required, so a missing id fails with
 * the quoted description. unbind may run once; it clears the fields, removes the four listeners
 * and drops the stored views.
 */
package com.syrivan.activity;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * These four views are kept only so unbind can detach their listeners.
   */
  private View provinceEditTextView;

  private View provinceGroupView;

  private View addressEditTextView;

  private View addressGroupView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // These four fields are bound without click handlers.
    target.mWardGroup = Utils.findRequiredViewAsType(source, R.id.register_ward_group, "field 'mWardGroup'", LinearLayout.class);
    target.mInviteCodeGroup = Utils.findRequiredViewAsType(source, R.id.register_invite_code_group, "field 'mInviteCodeGroup'", LinearLayout.class);
    target.mZipcodeGroup = Utils.findRequiredViewAsType(source, R.id.register_country_zipcode_group, "field 'mZipcodeGroup'", TextInputLayout.class);
    target.mZipcodeEdittext = Utils.findRequiredViewAsType(source, R.id.register_country_zipcode_edittext, "field 'mZipcodeEdittext'", EditText.class);
    // The view with id registerProvinceEditText is stored in mDistrictEditText and also calls
    // onClickProvince when clicked.
    view = Utils.findRequiredView(source, R.id.registerProvinceEditText, "field 'mDistrictEditText' and method 'onClickProvince'");
    target.mDistrictEditText = Utils.castView(view, R.id.registerProvinceEditText, "field 'mDistrictEditText'", EditText.class);
    provinceEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickProvince();
      }
    });
    // The province group is only a click target; it is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.registerProvinceGroup, "method 'onClickProvince'");
    provinceGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickProvince();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerAddressEditText, "method 'onClickAddress'");
    addressEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_address_group, "method 'onClickAddress'");
    addressGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickAddress();
      }
    });
  }

  @Override
  public final void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWardGroup = null;
    target.mInviteCodeGroup = null;
    target.mZipcodeGroup = null;
    target.mZipcodeEdittext = null;
    target.mDistrictEditText = null;

    provinceEditTextView.setOnClickListener(null);
    provinceEditTextView = null;
    provinceGroupView.setOnClickListener(null);
    provinceGroupView = null;
    addressEditTextView.setOnClickListener(null);
    addressEditTextView = null;
    addressGroupView.setOnClickListener(null);
    addressGroupView = null;
  }
}
