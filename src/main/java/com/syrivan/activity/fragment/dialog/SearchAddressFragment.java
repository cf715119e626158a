/*
 * Shows a full-screen address search dialog that queries the Places autocomplete endpoint as the
 * user types and lists the predictions as suggestions. Text changes are debounced through a Timer,
 * and each search cancels the previous request by its tag before sending a new one. Results are
 * parsed into AddressModel rows and pushed to the search bar through AddressAdapter. Tapping a row
 * hands that model to the caller's AddressSelectListener and closes the dialog. A failed request
 * shows the typed keyword as a single placeholder row with an empty place id, which the adapter
 * styles differently.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.GeocodeRequest;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchAddressFragment extends BaseDialogFragment implements MaterialSearchBar.OnSearchActionListener {
    /**
     * Tag attached to every Volley request so that pending searches can be cancelled as a group.
     */
    private String TAG = "SearchAddressFragment";

    public static SearchAddressFragment newInstance() {
        SearchAddressFragment fragment = new SearchAddressFragment();
        return fragment;
    }

    /**
     * The caller may set this before showing the dialog; a non-blank value is searched immediately
     * when the view is created.
     */
    public String query = "";
    public String hint = "";
    /**
     * Country used to restrict results through the components parameter; it is lower-cased when
     * the request is built.
     */
    public String country = AppConstants.getCountryCode();
    private CoordinatorLayout mainContent;
    private View rootView;

    private MaterialSearchBar searchBar;
    private AddressAdapter adapter;
    /**
     * Holds the rows currently shown; the item click handler indexes into this list by adapter
     * position.
     */
    private List<AddressModel> addresses = new ArrayList<>();
    private RequestQueue requestQueue;
    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer debounceTimer = new Timer();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the window to fill the screen and clears the default background so that
            // only the layout's own background shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter is built in onCreate so it exists before onViewCreated attaches it to the
        // search bar.
        adapter = new AddressAdapter((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // config request service
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_address_layout, container, false);
        mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Registering even a null click listener marks the view clickable, so taps on the
        // background are consumed by this layout.
        mainContent.setOnClickListener(null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBar = (MaterialSearchBar) view.findViewById(R.id.searchBar);
        searchBar.requestFocus();
        searchBar.setHint(hint);
        searchBar.enableSearch();
        searchBar.setCustomSuggestionAdapter(adapter);
        adapter.itemListener = new SuggestionsAdapter.OnItemViewClickListener() {
            @Override
            public void OnItemClickListener(int position, View v) {
                // The bounds check guards against a tap on a row whose list was replaced by a
                // newer search. In that case the current list is pushed again instead of selecting
                // anything.
                if (listener != null && addresses.size() >= position + 1) {
                    AddressModel addressModel = addresses.get(position);

                    listener.onAddressSelected(addressModel);
                    // lose focus
                    mainContent.requestFocus();
                    dismiss();
                } else {
                    searchBar.updateLastSuggestions(addresses);
                }
            }

            @Override
            public void OnItemDeleteListener(int position, View v) {
            }
        };
        searchBar.setOnSearchActionListener(this);
        // A preset query is shown and searched right away, without waiting for the debounce.
        if (query.trim().length() > 0) {
            searchBar.setText(query);
            searchAddress(query.trim());
        }
        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "abc" quickly cancels the Timers from "a" and "ab", so only "abc" is
                // searched, 500 ms after the last key. The task runs on the Timer thread, not the
                // UI thread.
                query = searchBar.getText().toString().trim();
                // debounce: search 500 ms after the last change
                debounceTimer.cancel();
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        searchAddress(query.trim());
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroyView() {
        searchBar.disableSearch();
        searchBar.clearFocus();
        // lose focus
        mainContent.requestFocus();
        // Cancelling the pending Timer and the tagged requests stops callbacks from touching the
        // search bar after the view is gone.
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        requestQueue.cancelAll(TAG);
        super.onDestroyView();
    }

    /**
     * Called from the UI thread and from the debounce Timer thread. A blank keyword clears the
     * list on the UI thread; otherwise it builds a tagged Volley request whose listeners update
     * the search bar.
     */
    private void searchAddress(final String keyword) {
        if (keyword.trim().length() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // clear
                    addresses.clear();
                    searchBar.updateLastSuggestions(addresses);
                }
            });
        } else {
            // The base URL can be overridden through the system property; the autocomplete path is
            // appended to the base in either case.
            String url = System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json";
            Map<String, Object> params = new HashMap<>();
            params.put("input", keyword);
            params.put("types", "geocode");
            params.put("key", getString(R.string.google_maps_key));
            params.put("language", LocaleHelper.getLanguage().toLowerCase());
            // With country "VN", for example, this sends components=country:vn, which limits
            // predictions to that country.
            params.put("components", "country:" + country.toLowerCase());
            // clear before add
            addresses = new ArrayList<>();
            GeocodeRequest request = new GeocodeRequest(
                    url,
                    params,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject result = (JSONObject) response;
                            JSONArray predictions = result.optJSONArray("predictions");
                            // With zero predictions the search bar is given the empty list
                            // created above.
                            if (predictions.length() > 0) {
                                // init array
                                addresses = new ArrayList<>();
                                searchBar.clearSuggestions();
                                // perform items
                                for (int i = 0; i < predictions.length(); i++) {
                                    // Each prediction supplies main_text and secondary_text from
                                    // structured_formatting, plus its place_id; missing strings
                                    // become empty.
                                    JSONObject item = predictions.optJSONObject(i);
                                    JSONObject json = item.optJSONObject("structured_formatting");
                                    AddressModel address = new AddressModel(
                                            json.optString("main_text", ""),
                                            json.optString("secondary_text", ""),
                                            item.optString("place_id", "")
                                    );
                                    // add
                                    addresses.add(address);
                                }
                                searchBar.updateLastSuggestions(addresses);
                            } else {
                                searchBar.updateLastSuggestions(addresses);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // The failure row uses the keyword as its main text, a "not found" string
                        // as its secondary text, and an empty place id, which
                        // onBindSuggestionHolder uses to give it a distinct style.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // show not found error
                            AddressModel address = new AddressModel(
                                    keyword,
                                    getString(R.string.validate_search_address_empty),
                                    ""
                            );
                            addresses.add(address);
                            searchBar.updateLastSuggestions(addresses);
                        }
                    }
            );
            // Cancelling before adding means only the latest keyword's response is delivered, even
            // when an older request is still in flight.
            requestQueue.cancelAll(TAG);
            request.setTag(TAG);
            requestQueue.add(request);
        }
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
        // Closing the search bar closes the whole dialog; any exception thrown by dismiss is
        // ignored.
        if (!enabled) {
            // dismiss
            try {
                dismiss();
            } catch (Exception e) {
                // nothing
            }
        }
    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        // Cancelling the pending debounce stops the same text from being searched a second time
        // after the explicit search.
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        searchAddress(text.toString().trim());
    }

    /*
     * Interface
     * */
    public AddressSelectListener listener = null;

    public interface AddressSelectListener {
        void onAddressSelected(AddressModel address);
    }

    /*
     * Address model
     * */
    public static class AddressModel implements Parcelable {

        /**
         * An empty place id marks the failure placeholder row rather than a real prediction.
         */
        public String placeId = "";
        public String mainText = "";
        public String secondaryText = "";

        public AddressModel(String mainText, String secondaryText, String placeId) {
            this.mainText = mainText;
            this.secondaryText = secondaryText;
            this.placeId = placeId;
        }

        /**
         * Fields are read in the same order writeToParcel writes them: mainText, secondaryText,
         * placeId.
         */
        protected AddressModel(Parcel in) {
            mainText = in.readString();
            secondaryText = in.readString();
            placeId = in.readString();
        }

        public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
            @Override
            public AddressModel createFromParcel(Parcel in) {
                return new AddressModel(in);
            }

            @Override
            public AddressModel[] newArray(int size) {
                return new AddressModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mainText);
            parcel.writeString(secondaryText);
            parcel.writeString(placeId);
        }
    }

    /*
     *
     * Adapter
     */
    final class AddressAdapter extends SuggestionsAdapter {

        /**
         * Assigned by the fragment in onViewCreated; the view holders call it when a row is
         * tapped.
         */
        SuggestionsAdapter.OnItemViewClickListener itemListener;

        public AddressAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public final int getSingleViewHeight() {
            // Height reported to the suggestions adapter for each row.
            return 70;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressAdapter.AddressViewHolder(getLayoutInflater().inflate(R.layout.search_address_item_layout, parent, false));
        }

        @Override
        public void onBindSuggestionHolder(Object suggestion, RecyclerView.ViewHolder holder, int position) {
            AddressModel address = (AddressModel) suggestion;
            AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            addressViewHolder.mainTextView.setText(address.mainText);
            addressViewHolder.secondaryTextView.setText(address.secondaryText);
            // Placeholder rows get the default color at size 14; real predictions get black at
            // size 16.
            if (address.placeId.isEmpty()) {
                addressViewHolder.secondaryTextView.setTextColor(getActivity().getResources().getColor(R.color.colorDefault));
                addressViewHolder.secondaryTextView.setTextSize(14);
            } else {
                addressViewHolder.secondaryTextView.setTextColor(getActivity().getResources()
                        .getColor(com.garrovo.my2c2psdk.R.color.blackDefault));
                addressViewHolder.secondaryTextView.setTextSize(16);
            }
        }

        final class AddressViewHolder extends RecyclerView.ViewHolder {
            protected TextView mainTextView;
            protected TextView secondaryTextView;

            public AddressViewHolder(View itemView) {
                super(itemView);
                mainTextView = (TextView) itemView.findViewById(R.id.mainTextView);
                secondaryTextView = (TextView) itemView.findViewById(R.id.secondsTextView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's suggestion is attached as the view tag before the fragment's
                        // listener is called with the adapter position.
                        view.setTag(AddressAdapter.this.getSuggestions().get(getAdapterPosition()));
                        AddressAdapter.this.itemListener.OnItemClickListener(getAdapterPosition(), view);
                    }
                });
            }
        }
    }
}
