/*
 * Plain holder for one payment choice: the fragment that handles it, its icon and its title.
 * MerchantPaymentOption fills it through the setters.
 */
package com.garrovo.my2c2psdk.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PaymentTypeInfo {

    private Fragment mFragment;

    private Drawable mPaymentTypeIcon;

    private String mPaymentTypeTitle;

    public Fragment getFragment() {
        return mFragment;
    }

    public Drawable getPaymentTypeIcon() {
        return mPaymentTypeIcon;
    }

    public String getPaymentTypeTitle() {
        return mPaymentTypeTitle;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Loads iconId first and, if that lookup throws, loads iconCompatId instead. The fallback call
     * is outside the try, so if it also fails, the exception reaches the caller.
     */
    public void setPaymentTypeIcon(Context context, int iconId, int iconCompatId) {
        try {
            mPaymentTypeIcon = ContextCompat.getDrawable(context, iconId);
        } catch (Exception e) {
            // Fall back to the compat drawable if the primary one cannot be loaded
            mPaymentTypeIcon = ContextCompat.getDrawable(context, iconCompatId);
        }
    }

    /**
     * Stores the given drawable without any resource lookup or fallback.
     */
    public void setPaymentTypeIcon(Drawable iconDrawable) {
        mPaymentTypeIcon = iconDrawable;
    }

    public void setPaymentTypeTitle(String title) {
        mPaymentTypeTitle = title;
    }
}
