/*
 * Keeps an ordered, size-capped list of suggestions for a RecyclerView, with the newest entry
 * first. Subclasses supply the row views and bind each item through a(S, V, int). The filtered
 * list c is always made to refer to the same list as b, so both are changed together. getItemCount
 * and onBindViewHolder read b directly.
 */
package com.mancj.materialsearchbar.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2<S, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> implements Filterable {
    /**
     * Query suggestion list
     */
    protected List<S>
            b = new ArrayList<>();
    /**
     * Filtered list
     */
    protected List<S> c = new ArrayList<>();
    /**
     * Layout inflater
     */
    protected LayoutInflater d;
    /**
     * Max size of suggestion
     */
    protected int e = 5;

    public b_2(LayoutInflater inflater) {
        this.d = inflater;
    }

    /**
     * @param item suggestion text
     */
    public final void a(final S item) {
        // A cap of zero or less turns adding off entirely. Null items are ignored.
        if (e > 0) {
            if (item != null) {
                if (!b.contains(item)) {
                    // If the list is full, the slot at index e-1 is dropped before the insert:
                    // with e=5 and [A,B,C,D,E], adding F removes E and yields [F,A,B,C,D].
                    if (b.size() >= e) {
                        b.remove(e - 1);
                    }
                    b.add(0, item);
                } else {
                    // A duplicate is not added a second time; it is moved to the front, so [A,B,C]
                    // plus C gives [C,A,B].
                    b.remove(item);
                    b.add(0, item);
                }
                c = b;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * @param items New list of items.
     */
    public final void a(List<S> items) {
        // Stores the caller's list object itself, so later changes the caller makes to it show up
        // in the adapter, and adds made here change the caller's list.
        this.b = items;
        c = items;
        notifyDataSetChanged();
    }


    /**
     * @param item Removes item from adapter
     */
    public final void a(int position, S item) {
        // The removal is announced at the given position but done by equality, so the caller must
        // pass the position the item actually holds.
        if (item != null && b.contains(item)) {
            notifyItemRemoved(position);
            b.remove(item);
            c = b;
        }
    }

    public final List<S> b() {
        return b;
    }

    /**
     * set Max size of suggestion list
     *
     * @param size this size - is max size of list.
     */
    public final void a(int size) {
        // Only future adds see the new cap; entries already beyond it are kept.
        this.e = size;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        a(b.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return b.size();
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered; callers of getFilter receive null.
        return null;
    }

    public abstract void a(S suggestion, V holder, int position);

    public abstract int a();

    /**
     * Row callbacks. In the shown subclass, a is used for a tap on the row and b for a tap on its
     * delete icon.
     */
    public interface a_2 {
        void a(int position, View v);

        void b(int position, View v);
    }
}
