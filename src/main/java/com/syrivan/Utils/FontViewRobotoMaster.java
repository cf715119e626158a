/*
 * A TextView that draws its text in the icon font named by AppUtils.iconFontName. Each constructor
 * calls setFont, which creates the typeface from assets once and sets the shared static copy on
 * every later instance.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontViewRobotoMaster extends TextView {

    private static final String TAG = FontViewRobotoMaster.class.getSimpleName();
    /**
     * Null until a load succeeds; failures are logged and retried by the next instance.
     */
    private static Typeface typeface;

    public FontViewRobotoMaster(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public FontViewRobotoMaster(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontViewRobotoMaster(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), AppUtils.iconFontName);
                    Log.d(TAG, "Font awesome loaded");
                }catch (RuntimeException re){
                    Log.e(TAG, "Font awesome not loaded");
                }
            }
            setTypeface(typeface);
        }
    }
}
