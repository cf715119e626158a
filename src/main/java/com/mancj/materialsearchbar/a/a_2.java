/*
 * Backs a list of recent search entries: each row is inflated from item_last_request and shows the
 * entry at its position as text. Taps on the row go to the listener's a(position, view) and taps
 * on the delete icon go to b(position, view). Before either callback, the tapped view's tag is set
 * to the entry at that position.
 */
package com.mancj.materialsearchbar.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class a_2 extends b_2 {
    /**
     * Callback target for row and delete-icon taps; it must be assigned before the first tap,
     * because both click handlers call it without a null check.
     */
    public b_2.a_2 a;

    public a_2(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public final int a() {
        return 50;
    }

    @Override
    public final void a(Object suggestion, RecyclerView.ViewHolder holder, int position) {
        ((a_3) holder).b.setText((CharSequence) b().get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = d.inflate(com.mancj.materialsearchbar.R.layout.item_last_request, parent, false);
        return new a_3(view);
    }

    final class a_3 extends RecyclerView.ViewHolder {
        private TextView b;
        private ImageView c;

        /**
         * Both click listeners are wired once here, so a recycled holder reuses them and resolves
         * the current item through getAdapterPosition at click time.
         */
        public a_3(View itemView) {
            super(itemView);
            b = (TextView) itemView.findViewById(com.mancj.materialsearchbar.R.id.text);
            c = (ImageView) itemView.findViewById(com.mancj.materialsearchbar.R.id.iv_delete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // NO_POSITION occurs when the row is being removed or the data set was just
                    // invalidated; the click is dropped then so that get() does not receive -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    v.setTag(com.mancj.materialsearchbar.a.a_2.this.b().get(getAdapterPosition()));
                    com.mancj.materialsearchbar.a.a_2.this.a.a(getAdapterPosition(), v);
                }
            });

            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    v.setTag(com.mancj.materialsearchbar.a.a_2.this.b().get(getAdapterPosition()));
                    com.mancj.materialsearchbar.a.a_2.this.a.b(getAdapterPosition(), v);
                }
            });
        }
    }
}
