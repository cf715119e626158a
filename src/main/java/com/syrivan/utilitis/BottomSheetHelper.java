package com.syrivan.utilitis;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peacesoft.syrivan.R;
import com.syrivan.utilitis.ui.TextView;

/***
 * Bottom Sheet helper to easy show Bottom Sheet with a dialog style.
 * Bottom sheet with title, list and done button
 */
public final class BottomSheetHelper {

    /**
     * Holds only the most recently shown sheet. Showing another replaces this reference, so
     * dismiss() closes the newest one.
     */
    public static Dialog dialog;

    /**
     * This function will init and show the Bottom dialog
     * @param adapter - The Recycle view Adapter with Data source
     * @param title - The action sheet title
     * @param activity - The current activity
     */
    public static void show(Activity activity, RecyclerView.Adapter adapter, String title)
    {
        View view = activity.getLayoutInflater().inflate(R.layout.bottom_popup_layout, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.actionsheet_title_textview);

        // A null title keeps the layout's default text.
        if(title != null) {
            tvTitle.setText(title);
        }

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recycleView.setVerticalScrollBarEnabled(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycleView.setLayoutManager(linearLayoutManager);
        // A null adapter leaves the list empty.
        if(adapter != null) {
            recycleView.setAdapter(adapter);
        }

        ImageView img_done = (ImageView)view.findViewById(R.id.btnDone);

        final Dialog sheet = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog = sheet;
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == sheet)
                    dialog = null;
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Full width and content height, pinned to the bottom edge, which gives the bottom-sheet
        // look.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        // The done button dismisses the sheet it belongs to.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                sheet.dismiss();

            }
        });
    }

    /**
     * Does nothing if no sheet was ever shown.
     */
    public static void dismiss()
    {
        if(dialog != null)
            dialog.dismiss();
    }
}
