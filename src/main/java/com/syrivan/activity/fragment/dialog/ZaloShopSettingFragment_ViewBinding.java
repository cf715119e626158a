/*
 * Binds ZaloShopSettingFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, stores five of them in the fragment's fields, and routes clicks on five
 * views to the fragment's handlers through DebouncingOnClickListener, which drops rapid repeat
 * clicks. unbind undoes both: it nulls the fragment's fields and detaches the listeners. A second
 * unbind throws IllegalStateException.
 */
package com.syrivan.activity.fragment.dialog;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

/**
 * Connects ZaloShopSettingFragment fields and click handlers to views in the inflated layout by id.
 * It may be unbound only once.
 */
public class ZaloShopSettingFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null here means the bindings are already gone.
     */
    private ZaloShopSettingFragment target;

    /**
     * The click views are kept only so unbind can remove their listeners.
     */
    private View inventoryNameView;

    private View collectRadioView;

    private View noSupportCollectRadioView;

    private View backButtonView;

    private View applyButtonView;

    public ZaloShopSettingFragment_ViewBinding(final ZaloShopSettingFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in the layout; the description string names the
        // field and method for that error message.
        view = Utils.findRequiredView(source, R.id.inventory_name, "field 'mInventoryName' and method 'onClickItemInventory'");
        // castView throws if the view found is not an EditText.
        target.mInventoryName = Utils.castView(view, R.id.inventory_name, "field 'mInventoryName'", EditText.class);
        inventoryNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickItemInventory();
            }
        });
        view = Utils.findRequiredView(source, R.id.collect_radio, "field 'mCollectRadio' and method 'onClickCollect'");
        target.mCollectRadio = Utils.castView(view, R.id.collect_radio, "field 'mCollectRadio'", AppCompatRadioButton.class);
        collectRadioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickCollect();
            }
        });
        // No click handler here, so only the fragment field is set and no view is kept for unbind.
        target.mCollect = Utils.findRequiredViewAsType(source, R.id.collect_value, "field 'mCollect'", EditText.class);
        view = Utils.findRequiredView(source, R.id.no_support_collect_radio, "field 'mNoSupportRadio' and method 'onClickNoSupportCollect'");
        target.mNoSupportRadio = Utils.castView(view, R.id.no_support_collect_radio, "field 'mNoSupportRadio'", AppCompatRadioButton.class);
        noSupportCollectRadioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickNoSupportCollect();
            }
        });
        target.mCollectGroup = Utils.findRequiredViewAsType(source, R.id.collect_group, "field 'mCollectGroup'", LinearLayout.class);
        // The back button gets a handler but no fragment field.
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onClickClose'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.apply_button, "method 'onClickSubmit'");
        applyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickSubmit();
            }
        });
    }

    @Override
    public final void unbind() {
        ZaloShopSettingFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a later call fails at the guard above.
        this.target = null;

        // Nulling these lets the fragment drop its view references.
        target.mInventoryName = null;
        target.mCollectRadio = null;
        target.mCollect = null;
        target.mNoSupportRadio = null;
        target.mCollectGroup = null;

        // Removing each listener drops the anonymous class's reference to the fragment.
        inventoryNameView.setOnClickListener(null);
        inventoryNameView = null;
        collectRadioView.setOnClickListener(null);
        collectRadioView = null;
        noSupportCollectRadioView.setOnClickListener(null);
        noSupportCollectRadioView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        applyButtonView.setOnClickListener(null);
        applyButtonView = null;
    }
}
