/*
 * Butter Knife view binding for TransferBankAcitvity. The constructor finds each required view in
 * source, stores it in the activity's fields and attaches debouncing click listeners that call the
 * activity's handler methods. unbind reverses all of this and may run only once.
 */
package com.syrivan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class TransferBankAcitvity_ViewBinding implements Unbinder {
  private TransferBankAcitvity target;

  /**
   * Each of these four views received a click listener and is kept only so unbind can detach it.
   */
  private View bankNameView;

  private View submitButton;

  private View selectBankButton;

  private View chooseFileButton;

  public TransferBankAcitvity_ViewBinding(TransferBankAcitvity target, View source) {
    this.target = target;

    // A required view missing from the layout makes the lookup fail with the quoted field
    // description.
    target.mFocusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'mFocusView'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.transfer_bank_name, "field 'mBankName' and method 'onClickBankSelect'");
    target.mBankName = Utils.castView(view, R.id.transfer_bank_name, "field 'mBankName'", EditText.class);
    bankNameView = view;
    // Both the bank name field and the select button call onClickBankSelect, so tapping either one
    // starts the same bank selection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBankSelect();
      }
    });
    target.mBankAccountName = Utils.findRequiredViewAsType(source, R.id.transfer_bank_account_name, "field 'mBankAccountName'", EditText.class);
    target.mBankAccountNumber = Utils.findRequiredViewAsType(source, R.id.transfer_bank_account_number, "field 'mBankAccountNumber'", EditText.class);
    target.mImageUpdate = Utils.findRequiredViewAsType(source, R.id.transfer_bank_image_upload, "field 'mImageUpdate'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.transfer_bank_button, "method 'onClickSubmit'");
    submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.transfer_bank_select, "method 'onClickBankSelect'");
    selectBankButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBankSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.transfer_bank_choose_file, "method 'onClickUpload'");
    chooseFileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpload();
      }
    });
  }

  @Override
  public void unbind() {
    TransferBankAcitvity target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFocusView = null;
    target.mBankName = null;
    target.mBankAccountName = null;
    target.mBankAccountNumber = null;
    target.mImageUpdate = null;

    // Each listener captures the target, so removing it lets the views drop their reference to the
    // activity.
    bankNameView.setOnClickListener(null);
    bankNameView = null;
    submitButton.setOnClickListener(null);
    submitButton = null;
    selectBankButton.setOnClickListener(null);
    selectBankButton = null;
    chooseFileButton.setOnClickListener(null);
    chooseFileButton = null;
  }
}
