/*
 * Shows the orders of one verification list in a paged RecyclerView, loading ten rows per Volley
 * request from order-verify/show/{id}. onCreate reads the id and start time from the intent
 * extras, sets up the list and pull-to-refresh, then requests page 1. Each good response either
 * creates the adapter and its load-more listener or appends to the existing adapter. Scrolling to
 * the end appends a null placeholder row, bumps page and requests the next page, and a failed or
 * rejected response removes that placeholder and rolls page back. Every request carries one tag so
 * onDestroy can cancel them.
 */
package com.syrivan.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.adapter.BangKeAdapter;
import com.syrivan.object.OjBangKe;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BangKeActivity extends DeepLinkActivity {

    String orderId, timeCreated;
    private TextView titleView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * orders is handed to the adapter and then changed here with matching notify calls; a trailing
     * null marks a load-more request in flight.
     */
    public ArrayList<OjBangKe> orders = new ArrayList<>();
    /**
     * Rows parsed from the latest response wait here until they are appended to orders.
     */
    ArrayList<OjBangKe> pendingOrders = new ArrayList<>();
    /**
     * page is the one-based page last requested; totalPages comes from each response's total_page,
     * and its default of 0 stops load-more.
     */
    int page = 1;
    int totalPages = 1;
    int totalOrders = 1;
    /**
     * firstLoad decides whether the blocking loading dialog is shown. It turns false after the
     * first successful page or any refresh, and load-more only runs once it is false.
     */
    boolean firstLoad = true;

    BangKeAdapter adapter;
    RecyclerView recyclerView;

    private UserSession loadingHelper;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangke);

        Toolbar materialToolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        materialToolbar.setTitle("");
        materialToolbar.setNavigationIcon(R.drawable.ic_back);

        //set Toolbar thành Activity toolbar
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        // presenter is inherited from DeepLinkActivity; loadOrders shows it only while firstLoad
        // holds.
        this.presenter = LoadingDialog.create(this);
        this.requestQueue = RequestManager.getInstance(this).getRequestQueue();
        this.loadingHelper = new UserSession(this);

        // Without extras, orderId and timeCreated stay null and are still used in the title and
        // the request.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            orderId = b.getString("id");
            timeCreated = b.getString("time_creat");
        }

        titleView = (TextView) findViewById(R.id.tv_title_dsbk);
        titleView.setText(getString(R.string.bangke_activity_title, orderId));

        recyclerView = (RecyclerView) findViewById(R.id.lv_dsvandonbangke);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = findViewById(R.id.activity_bangke_swipeRefreshLayout);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);

        // A refresh discards all rows and restarts at page 1 without the dialog. The cleared list
        // is not notified here; when the adapter already exists, the response goes through the
        // posted branch, which skips placeholder removal on page 1 and calls notifyDataSetChanged.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                orders.clear();
                pendingOrders.clear();
                firstLoad = false;
                page = 1;
                if (adapter != null)
                    adapter.loading = true;

                loadOrders(orderId, timeCreated, page);
            }
        });
        // Returning true while refreshing consumes every touch, so the list cannot be scrolled, or
        // trigger load-more, until the refresh ends.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return swipeRefresh.isRefreshing();
            }
        });

        loadOrders(orderId, timeCreated, page);
    }

    /**
     * Every request is tagged with this name so onDestroy can cancel whatever is still pending
     * before the views go away.
     */
    private String requestTag = BangKeActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in AppController's activeDialog each time it returns to the
        // foreground.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        requestQueue.cancelAll(requestTag);
        super.onDestroy();
    }

    /**
     * Undoes a load-more attempt, but only when a later page was requested and the last row is the
     * null placeholder. It removes that row and decrements page, so the next scroll asks for the
     * same page again. Example: page 3 fails, page goes back to 2, and the next onLoadMore
     * requests 3 again.
     */
    private void dropLoadMorePlaceholder() {
        if (adapter != null && page != 1 && !orders.isEmpty() && orders.get(orders.size() - 1) == null) {
            orders.remove(orders.size() - 1);
            adapter.notifyItemRemoved(orders.size());
            page -= 1;
        }
    }

    /**
     * Requests one page of ten rows for the given code starting at createTime; the listener below
     * merges the results.
     */
    final void loadOrders(final String code,
                          String createTime, int pageIndex) {
        if (firstLoad) {
            this.presenter.show();
        }

        HashMap<String, Object> url_params=new HashMap<String,Object>();
        url_params.put("time_start",createTime);
        url_params.put("limit",10);
        url_params.put("page",pageIndex);
        // code is appended to the path, while time_start, limit and page go in the parameter map
        // passed to SyrivanJsonRequest.
        SyrivanJsonRequest request = new SyrivanJsonRequest("api/public/v1/order-verify/show/"+code,url_params,
                new Response.Listener(){


                    @Override
                    public void onResponse(Object response2) {
                            JSONObject response = (JSONObject) response2;
                            String error = response.optString("error_message", "");
                            // Rows are added only when error_message matches this text, ignoring
                            // case; any other message drops a load-more placeholder and clears the
                            // dialog and spinner, with no toast.
                            if (error.equalsIgnoreCase("Thành công")) {
                                JSONArray data = response.optJSONObject("data").optJSONArray("order");
                                totalPages = response.optInt("total_page", 0);
                                totalOrders = response.optInt("total", 0);

                                // Only this response's rows should be in the buffer after parsing.
                                pendingOrders.clear();

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.optJSONObject(i);

                                    String id = item.optString("id", "0"),
                                            tracking = item.optString("tracking_code", ""),
                                            content = item.optString("order_detail", ""),
                                            received = item.optString("status_name", ""),
                                            price = item.optString("real_blance", "");
                                    // The fifth argument is the row's one-based index within this
                                    // page's array, so the second row of any page gets "2".
                                    OjBangKe obj = new OjBangKe(id, tracking, content, received, String.valueOf(i + 1), price);
                                    pendingOrders.add(obj);
                                }
                                // First successful response: creates the adapter over orders and
                                // installs the load-more listener, which fires only while more
                                // pages remain and the first load is done. Example: with
                                // total_page 3 and page 1, two more scrolls request pages 2 and 3.
                                if (adapter == null) {
                                    orders.addAll(pendingOrders);
                                    pendingOrders.clear();

                                    firstLoad = false;

                                    adapter = new BangKeAdapter(getApplicationContext(), orders, recyclerView, BangKeActivity.this);
                                    adapter.loadMoreListener = new BangKeAdapter.OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            if (page < totalPages && !firstLoad) {
                                                // The null row is the progress placeholder. It is
                                                // added before page is incremented so that a failure
                                                // can find and remove it.
                                                orders.add(null);
                                                adapter.notifyItemInserted(orders.size() - 1);
                                                BangKeActivity.this.page += 1;
                                                firstLoad = false;
                                                loadOrders(orderId, timeCreated, page);
                                            }
                                        }
                                    };

                                    recyclerView.setAdapter(adapter);
                                    adapter.loading = false;
                                } else {
                                    //Remove the load-more progress item
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Page 1 has no placeholder (first page or refresh),
                                            // so only later pages remove the last row before
                                            // appending. Deferring the change with post keeps it
                                            // out of any scroll or layout pass already running.
                                            if (page != 1) {
                                                orders.remove(orders.size() - 1);
                                                adapter.notifyItemRemoved(orders.size());
                                            }
                                            firstLoad = false;

                                            orders.addAll(pendingOrders);
                                            adapter.notifyDataSetChanged();
                                            adapter.loading = false;
                                        }
                                    });
                                }
                            } else {
                                dropLoadMorePlaceholder();
                            }
                        // Runs after both branches, so the dialog and refresh spinner always stop
                        // once a response is handled.
                        LoadingDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                    }
                },
                    new Response.ErrorListener(){

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures also roll back the placeholder and page,
                            // then show a message built from the VolleyError.
                            dropLoadMorePlaceholder();
                            LoadingDialog.dismiss();
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showError(BangKeActivity.this, ErrorMessages.getErrorMessage(error, BangKeActivity.this));
                        }
                    });
        request.setTag(requestTag);
        this.requestQueue.add(request);
    }

}
