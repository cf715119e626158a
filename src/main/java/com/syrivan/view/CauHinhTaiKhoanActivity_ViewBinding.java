/*
 * Implements the ButterKnife binding for CauHinhTaiKhoanActivity: the constructor looks up each
 * annotated view in the given root, assigns it to the activity's field, and attaches debouncing
 * click listeners that call the activity's handlers. The four clickable views are kept so unbind
 * can detach their listeners and clear every field it set. Both the pickup edit text and the group
 * around it call onClickPickupAddress.
 */
package com.syrivan.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class CauHinhTaiKhoanActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private CauHinhTaiKhoanActivity activity;
    /**
     * Clickable views are held only so unbind can remove their listeners.
     */
    private View pickupAddressView;
    private View updateView;
    private View changePasswordView;
    private View pickupGroupView;

    public CauHinhTaiKhoanActivity_ViewBinding(final CauHinhTaiKhoanActivity activity, View view) {
        this.activity = activity;
        // findRequiredViewAsType throws with a message naming the field when the id is missing
        // from the layout or the view has another type.
        activity.mViewFocus = Utils.findRequiredViewAsType(view, R.id.view_focus, "field 'mViewFocus'", LinearLayout.class);
        activity.mFullnameEditText = Utils.findRequiredViewAsType(view, R.id.account_fullname_edittext, "field 'mFullnameEditText'", EditText.class);
        activity.mEmailEditText = Utils.findRequiredViewAsType(view, R.id.account_email_edittext, "field 'mEmailEditText'", EditText.class);
        activity.mPhoneNumber = Utils.findRequiredViewAsType(view, R.id.account_phone_number_edittext, "field 'mPhoneNumber'", EditText.class);
        // The pickup edit text is both a bound field and a click target, so it is found once and
        // then cast, and the same view gets the listener.
        View view2 = Utils.findRequiredView(view, R.id.account_address_pickup_edittext, "field 'mAddressPickup' and method 'onClickPickupAddress'");
        activity.mAddressPickup = Utils.castView(view2, R.id.account_address_pickup_edittext, "field 'mAddressPickup'", EditText.class);
        pickupAddressView = view2;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so a fast double tap reaches onClickPickupAddress only once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                activity.onClickPickupAddress();
            }
        });
        activity.mAddress = Utils.findRequiredViewAsType(view, R.id.account_address_edittext, "field 'mAddress'", EditText.class);
        // view2 is reused for each later lookup; only the member fields keep each view.
        view2 = Utils.findRequiredView(view, R.id.actionUpdate, "method 'onClickUpdate'");
        this.updateView = view2;
        // Debounced like the pickup tap, so a fast double tap starts a single update request.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                activity.onClickUpdate();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rl_CHTK, "method 'onClickChangePassword'");
        this.changePasswordView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                activity.onClickChangePassword();
            }
        });
        // The group around the pickup field routes to the same handler as the field itself.
        view2 = Utils.findRequiredView(view, R.id.account_address_pickup_group, "method 'onClickPickupAddress'");
        this.pickupGroupView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                activity.onClickPickupAddress();
            }
        });
    }

    @Override
    public final void unbind() {
        CauHinhTaiKhoanActivity target = this.activity;
        // A second unbind throws IllegalStateException instead of touching views that were already
        // released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the activity reference first makes any later unbind fail the check above.
            this.activity = null;
            target.mViewFocus = null;
            target.mFullnameEditText = null;
            target.mEmailEditText = null;
            target.mPhoneNumber = null;
            target.mAddressPickup = null;
            target.mAddress = null;
            // Each listener is removed before its view reference is dropped, so the views stop
            // calling into the activity.
            this.pickupAddressView.setOnClickListener(null);
            this.pickupAddressView = null;
            this.updateView.setOnClickListener(null);
            this.updateView = null;
            this.changePasswordView.setOnClickListener(null);
            this.changePasswordView = null;
            this.pickupGroupView.setOnClickListener(null);
            this.pickupGroupView = null;
        }
    }
}
