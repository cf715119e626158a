package com.syrivan.activity.fragment.orders;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class CreateOrderDefaultFragment$8 implements p.a_2 {
    final CreateOrderDefaultFragment fragment;

    CreateOrderDefaultFragment$8(CreateOrderDefaultFragment paramCreateOrderDefaultFragment) {
        fragment = paramCreateOrderDefaultFragment;
    }

    /**
     * Turns the request error into a readable message and shows it.
     */
    public final void a(u paramVolleyError) {
        AppUtils.showError(fragment.getActivity(), ErrorMessages.getErrorMessage(paramVolleyError, fragment.getActivity()));
    }
}
