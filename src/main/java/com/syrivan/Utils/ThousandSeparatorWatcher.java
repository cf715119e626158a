/*
 * Reformats an EditText's number as the user types, through AppUtils.formatLongWithDots, after
 * trimming it and stripping the dots and commas already in it.
 */
package com.syrivan.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class ThousandSeparatorWatcher implements TextWatcher {

    /**
     * Weak, so the watcher does not keep the field alive.
     */
    private final WeakReference<EditText> editTextRef;

    public ThousandSeparatorWatcher(EditText editText) {
        editTextRef = new WeakReference<>(editText);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        EditText editText = editTextRef.get();
        // Detached during the rewrite because setText would otherwise call afterTextChanged again
        // on its own output.
        editText.removeTextChangedListener(this);

        String value = editable.toString().trim();

        try {
            if (value.length() > 0)
            {
                // For example, typing into "1.234" gives "1.2345", which is stripped to "12345"
                // before formatting; blank input skips this step.
                String converted  = AppUtils.formatLongWithDots(value.replace(".", "").replace(",", ""), "");
                editText.setText(converted);
                editText.setSelection(editText.getText().length());
            }
        }
        catch (NumberFormatException nfe)
        {
            // A NumberFormatException leaves the text as typed; the listener is still reattached
            // below.
            nfe.printStackTrace();
        }

        editText.addTextChangedListener(this);
    }
}
