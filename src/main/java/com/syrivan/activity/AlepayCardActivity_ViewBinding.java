/*
 * Connects AlepayCardActivity's bound fields and its add-button click to views in the inflated
 * layout, and undoes both in unbind. The constructor looks up each required view, assigns it to
 * the activity, and attaches a debounced click listener that calls onClickPaymentLinkedAdd. unbind
 * may run only once; a second call throws.
 */
package com.syrivan.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrovo.my2c2psdk.R;

public class AlepayCardActivity_ViewBinding implements Unbinder {
    private AlepayCardActivity target;

    private View addButtonView;

    public AlepayCardActivity_ViewBinding(final AlepayCardActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type. The quoted string names the member in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, com.peacesoft.syrivan.R.id.payment_linked_empty, "field 'mEmptyView'", FrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.peacesoft.syrivan.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        this.addButtonView = Utils.findRequiredView(source, com.peacesoft.syrivan.R.id.payment_linked_add, "method 'onClickPaymentLinkedAdd'");
        // ButterKnife's debouncing listener ignores further clicks until the main thread's next
        // frame, so a double tap starts only one URL request.
        addButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickPaymentLinkedAdd();
            }
        });
    }

    @Override
    public final void unbind() {
        // The target is cleared first, so a second call reaches the null check and throws.
        AlepayCardActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mEmptyView = null;
        target.mRecyclerView = null;

        // Removing the listener stops the button from keeping the activity reachable through the
        // anonymous class.
        this.addButtonView.setOnClickListener(null);
        this.addButtonView = null;
    }
}
