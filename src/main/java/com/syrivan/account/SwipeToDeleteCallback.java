/*
 * Lets a list row be swiped left to remove it, with a deferred hide request. onSwiped first sends
 * the hide request for any item still waiting from an earlier swipe. It then removes the new row,
 * records it in the fragment's undo fields, shows the undo bar and starts the six-second timer.
 * onChildDraw paints a background under the part of the row the swipe has uncovered.
 */
package com.syrivan.account;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.adapter.HelpCenterAdapter;

final class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    Drawable background;
    int iconMargin;
    boolean initialized;
    final CenterHelpFragment fragment;

    SwipeToDeleteCallback(CenterHelpFragment f) {
        // No drag directions are enabled, and only left swipes are.
        super(0, ItemTouchHelper.LEFT);
        fragment = f;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // A second swipe inside the undo window commits the first one, sending its hide request at
        // once, because only one item is held for undo.
        if (fragment.undoQueueId != -1) {
            String url = System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/notification/hide/" + String.valueOf(fragment.undoQueueId);
            NotifyHideRequest rs = new NotifyHideRequest(fragment, url, new NotifyHideListener(fragment), new NotifyHideErrorListener(fragment));
            rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
            fragment.undoQueueId = -1;
            fragment.undoPosition = -1;
        }
        // undoQueueId is -1 by now, so this direct call finds nothing to send, and it does not
        // stop the countdown.
        fragment.undoTimer.onFinish();
        int adapterPosition = viewHolder.getAdapterPosition();

        HelpCenterAdapter adapter = (HelpCenterAdapter) fragment.recyclerView.getAdapter();
        fragment.removedItem = fragment.notifications.get(adapterPosition);
        fragment.undoPosition = adapterPosition;
        // The record's minValue, filled from the reply's id field, becomes the id in the later
        // hide URL; for example, swiping row 2 whose id is 57 sets undoPosition 2 and undoQueueId
        // 57.
        fragment.undoQueueId = fragment.notifications.get(fragment.undoPosition).minValue;
        adapter.items.remove(adapterPosition);
        adapter.notifyDataSetChanged();

        if (fragment.layoutUndo.getVisibility() == View.GONE) {
            fragment.layoutUndo.setVisibility(View.VISIBLE);
        }
        fragment.undoTimer.start();
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        int position = viewHolder.getAdapterPosition();
        // -1 means the holder is no longer bound to an adapter item, for example during its
        // removal, so nothing is drawn.
        if (position == -1) {
            return;
        }

        if (!initialized) {
            background = new ColorDrawable(0);
            iconMargin = (int) fragment.getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            initialized = true;
        }

        // On a left swipe dX is negative, so the band runs back from the row's right edge by the
        // swipe distance; for example, right 1080 and dX -300 give 780 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom()
        );
        background.draw(canvas);

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
