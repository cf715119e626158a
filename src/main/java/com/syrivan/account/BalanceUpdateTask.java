package com.syrivan.account;

import com.syrivan.Utils.AppUtils;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.BalanceResponse;
import com.syrivan.restful.response.BaseResponse;

/**
 * Writes the four balance figures on the UI thread when the response has no error flag.
 */
final class BalanceUpdateTask implements Runnable {
    final BaseResponse val$responseObject;
    final BalanceSubscriber this$1;

    BalanceUpdateTask(BalanceSubscriber balanceSubscriber, BaseResponse baseResponse) {
        this.this$1 = balanceSubscriber;
        this.val$responseObject = baseResponse;
    }

    @Override
    public final void run() {
        if (!this.val$responseObject.getError()) {
            BalanceResponse balanceResponse = (BalanceResponse) this.val$responseObject.getData();
            // Total = balance + provisional − freeze, truncated toward zero by longValue. Each
            // shown figure is truncated separately, so the parts need not add up. Balance 10.6,
            // provisional 10.6 and freeze 0 show 10 and 10, but total 21.
            String totals = Double.valueOf(balanceResponse.getBalance().doubleValue() + balanceResponse.getProvisional().doubleValue() - balanceResponse.getFreeze().doubleValue()).longValue() + "";

            this.this$1.this$0.balanceText.setText(AppUtils.formatLongWithDots(balanceResponse.getBalance().longValue() + "", AppConstants.getCurrencySymbol()));
            this.this$1.this$0.freezeText.setText(AppUtils.formatLongWithDots(balanceResponse.getFreeze().longValue() + "", AppConstants.getCurrencySymbol()));
            this.this$1.this$0.provisionalText.setText(AppUtils.formatLongWithDots(balanceResponse.getProvisional().longValue() + "", AppConstants.getCurrencySymbol()));
            this.this$1.this$0.totalText.setText(AppUtils.formatLongWithDots(totals, AppConstants.getCurrencySymbol()));
            this.this$1.this$0.balanceGroup.setVisibility(android.view.View.VISIBLE);
        }
    }
}
