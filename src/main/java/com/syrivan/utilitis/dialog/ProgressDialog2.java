package com.syrivan.utilitis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peacesoft.syrivan.R;

/**
 * A small "loading" dialog: a spinner tinted with the builder's first colour and its title.
 */
public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, ProgressDialogBuilder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog2);
        ((TextView) findViewById(R.id.progress_title)).setText(builder.title);
        if (builder.gradientColors != null && builder.gradientColors.length > 0) {
            ((ProgressBar) findViewById(R.id.progress_spinner))
                    .setIndeterminateTintList(ColorStateList.valueOf(builder.gradientColors[0]));
        }
    }
}
