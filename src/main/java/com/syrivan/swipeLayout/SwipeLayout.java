package com.syrivan.swipeLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe-to-reveal row. The last child that is not a drag view is the surface; the views given to
 * addDrag lie under it. Dragging the surface to the right reveals the Left drag view, dragging it
 * to the left reveals the Right one. On release the row settles open (the whole drag view shown)
 * or closed, by speed or, when slow, by whether more than half of the drag view is shown. A tap on
 * an open row closes it instead of clicking it.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left,
        Right
    }

    /**
     * Called on the UI thread. onStartOpen and onStartClose come when the row leaves the closed or
     * the open position, onUpdate for every move of the surface, onOpen and onClose when it comes
     * to rest fully open or closed.
     */
    public interface SwipeListener {
        void onStartOpen();

        void onOpen();

        void onStartClose();

        void onClose();

        void onUpdate();
    }

    private enum Status {
        Close,
        Middle,
        Open
    }

    private static final int SETTLE_DURATION_MS = 200;

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();

    private int touchSlop;
    private int minFlingVelocity;

    /**
     * Horizontal offset of the surface: positive shows the Left drag view, negative the Right one.
     */
    private int surfaceOffset = 0;
    private Status status = Status.Close;

    private float downX;
    private float downY;
    private int offsetAtDown;
    private boolean isBeingDragged = false;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    //region Public API

    /**
     * Registers child as the view revealed from edge, replacing any earlier view for that edge. A
     * null child is ignored. The view stays hidden while the row is closed.
     */
    public void addDrag(DragEdge edge, View child) {
        if (edge == null || child == null) {
            return;
        }
        dragViews.put(edge, child);
        if (child.getParent() == null) {
            addView(child, 0);
        }
        updateDragViewVisibility();
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !swipeListeners.contains(listener)) {
            swipeListeners.add(listener);
        }
    }

    /**
     * Slides the surface back over the drag views. Off screen, or before the first layout, the
     * row closes at once. A closed row stays as it is and reports nothing.
     */
    public void close() {
        cancelSettle();
        if (surfaceOffset == 0) {
            return;
        }
        if (getWindowToken() == null || getWidth() == 0) {
            setSurfaceOffset(0);
        } else {
            settleTo(0);
        }
    }
    //endregion

    //region Layout

    private View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!dragViews.containsValue(child)) {
                return child;
            }
        }
        return null;
    }

    private int getDragWidth(DragEdge edge) {
        View view = dragViews.get(edge);
        if (view == null) {
            return 0;
        }
        int width = view.getMeasuredWidth();
        return Math.min(width, getWidth() > 0 ? getWidth() : width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int paddingTop = getPaddingTop();
        // The Left drag view sits against the left edge and the Right one against the right edge,
        // whatever gravity the layout gave them.
        View leftView = dragViews.get(DragEdge.Left);
        if (leftView != null && leftView.getParent() == this) {
            int w = Math.min(leftView.getMeasuredWidth(), width);
            leftView.layout(getPaddingLeft(), paddingTop, getPaddingLeft() + w, paddingTop + leftView.getMeasuredHeight());
        }
        View rightView = dragViews.get(DragEdge.Right);
        if (rightView != null && rightView.getParent() == this) {
            int w = Math.min(rightView.getMeasuredWidth(), width);
            int r = width - getPaddingRight();
            rightView.layout(r - w, paddingTop, r, paddingTop + rightView.getMeasuredHeight());
        }
        // A new size can make the current offset too wide for the drag view.
        int clamped = clampOffset(surfaceOffset);
        if (clamped != surfaceOffset) {
            setSurfaceOffset(clamped);
        } else {
            applySurfaceOffset();
        }
    }

    private void applySurfaceOffset() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(surfaceOffset);
        }
        updateDragViewVisibility();
    }

    private void updateDragViewVisibility() {
        View leftView = dragViews.get(DragEdge.Left);
        View rightView = dragViews.get(DragEdge.Right);
        if (leftView != null && leftView != rightView) {
            leftView.setVisibility(surfaceOffset > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightView != null && rightView != leftView) {
            rightView.setVisibility(surfaceOffset < 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (leftView != null && leftView == rightView) {
            leftView.setVisibility(surfaceOffset != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private int clampOffset(int offset) {
        int max = getDragWidth(DragEdge.Left);
        int min = -getDragWidth(DragEdge.Right);
        return Math.max(min, Math.min(max, offset));
    }
    //endregion

    //region Offset and events

    private Status statusFor(int offset) {
        if (offset == 0) {
            return Status.Close;
        }
        int width = offset > 0 ? getDragWidth(DragEdge.Left) : getDragWidth(DragEdge.Right);
        return Math.abs(offset) >= width ? Status.Open : Status.Middle;
    }

    private void setSurfaceOffset(int offset) {
        if (offset == surfaceOffset) {
            return;
        }
        surfaceOffset = offset;
        applySurfaceOffset();

        Status previous = status;
        status = statusFor(offset);
        // Copied so a listener may add another listener while being called.
        List<SwipeListener> listeners = new ArrayList<>(swipeListeners);
        if (previous == Status.Close && status != Status.Close) {
            for (SwipeListener listener : listeners) {
                listener.onStartOpen();
            }
        } else if (previous == Status.Open && status != Status.Open) {
            for (SwipeListener listener : listeners) {
                listener.onStartClose();
            }
        }
        for (SwipeListener listener : listeners) {
            listener.onUpdate();
        }
        if (status == Status.Open && previous != Status.Open) {
            for (SwipeListener listener : listeners) {
                listener.onOpen();
            }
        } else if (status == Status.Close && previous != Status.Close) {
            for (SwipeListener listener : listeners) {
                listener.onClose();
            }
        }
    }

    private void settleTo(int target) {
        cancelSettle();
        final int targetOffset = clampOffset(target);
        if (targetOffset == surfaceOffset) {
            return;
        }
        settleAnimator = ValueAnimator.ofInt(surfaceOffset, targetOffset);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSurfaceOffset((Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Makes sure the row ends exactly at the target, so onOpen or onClose is sent.
                if (!cancelled) {
                    setSurfaceOffset(targetOffset);
                }
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An animation cut short by detaching leaves the row where it was; close() then snaps it.
        cancelSettle();
        super.onDetachedFromWindow();
    }
    //endregion

    //region Touch handling

    /**
     * A drag can start only toward an edge that has a drag view, unless the row is already open.
     */
    private boolean canStartDrag(float dx) {
        if (surfaceOffset != 0) {
            return true;
        }
        return dx > 0 ? dragViews.containsKey(DragEdge.Left) : dragViews.containsKey(DragEdge.Right);
    }

    private boolean checkStartDrag(float x, float y) {
        float dx = x - downX;
        float dy = y - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canStartDrag(dx)) {
            isBeingDragged = true;
            // Start from where the finger is now, so the surface does not jump by the slop.
            downX = x;
            offsetAtDown = surfaceOffset;
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps a scrolling list from taking over the horizontal drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        offsetAtDown = surfaceOffset;
        isBeingDragged = false;
        recycleVelocityTracker();
        trackVelocity(ev);
        if (settleAnimator != null) {
            // Catching a settling row: the finger takes it over where it is.
            cancelSettle();
            offsetAtDown = surfaceOffset;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragViews.isEmpty()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // While the row is open a tap on the surface closes it, so the children must not
                // get it.
                return status != Status.Close && isOnSurface(ev);
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return isBeingDragged || checkStartDrag(ev.getX(), ev.getY());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                recycleVelocityTracker();
                return false;
            default:
                return isBeingDragged;
        }
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float x = ev.getX() - surface.getTranslationX();
        return x >= surface.getLeft() && x < surface.getRight()
                && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragViews.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev);
                if (!isBeingDragged && checkStartDrag(ev.getX(), ev.getY())) {
                    // The gesture is a swipe now: any pending click or long press is dropped.
                    cancelSuperTouch(ev);
                }
                if (isBeingDragged) {
                    setSurfaceOffset(clampOffset(offsetAtDown + Math.round(ev.getX() - downX)));
                    return true;
                }
                super.onTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                trackVelocity(ev);
                if (isBeingDragged) {
                    release();
                    return true;
                }
                if (status != Status.Close) {
                    // A tap on an open row closes it rather than clicking it.
                    cancelSuperTouch(ev);
                    recycleVelocityTracker();
                    close();
                    return true;
                }
                recycleVelocityTracker();
                super.onTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    release();
                } else {
                    recycleVelocityTracker();
                }
                super.onTouchEvent(ev);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Ends a drag: a fast fling settles in its direction, a slow release opens when more than half
     * of the drag view shows and closes otherwise.
     */
    private void release() {
        isBeingDragged = false;
        float velocityX = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
        }
        recycleVelocityTracker();

        if (surfaceOffset == 0) {
            return;
        }
        DragEdge edge = surfaceOffset > 0 ? DragEdge.Left : DragEdge.Right;
        int dragWidth = getDragWidth(edge);
        int openOffset = edge == DragEdge.Left ? dragWidth : -dragWidth;
        boolean open;
        if (Math.abs(velocityX) > minFlingVelocity) {
            // Flinging toward the open side opens, the other way closes.
            open = edge == DragEdge.Left ? velocityX > 0 : velocityX < 0;
        } else {
            open = Math.abs(surfaceOffset) > dragWidth / 2;
        }
        settleTo(open ? openOffset : 0);
    }
    //endregion
}
