/*
 * Fills the four balance fields and shows their group when the balance reply is not flagged as an
 * error; for a flagged reply it changes nothing.
 */
package com.syrivan.account;

import com.syrivan.Utils.AppUtils;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.BalanceResponse;
import com.syrivan.restful.response.BaseResponse;

final class BalanceUpdateTask implements Runnable {
    final BaseResponse response;
    final BalanceSubscriber subscriber;

    BalanceUpdateTask(BalanceSubscriber balanceSubscriber, BaseResponse baseResponse) {
        this.subscriber = balanceSubscriber;
        this.response = baseResponse;
    }

    @Override
    public final void run() {
        if (!this.response.getError()) {
            BalanceResponse balanceResponse = (BalanceResponse) this.response.getData();
            // The total is balance plus provisional minus freeze, computed as a double and then
            // cut toward zero to a long: 1000.7 + 200 − 300 = 900.7 shows as 900. Each shown part
            // is cut separately, so the parts need not add up exactly to the total.
            String totals = Double.valueOf(balanceResponse.getBalance().doubleValue() + balanceResponse.getProvisional().doubleValue() - balanceResponse.getFreeze().doubleValue()).longValue() + "";

            this.subscriber.fragment.balanceText.setText(AppUtils.formatLongWithDots(balanceResponse.getBalance().longValue() + "", AppConstants.getCurrencySymbol()));
            this.subscriber.fragment.freezeText.setText(AppUtils.formatLongWithDots(balanceResponse.getFreeze().longValue() + "", AppConstants.getCurrencySymbol()));
            this.subscriber.fragment.provisionalText.setText(AppUtils.formatLongWithDots(balanceResponse.getProvisional().longValue() + "", AppConstants.getCurrencySymbol()));
            this.subscriber.fragment.totalText.setText(AppUtils.formatLongWithDots(totals, AppConstants.getCurrencySymbol()));
            this.subscriber.fragment.balanceGroup.setVisibility(android.view.View.VISIBLE);
        }
    }
}
