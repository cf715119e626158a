package com.syrivan.models;

import android.graphics.drawable.Drawable;

/**
 * One entry of the language picker: country id, display name, flag image and the language code
 * applied when it is picked.
 */
public class CountryModel {

    private int countryId = 0;
    private String countryName = "";
    private Drawable flag;
    private String language = "";

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Drawable getFlag() {
        return flag;
    }

    public void setFlag(Drawable flag) {
        this.flag = flag;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
