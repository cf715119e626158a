/*
 * Full-screen dialog that lists the caller's posts and reports which one was tapped. The caller
 * fills the public posts list and sets listener before showing it. The adapter built in onCreate
 * reads posts on every bind, and onViewCreated attaches it to a vertical RecyclerView. While the
 * view exists, the dialog's toolbar serves as the host activity's support action bar, and its
 * close icon dismisses the dialog.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.models.PostModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class PostListDialog extends BaseDialogFragment {

    public interface PostPickListener {
        /**
         * Receives the zero-based position of the tapped row in posts.
         */
        void onPostSelected(int index);
    }

    private View rootView;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    /**
     * While null, tapping a row does nothing and the dialog stays open.
     */
    public PostPickListener listener = null;
    /**
     * Read at bind and count time, so it must be filled before the list shows; later changes are
     * not announced to the adapter.
     */
    public ArrayList<PostModel> posts = new ArrayList<>();

    /* Delegate methods */

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content, so it runs on the freshly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Fills the screen and removes the window's default background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * No arguments; posts and listener are assigned on the returned instance.
     */
    public static PostListDialog newInstance() {
        PostListDialog fragment = new PostListDialog();
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DeepLinkActivity, since the toolbar is installed as its support
        // action bar.
        this.activity = (DeepLinkActivity) getActivity();
        // Created here so it exists before onViewCreated attaches it.
        adapter = new AddressAdapter(getActivity());
    }

    private DeepLinkActivity activity;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.post_list_layout, container, false);
        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // A null listener still makes the view clickable, so background taps stop here.
        mainContent.setOnClickListener(null);

        // The toolbar id and close icon come from the my2c2psdk R class, not from the app's own R.
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        // The dialog's toolbar replaces the host activity's support action bar until
        // onDestroyView.
        activity.setSupportActionBar(toolbar);
        // Shows the navigation icon, which the listener below turns into a dismiss button.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setVerticalScrollBarEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        // Vertical list with one row per post.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void onDestroyView() {
        // Releases the action bar, so the host is not left bound to this dialog's toolbar.
        activity.setSupportActionBar(null);
        super.onDestroyView();
    }

    /**
     * Row views: the tappable container plus the name, distance and address texts.
     */
    static final class AddressViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout container;
        protected TextView mainText;
        protected TextView distanceText;
        protected TextView secondsText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.search_address_item);
            this.mainText = (TextView) itemView.findViewById(R.id.mainTextView);
            this.distanceText = (TextView) itemView.findViewById(R.id.distanceTextView);
            this.secondsText = (TextView) itemView.findViewById(R.id.secondsTextView);
        }
    }

    /**
     * Inner class, so it reads the enclosing dialog's posts and listener and can dismiss the
     * dialog.
     */
    final class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public AddressAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Every row inflates post_item into an AddressViewHolder, so the instanceof check in
            // onBindViewHolder always passes.
            View view = inflater.inflate(R.layout.post_item, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AddressViewHolder) {
                // Position 0 with name "Depot" and distance 2.5 shows "1. Depot" and "2.5km"; the
                // address goes into secondsText.
                final PostModel post = posts.get(position);
                ((AddressViewHolder) holder).mainText.setText((position + 1) + ". " + post.getName());
                ((AddressViewHolder) holder).distanceText.setText(post.getDistance() + "km");
                ((AddressViewHolder) holder).secondsText.setText(post.getAddress());
                ((AddressViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position bound for this row; with no listener the tap is
                        // ignored and the dialog stays open.
                        if (listener != null) {
                            listener.onPostSelected(position);
                            dismiss();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty posts list shows an empty dialog.
            return posts.size();
        }
    }
}
