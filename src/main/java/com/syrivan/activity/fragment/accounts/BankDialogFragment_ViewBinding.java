/*
 * Connects a BankDialogFragment to the views of its inflated layout and routes taps on some of
 * those views to the fragment's handler methods. The constructor looks up every view by id in the
 * given root and assigns it, cast to the expected type, to a field of the fragment. Each view that
 * gets a click listener is also kept in a field here, so that unbind can remove its listener
 * later. Calling unbind once clears every fragment field and detaches every listener; the binding
 * cannot be reused after that.
 */
package com.syrivan.activity.fragment.accounts;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

public class BankDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs; a null value marks the bindings as already cleared.
   */
  private BankDialogFragment target;

  /**
   * These view fields exist only so that unbind can detach listeners. Only views that received a
   * click listener are kept here.
   */
  private View viewBankCardName;

  private View viewGuideGroupVisa;

  private View viewCardVisa;

  private View viewCardMaster;

  private View viewCardJcb;

  private View viewGuideGroupAtm;

  private View viewBankSelectButton;

  private View viewGuideGroupCard;

  private View viewGuideGroup2c2p;

  private View viewGuideGroupBanks;

  /**
   * Every lookup here is required. If an id is absent from source or has an incompatible type,
   * ButterKnife's Utils throws during binding instead of leaving a null field.
   */
  public BankDialogFragment_ViewBinding(final BankDialogFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description names the member being bound and goes into the exception message when
    // the lookup or cast fails.
    target.mAtmTitleTextView = Utils.findRequiredViewAsType(source, R.id.bank_atm_title, "field 'mAtmTitleTextView'", TextView.class);
    target.mCreateCardTextView = Utils.findRequiredViewAsType(source, R.id.bank_create_card_description, "field 'mCreateCardTextView'", TextView.class);
    target.mAtmTextView = Utils.findRequiredViewAsType(source, R.id.bank_atm_description, "field 'mAtmTextView'", TextView.class);
    target.mBankTransferTextView = Utils.findRequiredViewAsType(source, R.id.guide_account_bank_transfer, "field 'mBankTransferTextView'", TextView.class);
    target.mTransferTextView = Utils.findRequiredViewAsType(source, R.id.bank_transfer_description, "field 'mTransferTextView'", TextView.class);
    target.mAmountEdittext = Utils.findRequiredViewAsType(source, R.id.transaction_amount_edittext, "field 'mAmountEdittext'", EditText.class);
    target.mCvvEdittext = Utils.findRequiredViewAsType(source, R.id.bank_card_cvv, "field 'mCvvEdittext'", EditText.class);
    target.mCardGroup = Utils.findRequiredViewAsType(source, R.id.bank_card_list, "field 'mCardGroup'", LinearLayout.class);
    // This view is both a field and a click target. It is therefore found once as a plain View,
    // cast separately for the field, and stored in viewBankCardName for listener removal.
    view = Utils.findRequiredView(source, R.id.bank_card_name, "field 'mCardName' and method 'onClickBankCardList'");
    target.mCardName = Utils.castView(view, R.id.bank_card_name, "field 'mCardName'", TextView.class);
    viewBankCardName = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // dispatched, so a quick double tap runs onClickBankCardList only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBankCardList();
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'name'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.bank_fullname, "field 'fullname'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.bank_address, "field 'address'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.bank_number, "field 'number'", TextView.class);
    target.mNganluongGroup = Utils.findRequiredViewAsType(source, R.id.nganluong_group, "field 'mNganluongGroup'", LinearLayout.class);
    target.mRadioBank = Utils.findRequiredViewAsType(source, R.id.transaction_bank_radio, "field 'mRadioBank'", AppCompatRadioButton.class);
    target.mRadio2C2P = Utils.findRequiredViewAsType(source, R.id.transaction_2c2p_radio, "field 'mRadio2C2P'", AppCompatRadioButton.class);
    target.mRadioCard = Utils.findRequiredViewAsType(source, R.id.transaction_card_radio, "field 'mRadioCard'", AppCompatRadioButton.class);
    // The visa group follows the same find, cast, keep and listen sequence as the card-name view.
    // This keeps mVisaGroup usable by the fragment and keeps its listener removable.
    view = Utils.findRequiredView(source, R.id.guide_group_visa, "field 'mVisaGroup' and method 'onClickPayVisaCredit'");
    target.mVisaGroup = Utils.castView(view, R.id.guide_group_visa, "field 'mVisaGroup'", LinearLayout.class);
    viewGuideGroupVisa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickPayVisaCredit();
      }
    });
    target.mVisaRadio = Utils.findRequiredViewAsType(source, R.id.transaction_visa_radio, "field 'mVisaRadio'", AppCompatRadioButton.class);
    target.mCardListInternational = Utils.findRequiredViewAsType(source, R.id.list_card_international, "field 'mCardListInternational'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.card_visa, "field 'mCardVisa' and method 'onClickVisa'");
    target.mCardVisa = Utils.castView(view, R.id.card_visa, "field 'mCardVisa'", LinearLayout.class);
    viewCardVisa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickVisa();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_master, "field 'mCardMaster' and method 'onClickMaster'");
    target.mCardMaster = Utils.castView(view, R.id.card_master, "field 'mCardMaster'", LinearLayout.class);
    viewCardMaster = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickMaster();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_jcb, "field 'mCardJcb' and method 'onClickJcb'");
    target.mCardJcb = Utils.castView(view, R.id.card_jcb, "field 'mCardJcb'", LinearLayout.class);
    viewCardJcb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickJcb();
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_group_atm, "field 'mAtmGroup' and method 'onClickPayAtmOnline'");
    target.mAtmGroup = Utils.castView(view, R.id.guide_group_atm, "field 'mAtmGroup'", LinearLayout.class);
    viewGuideGroupAtm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickPayAtmOnline();
      }
    });
    target.mAtmRadio = Utils.findRequiredViewAsType(source, R.id.transaction_atm_radio, "field 'mAtmRadio'", AppCompatRadioButton.class);
    target.mBankAtmOnline = Utils.findRequiredViewAsType(source, R.id.atm_online_list_bank, "field 'mBankAtmOnline'", LinearLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.bank_amount_item_value, "field 'mLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bankSelectButton, "field 'mBankButton' and method 'onClickBankButton'");
    target.mBankButton = Utils.castView(view, R.id.bankSelectButton, "field 'mBankButton'", Button.class);
    viewBankSelectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBankButton();
      }
    });
    // This group has a handler but no fragment field, so no cast is done. The only reference to it
    // is viewGuideGroupCard, which exists for unbind.
    view = Utils.findRequiredView(source, R.id.guide_group_card, "method 'onClickCardStored'");
    viewGuideGroupCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickCardStored();
      }
    });
    // Like the card group, this view is bound only for its onClick2P2COrWallet handler. The
    // fragment holds no reference to it.
    view = Utils.findRequiredView(source, R.id.guide_group_2c2p, "method 'onClick2P2COrWallet'");
    viewGuideGroup2c2p = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick2P2COrWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_group_banks, "method 'onClickTransfer'");
    viewGuideGroupBanks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickTransfer();
      }
    });
  }

  /**
   * Must be called at most once per binding. A second call finds target already null and throws
   * IllegalStateException.
   */
  @Override
  public final void unbind() {
    BankDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are released. Any later call to unbind then fails at
    // the check above instead of running against a half-cleared fragment.
    this.target = null;

    // Nulling the fragment's view fields lets the view hierarchy be released while the fragment
    // object lives on. Fragment code touching these fields after unbind will see null.
    target.mAtmTitleTextView = null;
    target.mCreateCardTextView = null;
    target.mAtmTextView = null;
    target.mBankTransferTextView = null;
    target.mTransferTextView = null;
    target.mAmountEdittext = null;
    target.mCvvEdittext = null;
    target.mCardGroup = null;
    target.mCardName = null;
    target.name = null;
    target.fullname = null;
    target.address = null;
    target.number = null;
    target.mNganluongGroup = null;
    target.mRadioBank = null;
    target.mRadio2C2P = null;
    target.mRadioCard = null;
    target.mVisaGroup = null;
    target.mVisaRadio = null;
    target.mCardListInternational = null;
    target.mCardVisa = null;
    target.mCardMaster = null;
    target.mCardJcb = null;
    target.mAtmGroup = null;
    target.mAtmRadio = null;
    target.mBankAtmOnline = null;
    target.mLinearLayout = null;
    target.mBankButton = null;

    // Removing each listener stops the views from calling back into the fragment after unbind. The
    // stored references are then dropped as well.
    viewBankCardName.setOnClickListener(null);
    viewBankCardName = null;
    viewGuideGroupVisa.setOnClickListener(null);
    viewGuideGroupVisa = null;
    viewCardVisa.setOnClickListener(null);
    viewCardVisa = null;
    viewCardMaster.setOnClickListener(null);
    viewCardMaster = null;
    viewCardJcb.setOnClickListener(null);
    viewCardJcb = null;
    viewGuideGroupAtm.setOnClickListener(null);
    viewGuideGroupAtm = null;
    viewBankSelectButton.setOnClickListener(null);
    viewBankSelectButton = null;
    viewGuideGroupCard.setOnClickListener(null);
    viewGuideGroupCard = null;
    viewGuideGroup2c2p.setOnClickListener(null);
    viewGuideGroup2c2p = null;
    viewGuideGroupBanks.setOnClickListener(null);
    viewGuideGroupBanks = null;
  }
}
