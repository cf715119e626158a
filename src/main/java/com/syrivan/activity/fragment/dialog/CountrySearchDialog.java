/*
 * Loads the country list from the server once per dialog instance and keeps it in allCountries,
 * then copies the matching entries into filteredCountries, which the adapter displays. Typing in
 * the search field refilters that list, and tapping a row hands the matching OptionItem to
 * listener. The order of calls matters: onCreate builds the adapter before onCreateView attaches
 * it, and filterCountries assumes the adapter already exists. The loading flag is shared by the
 * request callbacks and onDestroyView, so the shared loading dialog is closed exactly once
 * whichever comes first.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AutoCompleteTexViewFontView;
import com.syrivan.Utils.DividerItemDecoration;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.adapter.CountryAdapter;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.object.OptionItem;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen country picker: the same list, search and row layout as CountryActivity, shown as a
 * dialog. Each country becomes an OptionItem with key = id, value = phone_code, title =
 * country_code, description = country_name and position = required_zipcode. A tap reports the
 * country to listener and closes the dialog.
 */
public final class CountrySearchDialog extends BaseDialogFragment implements CountryAdapter.OnCountryClickListener {

    /**
     * Receives the picked country; the dialog dismisses right after the call.
     */
    public interface CountrySelectListener {
        void onCountrySelected(OptionItem option);
    }

    /**
     * Set by the caller before showing. While it is null a tap closes the dialog and reports
     * nothing.
     */
    public CountrySelectListener listener = null;

    /**
     * Every request from this dialog carries this tag, so onDestroyView can cancel them all with
     * one cancelAll call.
     */
    private final String requestTag = "CountrySearchDialog";
    private RequestQueue requestQueue;
    private LoadingDialog progressHelper;
    /**
     * True from loadCountries until either Volley listener runs. A cancelled Volley request
     * delivers no callback, so onDestroyView checks this flag to close the loading dialog itself.
     */
    private boolean loading = false;
    private AutoCompleteTexViewFontView searchInput;
    private FontView clearButton;
    private CountryAdapter adapter;

    /**
     * filteredCountries is the list the adapter holds; it is refilled in place, never reassigned.
     */
    final ArrayList<OptionItem> allCountries = new ArrayList<>();
    final ArrayList<OptionItem> filteredCountries = new ArrayList<>();

    public CountrySearchDialog() {
    }

    public static CountrySearchDialog newInstance() {
        CountrySearchDialog fragment = new CountrySearchDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to come before any content is set, and DialogFragment only adds the
        // view from onCreateView after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window fills the screen on white, so the dialog covers what lies under it the
            // way a full activity would.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        // The adapter holds a reference to filteredCountries itself, so refilling that list and
        // calling notifyDataSetChanged is enough to update the rows.
        adapter = new CountryAdapter(getActivity(), filteredCountries);
        adapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_view_country, container, false);

        FontViewRobotoCondensed titleView = (FontViewRobotoCondensed) rootView.findViewById(R.id.tv_view_title);
        titleView.setText(getString(R.string.country_activity_title));

        ImageView backButton = (ImageView) rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        searchInput = (AutoCompleteTexViewFontView) rootView.findViewById(R.id.keywordSearchTextview);
        clearButton = (FontView) rootView.findViewById(R.id.remover_all);
        // The search starts out empty, so the button starts hidden. INVISIBLE keeps its space so
        // the field does not shift when it appears.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the watcher below as well, which hides this button again.
                searchInput.setText("");
                filterCountries("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear button and shows every country again.
                String query = s.toString().trim();
                // The button checks the untrimmed length while the filter gets the trimmed query.
                // For example, "  " shows the button but still lists every country, because the
                // query becomes "".
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                filterCountries(query);
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.countryRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the view is created again while the fragment is kept, countries already loaded are
        // reused. A list left empty by a failed or cancelled load is fetched again.
        if (allCountries.isEmpty()) {
            loadCountries();
        }
    }

    @Override
    public void onDestroyView() {
        // A reply after the view is gone has nothing to fill.
        requestQueue.cancelAll(requestTag);
        // A request still pending means its listeners will never run once it is cancelled, so the
        // loading dialog is closed here instead.
        if (loading) {
            loading = false;
            LoadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * GET api/v1/mobile/country with no parameters, as CountryActivity sends it.
     */
    void loadCountries() {
        // Created here so the shared loading dialog dismissed below is this request's one.
        progressHelper = LoadingDialog.create(getActivity());
        progressHelper.show();
        loading = true;
        // The tag is set before add, so cancelAll in onDestroyView can find the request while it
        // is queued.
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/v1/mobile/country", new HashMap<String, Object>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading = false;
                        LoadingDialog.dismiss();
                        // The list is cleared before refilling, so a second load replaces the
                        // countries instead of adding duplicates.
                        allCountries.clear();
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject json = dataArray.optJSONObject(i);
                                if (json == null) {
                                    continue;
                                }
                                // Missing fields fall back to 0 or "", as in CountryActivity.
                                allCountries.add(new OptionItem(json.optInt("id", 0), json.optInt("phone_code", 0),
                                        json.optString("country_code", ""), json.optString("country_name", ""),
                                        json.optInt("required_zipcode", 0)));
                            }
                        }
                        // Reapplies whatever the user typed while the list was loading. With no
                        // search field yet, the full list is shown.
                        filterCountries(searchInput == null ? "" : searchInput.getText().toString().trim());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                LoadingDialog.dismiss();
                // The loading dialog is closed before this check. Without an activity there is
                // nothing to show an error in.
                if (getActivity() == null) {
                    return;
                }
                String message = ErrorMessages.getErrorMessage(error, getActivity());
                // When getErrorMessage gives null, the failure passes silently and the list stays
                // empty.
                if (message != null) {
                    AppUtils.showError(getActivity(), message);
                }
            }
        });
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * Case-insensitive substring match on the country name or code.
     */
    void filterCountries(String query) {
        // Every string contains "", so an empty query keeps all countries. For example, "us" keeps
        // "Australia" by its name and "US" by its code.
        String lowerQuery = query.toLowerCase();
        filteredCountries.clear();
        for (OptionItem country : allCountries) {
            // Names and codes were filled from optString with a "" default in loadCountries, so
            // these calls have a string to work on.
            if (country.getDescription().toLowerCase().contains(lowerQuery)
                    || country.getTitle().toLowerCase().contains(lowerQuery)) {
                filteredCountries.add(country);
            }
        }
        // The whole list was rebuilt, so the adapter is told that the full data set changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCountryClick(int position) {
        // position indexes the filtered list the adapter shows.
        if (position < 0 || position >= filteredCountries.size()) {
            return;
        }
        OptionItem country = filteredCountries.get(position);
        if (listener != null) {
            listener.onCountrySelected(country);
        }
        // The dialog is dismissed only after listener returns, so the listener runs while the
        // dialog is still attached.
        dismiss();
    }
}
