/*
 * Gson model for one entry of the options' "dsAgentBank" list: a bank with a numeric id, a code, a
 * name and the channels it offers. Missing keys leave the id at 0 and the strings and list null.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Bank {

    public int getBankId() {
        return mBankId;
    }

    public ArrayList<Channels> getChannels() {
        return mChannels;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @SerializedName("bankId")
    private int mBankId;

    @SerializedName("channels")
    private ArrayList<Channels> mChannels;

    @SerializedName("code")
    private String mCode;

    @SerializedName("name")
    private String mName;

}
