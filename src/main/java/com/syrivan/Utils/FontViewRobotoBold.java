/*
 * A TextView that draws its text in the bold app font, whose asset name comes from
 * AppUtils.boldFontName. Each constructor calls setFont, which loads the typeface once and reuses
 * the static copy for later instances.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontViewRobotoBold extends TextView {

    private static final String TAG = FontViewRobotoBold.class.getSimpleName();
    /**
     * Stays null after a failed load, so the next constructor call retries.
     */
    private static Typeface typeface;

    public FontViewRobotoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public FontViewRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontViewRobotoBold(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), AppUtils.boldFontName);
                    Log.d(TAG, "Font awesome loaded");
                }catch (RuntimeException re){
                    Log.e(TAG, "Font awesome not loaded");
                }
            }
            setTypeface(typeface);
        }
    }
}
