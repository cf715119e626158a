/*
 * Fills HeaderHolder's header text view from the row's view through ButterKnife's required-view
 * lookup. unbind() clears that field again, and because the target is nulled on the first call, a
 * second unbind() throws IllegalStateException.
 */
package com.syrivan.activity.fragment.accounts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class AccountSettingFragment$HeaderHolder_ViewBinding implements Unbinder {
  private AccountSettingFragment.HeaderHolder target;

  public AccountSettingFragment$HeaderHolder_ViewBinding(AccountSettingFragment.HeaderHolder target,
      View source) {
    this.target = target;

    target.mHeaderTextView = Utils.findRequiredViewAsType(source, R.id.fragment_account_setting_header, "field 'mHeaderTextView'", TextView.class);
  }

  @Override
  public final void unbind() {
    AccountSettingFragment.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTextView = null;
  }
}
