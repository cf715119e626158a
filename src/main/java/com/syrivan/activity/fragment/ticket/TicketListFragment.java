/*
 * Shows the signed-in user's support tickets as a tabbed, paged, pull-to-refresh list, and opens
 * ticket detail or ticket creation screens. Each tab index maps to one status code in tabStatuses.
 * Selecting a tab, refreshing, or a successful return from the create screen clears the list,
 * resets paging to page 1 and calls loadTickets. loadTickets sends a request tagged with tag; its
 * response appends tickets, writes per-status counts into the tab labels and advances page while
 * more remain. The adapter turns the last row into a load-more row while hasMore is true, and
 * binding that row fetches the next page. The fragment code and the adapter share the tickets,
 * page, hasMore, status and totalCount fields.
 */
package com.syrivan.activity.fragment.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovo.my2c2psdk.R;
import com.syrivan.base.BaseFragment;
import com.syrivan.models.TicketModel;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ViewTypes;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.view.DetailTicketActivity;
import com.syrivan.view.RequestHelpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TicketListFragment extends BaseFragment {
    public static TicketListFragment newInstance() {
        return new TicketListFragment();
    }

    /**
     * Every request is tagged with this value, so requestQueue.cancelAll(tag) drops in-flight
     * ticket requests on tab change, refresh and view destruction.
     */
    private String tag = "TicketListFragment";

    private TabLayout tabLayout;
    /**
     * Index i of tabTitles and index i of tabStatuses describe the same tab. Each title is a
     * format pattern with one slot, filled with "" or with a count in parentheses.
     */
    private String[] tabTitles;
    private String[] tabStatuses;

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TicketAdapter adapter;
    private ArrayList<TicketModel> tickets = new ArrayList<>();

    /**
     * page is 1-based and is sent with pageSize as the limit. It only moves forward in the
     * response handler, and every reset sets it back to 1.
     */
    private int page = 1;
    private int pageSize = 15;
    private int totalCount = 0;
    /**
     * When true, the adapter renders the last position as a load-more row; binding that row starts
     * the next fetch.
     */
    private boolean hasMore = false;
    /**
     * Sent as the status filter on every request; selecting a tab replaces it with that tab's
     * tabStatuses entry.
     */
    private String status = "All";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestQueue is not declared in this class, so it is inherited from BaseFragment. The
        // adapter is created here so it exists before onViewCreated attaches it and loadTickets
        // notifies it.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        adapter = new TicketAdapter(getActivity());

        tabTitles = getResources().getStringArray(com.peacesoft.syrivan.R.array.ticket_list_title);
        // Seven status codes. The ticket_list_title array must have the same order, and at most
        // this many entries, because tab positions index into this array.
        tabStatuses = new String[]{"ALL", "NEW_ISSUE", "ASSIGNED", "PENDING_FOR_CUSTOMER", "CUSTOMER_REPLY", "PROCESSED", "CLOSED"};

        // Logs the initial view of the list as tab 0, matching the first tab selected by default.
        AnalyticsEvents.logTicketList(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.peacesoft.syrivan.R.layout.ticket_list_layout, container, false);

        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(com.peacesoft.syrivan.R.id.main_content);
        // Setting any click listener, even null, marks the view clickable. The content root
        // therefore consumes taps on empty areas instead of letting them reach views beneath it.
        mainContent.setOnClickListener(null);

        // emptyLayout and contentLayout are inherited fields. BaseFragment's showContent and
        // hideAllStates use them to toggle the loading and empty overlays.
        emptyLayout = (FrameLayout) rootView.findViewById(com.peacesoft.syrivan.R.id.includeEmptyList);
        contentLayout = (FrameLayout) rootView.findViewById(com.peacesoft.syrivan.R.id.includeLoading);

        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        myToolbar.setNavigationIcon(com.peacesoft.syrivan.R.drawable.ic_menu);
        hostActivity.setSupportActionBar(myToolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        // The drawer is looked up in the host activity, not in rootView, so the activity's layout
        // must contain drawer_layout. syncState puts the toolbar's navigation icon into the
        // drawer's current open or closed state.
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(com.peacesoft.syrivan.R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, myToolbar, com.peacesoft.syrivan.R.string.navigation_drawer_open, com.peacesoft.syrivan.R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(com.peacesoft.syrivan.R.id.tab_layout);

        // Tabs are built from tabTitles with an empty slot, so no count shows until the first
        // response arrives.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setText(String.format(tabTitles[i], ""));
            tabLayout.addTab(tab);
            // Tab labels keep their case and use the default text colour
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout tabLinear = (LinearLayout) tabStrip.getChildAt(i);
            TextView textView = (TextView) tabLinear.getChildAt(1);
            textView.setAllCaps(false);
            textView.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                new StringBuilder("Tab select: ").append(tab.getPosition());
                AnalyticsEvents.logTicketList(tab.getPosition());
                // Cancelling first stops a late response for the previous status from being
                // appended to the list for the new status.
                requestQueue.cancelAll(tag);
                // Resets all paging state before loading. Without this, the new tab would continue
                // at the old page number and append to the old tickets.
                status = tabStatuses[tab.getPosition()];
                tickets.clear();
                totalCount = 0;
                adapter.notifyDataSetChanged();
                showContent();
                hasMore = false;
                page = 1;

                loadTickets();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.peacesoft.syrivan.R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(com.peacesoft.syrivan.R.color.colorDefault));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the tab-change reset but keeps the current status, so the same
                // tab reloads from page 1.
                requestQueue.cancelAll(tag);
                tickets.clear();
                totalCount = 0;
                adapter.notifyDataSetChanged();
                page = 1;
                hasMore = false;
                loadTickets();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(com.peacesoft.syrivan.R.id.ticket_list);
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        Button createButton = (Button) view.findViewById(com.peacesoft.syrivan.R.id.createTicketButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestHelpActivity.class);
                // 2008 is the request code that onActivityResult checks before reloading the list.
                getActivity().startActivityForResult(intent, 2008);
            }
        });

        // The first load uses the default status and page 1 and runs once per view creation.
        showContent();
        loadTickets();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests so their callbacks do not run against views being torn down.
        requestQueue.cancelAll(tag);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only when the result is RESULT_OK and the request code is 2008. totalCount is
        // not reset here, but the response overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2008) {
                this.tickets.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                showContent();
                hasMore = false;
                loadTickets();
            }
        }
    }

    /**
     * Builds one page request from the current page, pageSize and status, with a fixed time_start
     * of "90" and an empty search. The request runs asynchronously, and both the success and error
     * callbacks stop the refresh spinner.
     */
    private void loadTickets() {
        Map<String, Object> params = new HashMap<>();
        params.put("time_start", "90");
        params.put("limit", pageSize);
        params.put("status", status);
        params.put("page", page);
        params.put("search", "");
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/public/v1/ticket-request/listbyuser", params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject mainElements = (JSONObject) response;
                hideAllStates();
                swipeRefreshLayout.setRefreshing(false);
                // A response without "total" yields 0, so hasMore does not turn on.
                totalCount = mainElements.optInt("total", 0);
                JSONObject totalGroups = mainElements.optJSONObject("total_group");
                // If total_group is missing, totalGroups is null and the first optInt call throws.
                // The catch then leaves every tab label with its previous text.
                try {
                    for (int i = 0; i < tabStatuses.length; i++) {
                        int total = totalGroups.optInt(tabStatuses[i], 0);
                        // For example, a title pattern "X%s" with a total of 4 becomes the label
                        // "X (4)".
                        tabLayout.getTabAt(i).setText(String.format(tabTitles[i], " (" + total + ")"));
                        // The lowercase styling and colour are reapplied after each label change,
                        // using the same internal child lookup as when the tabs were built.
                        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                        LinearLayout tabLinear = (LinearLayout) tabStrip.getChildAt(i);
                        TextView textView = (TextView) tabLinear.getChildAt(1);
                        textView.setAllCaps(false);
                        textView.setTextColor(getActivity().getResources().getColor(R.color.blackDefault));
                    }
                } catch (Exception e) {

                }
                // Tickets are appended, never replaced, so pages accumulate until a reset clears
                // the list. Missing or empty data leaves the list unchanged.
                JSONArray arrayTickets = mainElements.optJSONArray("data");
                if (arrayTickets != null && arrayTickets.length() > 0) {
                    for (int i = 0; i < arrayTickets.length(); i++) {
                        tickets.add(new TicketModel(arrayTickets.optJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                }
                // Example: with total 40 and pageSize 15, page 1 loads 15 tickets, so hasMore
                // becomes true and page becomes 2. After page 3, 40 are loaded, and hasMore stays
                // false because the load-more bind cleared it.
                if (totalCount > tickets.size()) {
                    hasMore = true;
                    page = page + 1;
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, page is not advanced. hasMore stays false after a load-more fetch,
                // so no load-more row reappears to retry automatically.
                hideAllStates();
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                AppUtils.showError(getActivity(),
                        ErrorMessages.getErrorMessage(error, getActivity()));
            }
        });
        // The shared tag makes this request cancellable by the cancelAll calls above.
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Renders one row per loaded ticket. The last position becomes a load-more row instead of a
     * ticket while hasMore is true.
     */
    final class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public TicketAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types are offset by 1 here and in getItemViewType, so the two methods must
            // use the same offset to match.
            if (viewType == ViewTypes.LOAD_MORE - 1)
                return new LoadMoreViewHolder(inflater.inflate(com.peacesoft.syrivan.R.layout.loadmore_layout, parent, false));
            return new TicketViewHolder(inflater.inflate(com.peacesoft.syrivan.R.layout.ticket_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TicketViewHolder) {
                // A ticket row's position is its index in tickets, and the row shows that index
                // plus 1 as its number.
                final TicketModel ticket = tickets.get(position);
                ((TicketViewHolder)holder).indexView.setText(String.valueOf(position + 1) + ".");
                String code = ticket.getCode();
                // A blank code falls back to the ticket's user id, so the id line shows "<id> ·
                // <userId>".
                if (code.trim().length() == 0) {
                    code = String.valueOf(ticket.getUserId());
                }
                ((TicketViewHolder)holder).idView.setText(ticket.getId() + " · " + code);
                ((TicketViewHolder)holder).titleView.setText(ticket.getTitle());
                // Maps the status to its tab index to reuse that tab's title as the label. A
                // status matching no entry shows the first tab's title.
                int position_status = 0;
                for (int i = 0; i < tabStatuses.length; i++) {
                    if (ticket.getStatus().contentEquals(tabStatuses[i])) {
                        position_status = i;
                        break;
                    }
                }
                ((TicketViewHolder)holder).statusView.setText(String.format(tabTitles[position_status], ""));
                ((TicketViewHolder)holder).timeView.setText(getActivity().getString(com.peacesoft.syrivan.R.string.ticket_item_update_time, ticket.getTimeUpdate()));
                ((TicketViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailTicketActivity.class);
                        // DetailTicketActivity receives the ticket id under the EXTRA_TICKET_ID
                        // key.
                        intent.putExtra("EXTRA_TICKET_ID", ticket.getId());
                        getActivity().startActivity(intent);
                    }
                });
            } else if (holder instanceof LoadMoreViewHolder) {
                // hasMore is cleared before fetching, so rebinding this row during the request
                // cannot start a second fetch.
                hasMore = false;
                loadTickets();
            }
        }


        @Override
        public int getItemCount() {
            // No extra row is added for loading; the load-more row replaces the last ticket. An
            // empty list shows no rows and so triggers no further load.
            return tickets.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, and only while more tickets remain on the server, becomes
            // the load-more type.
            if (position == tickets.size() - 1 && hasMore) {
                return ViewTypes.LOAD_MORE - 1;
            }
            return ViewTypes.ITEM - 1;
        }
    }

    /**
     * Caches the ticket row's sub-views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static final class TicketViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected com.syrivan.utilitis.ui.TextView indexView;
        protected com.syrivan.utilitis.ui.TextView idView;
        protected com.syrivan.utilitis.ui.TextView titleView;
        protected com.syrivan.utilitis.ui.TextView statusView;
        protected com.syrivan.utilitis.ui.TextView timeView;

        public TicketViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item);
            indexView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item_index);
            idView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item_id);
            titleView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item_title);
            statusView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item_status);
            timeView = (com.syrivan.utilitis.ui.TextView) itemView.findViewById(com.peacesoft.syrivan.R.id.ticket_item_time);
        }
    }

    /**
     * Holds no views; binding it only triggers the next page load.
     */
    static final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
