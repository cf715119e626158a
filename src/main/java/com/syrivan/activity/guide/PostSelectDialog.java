/*
 * Shows one of the caller's saved posts in read-only fields, lets the user pick another, and
 * reports the final choice. The caller fills posts, selectedIndex and listener before showing.
 * Tapping the name field opens PostListDialog on the same list, and a pick updates selectedIndex
 * and refills the fields. The confirm button reports the index and the send-email flag, then
 * dismisses. Back reports onBack and dismisses, and Close only dismisses. Tapping the email row
 * toggles the flag and its checkbox icon.
 */
package com.syrivan.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.activity.fragment.dialog.PostListDialog;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.models.PostModel;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;

import java.util.ArrayList;

/**
 * Post select dialog
 */
public final class PostSelectDialog extends BaseDialogFragment
{
    /**
     * The cast requires a DeepLinkActivity host; any other host throws ClassCastException in
     * onCreate.
     */
    private DeepLinkActivity activity;

    /**
     * Must index into posts when posts is non-empty, or posts.get throws IndexOutOfBoundsException
     * in onCreateView.
     */
    public int selectedIndex = 0;
    /**
     * Passed to PostListDialog by reference, so both dialogs see the same list.
     */
    public ArrayList<PostModel> posts = new ArrayList<>();
    /**
     * Starts true and flips on each tap of the email row; the value at confirm time is what the
     * listener receives.
     */
    private boolean sendEmail = true;

    public interface PostSelectListener {
        void onPostSelected(int index, boolean sendEmail);
        void onBack();
    }

    public PostSelectListener listener = null;
    private View rootView;

    public static PostSelectDialog newInstance() {
        return new PostSelectDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DeepLinkActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_post_select_layout, container, false);

        // Setting a listener, even a null one, makes the content clickable, so taps inside it are
        // consumed there.
        FrameLayout main = rootView.findViewById(R.id.main_content);
        main.setOnClickListener(null);

        EditText edt = rootView.findViewById(R.id.createPostNameSelect);
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostListDialog dlg = PostListDialog.newInstance();
                // Not cancelable, so the list closes only through its own controls.
                dlg.setCancelable(false);
                dlg.posts = posts;
                dlg.show(getActivity().getSupportFragmentManager(), "PostListFragment");
                // Assigned just after show(); a pick comes only from a later tap, when the
                // listener is already set.
                dlg.listener = new PostListDialog.PostPickListener() {
                    @Override
                    public void onPostSelected(int index) {
                        // Example: picking row 2 sets selectedIndex to 2, and confirm then reports
                        // 2.
                        selectedIndex = index;
                        fillFields(posts.get(selectedIndex));
                    }
                };
            }
        });
        // With an empty list the fields keep their layout contents, yet confirm still reports
        // selectedIndex, 0 by default.
        if (posts.size() > 0) {
            fillFields(posts.get(selectedIndex));
        }

        Button btn = rootView.findViewById(R.id.create_post_select_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // attached.
                if (listener != null) listener.onPostSelected(selectedIndex, sendEmail);
                dismiss();
            }
        });

        LinearLayout linearLayout = rootView.findViewById(R.id.closeLinearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without any callback, unlike the back button.
                dismiss();
            }
        });

        btn = rootView.findViewById(R.id.create_post_back_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onBack();
                dismiss();
            }
        });

        final ImageView chkIcon = rootView.findViewById(R.id.postSelectSendEmail);
        LinearLayout lLayout = rootView.findViewById(R.id.sendEmailOption);
        lLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag and swaps the icon together, keeping the checkbox in step with
                // the value.
                if (sendEmail) { // currently checked -> uncheck
                    sendEmail = false;
                    chkIcon.setImageResource(R.drawable.ic_uncheckbox);
                } else {
                    sendEmail = true;
                    chkIcon.setImageResource(R.drawable.ic_checkbox);
                }
            }
        });

        return rootView;
    }

    /**
     * Looks the fields up from rootView on each call, so it works only after onCreateView has run;
     * the district field shows the post's province.
     */
    private void fillFields(PostModel post) {
        EditText edt = rootView.findViewById(R.id.createPostNameSelect);
        edt.setText(post.getName());

        edt =  rootView.findViewById(R.id.createPostPhoneSelect);
        edt.setText(post.getPhoneNumber());

        edt =  rootView.findViewById(R.id.createPostAddressSelect);
        edt.setText(post.getAddress());

        edt =  rootView.findViewById(R.id.createPostDistrictSelect);
        edt.setText(post.getProvince());
    }
}
