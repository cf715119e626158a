/*
 * Turns one page of the notification-list reply into CounterRecord items and puts them on screen.
 * The first response, or the first one after a refresh, builds a new adapter over notifications
 * with load-more paging. Later pages are staged in pendingItems and appended by
 * AppendItemsRunnable. Each call ends by clearing loadingMore, dismissing prefs and stopping the
 * refresh spinner.
 */
package com.syrivan.account;

import android.support.v7.widget.helper.ItemTouchHelper;

import com.android.volley.Response;
import com.syrivan.adapter.HelpCenterAdapter;
import com.syrivan.model.CounterRecord;

import org.json.JSONArray;
import org.json.JSONObject;

final class NotificationsResponseListener implements Response.Listener {

    CenterHelpFragment fragment;

    NotificationsResponseListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject obj = (JSONObject) response;
        // Captured before the flag is cleared, so the swipe helper and highlight decoration below
        // are added only on the very first build and not again after a refresh.
        boolean refreshed = fragment.refreshRequested;
        if (fragment.refreshRequested) {
            fragment.refreshRequested = false;
            fragment.adapter.onLoadMoreListener = null;
            fragment.adapter = null;

            fragment.recyclerView.setAdapter(null);
        }
        fragment.totalPages = obj.optInt("total_page", 0);
        fragment.totalItems = obj.optInt("total", 0);
        JSONArray items = obj.optJSONArray("data");
        // Field mapping: id to minValue, user_id to maxValue, view to stepCount, time_create to
        // timestamp, and the nested data object's JSON text to label, or {} when it is absent;
        // missing numbers become 0.
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            int id = o.optInt("id", 0);
            int userId = o.optInt("user_id", 0);
            int view = o.optInt("view", 0);
            Long timeCreate = o.optLong("time_create", 0);
            JSONObject dataObj = o.optJSONObject("data");
            String data = dataObj != null ? dataObj.toString() : "{}";
            CounterRecord rc = new CounterRecord();
            rc.minValue = id;
            rc.maxValue = userId;
            rc.stepCount = view;
            rc.timestamp = timeCreate;
            rc.label = data;
            fragment.pendingItems.add(rc);
        }
        if (fragment.adapter == null) {
            fragment.notifications.addAll(fragment.pendingItems);
            fragment.pendingItems.clear();
            fragment.adapter = new HelpCenterAdapter(fragment.getActivity(), fragment.notifications, fragment.recyclerView, fragment, fragment.session);
            fragment.adapter.onPhoneClickListener = fragment.selfRef;
            if (!refreshed) {
            ItemTouchHelper.SimpleCallback callback = new SwipeToDeleteCallback(fragment);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
            // Attach the swipe helper to the list, detaching it from any previous one first
            mItemTouchHelper.attachToRecyclerView(fragment.recyclerView);
            fragment.recyclerView.addItemDecoration(new ItemDecorationHighlight(fragment));
            }
            // Example: with totalPages 3 and currentPage 1, reaching the end loads page 2, then
            // page 3, and then stops; loadingMore keeps a second call from firing before the reply
            // arrives.
            fragment.adapter.onLoadMoreListener = new HelpCenterAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!fragment.loadingMore && fragment.currentPage < fragment.totalPages) {
                        fragment.currentPage++;
                        fragment.loadPage(fragment.currentPage);
                        fragment.loadingMore = true;
                    }
                }
            };

            fragment.recyclerView.setAdapter(fragment.adapter);

        } else {
            // The append is posted to run later on the UI thread instead of changing the list
            // inside this callback.
            fragment.recyclerView.post(new AppendItemsRunnable(this));

        }
        fragment.loadingMore = false;
        fragment.prefs.dismiss();
        fragment.swipeRefresh.setRefreshing(false);
    }
}
