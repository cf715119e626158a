/*
 * Dismisses the fragment's prefs indicator; BalanceSubscriber runs it on the UI thread.
 */
package com.syrivan.account;

final class HideLoadingTask implements Runnable {
    final BalanceSubscriber subscriber;

    HideLoadingTask(BalanceSubscriber balanceSubscriber) {
        this.subscriber = balanceSubscriber;
    }

    @Override
    public final void run() {
        this.subscriber.fragment.prefs.dismiss();
    }
}
