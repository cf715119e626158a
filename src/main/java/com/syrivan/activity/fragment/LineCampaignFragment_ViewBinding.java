/*
 * Connects the three buttons of the LINE campaign layout to LineCampaignFragment's Next, Finish
 * and Skip handlers, and removes those links again. The constructor runs when the fragment binds
 * its view, and unbind runs in onDestroyView; each view reference is held only so unbind can clear
 * its listener.
 */
package com.syrivan.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class LineCampaignFragment_ViewBinding implements Unbinder {
  private LineCampaignFragment target;

  private View nextView;

  private View finishView;

  private View skipView;

  @UiThread
  public LineCampaignFragment_ViewBinding(final LineCampaignFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the handler in the message.
    view = Utils.findRequiredView(source, R.id.fragment_lineme_next, "method 'onClickNext'");
    nextView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not start login
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_lineme_finish, "method 'onClickFinish'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFinish();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_lineme_skip, "method 'onClickSkip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSkip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LineCampaignFragment target = this.target;
    // A second unbind throws instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    nextView.setOnClickListener(null);
    nextView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
