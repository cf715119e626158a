/*
 * Binds the fragment's views by id: it fills the required RecyclerView field and gives the
 * connection button a debounced listener that calls onClickConnectionZaloShop. unbind releases
 * both.
 */
package com.syrivan.activity.fragment.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class ZaloManagerFragment_ViewBinding implements Unbinder {
    private ZaloManagerFragment target;

    private View zaloConnectionView;

    public ZaloManagerFragment_ViewBinding(final ZaloManagerFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks the id, naming the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.zalo_connection, "method 'onClickConnectionZaloShop'");
        zaloConnectionView = view;
        // A debounced listener ignores a rapid repeat click, so a double tap opens the browser
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickConnectionZaloShop();
            }
        });
    }

    @Override
    public void unbind() {
        ZaloManagerFragment target = this.target;
        // target is nulled right after this check, so a second unbind always fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        zaloConnectionView.setOnClickListener(null);
        zaloConnectionView = null;
    }
}
