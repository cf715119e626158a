/*
 * Shows a camera QR scanner that opens IntentActivity with type "Detail" and the decoded text as
 * order_code. The camera permission is requested in onCreate: a refusal finishes the activity, and
 * a repeat request goes through showPermissionDialog. The camera starts in onResume, preferring a
 * back-facing one, and stops in onPause, so each return to the screen opens it again. The flash
 * button toggles flashOn and passes the new value to the scanner.
 */
package com.syrivan.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.activity.IntentActivity;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.SimpleCallback;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrcodeActivity extends DeepLinkActivity implements View.OnClickListener,
        ZXingScannerView.ResultHandler {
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
        // With askAgain on, the ask-again callback receives a UserResponse handler and hands it to
        // showPermissionDialog, which answers whether to ask again.
        PermissionManager permissionRequest = PermissionManager.Builder().permission(PermissionEnum.CAMERA);
        permissionRequest.askAgain(true);
        permissionRequest.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
            @Override
            public final void showRequestPermission(final rebus.permissionutils.AskAgainCallback.UserResponse handler) {
                showPermissionDialog(handler);
            }
        });
        permissionRequest.callback(new SimpleCallback() {
            @Override
            public final void result(boolean hasPermission) {
                // Without the camera permission the scanner cannot run, so the screen closes.
                if (!hasPermission) {
                    finish();
                }
            }
        }).ask(this);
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

        // A saved FLASH_STATE value is restored on recreation; a fresh start begins with the flash
        // off.
        if (state != null) {
            flashOn = state.getBoolean("FLASH_STATE", false);
        } else {
            flashOn = false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        // Prefer the back camera, otherwise fall back to the last camera found
        for (int i = 0; i < numberOfCameras; i++) {
            cameraId = i;
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // startCamera opens cameraId on the scanner's own camera thread, not on the main thread.
        scannerView.startCamera(cameraId);
        // Puts this activity into the controller's shared activeDialog field while it is in front.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopCamera releases the camera and quits its thread, so onResume starts a new one.
        scannerView.stopCamera();
    }

    @Override
    public final void handleResult(final Result rawResult) {
        Intent intent = new Intent(QrcodeActivity.this, IntentActivity.class);
        intent.putExtra("type", "Detail");
        // The decoded text goes through unchanged, and each handled result starts a new
        // IntentActivity.
        intent.putExtra("order_code", rawResult.getText());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_flash:
                // The value is flipped first and then applied, so the scanner and flashOn stay in
                // step.
                flashOn = !flashOn;
                scannerView.setFlash(flashOn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results go to PermissionManager.handleResult with this activity; super is not called.
        PermissionManager.handleResult(QrcodeActivity.this,
                requestCode, permissions, grantResults);
    }
}
