/*
 * Shows one tab of paged issue orders in a RecyclerView and loads them from the order-process
 * endpoint. tabStatus chooses which statuses the server is asked for, option is sent with each
 * request, and page holds the page last requested. Pull-to-refresh, setOption and a finished
 * action restart at page 1, while the adapter's onLoadMore asks for the next page. Each response
 * replaces the list on page 1 or appends to it otherwise, then sets the adapter's hasMore flag
 * from the server's total. Tapping an issue opens a detail screen that calls back here once an
 * action is done.
 */
package com.syrivan.activity.fragment.issues;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.activity.adapter.IssuesAdapter;
import com.syrivan.base.BaseFragment;
import com.syrivan.models.OrderIssuesModel;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IssuesListFragment extends BaseFragment implements IssuesAdapter.OnIssueActionListener, OrderIssuesDetailFragment.OnIssueActionListener {

    private String tag = "IssuesListFragment";

    private View rootView;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;
    private IssuesAdapter adapter;

    /**
     * Tab index that loadIssues maps to server statuses; it is also part of the request tag.
     */
    private int tabStatus = 0;
    private String option = "0";
    /**
     * Page of the last request, starting at 1; onLoadMore raises it and a failed later page lowers
     * it again.
     */
    private int page = 1;
    private int totalCount = 0;

    public boolean allLoaded = false;


    public static IssuesListFragment newInstance() {
        IssuesListFragment fragment = new IssuesListFragment();
        fragment.setArguments(new Bundle());
        // Arguments are required, because setStatusAndOption, setOption and onCreate all read or
        // write the bundle set here.
        return fragment;
    }

    /**
     * Lives with the fragment rather than its view, so onViewCreated can skip reloading when
     * issues are already held.
     */
    private ArrayList<OrderIssuesModel> issues = new ArrayList<>();

    /**
     * Only stores the values, also in the arguments so that a tab restored with the screen gets them
     * back. Nothing loads until the view is created or a reload is triggered.
     */
    public void setStatusAndOption(int status, String option) {
        tabStatus = status;
        this.option = option;
        getArguments().putInt("status", status);
        getArguments().putString("option", option);
    }

    /**
     * Starts a fresh load from page 1 at once; the response touches refreshLayout, so this is for
     * use only after the view exists.
     */
    public void setOption(String option) {
        this.option = option;
        getArguments().putString("option", option);
        this.page = 1;

        loadIssues(tabStatus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when no status was stored, so a fragment that never had
        // setStatusAndOption called shows tab 0.
        tabStatus = getArguments().getInt("status");
        option = getArguments().getString("option");

        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        adapter = new IssuesAdapter(getActivity(), issues);
        // The adapter reports issue clicks and load-more requests through this listener.
        adapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.issues_list_layout, container, false);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // vertical orientation
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorDefault));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadIssues(tabStatus);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads only when the list is empty, so coming back to a tab that already holds issues
        // keeps them and the current page.
        if (issues.size() == 0) {
            showContent();
            loadIssues(tabStatus);
        }
    }

    @Override
    public void onDestroyView() {
        // Uses the same per-tab tag as loadIssues, for example IssuesListFragment_TAB_2, so only
        // this tab's requests are cancelled.
        requestQueue.cancelAll(tag + "_TAB_" + tabStatus);
        super.onDestroyView();
    }

    private void loadIssues(final int status) {
        String statuses = "";
        // Tabs 0 and 1 ask for one status each and tab 2 asks for both 2 and 3; any other value
        // leaves statuses empty.
        switch (status) {
            case 0:
                statuses = "0";
                break;
            case 1:
                statuses = "1";
                break;
            case 2:
                statuses = "2,3";
                break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("option", this.option);
        params.put("search", "");
        // Captured so the listeners know which page this response answers, even if page has
        // changed since the request was sent.
        final int requestPage = page;
        params.put("page", requestPage + "");
        params.put("status", statuses);
        Request request = new SyrivanJsonRequest("api/v1/order-process/order-process", params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        JSONObject response = (JSONObject) result;
                        refreshLayout.setRefreshing(false);
                        hideAllStates();

                        JSONArray jsonArray = response.optJSONArray("data");


                        // Page 1 replaces the list, which covers a refresh as well as reloads
                        // after setOption or an action; later pages append to it.
                        if (requestPage == 1) {
                            issues.clear();
                        }


                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                OrderIssuesModel addressModel = new OrderIssuesModel(jsonObject);
                                issues.add(addressModel);
                            }
                        }


                        adapter.notifyDataSetChanged();
                        // stop paging once every issue has been loaded
                        IssuesAdapter issuesAdapter = adapter;
                        // Stores the server total in the adapter and stops paging once the adapter
                        // holds that many: a total of 25 with 20 held gives hasMore true, and with
                        // 25 held gives false. A missing total counts as 0 and also ends paging.
                        if ((issuesAdapter.position = response.optInt("total", 0)) <= issuesAdapter.issues.size()) {
                            issuesAdapter.hasMore = false;
                        } else {
                            issuesAdapter.hasMore = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideAllStates();
                // Rolls page back so the next onLoadMore asks for the failed page again: page 3
                // fails, page returns to 2, and the next load asks for 3. This is skipped for page
                // 1 and when another load has already changed page.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }

                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                AppUtils.showError(getActivity(), ErrorMessages.getErrorMessage(error, getActivity()));
            }
        });
        request.setTag(tag + "_TAB_" + tabStatus);
        requestQueue.add(request);
    }

    @Override
    public void onIssueClick(OrderIssuesModel order) {
        OrderIssuesDetailFragment fragment = new OrderIssuesDetailFragment();
        fragment.order = order;
        // The detail screen receives the tab index as attempts and calls onActionDone here when it
        // finishes an action.
        fragment.attempts = tabStatus;
        fragment.listener = this;
        hostActivity.showFragment(fragment, true);
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; the error listener undoes this if the page fails.
        page += 1;
        loadIssues(tabStatus);
    }

    @Override
    public void onActionDone() {
        page = 1;
        loadIssues(tabStatus);
    }
}
