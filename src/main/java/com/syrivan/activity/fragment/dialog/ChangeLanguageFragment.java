/*
 * Shows a dialog where the user picks either the app's default language (the `languageDefault`
 * row) or English (the `language_change` row), then reports the choice. ButterKnife binds the
 * views in onCreateView. Tapping a row sets selectedLanguage and calls updateLanguageViews to move
 * the highlight. The select button dismisses the dialog and passes selectedLanguage to listener.
 * onCreate must store the host activity before onCreateView runs, because the highlight code reads
 * drawables through it.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.utilitis.ui.TextView;

public class ChangeLanguageFragment extends BaseDialogFragment {

    @BindView(R.id.language_flag_default)
    ImageView mFlagImage;
    @BindView(R.id.language_country_name_default)
    TextView mCountryNameTextView;
    @BindView(R.id.language_flag_selected)
    ImageView mFlagSelectedImage;
    @BindView(R.id.language_country_name_selected)
    TextView mCountryNameSelectedTextView;
    @BindView(R.id.languageDefault)
    LinearLayout mLangDefault;
    @BindView(R.id.language_change)
    LinearLayout mLangChange;
    private Unbinder unbinder;
    private View rootView;
    /**
     * Set when the fragment object is built, so if neither row is tapped the reported choice is
     * the current locale's language, lower-cased.
     */
    private String selectedLanguage = LocaleHelper.getLanguage().toLowerCase();
    private DeepLinkActivity activity;

    public static ChangeLanguageFragment newInstance () {
        return new ChangeLanguageFragment();
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature must be requested before the dialog gets content, so it is done while
        // creating the dialog.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged each time the fragment is created, including re-creation after a configuration
        // change.
        AppController.getFacebookLogger().logEvent("ViewLanguageConfig");
        // The host must be a DeepLinkActivity, or this cast throws ClassCastException.
        activity = (DeepLinkActivity) getActivity();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_language_layout, container, false);
        // The BindView fields stay null until this call, and the code below depends on them.
        unbinder = ButterKnife.bind(this, rootView);
        // The default row always shows this same flag; only its country name comes from
        // AppConstants.
        mFlagImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_flag_vi));
        mCountryNameTextView.setText(AppConstants.getCountryName());

        // Applies the first highlight from the starting value of selectedLanguage.
        updateLanguageViews();

        return rootView;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Nulls the bound view fields and removes the click listeners; calling it a second time
        // throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.closeLinearLayout)
    public void onClickClose () {
        dismiss();
    }

    @OnClick(R.id.createOrderButton)
    public void onClickSelect () {
        // The dismiss request comes first, so the listener runs after the dialog has been asked to
        // close.
        dismiss();

        // newInstance leaves listener null, and without one the choice is silently dropped.
        if (listener != null) {
            listener.onLanguageSelected(selectedLanguage);
        }
    }

    @OnClick(R.id.languageDefault)
    public void onClickLanguageDefault () {
        selectedLanguage = AppConstants.getLanguageCode();
        updateLanguageViews();
    }

    @OnClick(R.id.language_change)
    public void onClickLanguageEnglish () {
        selectedLanguage = "en";
        updateLanguageViews();
    }

    // Highlights whichever language option is currently selected
    private void updateLanguageViews () {
        // The match is exact and case-sensitive. After the English row sets "en", the default row
        // keeps the highlight only if getLanguageCode() also returns exactly "en". The initial
        // lower-cased locale value matches only a code that is also lower case.
        if (selectedLanguage.contentEquals(AppConstants.getLanguageCode())) {
            mLangDefault.setBackground(activity.getResources().getDrawable(R.drawable.bg_language_select));
            mLangChange.setBackground(activity.getResources().getDrawable(R.drawable.bg_language));
        }
        else {
            mLangDefault.setBackground(activity.getResources().getDrawable(R.drawable.bg_language));
            mLangChange.setBackground(activity.getResources().getDrawable(R.drawable.bg_language_select));
        }
    }

    /**
     * The caller assigns this after newInstance and before the select button is pressed.
     */
    public LanguageListener listener = null;

    public interface LanguageListener {
        public void onLanguageSelected (String language);
    }

}
