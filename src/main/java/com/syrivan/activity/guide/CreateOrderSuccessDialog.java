/*
 * Shows the tracking code of a newly created order with three actions reported through
 * CreateSuccessListener. The caller sets trackingCode, mode and listener before the dialog is
 * shown, because onCreateView reads them only once. The success and approval buttons dismiss the
 * dialog and then call the listener. The post-select button calls the listener without dismissing
 * and is hidden when mode is 1.
 */
package com.syrivan.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.TextView;

/**
 * Create success dialog
 */
public final class CreateOrderSuccessDialog extends BaseDialogFragment
{
    /**
     * The cast requires a DeepLinkActivity host; any other host throws ClassCastException in
     * onCreate.
     */
    private DeepLinkActivity activity;

    /**
     * Copied into the text view only in onCreateView; setting it later has no visible effect.
     */
    public String trackingCode = "";
    /**
     * 1 hides the post-select button; any other value shows it.
     */
    public int mode = 0;

    public interface CreateSuccessListener {
        void onSuccess();
        void onApprove();
        void onSelectPost();
    }

    /**
     * Optional; every callback checks for null, so with no listener the buttons only dismiss or do
     * nothing.
     */
    public CreateSuccessListener listener = null;
    private View rootView;

    public static CreateOrderSuccessDialog newInstance() {
        return new CreateOrderSuccessDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DeepLinkActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_create_order_success_layout, container, false);

        FrameLayout content = rootView.findViewById(R.id.main_content);
        // Setting a listener, even a null one, makes the content clickable, so taps inside it are
        // consumed there.
        content.setOnClickListener(null);

        TextView trackingText =  rootView.findViewById(R.id.create_success_tracking_code);
        trackingText.setText(trackingCode);

        Button btn = rootView.findViewById(R.id.create_success_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first so the listener can open another screen without this dialog on
                // top.
                dismiss();
                if (listener != null) listener.onSuccess();
            }
        });

        btn = rootView.findViewById(R.id.create_success_approval_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) listener.onApprove();
            }
        });

        btn = rootView.findViewById(R.id.post_select_button);
        // Example: mode 1 gives GONE, so onSelectPost can never fire; mode 0 wires the click.
        if (mode == 1) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other buttons, this leaves the dialog open, so the listener
                    // decides whether to close it.
                    if (listener != null)
                        listener.onSelectPost();
                }
            });
        }

        return rootView;
    }
}
