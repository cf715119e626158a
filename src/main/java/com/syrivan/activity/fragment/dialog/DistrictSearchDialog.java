/*
 * Full-screen dialog that searches the districts of one city through a paged server request and
 * hands the tapped result to a listener. Typing restarts a one-second timer whose task sends the
 * first-page request, while the keyboard search action sends it at once; both need at least two
 * trimmed characters. Each successful response appends to the shared districts list, advances
 * pageNumber and may set hasMoreItems, which turns the last row into a load-more row whose binding
 * requests the next page. Clearing the text returns the header to the recent title and empties the
 * list. The helper runnables and listeners in this package read and write the dialog's
 * package-visible fields directly.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.custom.FavoriteStorage;
import com.syrivan.object.OjDiaChi;
import com.syrivan.restful.response.DistrictItemResponse;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.ViewTypes;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class DistrictSearchDialog extends BaseDialogFragment {
    /**
     * Appended to the request path of every search, so the caller sets it before the first query;
     * it stays 0 until assigned.
     */
    public int cityId = 0;
    /**
     * Shared result list: the adapter reads it for counts and rows, ResponseListener appends each
     * page to it, and the clear paths empty it, so it holds only the pages fetched since the last
     * first-page search.
     */
    public List<DistrictItemResponse> districts = new ArrayList<>();
    /**
     * Built in onCreate, so the helper runnables and ResponseListener can notify it once
     * onCreateView has attached it to the RecyclerView.
     */
    DistrictAdapter adapter;
    public boolean searchEnabled = true;
    /**
     * Receives the tapped district; while it is null, tapping a row neither reports nor dismisses.
     */
    public DistrictSearchDialog.OnDistrictSelectedListener selectionListener = null;
    /**
     * Request queue from RequestManager, taken in onCreate; every search added to it carries
     * requestTag.
     */
    RequestQueue requestQueue;
    TextView titleTextView;
    /**
     * Trimmed text of the search field, updated on each edit and read by SearchTimerTask and by
     * the load-more binding to build the q parameter.
     */
    String searchQuery = "";
    private DeepLinkActivity hostActivity;
    /**
     * Set on every request this dialog sends, and the same value is passed to requestQueue.cancelAll in
     * onDestroyView.
     */
    String requestTag = "DistrictSearchFragment";
    private int pendingCount = 0;
    private EditText searchEditText;
    private String placeholderText = "";
    private RecyclerView recyclerView;
    /**
     * One-based page to request next; reset to 1 on each edit and advanced by ResponseListener
     * after every non-empty page.
     */
    int pageNumber = 1;
    /**
     * Total match count from the last response, 0 when it carries neither count field.
     */
    int totalCount = 0;
    /**
     * True while more matches exist than are loaded; it makes the last row a load-more row and is
     * cleared as soon as that row binds, so each next page is requested once.
     */
    boolean hasMoreItems = false;
    private ArrayList<OjDiaChi> recentDistricts = new ArrayList<>();
    private FavoriteStorage favoriteStorage;
    private String recentStoreKey = "";
    /**
     * Holds the pending debounce task; it is cancelled on empty text and in onDestroyView so no
     * search fires after the view is gone.
     */
    private Timer searchTimer = new Timer();
    private View rootView;

    public DistrictSearchDialog() {
    }

    /**
     * Takes no arguments; the caller sets cityId and selectionListener directly on the returned
     * instance.
     */
    public static com.syrivan.activity.fragment.dialog.DistrictSearchDialog newInstance() {
        com.syrivan.activity.fragment.dialog.DistrictSearchDialog fragment = new com.syrivan.activity.fragment.dialog.DistrictSearchDialog();
        return fragment;
    }

    /**
     * The window feature is requested here, before any content is added to the dialog's window, as
     * requestFeature requires.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    /**
     * Resizes the window and replaces its background once the dialog has started; getDialog is
     * null when the fragment is not shown as a dialog, hence the check.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

    }

    /**
     * Runs before onCreateView, so the queue, host activity and adapter all exist when the view is
     * built; the host must be a DeepLinkActivity or the cast throws.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestQueue = RequestManager.getInstance(this.getActivity()).getRequestQueue();
        this.hostActivity = (DeepLinkActivity) this.getActivity();
        this.adapter = new DistrictAdapter(this.getActivity());
        this.favoriteStorage = new FavoriteStorage();
        FavoriteStorage.clearLegacyPreferences(this.getActivity());
        // Copies the stored entries into recentDistricts when the store returns a list; otherwise
        // the list is left empty.
        if (FavoriteStorage.loadFavorites(this.getActivity(), this.recentStoreKey) != null) {
            this.recentDistricts.addAll(FavoriteStorage.loadFavorites(this.getActivity(), this.recentStoreKey));
        } else {
            this.recentDistricts.clear();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.district_list_layout, container, false);
        CoordinatorLayout mainContent = (CoordinatorLayout)this.rootView.findViewById(R.id.main_content);
        mainContent.setOnClickListener(null);
        Toolbar toolbar = (Toolbar)this.rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        // Makes the toolbar the host's action bar so the close icon shows as the navigation
        // button; onDestroyView releases it again by passing null.
        this.hostActivity.setSupportActionBar(toolbar);
        this.hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.hostActivity.getSupportActionBar();
        // Closing dismisses without reporting any selection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DistrictSearchDialog.this.dismiss();
            }
        });
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Vertical list backed by the adapter built in onCreate.
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titleTextView = (TextView)view.findViewById(R.id.title_header_view);
        // The header starts on the recent title, switches to the results title when a search is
        // sent, and switches back when the text is cleared.
        this.titleTextView.setText(this.getActivity().getString(R.string.recently_text));
        this.searchEditText = (EditText)view.findViewById(R.id.district_search);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, including the clear performed by the touch listener.
            public void afterTextChanged(Editable s) {
                DistrictSearchDialog.this.searchQuery = DistrictSearchDialog.this.searchEditText.getText().toString().trim();
                if (DistrictSearchDialog.this.searchQuery.length() > 0) {
                    // Shows the clear icon at the right end while there is text; the touch
                    // listener reads that right-hand drawable to find the tap area.
                    DistrictSearchDialog.this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
                    // A new query restarts paging, so the timer task sees page 1 and clears the
                    // old results before its own request.
                    DistrictSearchDialog.this.pageNumber = 1;
                    DistrictSearchDialog.this.hasMoreItems = false;
                    // Debounce: restart the search one second after the last keystroke
                    DistrictSearchDialog.this.searchTimer.cancel();
                    // A cancelled Timer rejects new tasks, so a fresh one is made on each edit;
                    // typing three letters quickly leaves only the task scheduled after the third.
                    DistrictSearchDialog.this.searchTimer = new Timer();
                    DistrictSearchDialog.this.searchTimer.schedule(new SearchTimerTask(DistrictSearchDialog.this), 1000L);
                } else {
                    // Empty text: removes the clear icon, drops any pending search, and returns
                    // the header and list to their starting state.
                    DistrictSearchDialog.this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (DistrictSearchDialog.this.searchTimer != null) {
                        DistrictSearchDialog.this.searchTimer.cancel();
                    }

                    DistrictSearchDialog.this.titleTextView.setText(DistrictSearchDialog.this.getActivity().getString(R.string.recently_text));
                    DistrictSearchDialog.this.districts.clear();
                    // The list was already emptied above, so only a refresh is posted.
                    DistrictSearchDialog.this.getActivity().runOnUiThread(new NotifyAdapterRunnable(DistrictSearchDialog.this));
                }

            }
        });
        this.searchEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the clear icon at the right edge empties the search
                if (event.getAction() == MotionEvent.ACTION_UP && DistrictSearchDialog.this.searchEditText.getText().toString().trim().length() > 0 && event.getX() >= DistrictSearchDialog.this.searchEditText.getWidth() - DistrictSearchDialog.this.searchEditText.getCompoundDrawables()[2].getBounds().width()) {
                    // The tap check runs only while text is non-empty, which is when the right
                    // drawable exists; clearing the text below also fires afterTextChanged with
                    // empty text, which cancels the pending search.
                    DistrictSearchDialog.this.searchQuery = "";
                    DistrictSearchDialog.this.searchEditText.getText().clear();
                    DistrictSearchDialog.this.titleTextView.setText(DistrictSearchDialog.this.getActivity().getString(R.string.recently_text));
                    DistrictSearchDialog.this.districts.clear();
                    DistrictSearchDialog.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            DistrictSearchDialog.this.adapter.notifyDataSetChanged();
                        }
                    });

                    // The tap on the icon is consumed; every other touch returns false so the
                    // field handles it as usual.
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.searchEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard search action sends the first request at once instead of waiting
                // for the timer, with the same two-character minimum.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DistrictSearchDialog.this.searchQuery = DistrictSearchDialog.this.searchEditText.getText().toString().trim();
                    if (DistrictSearchDialog.this.searchQuery.length() >= 2) {
                        // Only a page-1 request replaces the old results; later pages are
                        // appended.
                        if (DistrictSearchDialog.this.pageNumber == 1 && DistrictSearchDialog.this.districts.size() > 0) {
                            DistrictSearchDialog.this.districts.clear();
                            DistrictSearchDialog.this.getActivity().runOnUiThread(new ClearAndNotifyRunnable(DistrictSearchDialog.this));
                        }

                        DistrictSearchDialog.this.getActivity().runOnUiThread(new ShowResultTitleRunnable(DistrictSearchDialog.this));
                        Map<String, Object> params = new HashMap<>();
                        // q is the trimmed text, p the one-based page and limit a page size of 20,
                        // the same set SearchTimerTask and the load-more row send.
                        params.put("q", DistrictSearchDialog.this.searchQuery.trim());
                        String url = "api/v1/mobile/city-global/"+DistrictSearchDialog.this.cityId;
                        params.put("p", DistrictSearchDialog.this.pageNumber);
                        params.put("limit", "20");
                        SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest(url, params, new ResponseListener(DistrictSearchDialog.this), new ErrorResponseListener(DistrictSearchDialog.this));
                        request.setTag(DistrictSearchDialog.this.requestTag);
                        DistrictSearchDialog.this.requestQueue.add(request);
                    }

                    // The search action counts as handled even when the query is too short; every
                    // other action returns false.
                    handled = true;
                }

                return handled;
            }
        });
    }

    /**
     * Cancels the pending search and every request tagged with requestTag before the view goes
     * away, so no task or response reaches the destroyed views, then releases the toolbar from the
     * host.
     */
    public void onDestroyView() {
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
        }

        this.requestQueue.cancelAll(this.requestTag);
        this.hostActivity.setSupportActionBar(null);
        super.onDestroyView();
    }

    /**
     * Binds districts to rows; while hasMoreItems is set, the last position uses the load-more
     * layout instead of a district row, and binding it fetches the next page.
     */
    final class DistrictAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public DistrictAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder districtViewHolder;
            // Must match the value getItemViewType returns for the load-more row, since both apply
            // the same offset to the ViewTypes constants.
            if (viewType == ViewTypes.LOAD_MORE - 1) {
                districtViewHolder = new DistrictSearchDialog.LoadMoreViewHolder(this.inflater.inflate(R.layout.load_more_layout, parent, false));
            } else {
                districtViewHolder = new DistrictSearchDialog.DistrictViewHolder(this.inflater.inflate(R.layout.district_item_layout, parent, false));
            }

            return districtViewHolder;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DistrictSearchDialog.DistrictViewHolder) {
                // For Thai, the local names are used when the checked local name is non-empty;
                // otherwise the default names are shown.
                String language = LocaleHelper.getLanguage();
                final DistrictItemResponse district = DistrictSearchDialog.this.districts.get(position);
                String districtCity;
                // With no district name the row shows the city alone; otherwise it shows the
                // district, a comma and the city.
                if (district.getDistrictName().isEmpty()) {
                    districtCity = district.getCityName();
                    if (language.equals("th") && !district.getCityNameLocal().isEmpty()) {
                        districtCity = district.getCityNameLocal();
                    }

                    ((DistrictSearchDialog.DistrictViewHolder)holder).titleTextView.setText(districtCity);
                } else {
                    districtCity = district.getDistrictName() + ", " + district.getCityName();
                    if (language.equals("th") && !district.getDistrictNameLocal().isEmpty()) {
                        districtCity = district.getDistrictNameLocal() + ", " + district.getCityNameLocal();
                    }

                    ((DistrictSearchDialog.DistrictViewHolder)holder).titleTextView.setText(districtCity);
                }

                ((DistrictSearchDialog.DistrictViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    // Reports the district captured at bind time, then dismisses the dialog.
                    public void onClick(View v) {
                        if (DistrictSearchDialog.this.selectionListener != null) {
                            DistrictSearchDialog.this.selectionListener.onDistrictSelected(district);
                            DistrictSearchDialog.this.dismiss();
                        }

                    }
                });
            } else if (holder instanceof DistrictSearchDialog.LoadMoreViewHolder) {
                // Reaching the load-more row fetches the next page
                DistrictSearchDialog.this.hasMoreItems = false;
                // pageNumber is normally above 1 here, because hasMoreItems is only set after a
                // non-empty page has advanced it, so this clear is skipped and the next page is
                // appended.
                if (DistrictSearchDialog.this.pageNumber == 1 && DistrictSearchDialog.this.districts.size() > 0) {
                    DistrictSearchDialog.this.districts.clear();
                    DistrictSearchDialog.this.getActivity().runOnUiThread(new ClearAndNotifyRunnable(DistrictSearchDialog.this));
                }

                DistrictSearchDialog.this.getActivity().runOnUiThread(new ShowResultTitleRunnable(DistrictSearchDialog.this));
                Map<String, Object> params = new HashMap<>();
                params.put("q", DistrictSearchDialog.this.searchQuery.trim());
                String url = "api/v1/mobile/city-global/"+DistrictSearchDialog.this.cityId;
                params.put("p", DistrictSearchDialog.this.pageNumber);
                params.put("limit", "20");
                SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest(url, params, new ResponseListener(DistrictSearchDialog.this), new ErrorResponseListener(DistrictSearchDialog.this));
                request.setTag(DistrictSearchDialog.this.requestTag);
                DistrictSearchDialog.this.requestQueue.add(request);
            }

        }

        /**
         * Counts only districts; the load-more row takes over the last position rather than adding
         * a row.
         */
        public int getItemCount() {
            return DistrictSearchDialog.this.districts.size();
        }

        /**
         * Example with 45 matches and pages of 20: after page 1 the list holds 20 and hasMoreItems
         * is true, so position 19 is the load-more row; binding it asks for p=2, giving 40 rows
         * and again a load-more row; p=3 brings 45, and since 45 is not above 45 the flag stays
         * false and every row is a district.
         */
        public int getItemViewType(int position) {
            return position + 1 == DistrictSearchDialog.this.districts.size() && DistrictSearchDialog.this.hasMoreItems ? ViewTypes.LOAD_MORE - 1 : ViewTypes.ITEM - 1;
        }
    }

    /**
     * Looks up the clickable row layout and its title view once for each inflated row.
     */
    static final class DistrictViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout itemLayout;
        protected TextView titleTextView;

        public DistrictViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.district_item);
            this.titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
        }
    }

    /**
     * Holds no views; binding it only triggers the next-page request.
     */
    final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the caller to receive the tapped district; the dialog dismisses itself right
     * after the call.
     */
    public interface OnDistrictSelectedListener {
        void onDistrictSelected(DistrictItemResponse district);
    }
}
