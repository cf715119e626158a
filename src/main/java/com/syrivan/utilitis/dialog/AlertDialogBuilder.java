package com.syrivan.utilitis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peacesoft.syrivan.R;

/**
 * The app's message dialog: a title, a message and up to two buttons whose listeners the caller
 * gives. A button runs only its listener, so a listener that should close the dialog dismisses
 * alertDialog itself. Set cancelable before show().
 */
public class AlertDialogBuilder {

    public final Dialog alertDialog;
    public final View content;
    public boolean cancelable = true;

    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public AlertDialogBuilder(Context context) {
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(context).inflate(R.layout.alert_dialog_builder, null);
        alertDialog.setContentView(content);
        titleView = content.findViewById(R.id.alert_title);
        messageView = content.findViewById(R.id.alert_message);
        positiveButton = content.findViewById(R.id.alert_positive);
        negativeButton = content.findViewById(R.id.alert_negative);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void show() {
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.show();
    }
}
