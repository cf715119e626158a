/*
 * Fills the fragment's four view fields by id from the inflated layout as soon as it is
 * constructed. ButterKnife's required-view lookup fails at once if an id is missing or has the
 * wrong type. unbind() nulls the fields again, so the fragment keeps no references to views after
 * its view is gone.
 */
package com.syrivan.activity.fragment.accounts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class AccountSettingFragment_ViewBinding implements Unbinder {
  private AccountSettingFragment target;

  public AccountSettingFragment_ViewBinding(AccountSettingFragment target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_account_setting_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mVersionGroup = Utils.findRequiredViewAsType(source, R.id.bottom_setting, "field 'mVersionGroup'", LinearLayout.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.fragment_config_txtVersion, "field 'mVersionTextView'", TextView.class);
  }

  @Override
  public final void unbind() {
    AccountSettingFragment target = this.target;
    // Clearing target first makes unbind() one-shot, because a repeated call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mVersionGroup = null;
    target.mVersionTextView = null;
  }
}
