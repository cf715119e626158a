/*
 * A RelativeLayout meant to wrap a Google Map. It first offers every touch to an info view drawn
 * over a marker whose info window is showing, and dispatches normally only when that view does not
 * consume the touch or when marker, map or view is unset.
 */
package com.syrivan.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;

public class CustomLayout extends RelativeLayout {

    private GoogleMap map;
    private int offsetY;
    private com.google.android.gms.maps.model.Marker marker;
    private View infoView;

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isReturn = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoView != null) {
            // Forward the touch to the info view, translated to its on-screen position above the marker
            Point screePos = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent dispatchTouchEventLayout = MotionEvent.obtain(ev);
            // Shifts the copy so the view's top-left sits centred horizontally above the marker
            // and offsetY higher. With the marker at (500, 800), a 200 by 100 view and offsetY 20,
            // a touch at (450, 710) arrives at (50, 30).
            dispatchTouchEventLayout.offsetLocation(-screePos.x + infoView.getWidth() / 2, -screePos.y + infoView.getHeight() + offsetY);
            isReturn = infoView.dispatchTouchEvent(dispatchTouchEventLayout);
        }
        if (!isReturn) {
            isReturn = super.dispatchTouchEvent(ev);
        }

        return isReturn;
    }
}
