package com.syrivan.activity.fragment.orders;

import com.syrivan.base.BaseDialogFragment;

/**
 * Action sheet for one order. Its callback tells the list that an order's status changed on the
 * server, so the list reloads.
 */
public final class OrderActionDialog extends BaseDialogFragment {

    public interface OrderActionCallback {
        /**
         * The order's status was changed on the server (cancelled or approved).
         */
        void onCancelled();
    }
}
