/*
 * Wires the activity's change_password_action view to onClickUpdate through ButterKnife's
 * debouncing listener, which drops rapid repeat taps, and unbind removes that listener again.
 */
package com.syrivan.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class DoiMatKhauActivity_ViewBinding implements Unbinder {
    private DoiMatKhauActivity target;

    private View changePasswordAction;

    public DoiMatKhauActivity_ViewBinding(final DoiMatKhauActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id, and the string names the bound
        // method in that message.
        view = Utils.findRequiredView(source, R.id.change_password_action, "method 'onClickUpdate'");
        changePasswordAction = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickUpdate();
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        changePasswordAction.setOnClickListener(null);
        changePasswordAction = null;
    }
}
