/*
 * Decodes the image whose path arrives as "extra_file_path", centre-crops it to a 3:4 portrait
 * area and scales that onto a 768×1024 bitmap shown in a CropImageView set to free-ratio cropping.
 * The rotate button replaces the view's bitmap with a copy turned 90 degrees. The crop button
 * writes the view's cropped bitmap as a JPEG into an "images" folder under the app's files
 * directory and returns that path under the same extra key. Leaving through back or crop plays a
 * slide transition.
 */
package com.syrivan.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.EnumHolder;
import com.syrivan.Utils.FontView;
import com.syrivan.custom.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {
	private FontView mRotateButton;
	private FontView mCropButton;
	private CropImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		AppUtils.slideInFromLeft(this);
		mRotateButton = (FontView) findViewById(R.id.activity_crop_image_btnRotation);
		mCropButton = (FontView) findViewById(R.id.activity_crop_image_btnCrop);
		mImageView = (CropImageView) findViewById(R.id.activity_crop_image_imgCrop);
		mRotateButton.setOnClickListener(this);
		mCropButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		String filePath = intent.getStringExtra("extra_file_path");
		mImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);

		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;					
		Bitmap mProfileImageBitmap = BitmapFactory.decodeFile(
				filePath); 
		
		// Closes without setting a result when the file cannot be decoded.
		if (mProfileImageBitmap == null) {
			finish();
			return;
		}
		int raito = EnumHolder.AspectRaito.FIRST;
		
		Rect crop = null;
		if (raito == EnumHolder.AspectRaito.FIRST) {
			// to get raito
			float ascpectRaito = (float)mProfileImageBitmap.getWidth() / mProfileImageBitmap.getHeight();
			float raitoWidth = 768;
			float raitoHeight = 1024;
			float pictureratio = raitoWidth / raitoHeight;
			
			if (ascpectRaito > pictureratio) {
				int w = (int) (mProfileImageBitmap.getHeight() * pictureratio);
				int x = (mProfileImageBitmap.getWidth() - w) / 2;
				crop = new Rect( x, 0, w + x, mProfileImageBitmap.getHeight ());
			} else {
				// Taller than 3:4 means trim top and bottom; e.g. 1000×2000 gives h = 1000 / 0.75
				// = 1333, y = (2000 − 1333) / 2 = 333, crop (0, 333, 1000, 1666).
				int h = (int) (mProfileImageBitmap.getWidth() / pictureratio);
				int y = (mProfileImageBitmap.getHeight() - h) / 2;
				crop = new Rect( 0, y, mProfileImageBitmap.getWidth(), y + h );
			}
		}
		else {
			crop = new Rect(0, 0, mProfileImageBitmap.getWidth(), mProfileImageBitmap.getHeight());
		}
		

		Rect dst = null;
		Bitmap bm = mProfileImageBitmap;

		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		// This branch fits the bitmap inside 768×1024 keeping its own ratio; e.g. 4000×3000 (1.333
		// > 0.75) gives height = 768 / 1.333 = 576 and a 768×576 target.
		if (raito == EnumHolder.AspectRaito.SECOND) {
			int width = 768, height = 1024;
			float bmpRatio = (float)bmWidth / bmHeight;
			float destRatio = (float)width / height;
			if (bmpRatio > destRatio) {
				height = (int)(width / bmpRatio);
			}
			else {
				width = (int)(height * bmpRatio);
			}
			dst = new Rect(0, 0, width, height);
		}
		else {
			dst = new Rect(0, 0, 768, 1024);
		}

		int dstWidth = dst.width();
		int dstHeight = dst.height();

		Bitmap newBm = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBm);
		// drawBitmap scales the crop rectangle of the source into dst, and FILTER_BITMAP_FLAG
		// smooths that scaling.
		canvas.drawBitmap(bm, crop, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		mImageView.setImageBitmap(newBm);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		AppUtils.slideInFromRight(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_crop_image_btnCrop:
			Bitmap bitmap = mImageView.getCroppedBitmap();
			try {
				File dir = new File(this.getFilesDir(), "images");
				if(!dir.exists()) {
					dir.mkdirs();
				}
				// The name is fixed, so each crop overwrites the previous file.
				File file = new File(dir, "croppedImage" + ".jpg");
				String filePath = file.getAbsolutePath();
                FileOutputStream fOut = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
				// The bitmap cannot be drawn after recycle, which is why this comes only after
				// compress has written it.
				bitmap.recycle();
				Intent intent = new Intent();
				intent.putExtra("extra_file_path", filePath);
				setResult(RESULT_OK, intent);
				finish();
				AppUtils.slideInFromRight(this);
			} catch (FileNotFoundException e) {
				Toast.makeText(this, "Could not save the cropped image", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, "Could not save the cropped image", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_crop_image_btnRotation:
			// rotate the current image by 90 degrees
			int degrees = CropImageView.RotationAngle.ROTATE_90D.degrees;
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotating by 90 degrees swaps width and height; the view's field is replaced before
			// setImageBitmap so later rotations start from the turned image.
			mImageView.imageBitmap = Bitmap.createBitmap(mImageView.imageBitmap, 0, 0,
					mImageView.imageBitmap.getWidth(), mImageView.imageBitmap.getHeight(), matrix, true);
			mImageView.setImageBitmap(mImageView.imageBitmap);
			break;

		default:
			break;
		}
	}
}
