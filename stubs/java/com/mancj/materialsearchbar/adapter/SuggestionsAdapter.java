// Stand-in for MaterialSearchBar (not served here): a RecyclerView adapter holding a suggestions list and a
// LayoutInflater; subclasses create and bind the rows.
package com.mancj.materialsearchbar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SuggestionsAdapter<S, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private final LayoutInflater inflater;
    private List<S> suggestions = new ArrayList<>();

    public SuggestionsAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** Binds one suggestion to its row. */
    public abstract void onBindSuggestionHolder(S suggestion, V holder, int position);

    /** Height of one row, in dp. */
    public abstract int getSingleViewHeight();

    public List<S> getSuggestions() {
        return suggestions;
    }

    /** Shows the given list (kept as given, not copied). */
    public void setSuggestions(List<S> suggestions) {
        this.suggestions = suggestions != null ? suggestions : new ArrayList<S>();
        notifyDataSetChanged();
    }

    public void clearSuggestions() {
        suggestions = new ArrayList<>();
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        onBindSuggestionHolder(suggestions.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
