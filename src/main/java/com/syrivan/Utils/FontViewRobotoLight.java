/*
 * A TextView that draws its text in the light app font, named by AppUtils.lightFontName. Every
 * constructor calls setFont, which loads the typeface from assets on first use and hands the same
 * static copy to later instances.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontViewRobotoLight extends TextView {

    private static final String TAG = FontViewRobotoLight.class.getSimpleName();
    /**
     * Remains null if loading throws, so the next construction tries again.
     */
    private static Typeface typeface;

    public FontViewRobotoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public FontViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontViewRobotoLight(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), AppUtils.lightFontName);
                    Log.d(TAG, "Font awesome loaded");
                }catch (RuntimeException re){
                    Log.e(TAG, "Font awesome not loaded");
                }
            }
            setTypeface(typeface);
        }
    }
}
