// Stand-in for MaterialSearchBar (not served here): a small working search bar. A vertical LinearLayout with a
// single-line EditText (text, hint, text watchers; IME search / Enter confirms the search) and a RecyclerView
// below it showing a custom SuggestionsAdapter. enableSearch()/disableSearch() switch the search state and
// report it to the OnSearchActionListener.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

import java.util.List;

public class MaterialSearchBar extends LinearLayout {
    private EditText searchEdit;
    private RecyclerView suggestionsList;
    private SuggestionsAdapter adapter;
    private OnSearchActionListener listener;
    private boolean searchEnabled;

    public MaterialSearchBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attrs reach only LinearLayout here, while the library's MaterialSearchBar also reads its
     * own mt_ XML attributes from them (such as mt_hint, mt_placeholder, mt_speechMode and
     * mt_maxSuggestionsCount), so values set in layout XML have no effect on this stub.
     */
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    // Enter fires twice (down and up); only the down (or the IME action) confirms.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onSearchConfirmed(searchEdit.getText());
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        addView(searchEdit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionsList = new RecyclerView(context);
        suggestionsList.setLayoutManager(new LinearLayoutManager(context));
        suggestionsList.setVisibility(GONE);
        // The list wraps its content, shows every suggestion and appears or hides at once, and
        // getSingleViewHeight is never called. The library instead animates the list height,
        // working it out from that row height and its maximum suggestion count.
        addView(suggestionsList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    public void setText(String text) {
        searchEdit.setText(text);
        if (text != null) {
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void addTextChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    /** Opens the search: focuses the text field and reports onSearchStateChanged(true) if it was closed. */
    public void enableSearch() {
        searchEdit.setEnabled(true);
        searchEdit.requestFocus();
        boolean wasEnabled = searchEnabled;
        searchEnabled = true;
        updateSuggestionsVisibility();
        if (!wasEnabled && listener != null) {
            listener.onSearchStateChanged(true);
        }
    }

    /** Closes the search: hides the keyboard and suggestions and reports onSearchStateChanged(false) if it was open. */
    public void disableSearch() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        searchEdit.clearFocus();
        suggestionsList.setVisibility(GONE);
        if (searchEnabled) {
            searchEnabled = false;
            if (listener != null) {
                listener.onSearchStateChanged(false);
            }
        }
    }

    public void setCustomSuggestionAdapter(SuggestionsAdapter suggestionAdapter) {
        this.adapter = suggestionAdapter;
        suggestionsList.setAdapter(suggestionAdapter);
        updateSuggestionsVisibility();
    }

    @SuppressWarnings("unchecked")
    public void updateLastSuggestions(List suggestions) {
        if (adapter != null) {
            adapter.setSuggestions(suggestions);
        }
        updateSuggestionsVisibility();
    }

    public void clearSuggestions() {
        if (adapter != null) {
            adapter.clearSuggestions();
        }
        updateSuggestionsVisibility();
    }

    private void updateSuggestionsVisibility() {
        boolean show = searchEnabled && adapter != null && adapter.getItemCount() > 0;
        suggestionsList.setVisibility(show ? VISIBLE : GONE);
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);
    }
}
