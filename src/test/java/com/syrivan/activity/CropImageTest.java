/*
 * Checks the crop screen end to end on a 400 by 300 red PNG written to the cache directory. The
 * screen frames it as a 768 by 1024 bitmap, and one rotation turns that to 1024 wide. A drag then
 * moves the crop frame's bottom-right corner to the middle of the image, and cropping returns
 * RESULT_OK with the path of a 512 by 384 file. Before dragging, the corner points are mapped from
 * bitmap pixels to view coordinates, so the touch lands on the frame.
 */
package com.syrivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.custom.CropImageView;
import com.syrivan.view.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A picked image is framed at 3:4, rotated, its crop frame dragged smaller and the crop saved. */
public class CropImageTest extends AppTestBase {

    /**
     * All three events share one timestamp and there is only a single move, so the view sees a
     * jump straight from the start point to the end point.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aPickedImageIsRotatedAndCropped() throws Exception {
        // The crop screen reads its file from the extra_file_path extra, so the test writes the
        // picture there first.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("extra_file_path", picked.getAbsolutePath())).setup().get();
        CropImageView image = crop.findViewById(R.id.activity_crop_image_imgCrop);
        assertEquals(768, image.imageBitmap.getWidth());
        assertEquals(1024, image.imageBitmap.getHeight());

        crop.findViewById(R.id.activity_crop_image_btnRotation).performClick();
        assertEquals(1024, image.imageBitmap.getWidth());
        // Measuring and laying out the view at exactly 1024 by 768, the rotated bitmap's size,
        // fixes the image matrix used below.
        image.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 1024, 768);
        // The right-bottom corner of the frame, on screen, dragged to the middle of the image.
        float[] corner = {1024, 768, 512, 384};
        Matrix shown = new Matrix(image.getImageMatrix());
        // The image matrix works in drawable units, so preScale first turns bitmap pixels into
        // drawable units and postTranslate then adds the padding. If the drawable is as large as
        // the bitmap, the scale is 1.
        shown.preScale((float) image.getDrawable().getIntrinsicWidth() / 1024, (float) image.getDrawable().getIntrinsicHeight() / 768);
        shown.postTranslate(image.getPaddingLeft(), image.getPaddingTop());
        shown.mapPoints(corner);
        drag(image, corner[0], corner[1], corner[2], corner[3]);

        crop.findViewById(R.id.activity_crop_image_btnCrop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("extra_file_path"));
        // The saved crop keeps half of each side of the rotated 1024 by 768 bitmap, matching the
        // corner dragged to its middle.
        assertEquals(512, saved.getWidth());
        assertEquals(384, saved.getHeight());
        assertTrue(crop.isFinishing());
    }
}
