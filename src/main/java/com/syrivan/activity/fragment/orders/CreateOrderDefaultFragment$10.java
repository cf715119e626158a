package com.syrivan.activity.fragment.orders;

import com.a.a.p;
import com.a.a.u;

final class CreateOrderDefaultFragment$10 implements p.a_2 {
    final CreateOrderDefaultFragment fragment;

    CreateOrderDefaultFragment$10(CreateOrderDefaultFragment paramCreateOrderDefaultFragment) {
        fragment = paramCreateOrderDefaultFragment;
    }

    /**
     * Failure only closes the loading dialog; no message is shown.
     */
    public final void a(u paramVolleyError) {
        fragment.loadingDialog.dismiss();
    }
}
