package com.solnero.app.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvinia.sink.Sink;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnero.app.AppBaseActivity;
import com.solnero.app.R;
import com.solnero.app.util.ActivityInitHelper;

/**
 * Reads a TV's QR code through the camera and returns the TV to the caller as a secure Sink (result
 * extra "sink"). The TV's code holds name#:#deviceId#:#1 (CodeSender.buildInfoMessage): its name,
 * the address senders reach it at, and its receiver kind. Any other code is passed over and the scan
 * goes on. Each preview frame is decoded as it arrives, on the main thread.
 */
public class ScanQRActivity extends AppBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanQRActivity";
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.init(this);
        setContentView(R.layout.activity_scan_qr);
        SurfaceView preview = findViewById(R.id.svPreview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or no permission for it: nothing is scanned.
            Log.e(TAG, "camera: " + e.getMessage());
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview's first plane is its brightness, all zxing needs.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Sink sink = toSink(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
            if (sink != null) {
                releaseCamera();
                setResult(RESULT_OK, new Intent().putExtra("sink", sink));
                finish();
            }
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
    }

    /**
     * name#:#deviceId#:#receiver as a secure sink at the address deviceId, or null for other text.
     * The code carries no cast code.
     */
    private static Sink toSink(String text) {
        Log.d(TAG, "toSink() " + text);
        String[] parts = text.split("#:#");
        if (parts.length != 3 || !parts[2].matches("\\d+")) {
            return null;
        }
        return new Sink("", parts[0], parts[1], false, true, Integer.parseInt(parts[2]), true);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
