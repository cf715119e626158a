/*
 * Keeps the crop frame in bitmap pixels and maps it to the view only when drawing or reading a
 * touch, through bitmapToView and its inverse. setImageBitmap resets the frame, onTouchEvent moves
 * or resizes it inside the bitmap, onDraw shades everything outside it and getCroppedBitmap cuts
 * it out. The drag target chosen on ACTION_DOWN and the last touch point carry state from one
 * touch event to the next.
 */
package com.syrivan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows imageBitmap under a crop frame. The user drags inside the frame to move it and near a
 * corner to resize it (in RATIO_FREE mode to any shape); getCroppedBitmap returns the part of the
 * bitmap inside the frame. The frame covers the whole image each time a bitmap is set.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_FREE
    }

    public enum RotationAngle {
        ROTATE_90D(90);

        public final int degrees;

        RotationAngle(int degrees) {
            this.degrees = degrees;
        }
    }

    /** The bitmap shown; the caller may replace it and set it again. */
    public Bitmap imageBitmap;

    private CropMode cropMode = CropMode.RATIO_FREE;
    /** The frame, in bitmap pixels. */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** What is dragged: a corner 0-3 (left-top, right-top, right-bottom, left-bottom), 4 the frame, -1 nothing. */
    private int dragged = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // bitmapToView reads getImageMatrix, which follows this scale type, so the drawn frame and
        // touch mapping line up with the image.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            // A null bitmap leaves the old frame in place; onDraw and onTouchEvent then return
            // early.
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The part of the bitmap inside the frame, or null when there is no bitmap. */
    public Bitmap getCroppedBitmap() {
        if (imageBitmap == null) {
            return null;
        }
        Rect r = new Rect();
        // Rounding then clipping: frame (10.4, 20.6, 110.5, 220.2) becomes left 10, top 21, right
        // 111, bottom 220, a 101 × 199 crop.
        frame.round(r);
        r.intersect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        // Math.max keeps width and height at least 1, which createBitmap requires.
        return Bitmap.createBitmap(imageBitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Bitmap pixels to view coordinates. */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (imageBitmap == null || drawable == null) {
            return matrix;
        }
        // Covers a drawable whose intrinsic size differs from the bitmap: a 1000 px wide bitmap
        // behind a 500 px wide drawable scales by 0.5.
        matrix.setScale((float) drawable.getIntrinsicWidth() / imageBitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / imageBitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null) {
            return;
        }
        RectF shown = new RectF();
        bitmapToView().mapRect(shown, frame);
        // The top and bottom bands span the full width; the left and right bands cover only the
        // frame's rows, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageBitmap == null) {
            return false;
        }
        Matrix toBitmap = new Matrix();
        bitmapToView().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp grab radius is turned into bitmap pixels, so the corner reach stays
                // the same size on screen at any scale.
                float reach = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
                float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                        {frame.right, frame.bottom}, {frame.left, frame.bottom}};
                // Corners are tested after the inside test and each later corner overrides an
                // earlier one, so a corner beats a move and on a tiny frame the last corner in
                // reach wins.
                dragged = frame.contains(x, y) ? 4 : -1;
                for (int i = 0; i < corners.length; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= reach) {
                        dragged = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == 4) {
                    // Clamping keeps the frame inside the bitmap: with frame.left at 5, a drag of
                    // -20 moves it only -5.
                    float dx = Math.max(-frame.left, Math.min(x - lastX, imageBitmap.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, imageBitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else if (dragged >= 0 && cropMode == CropMode.RATIO_FREE) {
                    // No side can shrink below a tenth of the bitmap's shorter side, e.g. 60 px
                    // for an 800 × 600 bitmap.
                    float min = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight()) / 10f;
                    x = Math.max(0, Math.min(x, imageBitmap.getWidth()));
                    y = Math.max(0, Math.min(y, imageBitmap.getHeight()));
                    if (dragged == 0 || dragged == 3) frame.left = Math.min(x, frame.right - min);
                    else frame.right = Math.max(x, frame.left + min);
                    if (dragged == 0 || dragged == 1) frame.top = Math.min(y, frame.bottom - min);
                    else frame.bottom = Math.max(y, frame.top + min);
                }
                invalidate();
                break;
            default:
                // Up, cancel and every other action end the drag.
                dragged = -1;
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true even when nothing is grabbed keeps this gesture's move and up events
        // coming.
        return true;
    }
}
