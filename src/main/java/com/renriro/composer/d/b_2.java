/*
 * Reports to its controller after every edit whether the text holds any non-whitespace character,
 * passing that result to the controller's a(boolean).
 */
package com.renriro.composer.d;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public final class b_2 implements TextWatcher {


    private final a_2 a;

    public b_2(a_2 controller) {
        this.a = controller;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only text count as empty: "  " gives false, " a " gives true.
        this.a.a(!TextUtils.isEmpty(editable.toString().trim()));
    }
}
