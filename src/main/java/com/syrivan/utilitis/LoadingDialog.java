/*
 * Shows one blocking progress dialog titled with the loading string and tinted with a two-stop
 * gradient. create() replaces the static instance and context on every call, and show() and the
 * static dismiss() act on whichever instance was created last. create must therefore run before
 * either of them.
 */
package com.syrivan.utilitis;

import android.app.Activity;
import android.content.Context;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.dialog.ProgressDialog2;
import com.syrivan.utilitis.dialog.ProgressDialogBuilder;

public final class LoadingDialog {
    ProgressDialog2 dialog;
    static LoadingDialog instance;
    static Context context;

    public static LoadingDialog create(final Context context) {
        LoadingDialog.context = context;
        instance = new LoadingDialog(LoadingDialog.context);
        return instance;
    }

    private LoadingDialog(final Context ctx) {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(ctx);
        builder.title = ctx.getString(R.string.loading);
        builder.setGradientColor(new int[]{
                ctx.getResources().getColor(com.garrovo.my2c2psdk.R.color.colorAccent), ctx.getResources().getColor(com.garrovo.my2c2psdk.R.color.colorAccent)
        });
        dialog = new ProgressDialog2(ctx, builder);
        // Not cancelable, so the back key does not close it; only dismiss() does.
        dialog.setCancelable(false);
    }

    public void show() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!((Activity) context).isFinishing()) {
                        instance.dialog.show();
                    }
                } catch (Exception e) {
                    new StringBuilder("Ex: ").append(e.getLocalizedMessage());
                }
            }
        });
    }

    public static void dismiss() {
        if (instance.dialog.isShowing()) {
            instance.dialog.dismiss();
        }
    }
}
