package com.syrivan.account;

import android.content.res.Resources;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewConfiguration;

import com.a.a.p;
import com.syrivan.adapter.HelpCenterAdapter;
import com.syrivan.model.CounterRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Handles a page of notifications. On the first page or after a refresh it builds the adapter,
 * swipe helper and load-more hook. Later pages are appended by a posted task.
 */
final class NotificationsResponseListener implements p.b_2 {

    CenterHelpFragment fragment;

    NotificationsResponseListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void a(Object response) {
        JSONObject obj = (JSONObject) response;
        // Dropping the adapter sends this response through the rebuild branch below, over the list
        // that onRefresh cleared.
        if (fragment.refreshRequested) {
            fragment.adapter.onLoadMoreListener = null;
            fragment.adapter = null;

            fragment.recyclerView.setAdapter(null);
        }
        // A missing total_page gives 0, and then load-more never asks for another page.
        fragment.totalPages = obj.optInt("total_page", 0);
        fragment.totalItems = obj.optInt("total", 0);
        JSONArray items = obj.optJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            // Field mapping: id to minValue, user_id to maxValue, view to stepCount, time_create
            // to timestamp, and the nested data object as JSON text in label.
            int id = o.optInt("id", 0);
            int userId = o.optInt("user_id", 0);
            int view = o.optInt("view", 0);
            Long timeCreate = o.optLong("time_create", 0);
            String data = o.optJSONObject("data").toString();
            CounterRecord rc = new CounterRecord();
            rc.minValue = id;
            rc.maxValue = userId;
            rc.stepCount = view;
            rc.timestamp = timeCreate;
            rc.label = data;
            fragment.pendingItems.add(rc);
        }
        // The adapter is built on the notifications list instance, and later pages add to that
        // same list.
        if (fragment.adapter == null) {
            fragment.notifications.addAll(fragment.pendingItems);
            fragment.pendingItems.clear();
            fragment.adapter = new HelpCenterAdapter(fragment.getActivity(), fragment.notifications, fragment.recyclerView, fragment, fragment.session);
            fragment.adapter.onPhoneClickListener = fragment.selfRef;
            android.support.v7.widget.a.a_2.d_2 callback = new SwipeToDeleteCallback(fragment);
            android.support.v7.widget.a.a_2 mItemTouchHelper = new android.support.v7.widget.a.a_2(callback);
            // Attach the swipe helper to the list, detaching it from any previous one first
            RecyclerView list = fragment.recyclerView;
            if (mItemTouchHelper.q != list) {
                if (mItemTouchHelper.q != null) {
                    mItemTouchHelper.q.b(mItemTouchHelper);
                    mItemTouchHelper.q.b(mItemTouchHelper.x);
                    RecyclerView previous = mItemTouchHelper.q;
                    if (previous.w_2 != null) {
                        previous.w_2.remove(mItemTouchHelper);
                    }
                    for (int index = mItemTouchHelper.o.size() - 1; index >= 0; index--) {
                        android.support.v7.widget.a.a_2.a_3.c(mItemTouchHelper.o.get(0).h);
                    }
                    mItemTouchHelper.o.clear();
                    mItemTouchHelper.t = null;
                    mItemTouchHelper.u = -1;
                    mItemTouchHelper.a();
                    if (mItemTouchHelper.w != null) {
                        mItemTouchHelper.w.a = false;
                        mItemTouchHelper.w = null;
                    }
                    if (mItemTouchHelper.v != null) {
                        mItemTouchHelper.v = null;
                    }
                }
                mItemTouchHelper.q = list;
                if (list != null) {
                    Resources resources = list.getResources();
                    mItemTouchHelper.e = resources.getDimension(android.support.v7.g.a_2.a_3.item_touch_helper_swipe_escape_velocity);
                    mItemTouchHelper.f = resources.getDimension(android.support.v7.g.a_2.a_3.item_touch_helper_swipe_escape_max_velocity);
                    mItemTouchHelper.p = ViewConfiguration.get(mItemTouchHelper.q.getContext()).getScaledTouchSlop();
                    mItemTouchHelper.q.a(mItemTouchHelper);
                    mItemTouchHelper.q.a(mItemTouchHelper.x);
                    RecyclerView attached = mItemTouchHelper.q;
                    if (attached.w_2 == null) {
                        attached.w_2 = new ArrayList<>();
                    }
                    attached.w_2.add(mItemTouchHelper);
                    mItemTouchHelper.w = mItemTouchHelper.new b_2();
                    mItemTouchHelper.v = new GestureDetectorCompat(mItemTouchHelper.q.getContext(), mItemTouchHelper.w);
                }
            }
            fragment.recyclerView.a(new ItemDecorationHighlight(fragment));
            fragment.adapter.onLoadMoreListener = new HelpCenterAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Asks for the next page only when none is in flight and pages remain. With
                    // total_page 3, pages 2 and 3 load and then it stops.
                    if (!fragment.loadingMore && fragment.currentPage < fragment.totalPages) {
                        fragment.currentPage++;
                        fragment.loadPage(fragment.currentPage);
                        fragment.loadingMore = true;
                    }
                }
            };

            fragment.recyclerView.setAdapter(fragment.adapter);

        } else {
            // The merge and the redraw run together later on the UI thread, not inside this
            // callback.
            fragment.recyclerView.post(new AppendItemsRunnable(this));

        }
        // Runs for both branches and clears the load-more flag, the loading dialog and the refresh
        // spinner.
        fragment.loadingMore = false;
        fragment.loadingDialog.dismiss();
        fragment.swipeRefresh.setRefreshing(false);
    }
}
