/*
 * Binds ConnectivityFragment's four annotated views and its two button handlers, as
 * ButterKnife.bind does for that fragment. Each button is both a field and a click target, so it
 * is looked up once, cast to Button, given a debounced listener and kept for unbind. unbind nulls
 * the fields and detaches those listeners.
 */
package com.syrivan.activity.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;

public class ConnectivityFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as cleared.
     */
    private ConnectivityFragment target;

    private View airplaneModeButtonView;

    private View internetButtonView;

    public ConnectivityFragment_ViewBinding(final ConnectivityFragment target, View source) {
        this.target = target;

        View view;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.connectivity_icon, "field 'mImageView'", ImageView.class);
        // Throws if connectivity_layout under source lacks this id; the quoted text names the
        // field and method involved.
        view = Utils.findRequiredView(source, R.id.connectivity_airplane_mode_button, "field 'mAirplaneModeButton' and method 'onClickAirplaneMode'");
        target.mAirplaneModeButton = Utils.castView(view, R.id.connectivity_airplane_mode_button, "field 'mAirplaneModeButton'", Button.class);
        airplaneModeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickAirplaneMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.connectivity_internet_button, "field 'mInternetButton' and method 'onClickInternet'");
        target.mInternetButton = Utils.castView(view, R.id.connectivity_internet_button, "field 'mInternetButton'", Button.class);
        internetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickInternet();
            }
        });
        // Each lookup stands alone, so binding the text view last does not affect the others.
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.connectivity_text, "field 'mTextView'", TextView.class);
    }

    @Override
    public final void unbind () {
        ConnectivityFragment target = this.target;
        // A second unbind hits this guard and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mAirplaneModeButton = null;
        target.mInternetButton = null;
        target.mTextView = null;

        // Removing the listeners drops their hold on target, so the destroyed views don't keep the
        // fragment reachable.
        airplaneModeButtonView.setOnClickListener(null);
        airplaneModeButtonView = null;
        internetButtonView.setOnClickListener(null);
        internetButtonView = null;
    }
}
