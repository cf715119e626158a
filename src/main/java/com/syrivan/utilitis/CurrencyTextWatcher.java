/*
 * Reformats an attached EditText as the user types. After each edit it strips '.' and ',' from the
 * trimmed text, passes the digits to AppUtils.formatLongWithDots and writes the result back with
 * the cursor at the end. It then reports the separator-free string to the optional
 * ValueChangeListener. The field is held through a WeakReference, so the watcher alone does not
 * keep the view alive.
 */
package com.syrivan.utilitis;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public final class CurrencyTextWatcher implements TextWatcher {
    private final WeakReference<com.syrivan.utilitis.ui.EditText> editTextRef;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public ValueChangeListener listener = null;

    public CurrencyTextWatcher(com.syrivan.utilitis.ui.EditText editText) {
        editTextRef = new WeakReference<com.syrivan.utilitis.ui.EditText>(editText);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
    }

    public final void afterTextChanged(Editable s) {
        com.syrivan.utilitis.ui.EditText editText = editTextRef.get();
        // The watcher unregisters itself around setText and registers again afterwards; otherwise
        // setText would call afterTextChanged again and recurse.
        editText.removeTextChangedListener(this);
        String value = s.toString().trim();
        try {
            if (value.length() > 0) {
                // For example, "1.234,5" becomes "12345". The listener receives this stripped
                // value, not the formatted text, including when formatting throws
                // NumberFormatException.
                value = value.replace(".", "");
                value = value.replace(",", "");
                String tmp = com.syrivan.Utils.AppUtils.formatLongWithDots(value, "");
                editText.setText(tmp);
                editText.setSelection(editText.getText().length());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        editText.addTextChangedListener(this);
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(String value);
    }
}
