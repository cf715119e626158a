/*
 * Caches a list row's clickable container and text view once, when the row is created, so a
 * RecyclerView adapter can reuse them without repeated lookups.
 */
package com.syrivan.activity.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout itemClick;
    public TextView textView;

    public ItemViewHolder(View view)
    {
        super(view);
        // findViewById returns null if the row layout lacks either id, and the field then stays
        // null.
        itemClick = view.findViewById(R.id.item_click);
        textView = view.findViewById(R.id.text_view);
    }
}
