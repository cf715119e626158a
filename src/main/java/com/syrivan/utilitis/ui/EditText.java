package com.syrivan.utilitis.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.syrivan.Utils.EdittextFontView;

/**
 * The screens' edit field: an EditText in the regular app font that tells a listener when Back
 * closes the keyboard while it has focus.
 */
public class EditText extends EdittextFontView {

    public interface ImeBackListener {
        void onImeBack(EditText editText);
    }

    private ImeBackListener imeBackListener;

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
