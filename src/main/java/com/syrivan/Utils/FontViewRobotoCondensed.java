/*
 * A TextView that draws its text in the font named by AppUtils.regularFontName, the same asset the
 * button and edit views use. Each constructor calls setFont, which loads the typeface once into a
 * static field shared by all instances.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontViewRobotoCondensed extends TextView {

    private static final String TAG = FontViewRobotoCondensed.class.getSimpleName();
    /**
     * A failed load leaves it null and is only logged; the next instance retries.
     */
    private static Typeface typeface;

    public FontViewRobotoCondensed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public FontViewRobotoCondensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontViewRobotoCondensed(Context context) {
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
