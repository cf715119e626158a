/*
 * Gson model wrapping a "cards" array, where each element describes one card type by code, name,
 * type and length. The getter hands out the stored ArrayList itself, so all callers share one
 * list, which is null if "cards" was missing.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllowedCardTypeList {

    public ArrayList<Card> getAllowedCardTypeList() {
        return mCards;
    }

    @SerializedName("cards")
    private ArrayList<Card> mCards;

    public class Card {

        public int getCardLength() {
            return mcardLength;
        }

        public String getCardType() {
            return mCardType;
        }

        public String getCode() {
            return mCode;
        }

        public String getName() {
            return mName;
        }

        /**
         * Stays 0 when "cardLength" is absent, because Gson leaves unmatched primitive fields at
         * their default.
         */
        @SerializedName("cardLength")
        private int mcardLength;

        @SerializedName("cardType")
        private String mCardType;

        @SerializedName("code")
        private String mCode;

        @SerializedName("name")
        private String mName;
    }

}
