/*
 * Hosts a single fragment, picked by a substring of the "type" extra: a ward picker, an order
 * detail or a bank dialog. Any other type adds no fragment and leaves the layout empty. The ward
 * and detail fragments are set up through their public fields before replaceFragment adds them.
 */
package com.syrivan.activity;

import android.os.Bundle;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.fragment.accounts.BankDialogFragment;
import com.syrivan.activity.fragment.orders.OrderDetailFragment;
import com.syrivan.activity.fragment.orders.WardFragment;
import com.syrivan.base.FragmentHostActivity;

public class IntentActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_fragment);

        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            // The extras are read without a null check. Matching is a case-sensitive substring
            // test in the order WARD, Detail, Bank; for example, "SELECT_WARD" opens the ward
            // picker.
            String type = bundle.getString("type", "");
            if (type.contains("WARD")) {
                // A missing district_id gives 0, which is boxed into the Integer.
                Integer districtId = bundle.getInt("district_id", 0);
                WardFragment wardFragment = WardFragment.newInstance();
                wardFragment.districtId = districtId;
                wardFragment.launchMode = 1;
                replaceFragment(wardFragment);
            } else if (type.contains("Detail")) {
                String orderCode = bundle.getString("order_code", "");
                OrderDetailFragment orderDetailFragment = OrderDetailFragment.newInstance();
                orderDetailFragment.orderCode = orderCode;
                orderDetailFragment.launchMode = 1;
                replaceFragment(orderDetailFragment);
            } else if (type.contains("Bank")) {
                BankDialogFragment bankDialogFragment = BankDialogFragment.newInstance();
                // The bank dialog is added with no fields set and no arguments.
                replaceFragment(bankDialogFragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on the other screens, this marks this activity as the most recently resumed one in
        // the app-wide field.
        AppController.getInstance().activeDialog = this;
    }
}
