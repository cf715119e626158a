/*
 * An EditText that draws its text in the regular app font from assets. Every constructor calls
 * setFont, which loads the typeface once into a static field and applies it to each new instance.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class EdittextFontView extends EditText {

    private static final String TAG = EdittextFontView.class.getSimpleName();
    /**
     * Shared by all instances; a failed load leaves it null, and the next construction tries
     * again.
     */
    private static Typeface typeface;

    public EdittextFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public EdittextFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public EdittextFontView(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skipped in the layout editor preview.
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
