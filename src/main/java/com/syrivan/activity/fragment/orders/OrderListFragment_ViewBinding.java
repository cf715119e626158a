/*
 * Binds OrderListFragment's annotated fields and click handlers to views under a given root, in
 * the ButterKnife style. The constructor finds each required view by id, assigns the three fields,
 * and attaches debouncing click listeners that call onClickCreateOrder, onClickCreateOndemand and
 * onClickCreateGlobal. unbind reverses this and may run only once.
 */
package com.syrivan.activity.fragment.orders;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.ui.Button;

public class OrderListFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind runs; null marks the bindings as cleared.
     */
    private OrderListFragment target;

    /**
     * These views are kept only so that unbind can detach their listeners.
     */
    private View createOrderButtonView;
    private View createOrderView;
    private View createOndemandView;

    public OrderListFragment_ViewBinding(final OrderListFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; the description text names the field and
        // method for that error.
        view = Utils.findRequiredView(source, R.id.createOrderButton, "field 'mCreateOrderButton' and method 'onClickCreateOrder'");
        target.mCreateOrderButton = Utils.castView(view, R.id.createOrderButton, "field 'mCreateOrderButton'", Button.class);
        createOrderButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive too soon after one it has already
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCreateOrder();
            }
        });
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.floatingcontainer, "field 'mFrameLayout'", FrameLayout.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionMenu.class);
        View view2 = Utils.findRequiredView(source, R.id.createOndemand, "method 'onClickCreateOndemand'");
        createOndemandView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCreateOndemand();
            }
        });
        view = Utils.findRequiredView(source, R.id.createOrder, "method 'onClickCreateGlobal'");
        createOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCreateGlobal();
            }
        });
    }

    @Override
    public void unbind() {
        OrderListFragment target = this.target;
        // A second call to unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mCreateOrderButton = null;
        target.mFrameLayout = null;
        target.mFab = null;
        createOrderButtonView.setOnClickListener(null);
        createOrderButtonView = null;
        createOndemandView.setOnClickListener(null);
        createOndemandView = null;
        createOrderView.setOnClickListener(null);
        createOrderView = null;
    }
}
