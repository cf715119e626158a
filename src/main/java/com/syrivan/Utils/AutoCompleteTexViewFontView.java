/*
 * An AutoCompleteTextView that draws its text in the regular app font and filters suggestions with
 * empty text. Every constructor calls setFont, which loads the font from assets once into a static
 * field shared by all instances.
 */
package com.syrivan.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTexViewFontView extends AutoCompleteTextView {

    private static final String TAG = AutoCompleteTexViewFontView.class.getSimpleName();
    /**
     * Stays null after a failed load, so the next instance built retries it.
     */
    private static Typeface typeface;

    public AutoCompleteTexViewFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public AutoCompleteTexViewFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public AutoCompleteTexViewFontView(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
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

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The typed text is replaced by an empty string, so the adapter's filter runs as if
        // nothing were typed.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }
}
