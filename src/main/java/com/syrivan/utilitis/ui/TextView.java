package com.syrivan.utilitis.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syrivan.Utils.FontViewRobotoCondensed;

/**
 * The screens' text view: a TextView in the regular app font.
 */
public class TextView extends FontViewRobotoCondensed {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
