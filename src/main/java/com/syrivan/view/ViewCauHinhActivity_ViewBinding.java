/*
 * Binds ViewCauHinhActivity's ButterKnife fields and its click handler. The constructor finds the
 * two title views and the create button in the source view, assigns the views to the activity, and
 * routes button clicks through a debouncing listener to onClickActionCreate. unbind clears all of
 * this exactly once and throws if called again.
 */
package com.syrivan.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class ViewCauHinhActivity_ViewBinding implements Unbinder {
    private ViewCauHinhActivity target;

    /**
     * actionView is kept so that unbind can remove its click listener.
     */
    private View actionView;

    public ViewCauHinhActivity_ViewBinding(ViewCauHinhActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or has the
        // wrong type, and the quoted text names the field in that message.
        target.mInvenotyTitle = Utils.findRequiredViewAsType(source, R.id.inventory_title, "field 'mInvenotyTitle'", TextView.class);
        target.mActionTitle = Utils.findRequiredViewAsType(source, R.id.inventory_title_action, "field 'mActionTitle'", TextView.class);
        actionView = Utils.findRequiredView(source, R.id.inventory_action_create, "method 'onClickActionCreate'");
        // DebouncingOnClickListener ignores clicks that arrive before the previous one is handled,
        // so a quick double tap submits once.
        actionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionCreate();
            }
        });
    }

    @Override
    public void unbind() {
        ViewCauHinhActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a repeated unbind hit the exception above.
        this.target = null;

        target.mInvenotyTitle = null;
        target.mActionTitle = null;

        actionView.setOnClickListener(null);
        actionView = null;
    }
}
