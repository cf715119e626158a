package com.garrovo.my2c2psdk.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrovo.my2c2psdk.utils.ProgressDialogEx;

/**
 *
 * Loading dialog box. Show user that a background task is running.<br/>
 */
public final class ProgressDialogFragment extends DialogFragment {

	private CharSequence message;

	public ProgressDialogFragment() {
		//do nothing
	}

	/**
	 * Instantiate progress dialog instance.
	 *
	 * @param message message to display on progress dialog
	 * @return instance of progress dialog
	 */
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		// Not cancelable, so the back key cannot dismiss it while the task runs.
		frag.setCancelable(false);
		// The message is kept in a field, not in arguments, so it survives recreation only through
		// the retained instance set in onCreate.
		frag.message = message;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * Saves nothing. The retained instance carries the message across configuration changes
	 * instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//do nothing
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialogEx dialog = new ProgressDialogEx(getActivity());
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialogEx.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
