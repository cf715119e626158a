/*
 * A ListView that lets vertical over-scroll run up to a fixed 150 density-independent pixels,
 * converted to pixels once at construction from the screen density, so content can be dragged past
 * its ends.
 */
package com.syrivan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView {

    private Context context;
    private int bounceDistance;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        computeBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        computeBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        computeBounceDistance();
    }

    private void computeBounceDistance() {
        float density = context.getResources().getDisplayMetrics().density;

        // Truncated to int; for example, density 2.0 gives 300 px and density 1.5 gives 225 px.
        bounceDistance = (int) (150 * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // Only maxOverScrollY is replaced; the horizontal limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bounceDistance, isTouchEvent);
    }
}
