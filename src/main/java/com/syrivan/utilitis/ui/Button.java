package com.syrivan.utilitis.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syrivan.Utils.ButtonFontView;

/**
 * The screens' button: a Button in the regular app font.
 */
public class Button extends ButtonFontView {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
