/*
 * Paints a red band across the list, behind the items, while the item animator runs, filling the
 * gap that opens or closes as rows slide after a removal or insertion.
 */
package com.syrivan.account;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ItemDecorationHighlight extends RecyclerView.ItemDecoration {

    Drawable highlight;
    boolean initialized;
    final CenterHelpFragment fragment;

    ItemDecorationHighlight(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        // The drawable is built on the first draw and reused afterwards.
        if (!initialized) {
            initialized = true;
            highlight = new ColorDrawable(Color.RED);
        }

        // Only paint the gap while items are animating
        if (parent.getItemAnimator().isRunning()) {
            int left = 0;
            int right = parent.getWidth();

            int top = 0;
            int bottom = 0;

            View animatingDown = null;
            View animatingUp = null;
            int childCount = parent.getLayoutManager().getChildCount();
            // Scans the visible children: animatingUp ends as the last child shifted upward, and
            // animatingDown as the first child shifted downward.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);
                if (child.getTranslationY() < 0) {
                    animatingUp = child;
                } else if (child.getTranslationY() > 0) {
                    if (animatingDown == null) {
                        animatingDown = child;
                    }
                }
            }
            // With both present, the band spans from the drawn bottom of the upward-shifted child
            // to the drawn top of the downward-shifted one.
            if (animatingUp != null && animatingDown != null) {
                top = animatingUp.getBottom() + (int) animatingUp.getTranslationY();
                bottom = animatingDown.getTop() + (int) animatingDown.getTranslationY();
            } else if (animatingUp != null) {
                top = animatingUp.getBottom() + (int) animatingUp.getTranslationY();
                bottom = animatingUp.getBottom();
            } else if (animatingDown != null) {
                // With only a downward shift, the band covers the space the child has left above
                // it; for example, top 300 with translationY 120 paints 300 to 420.
                top = animatingDown.getTop();
                bottom = animatingDown.getTop() + (int) animatingDown.getTranslationY();

            }
            // If no child is shifted, top and bottom stay 0 and the band is empty.
            highlight.setBounds(left, top, right, bottom);
            highlight.draw(canvas);
        }

        super.onDraw(canvas, parent, state);
    }
}
