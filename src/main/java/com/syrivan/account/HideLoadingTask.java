package com.syrivan.account;

/**
 * Dismisses the loader on the UI thread once the balance stream completes.
 */
final class HideLoadingTask implements Runnable {
    final BalanceSubscriber this$1;

    HideLoadingTask(BalanceSubscriber balanceSubscriber) {
        this.this$1 = balanceSubscriber;
    }

    @Override
    public final void run() {
        this.this$1.this$0.prefs.dismiss();
    }
}
