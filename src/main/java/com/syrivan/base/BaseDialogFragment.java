package com.syrivan.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments; each subclass builds its own dialog and content.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
