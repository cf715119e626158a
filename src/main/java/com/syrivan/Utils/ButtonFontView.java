/*
 * A Button that draws its text in the regular app font, loaded from assets. Each constructor calls
 * setFont, which creates the typeface on the first instance and reuses the static copy afterwards.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class ButtonFontView extends Button {

    private static final String TAG = ButtonFontView.class.getSimpleName();
    /**
     * Stays null after a failed load, so the next instance tries again.
     */
    private static Typeface typeface;

    public ButtonFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public ButtonFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public ButtonFontView(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skipped in the layout editor preview, which renders the view without the custom font.
        if (!isInEditMode()) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), AppUtils.regularFontName);
                    Log.d(TAG, "Font awesome loaded");
                }catch (RuntimeException re){
                    Log.e(TAG, "Font awesome not loaded");
                }
            }
            setTypeface(typeface);
        }
    }
}
