package com.syrivan.utilitis.dialog;

import android.content.Context;

/**
 * Settings of a ProgressDialog2: the title shown beside the spinner and the colours of its
 * spinner, first to last.
 */
public class ProgressDialogBuilder {

    public final Context context;
    public String title;
    int[] gradientColors;

    public ProgressDialogBuilder(Context context) {
        this.context = context;
    }

    public void setGradientColor(int[] colors) {
        gradientColors = colors;
    }
}
