/*
 * Connects NoInternetActivity's four view fields to views in its layout and routes clicks on its
 * two buttons to onClickAirplaneMode and onClickInternet. Each lookup is required, so a missing id
 * fails with the quoted field description. Both button views are also stored here so that unbind
 * can remove their click listeners.
 */
package com.syrivan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class NoInternetActivity_ViewBinding implements Unbinder {
  private NoInternetActivity target;

  /**
   * Stored only so unbind can detach the click listener.
   */
  private View airplaneModeButtonView;

  private View internetButtonView;

  public NoInternetActivity_ViewBinding(final NoInternetActivity target, View source) {
    this.target = target;

    View view;
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.connectivity_icon, "field 'mImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.connectivity_airplane_mode_button, "field 'mAirplaneModeButton' and method 'onClickAirplaneMode'");
    target.mAirplaneModeButton = Utils.castView(view, R.id.connectivity_airplane_mode_button, "field 'mAirplaneModeButton'", Button.class);
    airplaneModeButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickAirplaneMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.connectivity_internet_button, "field 'mInternetButton' and method 'onClickInternet'");
    target.mInternetButton = Utils.castView(view, R.id.connectivity_internet_button, "field 'mInternetButton'", Button.class);
    internetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickInternet();
      }
    });
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.connectivity_text, "field 'mTextView'", TextView.class);
  }

  @Override
  public final void unbind() {
    NoInternetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mAirplaneModeButton = null;
    target.mInternetButton = null;
    target.mTextView = null;

    airplaneModeButtonView.setOnClickListener(null);
    airplaneModeButtonView = null;
    internetButtonView.setOnClickListener(null);
    internetButtonView = null;
  }
}
