/*
 * Base for fragments hosted by a FragmentHostActivity. It keeps a typed reference to that host, a
 * loading-dialog helper and a shared Volley request queue. Subclasses get helpers to switch
 * between content, empty and error layouts and to pop up alert dialogs. Subclasses assign the
 * three state layouts themselves, and every helper skips a layout that is still null.
 */
package com.syrivan.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;

public class BaseFragment extends Fragment {
    /**
     * Set in both onAttach and onCreate by casting the activity, so the fragment must only be
     * attached to a FragmentHostActivity or the cast throws ClassCastException.
     */
    public FragmentHostActivity hostActivity;

    protected FrameLayout errorLayout;
    protected FrameLayout contentLayout;
    protected FrameLayout emptyLayout;

    /**
     * Taken from the RequestManager singleton in onCreate, so a retained instance keeps the same
     * queue when the activity is recreated.
     */
    protected RequestQueue requestQueue;

    public LoadingDialog prefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (FragmentHostActivity) activity;
        prefs = LoadingDialog.create(hostActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment runs onCreate once per instance, so hostActivity and prefs are also
        // set in onAttach, which runs again when the activity is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        hostActivity = (FragmentHostActivity) getActivity();
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        requestQueue = requestManager.getRequestQueue();
        prefs = LoadingDialog.create(hostActivity);
    }

    @Override
    public void onDestroyView() {
        // prefs is assigned only in onCreate and onAttach, so from here it stays null until this
        // instance is attached again. Check it before use.
        this.prefs = null;
        super.onDestroyView();
    }

    //region Show or Hide States
    public final void hideAllStates() {
        // hideAllStates hides all three layouts; none of these helpers makes errorLayout visible,
        // so showing it is left to subclasses.
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
        if (contentLayout != null) contentLayout.setVisibility(View.GONE);
        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
    }

    public final void showContent() {
        if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
    }

    public final void showEmpty() {
        if (emptyLayout != null) emptyLayout.setVisibility(View.VISIBLE);
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
        if (contentLayout != null) contentLayout.setVisibility(View.GONE);
    }

    /**
     * One-button dialog whose button only dismisses it. A null title leaves the title unset, and
     * the dialog is already showing when returned.
     */
    public final AlertDialogBuilder createDialog(String title, String message, String button) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.alertDialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two-button variant. The caller's listener handles the positive button and is not wrapped, so
     * it must dismiss the dialog itself if that is wanted. The negative button, labelled from
     * button_no, only dismisses.
     */
    public final AlertDialogBuilder createDialog(String title, String message, String button, View.OnClickListener clickListener) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(button, clickListener);
        dialog.setNegativeButton(getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.alertDialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    //endregion
}
