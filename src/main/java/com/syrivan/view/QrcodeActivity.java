package com.syrivan.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.b.q;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.activity.IntentActivity;

import d.a.c_2;
import d.a.d_2;
import d.a.f;

import me.dm7.barcodescanner.a.b_2;
import me.dm7.barcodescanner.a.b_2$1;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scanner screen; each scan result opens a detail screen through IntentActivity.
 */
public class QrcodeActivity extends DeepLinkActivity implements View.OnClickListener,
        ZXingScannerView.a_2 {
    private ZXingScannerView scannerView;
    private boolean autoFocus = true;
    private boolean useBackCamera = true;
    private String cameraIdKey = "CAMERA_ID";
    private ImageView flashButton;
    private ImageView cameraSwitchButton;
    private boolean flashOn;
    private int cameraId = -1;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.camera_overlay_layout);
        d_2 permissionRequest = d_2.a().a(c_2.CAMERA);
        permissionRequest.c = true;
        permissionRequest.b = new d.a.a_2() {
            @Override
            public final void a(final d.a.a_2.a_3 handler) {
                showPermissionDialog(handler);
            }
        };
        permissionRequest.a(new f() {
            @Override
            public final void a(boolean hasPermission) {
                // Denied camera permission closes the scanner, since there is nothing to show
                // without it.
                if (!hasPermission) {
                    finish();
                }
            }
        }).a(this, null, null);
        final ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        scannerView = findViewById(R.id.mScannerView);
        flashButton = findViewById(R.id.img_flash);
        cameraSwitchButton = findViewById(R.id.img_camera);

        flashButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);

        // A fresh start always begins with the flash off; only a restored state can turn it on.
        if (state != null) {
            flashOn = state.getBoolean("FLASH_STATE", false);
        } else {
            flashOn = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.onBackPressed().
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        me.dm7.barcodescanner.a.a_2 scVw = scannerView;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId = -1;
        // With no cameras, cameraId stays -1. With only a front camera at 0 it is 0; with front 0
        // and back 1 it is 1.
        int numberOfCameras = Camera.getNumberOfCameras();
        // Prefer the back camera, otherwise fall back to the last camera found
        for (int i = 0; i < numberOfCameras; i++) {
            cameraId = i;
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // scVw.c is null after every onPause, so each resume creates a new one before posting.
        if (scVw.c == null) scVw.c = new b_2(scVw);
        b_2 b2 = scVw.c;
        // The work for cameraId is posted to scVw.c's looper, not run on the main thread.
        new Handler(b2.getLooper()).post(new b_2$1(b2, cameraId));
        AppController.getInstance().activeDialog = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        me.dm7.barcodescanner.a.a_2 scVw = scannerView;
        // Releases only when scVw.a is set and then nulls it, so a second pause skips it.
        if (scVw.a != null) {
            scVw.b.b();
            scVw.b.a(null, null);
            scVw.a.a.release();
            scVw.a = null;
        }

        if (scVw.c != null) {
            // Quit and nulled here so onResume builds a new one instead of reusing this one.
            scVw.c.quit();
            scVw.c = null;
        }
    }

    @Override
    public final void a(final q rawResult) {
        // Each result starts a new screen without finishing this one, so back returns to the
        // scanner.
        Intent intent = new Intent(QrcodeActivity.this, IntentActivity.class);
        intent.putExtra("type", "Detail");
        intent.putExtra("order_code", rawResult.a);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_flash:
                // flashOn is flipped before setFlash so it always matches the last requested
                // state.
                flashOn = !flashOn;
                scannerView.setFlash(flashOn);
                break;
            // Any other id, including the camera switch button, does nothing here.
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results go to d_2.a with this activity; super is not called.
        d_2.a(QrcodeActivity.this,
                requestCode, permissions, grantResults);
    }
}
