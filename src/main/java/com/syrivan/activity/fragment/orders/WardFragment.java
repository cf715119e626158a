/*
 * Shows a searchable list of the wards of one district and hands the picked ward back to the
 * activity. loadWards requests the wards, fills allWards in server order and calls filterWards,
 * which refills filteredWards from searchQuery. WardAdapter reads filteredWards directly, so every
 * refill must be followed by notifyDataSetChanged. Text changes update searchQuery and filter
 * again, and a row tap goes through onWardSelected to leave, which sets the result and closes. The
 * request carries requestTag so onDestroyView can cancel it, and a reply that arrives without a
 * view still stores the data but leaves the views alone.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseFragment;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the wards of districtId, filtered by the typed text. A tap sets the activity result to
 * RESULT_OK with "ward_id" (int) and "ward_name" (String) and leaves the screen; closing without
 * a pick leaves RESULT_CANCELED.
 */
public final class WardFragment extends BaseFragment {

    /**
     * Sent as "district_id" with the ward request; set it before the fragment is shown. A null or
     * 0 district loads nothing and shows the empty state.
     */
    public Integer districtId = 0;
    /**
     * 0 means the fragment sits in a FragmentHostActivity stack, so leaving pops back; any other
     * value means it is the whole screen, so leaving finishes the activity.
     */
    public int launchMode = 0;

    /**
     * Tag put on the ward request so onDestroyView can cancel it with one cancelAll call.
     */
    private final String requestTag = "WardFragment";
    private View rootView;
    private EditText searchEditText;
    private TextView errorTextView;
    /**
     * Created in onCreate rather than onCreateView, so the same adapter survives a re-created view
     * and is attached again to the new RecyclerView.
     */
    private WardAdapter adapter;

    /**
     * allWards keeps the server order. filteredWards is what the adapter shows; it is refilled in
     * place on every filter change.
     */
    final ArrayList<WardItem> allWards = new ArrayList<>();
    final ArrayList<WardItem> filteredWards = new ArrayList<>();
    /**
     * Already trimmed by the text watcher; the empty string means no filter.
     */
    private String searchQuery = "";

    /**
     * Returns a fragment with districtId 0 and launchMode 0; callers set both fields before
     * showing it.
     */
    public static WardFragment newInstance() {
        WardFragment fragment = new WardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker has no menu of its own.
        setHasOptionsMenu(false);
        adapter = new WardAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ward_list_layout, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.ward_list_title));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // The toolbar is used on its own, not as the activity's action bar, so the host theme does
        // not matter.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends RESULT_CANCELED with no data Intent.
                leave(Activity.RESULT_CANCELED, null);
            }
        });

        contentLayout = (FrameLayout) rootView.findViewById(R.id.ward_content_layout);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.ward_empty_layout);
        errorLayout = (FrameLayout) rootView.findViewById(R.id.ward_error_layout);
        errorTextView = (TextView) rootView.findViewById(R.id.ward_error_textview);
        // A tap on the error state tries again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWards();
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.ward_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchEditText = (EditText) rootView.findViewById(R.id.ward_search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means leading or trailing spaces never change the filter: "  ward 1 "
                // becomes "ward 1".
                searchQuery = s.toString().trim();
                filterWards();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A retained fragment keeps its list across a re-created view, so it is loaded only once.
        if (allWards.isEmpty()) {
            loadWards();
        } else {
            filterWards();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag stops replies meant for this view.
        requestQueue.cancelAll(requestTag);
        // Cleared so the response and error listeners can tell the view is gone.
        rootView = null;
        super.onDestroyView();
    }

    /**
     * GET api/v1/mobile/ward?district_id=ID, answered by {"error":false,"data":[{"ward_id":1,
     * "ward_name":"..."}]}.
     */
    void loadWards() {
        // A null districtId is treated as 0, so unboxing cannot throw.
        int district = districtId == null ? 0 : districtId;
        if (district == 0) {
            // Clearing first keeps a list from an earlier district from being shown.
            allWards.clear();
            filterWards();
            return;
        }

        // All state layouts are hidden while the request runs, so only prefs, when set, is
        // visible.
        hideAllStates();
        if (prefs != null) {
            prefs.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("district_id", district);
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/v1/mobile/ward", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before anything else so prefs never stays shown after a reply.
                        dismissLoading();
                        // The list is rebuilt on every reply, so a retry does not duplicate wards.
                        allWards.clear();
                        JSONArray data = response.optJSONArray("data");
                        // A missing or non-array "data" leaves allWards empty, which ends in the
                        // empty state.
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.optJSONObject(i);
                                // Entries that are not objects are skipped; an object missing keys
                                // becomes id 0 and name "".
                                if (json == null) {
                                    continue;
                                }
                                allWards.add(new WardItem(json.optInt("ward_id", 0), json.optString("ward_name", "")));
                            }
                        }
                        // Without a view the data is still kept, and onViewCreated filters it when
                        // a view comes back.
                        if (rootView != null) {
                            filterWards();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                FragmentActivity activity = getActivity();
                // With no activity or no view there is nowhere to show the error.
                if (activity == null || rootView == null) {
                    return;
                }
                String message = ErrorMessages.getErrorMessage(error, activity);
                // A null or blank message falls back to the error_description string.
                if (message == null || message.trim().isEmpty()) {
                    message = getString(R.string.error_description);
                }
                errorTextView.setText(message);
                // hideAllStates runs before errorLayout is shown, so the error is the only visible
                // state.
                hideAllStates();
                errorLayout.setVisibility(View.VISIBLE);
                // Messages containing "403" are also passed to AppUtils.showError, in addition to
                // the inline error state.
                if (message.contains("403")) {
                    AppUtils.showError(activity, message);
                }
            }
        });
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    private void dismissLoading() {
        if (prefs != null) {
            prefs.dismiss();
        }
    }

    /**
     * Case-insensitive substring match on the ward name; an empty query shows every ward.
     */
    void filterWards() {
        // Refilled in place because the adapter holds and reads this same list object.
        filteredWards.clear();
        // Both sides are lower-cased with the default locale: query "ward 1" matches "Ward 1" and
        // "Ward 12" but not "Ward 21".
        String query = searchQuery.toLowerCase(Locale.getDefault());
        for (WardItem ward : allWards) {
            if (query.isEmpty() || ward.name.toLowerCase(Locale.getDefault()).contains(query)) {
                filteredWards.add(ward);
            }
        }
        // The adapter is notified before the state switch, so the list is current when showContent
        // makes it visible.
        adapter.notifyDataSetChanged();
        // No wards at all and no matching ward both lead to the empty state.
        if (filteredWards.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }
    }

    void onWardSelected(WardItem ward) {
        Intent intent = new Intent();
        // ward_id is put as an int extra, so callers read it with getIntExtra.
        intent.putExtra("ward_id", ward.id);
        intent.putExtra("ward_name", ward.name);
        leave(Activity.RESULT_OK, intent);
    }

    private void leave(int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity to set a result on, so nothing happens.
        if (activity == null) {
            return;
        }
        AppUtils.hideKeyboard(activity);
        // setResult comes before popping or finishing so the result is in place when the activity
        // closes.
        activity.setResult(resultCode, data);
        // launchMode 0 without a hostActivity falls back to finishing the activity.
        if (launchMode == 0 && hostActivity != null) {
            hostActivity.onBackPressed();
        } else {
            activity.finish();
        }
    }

    /**
     * One reply entry: id from "ward_id", name from "ward_name".
     */
    static final class WardItem {
        final int id;
        final String name;

        WardItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class WardViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleTextView;

        public WardViewHolder(View itemView) {
            super(itemView);
            this.titleTextView = (TextView) itemView.findViewById(R.id.title_textview);
        }
    }

    final class WardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public WardAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the district row layout, which must contain title_textview.
            return new WardViewHolder(inflater.inflate(R.layout.district_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position indexes filteredWards, the same list getItemCount counts.
            final WardItem ward = filteredWards.get(position);
            WardViewHolder wardHolder = (WardViewHolder) holder;
            wardHolder.titleTextView.setText(ward.name);
            // The whole row takes the tap.
            wardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on each bind, so a recycled row selects the ward
                    // it now shows.
                    onWardSelected(ward);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredWards.size();
        }
    }
}
