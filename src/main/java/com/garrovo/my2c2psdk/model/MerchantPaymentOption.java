/*
 * Turns the merchant's Options flags into the ordered list of payment types the SDK offers. The
 * constructor stores the context, the options taken from MerchantInfo and the SDK object, then
 * calls init, which rebuilds mPaymentTypeInfoList from scratch. Each allowed type becomes a
 * PaymentTypeInfo with an icon, a localized title and a new fragment whose argument bundle holds
 * the SDK under "My2c2pSDK". The alternative-payment fragments also get a "PaymentChannel" value.
 */
package com.garrovo.my2c2psdk.model;

import android.content.Context;
import android.os.Bundle;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.utils.ValidationHelper;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.fragments.AlternativePaymentFragment;
import com.garrovo.my2c2psdk.fragments.BankChannelFragment;
import com.garrovo.my2c2psdk.fragments.CounterServiceFragment;
import com.garrovo.my2c2psdk.fragments.CreditCardFragment;
import com.garrovo.my2c2psdk.fragments.InstallmentFragment;
import com.garrovo.my2c2psdk.fragments.KioskFragment;

import java.util.ArrayList;

public class MerchantPaymentOption {

    /**
     * Created once and only cleared and refilled by init, so a reference from getPaymentOptionList
     * reflects later rebuilds.
     */
    private ArrayList<PaymentTypeInfo> mPaymentTypeInfoList = new ArrayList<>();

    /**
     * The options captured at construction; init reads only this, so it must be non-null or the
     * first flag check throws NullPointerException.
     */
    private Options mMerchantOption;

    private Context mContext;

    private My2c2pSDK mMy2C2PSDK;

    public MerchantPaymentOption(Context context, MerchantInfo merchantInfo,
                                 My2c2pSDK my2C2PSDK) {
        mContext = context;
        // getOptions forwards to MerchantInfo's inner detail object, so this line throws if the
        // response had no "merchantDetailRes".
        mMerchantOption = merchantInfo.getOptions();
        mMy2C2PSDK = my2C2PSDK;

        init();
    }

    public ArrayList<PaymentTypeInfo> getPaymentOptionList() {
        return mPaymentTypeInfoList;
    }

    /**
     * Clearing first stops repeated calls from adding duplicate entries, and each call builds new
     * fragment instances. The list order follows the checks: installment, credit card, counter
     * service, bank channel, kiosk, MPU, Alipay, UPOP, MasterPass. Example: if only allowCCPayment
     * and allow123Payment are true and the kiosk list is empty, the result has two entries, credit
     * card at index 0 and counter service at index 1.
     */
    public void init() {
        mPaymentTypeInfoList.clear();

        if (mMerchantOption.isAllowIPP()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            // Installment and credit card use the same icon pair, so only the title tells the two
            // entries apart.
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_credit_card,
                    R.drawable.icon_payment_credit_card_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_installment));
            Bundle bundle = new Bundle();
            // Each fragment gets its own Bundle, and the SDK object travels in it as a Parcelable
            // under the "My2c2pSDK" key.
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            InstallmentFragment installmentFragment = new InstallmentFragment();
            // Arguments are set right after construction, before the fragment is added anywhere,
            // which is when setArguments is allowed.
            installmentFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(installmentFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        if (mMerchantOption.isAllowCCPayment()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_credit_card,
                    R.drawable.icon_payment_credit_card_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_cc));
            Bundle bundle = new Bundle();
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            CreditCardFragment mCreditCardFragment = new CreditCardFragment();
            mCreditCardFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(mCreditCardFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        if (mMerchantOption.isAllow123Payment()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_123,
                    R.drawable.icon_payment_123_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_counter));
            Bundle bundle = new Bundle();
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            CounterServiceFragment counterServiceFragment = new CounterServiceFragment();
            counterServiceFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(counterServiceFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }


        if (mMerchantOption.isAllowBankChannelPayment()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            // Bank channel uses the counter-service icons; the title string is what separates the
            // two entries.
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_123,
                    R.drawable.icon_payment_123_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_bank));
            Bundle bundle = new Bundle();
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            BankChannelFragment bankChannelFragment = new BankChannelFragment();
            bankChannelFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(bankChannelFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        // Kiosk has no allow flag. The entry appears only when the "dtAgentKiosk" list exists and
        // holds at least one kiosk; the null test comes first, so size() is never called on null.
        if (mMerchantOption.getAgentKioskList() != null && mMerchantOption.getAgentKioskList()
                .size() > 0) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_123,
                    R.drawable.icon_payment_123_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_kiosk));
            Bundle bundle = new Bundle();
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            KioskFragment kioskFragment = new KioskFragment();
            kioskFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(kioskFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        // MPU needs both the merchant flag and ValidationHelper.Validator.isAllowedInMode
        // returning true for the SDK's productionMode. If either is false, the entry is skipped.
        if (mMerchantOption.isAllowMPU() && ValidationHelper.Validator
                .isAllowedInMode(mMy2C2PSDK.productionMode)) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_mpu, R.drawable
                    .icon_payment_mpu_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_mpu));
            Bundle bundle = new Bundle();
            // MPU, Alipay, UPOP and MasterPass all use AlternativePaymentFragment; the
            // "PaymentChannel" enum value in the arguments tells them apart.
            bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.MPU);
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            AlternativePaymentFragment alternativePaymentFragment = new
                    AlternativePaymentFragment();
            alternativePaymentFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(alternativePaymentFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        if (mMerchantOption.isAllowAlipay()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_alipay,
                    R.drawable.icon_payment_alipay_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_alipay));
            Bundle bundle = new Bundle();
            bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.ALIPAY);
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            AlternativePaymentFragment alternativePaymentFragment = new
                    AlternativePaymentFragment();
            alternativePaymentFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(alternativePaymentFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        if (mMerchantOption.isAllowUPOP()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_upop, R.drawable
                    .icon_payment_upop_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_upop));
            Bundle bundle = new Bundle();
            bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.UPOP);
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            AlternativePaymentFragment alternativePaymentFragment = new
                    AlternativePaymentFragment();
            alternativePaymentFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(alternativePaymentFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }

        if (mMerchantOption.isAllowMasterPass()) {
            PaymentTypeInfo paymentTypeInfo = new PaymentTypeInfo();
            paymentTypeInfo.setPaymentTypeIcon(mContext, R.drawable.icon_payment_master_pass,
                    R.drawable.icon_payment_master_pass_compat);
            paymentTypeInfo.setPaymentTypeTitle(mContext.getString(R.string
                    .my2c2pSDK_payment_type_masterpass));
            Bundle bundle = new Bundle();
            bundle.putParcelable("My2c2pSDK", mMy2C2PSDK);
            AlternativePaymentFragment masterPassFragment = new AlternativePaymentFragment();
            // The channel goes into the bundle after the fragment is created but before
            // setArguments, so the fragment still receives it.
            bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.MASTER_PASS);
            masterPassFragment.setArguments(bundle);
            paymentTypeInfo.setFragment(masterPassFragment);
            mPaymentTypeInfoList.add(paymentTypeInfo);
        }
    }
}
