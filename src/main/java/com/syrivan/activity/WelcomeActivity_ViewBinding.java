/*
 * Connects a WelcomeActivity's views to its fields and forwards clicks and text edits to its
 * handler methods, following Butter Knife's Unbinder contract. The constructor looks up each id
 * once under the given root view. Required lookups throw when the id is missing; optional lookups
 * leave the target field null and attach no listener. Each view that gets a listener is kept in a
 * private field so that unbind can detach it later. unbind clears the target's fields and then the
 * listeners, and it may run only once per binding.
 */
package com.syrivan.activity;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.CircleIndicator;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; null afterwards, which unbind uses to reject a
   * second call.
   */
  private WelcomeActivity target;

  /**
   * This and the other view fields below keep only the views that received a listener. Views from
   * optional lookups stay null when the layout lacks them, and unbind checks for that.
   */
  private View countryFlagGroupView;

  /**
   * Kept so that unbind can remove this exact watcher instance; removeTextChangedListener needs
   * the same object that was added.
   */
  private TextWatcher emailTextWatcher;

  private View emailView;

  private View loginButtonView;

  private TextWatcher passwordTextWatcher;

  private View passwordView;

  private View registerButtonView;

  private View signInButtonView;

  private View languageGroupView;

  private View languageView;

  private View passwordActionView;

  private View actionLanguageView;

  private View facebookLoginView;

  private View googleLoginView;

  private View zaloLoginView;

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // Looked up with findViewById, so this group is optional. If the id is absent, castView yields
    // a null field, no listener is set, and countryFlagGroupView stays null.
    view = source.findViewById(R.id.register_country_flag_group);
    target.mCountryFlagGroup = Utils.castView(view, R.id.register_country_flag_group, "field 'mCountryFlagGroup'", LinearLayout.class);
    if (view != null) {
      countryFlagGroupView = view;
      // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
      // thread, so a fast double tap calls the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickSelectCountry();
        }
      });
    }
    // Required lookups throw IllegalStateException with the quoted description when the id is
    // missing. The layout must contain every id bound this way.
    target.mCountryFlag = Utils.findRequiredViewAsType(source, R.id.register_country_flag, "field 'mCountryFlag'", ImageView.class);
    target.welcomeFrist = Utils.findRequiredViewAsType(source, R.id.welcomeFirst, "field 'welcomeFrist'", RelativeLayout.class);
    target.welcomeLayout = Utils.findRequiredViewAsType(source, R.id.welcomeLayout, "field 'welcomeLayout'", RelativeLayout.class);
    // Optional lookups: the activity must handle null in these two fields when the layout omits
    // the views.
    target.mFacebookTextView = Utils.findOptionalViewAsType(source, R.id.button_facebook_title, "field 'mFacebookTextView'", TextView.class);
    target.mGoogleTextView = Utils.findOptionalViewAsType(source, R.id.button_google_title, "field 'mGoogleTextView'", TextView.class);
    view = source.findViewById(R.id.loginButton);
    target.mLoginButton = Utils.castView(view, R.id.loginButton, "field 'mLoginButton'", Button.class);
    if (view != null) {
      loginButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickLogin();
        }
      });
    }
    // Required, so registerButtonView is always non-null after construction. That is why unbind
    // detaches it without a null check.
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'mRegisterButton' and method 'onClickRegister'");
    target.mRegisterButton = Utils.castView(view, R.id.registerButton, "field 'mRegisterButton'", Button.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickRegister();
      }
    });
    target.mFlagCountry = Utils.findRequiredViewAsType(source, R.id.createOrderFlag, "field 'mFlagCountry'", ImageView.class);
    target.mCountryName = Utils.findRequiredViewAsType(source, R.id.welcomeLanguageName, "field 'mCountryName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'mDescription'", TextView.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.language_next, "field 'mNext'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.circleIndicator, "field 'mIndicator'", CircleIndicator.class);
    target.mLanguage = Utils.findRequiredViewAsType(source, R.id.welcome_language_textview, "field 'mLanguage'", TextView.class);
    target.mFlagLanguage = Utils.findRequiredViewAsType(source, R.id.welcome_flag_imageview, "field 'mFlagLanguage'", ImageView.class);
    view = source.findViewById(R.id.welcome_email_edittext);
    target.mEmail = Utils.castView(view, R.id.welcome_email_edittext, "field 'mEmail'", EditText.class);
    if (view != null) {
      emailView = view;
      // Only onTextChanged forwards to the activity. It fires on every change, including text set
      // from code, so onTextChangedEmail runs for programmatic updates as well.
      emailTextWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
          target.onTextChangedEmail();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
      };
      ((android.widget.TextView) view).addTextChangedListener(emailTextWatcher);
    }
    view = source.findViewById(R.id.welcome_password_edittext);
    target.mPasswd = Utils.castView(view, R.id.welcome_password_edittext, "field 'mPasswd'", EditText.class);
    if (view != null) {
      passwordView = view;
      passwordTextWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
          target.onTextChangedPassword();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
      };
      ((android.widget.TextView) view).addTextChangedListener(passwordTextWatcher);
    }
    target.mPasswdRight = Utils.findRequiredViewAsType(source, R.id.welcome_password_right_icon, "field 'mPasswdRight'", ImageView.class);
    target.mZaloTextView = Utils.findRequiredViewAsType(source, R.id.button_zalo_title, "field 'mZaloTextView'", TextView.class);
    view = source.findViewById(R.id.welcome_signin_button);
    target.mSignInButton = Utils.castView(view, R.id.welcome_signin_button, "field 'mSignInButton'", Button.class);
    if (view != null) {
      signInButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickSignIn();
        }
      });
    }
    target.mLoginWith = Utils.findRequiredViewAsType(source, R.id.welcome_login_with_text, "field 'mLoginWith'", TextView.class);
    // Bound for its click only; no field is set on the activity for this group.
    view = source.findViewById(R.id.welcome_language_group);
    if (view != null) {
      languageGroupView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onCickLanguage();
        }
      });
    }
    view = source.findViewById(R.id.welcome_language);
    if (view != null) {
      languageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickSelectLanguage();
        }
      });
    }
    view = source.findViewById(R.id.welcome_password_action);
    if (view != null) {
      passwordActionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickPasswordAction();
        }
      });
    }
    view = source.findViewById(R.id.actionLanguage);
    if (view != null) {
      actionLanguageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClickChangeLanguage();
        }
      });
    }
    // These three login views are required but bind only a click method and no activity field.
    // unbind therefore just detaches their listeners, with no null check.
    view = Utils.findRequiredView(source, R.id.facebookLogin, "method 'onClickFacebookLogin'");
    facebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickFacebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.googleLogin, "method 'onClickGoogleLogin'");
    googleLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickGoogleLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.zaloLogin, "method 'onClickZaloLogin'");
    zaloLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickZaloLogin();
      }
    });
  }

  @Override
  public final void unbind() {
    // The local copy and the immediate nulling make a second unbind throw instead of repeating the
    // work.
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's view fields are null, so code that runs after unbind must
    // not touch them.
    target.mCountryFlagGroup = null;
    target.mCountryFlag = null;
    target.welcomeFrist = null;
    target.welcomeLayout = null;
    target.mFacebookTextView = null;
    target.mGoogleTextView = null;
    target.mLoginButton = null;
    target.mRegisterButton = null;
    target.mFlagCountry = null;
    target.mCountryName = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mNext = null;
    target.mViewPager = null;
    target.mIndicator = null;
    target.mLanguage = null;
    target.mFlagLanguage = null;
    target.mEmail = null;
    target.mPasswd = null;
    target.mPasswdRight = null;
    target.mZaloTextView = null;
    target.mSignInButton = null;
    target.mLoginWith = null;

    // Null checks here mirror the optional lookups in the constructor; only views that actually
    // received a listener are detached.
    if (countryFlagGroupView != null) {
      countryFlagGroupView.setOnClickListener(null);
      countryFlagGroupView = null;
    }
    if (loginButtonView != null) {
      loginButtonView.setOnClickListener(null);
      loginButtonView = null;
    }
    // Required view, always set by the constructor, so it is detached unconditionally.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    // Removes the stored watcher before dropping both references, so the view no longer calls back
    // into the activity.
    if (emailView != null) {
      ((android.widget.TextView) emailView).removeTextChangedListener(emailTextWatcher);
      emailTextWatcher = null;
      emailView = null;
    }
    if (passwordView != null) {
      ((android.widget.TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
      passwordTextWatcher = null;
      passwordView = null;
    }
    if (signInButtonView != null) {
      signInButtonView.setOnClickListener(null);
      signInButtonView = null;
    }
    if (languageGroupView != null) {
      languageGroupView.setOnClickListener(null);
      languageGroupView = null;
    }
    if (languageView != null) {
      languageView.setOnClickListener(null);
      languageView = null;
    }
    if (passwordActionView != null) {
      passwordActionView.setOnClickListener(null);
      passwordActionView = null;
    }
    if (actionLanguageView != null) {
      actionLanguageView.setOnClickListener(null);
      actionLanguageView = null;
    }
    // The three required login views are always present, so their listeners are cleared without
    // checks.
    facebookLoginView.setOnClickListener(null);
    facebookLoginView = null;
    googleLoginView.setOnClickListener(null);
    googleLoginView = null;
    zaloLoginView.setOnClickListener(null);
    zaloLoginView = null;
  }
}
