/*
 * A TextView that draws its text in the typeface read from the fontawesome-webfont.ttf asset. Each
 * constructor calls setFont, which loads the typeface once into a static field shared by every
 * instance.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontView extends TextView {

    private static final String TAG = FontView.class.getSimpleName();
    /**
     * Null until the first load succeeds; a failure is only logged, and the next instance retries.
     */
    private static Typeface typeface;

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontView(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        if (!isInEditMode()) {
            if (typeface == null) {
                try {
                    // The asset name is written here, unlike the sibling views that read theirs
                    // from AppUtils.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
                    Log.d(TAG, "Font awesome loaded");
                }catch (RuntimeException re){
                    Log.e(TAG, "Font awesome not loaded");
                }
            }
            setTypeface(typeface);
        }
    }
}
