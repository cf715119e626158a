/*
 * Wires ChangeLanguageFragment's annotated fields and click methods to views in its inflated
 * layout, as ButterKnife.bind creates it. The constructor finds each id under source and stores
 * the typed views in the fragment's fields. It also attaches debounced listeners that call the
 * matching handler methods. The clickable views are kept in private fields so unbind can detach
 * their listeners. Each instance covers one bind, and unbind may succeed only once.
 */
package com.syrivan.activity.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.ui.TextView;

public class ChangeLanguageFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which treats null as its "already cleared" mark.
     */
    private ChangeLanguageFragment target;

    private View languageDefaultView;

    private View languageChangeView;

    private View closeView;

    private View selectView;

    /**
     * source is the root view inflated in onCreateView. Any missing required id makes the lookup
     * throw, and the quoted field or method text names what was missing.
     */
    public ChangeLanguageFragment_ViewBinding (final ChangeLanguageFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also fails when the view it finds is not of the given class.
        target.mFlagImage = Utils.findRequiredViewAsType(source, R.id.language_flag_default, "field 'mFlagImage'", ImageView.class);
        target.mCountryNameTextView = Utils.findRequiredViewAsType(source, R.id.language_country_name_default, "field 'mCountryNameTextView'", TextView.class);
        target.mFlagSelectedImage = Utils.findRequiredViewAsType(source, R.id.language_flag_selected, "field 'mFlagSelectedImage'", ImageView.class);
        target.mCountryNameSelectedTextView = Utils.findRequiredViewAsType(source, R.id.language_country_name_selected, "field 'mCountryNameSelectedTextView'", TextView.class);
        // One lookup serves both the field and the click method, so the same view is cast,
        // remembered and given a listener.
        view = Utils.findRequiredView(source, R.id.languageDefault, "field 'mLangDefault' and method 'onClickLanguageDefault'");
        target.mLangDefault = Utils.castView(view, R.id.languageDefault, "field 'mLangDefault'", LinearLayout.class);
        languageDefaultView = view;
        // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickLanguageDefault();
            }
        });
        view = Utils.findRequiredView(source, R.id.language_change, "field 'mLangChange' and method 'onClickLanguageEnglish'");
        target.mLangChange = Utils.castView(view, R.id.language_change, "field 'mLangChange'", LinearLayout.class);
        languageChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickLanguageEnglish();
            }
        });
        // The close and select views are not fragment fields; they only get a listener and are
        // kept here for unbind.
        view = Utils.findRequiredView(source, R.id.closeLinearLayout, "method 'onClickClose'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.createOrderButton, "method 'onClickSelect'");
        selectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick (View v) {
                target.onClickSelect();
            }
        });
    }

    @Override
    public final void unbind () {
        // Copied to a local so the field can be cleared before the rest of the teardown.
        ChangeLanguageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind hit the guard above.
        this.target = null;

        // Nulling the fields drops the fragment's references to views of the destroyed layout.
        target.mFlagImage = null;
        target.mCountryNameTextView = null;
        target.mFlagSelectedImage = null;
        target.mCountryNameSelectedTextView = null;
        target.mLangDefault = null;
        target.mLangChange = null;

        // Each anonymous listener holds target, so removing them stops the views from keeping the
        // fragment reachable.
        languageDefaultView.setOnClickListener(null);
        languageDefaultView = null;
        languageChangeView.setOnClickListener(null);
        languageChangeView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        selectView.setOnClickListener(null);
        selectView = null;
    }
}
