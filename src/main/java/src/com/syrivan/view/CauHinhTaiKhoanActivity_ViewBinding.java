package com.syrivan.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.peacesoft.syrivan.R;

/**
 * Binds the activity's views and click handlers. The views with listeners are kept so that unbind
 * can detach them.
 */
public class CauHinhTaiKhoanActivity_ViewBinding implements Unbinder {
    private CauHinhTaiKhoanActivity activity;
    private View pickupAddressView;
    private View updateView;
    private View changePasswordView;
    private View pickupGroupView;

    public CauHinhTaiKhoanActivity_ViewBinding(final CauHinhTaiKhoanActivity activity, View view) {
        this.activity = activity;
        activity.mViewFocus = b_2.b(view, R.id.view_focus, "field 'mViewFocus'", LinearLayout.class);
        activity.mFullnameEditText = b_2.b(view, R.id.account_fullname_edittext, "field 'mFullnameEditText'", EditText.class);
        activity.mEmailEditText = b_2.b(view, R.id.account_email_edittext, "field 'mEmailEditText'", EditText.class);
        activity.mPhoneNumber = b_2.b(view, R.id.account_phone_number_edittext, "field 'mPhoneNumber'", EditText.class);
        // The pickup edit text is both a bound field and a click target. The same handler is also
        // on account_address_pickup_group, so a tap on either opens the address picker.
        View view2 = b_2.a(view, R.id.account_address_pickup_edittext, "field 'mAddressPickup' and method 'onClickPickupAddress'");
        activity.mAddressPickup = b_2.c(view2, R.id.account_address_pickup_edittext, "field 'mAddressPickup'", EditText.class);
        pickupAddressView = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public final void a() {
                activity.onClickPickupAddress();
            }
        });
        activity.mAddress = b_2.b(view, R.id.account_address_edittext, "field 'mAddress'", EditText.class);
        // view2 is reused for each click-only view. Each one is saved in its own field before
        // view2 is reassigned, so unbind can clear it.
        view2 = b_2.a(view, R.id.actionUpdate, "method 'onClickUpdate'");
        this.updateView = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public final void a() {
                activity.onClickUpdate();
            }
        });
        view2 = b_2.a(view, R.id.rl_CHTK, "method 'onClickChangePassword'");
        this.changePasswordView = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public final void a() {
                activity.onClickChangePassword();
            }
        });
        view2 = b_2.a(view, R.id.account_address_pickup_group, "method 'onClickPickupAddress'");
        this.pickupGroupView = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public final void a() {
                activity.onClickPickupAddress();
            }
        });
    }

    @Override
    public final void unbind() {
        CauHinhTaiKhoanActivity target = this.activity;
        // A second unbind throws IllegalStateException, because the first call sets activity to
        // null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            // The activity's view fields are set to null so it no longer holds the views after
            // unbinding.
            target.mViewFocus = null;
            target.mFullnameEditText = null;
            target.mEmailEditText = null;
            target.mPhoneNumber = null;
            target.mAddressPickup = null;
            target.mAddress = null;
            // Listeners are removed before the references are dropped, so the views no longer call
            // into the activity.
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
