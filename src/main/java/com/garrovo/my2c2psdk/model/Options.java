/*
 * Gson model of the merchant's "options" object. It records which payment types are enabled, which
 * card brands are accepted, the lists of agent banks, kiosks, counter agents and installment
 * banks, and an active-tab index. MerchantPaymentOption reads the allow flags and the kiosk list
 * to decide which payment entries to build. Every getter returns the stored value directly,
 * including the lists, which callers can therefore change.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Options {

    public int getActivetab() {
        return mActivetab;
    }

    public ArrayList<Bank> getAgentBankList() {
        return mAgentBankList;
    }

    public ArrayList<AgentKiosk> getAgentKioskList() {
        return mAgentKioskList;
    }

    public ArrayList<Agent> getAgentList() {
        return mAgentList;
    }

    public ArrayList<String> getAllowedCardTypeList() {
        return mAllowedCardTypeList;
    }

    public ArrayList<IppBankOptions> getIppBankOptions() {
        return mIppBankOptions;
    }

    public boolean isAllow123Payment() {
        return mAllow123Payment;
    }

    public boolean isAllowAlipay() {
        return mAllowAlipay;
    }

    public boolean isAllowBankChannelPayment() {
        return mAllowBankChannelPayment;
    }

    public boolean isAllowCCPayment() {
        return mAllowCCPayment;
    }

    public boolean isAllowCardSafe() {
        return mAllowCardSafe;
    }

    public boolean isAllowIPP() {
        return mAllowIPP;
    }

    public boolean isAllowMPU() {
        return mAllowMPU;
    }

    public boolean isAllowMasterPass() {
        return mAllowMasterPass;
    }

    public boolean isAllowOthers() {
        return mAllowOthers;
    }

    public boolean isAllowUPOP() {
        return mAllowUPOP;
    }

    public boolean isCCAMEX() {
        return mCCAMEX;
    }

    public boolean isCCDiners() {
        return mCCDiners;
    }

    public boolean isCCJCB() {
        return mCCJCB;
    }

    public boolean isCCMaster() {
        return mCCMaster;
    }

    public boolean isCCUnionPay() {
        return mCCUnionPay;
    }

    public boolean isCCVisa() {
        return mCCVisa;
    }

    /**
     * Stays 0 when "activeTab" is absent.
     */
    @SerializedName("activeTab")
    private int mActivetab;

    /**
     * These JSON keys do not follow the field names: "dsAgentBank", "dtAgentKiosk" and
     * "dtAgent123" fill the three agent lists. Each list is null when its key is missing, which is
     * why MerchantPaymentOption tests the kiosk list for null before calling size().
     */
    @SerializedName("dsAgentBank")
    private ArrayList<Bank> mAgentBankList;

    @SerializedName("dtAgentKiosk")
    private ArrayList<AgentKiosk> mAgentKioskList;

    @SerializedName("dtAgent123")
    private ArrayList<Agent> mAgentList;

    /**
     * Every allow flag is false when its key is absent. A missing flag therefore leaves that
     * payment type out of MerchantPaymentOption's list instead of causing an error.
     */
    @SerializedName("allow123Payment")
    private boolean mAllow123Payment;

    @SerializedName("allowAlipay")
    private boolean mAllowAlipay;

    @SerializedName("allowBankChannelPayment")
    private boolean mAllowBankChannelPayment;

    @SerializedName("allowCCPayment")
    private boolean mAllowCCPayment;

    @SerializedName("allowCardSafe")
    private boolean mAllowCardSafe;

    @SerializedName("allowIPP")
    private boolean mAllowIPP;

    @SerializedName("allowMPU")
    private boolean mAllowMPU;

    @SerializedName("allowMasterPass")
    private boolean mAllowMasterPass;

    @SerializedName("allowOthers")
    private boolean mAllowOthers;

    @SerializedName("allowUPOP")
    private boolean mAllowUPOP;

    /**
     * Card types here are plain strings, unlike the Card objects held by AllowedCardTypeList.
     */
    @SerializedName("allowedCardTypeList")
    private ArrayList<String> mAllowedCardTypeList;

    /**
     * The per-brand flags default to false in the same way when their keys are missing.
     */
    @SerializedName("ccAMEX")
    private boolean mCCAMEX;

    @SerializedName("ccDiners")
    private boolean mCCDiners;

    @SerializedName("ccJCB")
    private boolean mCCJCB;

    @SerializedName("ccMaster")
    private boolean mCCMaster;

    @SerializedName("ccUnionPay")
    private boolean mCCUnionPay;

    @SerializedName("ccVisa")
    private boolean mCCVisa;

    /**
     * Each entry is an IppBankOptions that carries its own installment plans; the list is null
     * when "ippBankOptions" is missing.
     */
    @SerializedName("ippBankOptions")
    private ArrayList<IppBankOptions> mIppBankOptions;
}
