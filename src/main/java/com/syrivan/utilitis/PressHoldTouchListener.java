/*
 * Tracks a press inside a view and calls the abstract onLongPress with the current marker 150 ms
 * after the finger lifts inside the view bounds. State is a pressed flag plus one Runnable posted
 * on a Handler bound to the constructing thread's looper. A cancel or any touch outside the bounds
 * resets the press and removes the pending Runnable, so no callback fires. onTouch always returns
 * false, so the view still receives every event.
 */
package com.syrivan.utilitis;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class PressHoldTouchListener implements View.OnTouchListener {
    private final View view;
    private final Drawable normalBackground;
    private final Drawable pressedBackground;

    public abstract void onLongPress(com.google.android.gms.maps.model.Marker marker);

    public PressHoldTouchListener(View view) {
        this.view = view;
        // Both backgrounds are null, so pressing and resetting both set the view's background to
        // null.
        this.normalBackground = null;
        this.pressedBackground = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth() &&
                0 <= event.getY() && event.getY() <= view.getHeight()) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first DOWN of a press changes state; a DOWN while pressed is
                    // already true is ignored.
                    if (!pressed) {
                        pressed = true;
                        handler.removeCallbacks(longPressRunnable);
                        view.setBackgroundDrawable(pressedBackground);
                        if (marker != null) {
                            marker.showInfoWindow();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // UP only schedules the callback, and the press stays set until the Runnable
                    // runs. An UP outside the bounds takes the else branch and resets instead.
                    handler.postDelayed(longPressRunnable, 150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    resetPressState();
                    break;
            }
        } else {
            // User moved outside bounds
            resetPressState();
        }
        return false;
    }

    private boolean resetPressState() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(longPressRunnable);
            view.setBackgroundDrawable(normalBackground);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    private final Handler handler = new Handler();
    private boolean pressed = false;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // resetPressState returns true only while a press is still active and clears it. The
            // callback therefore fires at most once per press, and never after a cancel has
            // already reset it.
            if (resetPressState()) {
                onLongPress(marker);
            }
        }
    };

    public com.google.android.gms.maps.model.Marker marker;
}
