/*
 * Surface view that waits for its surface, then attaches the camera given by the caller. It turns
 * the preview for portrait, starts it with the preview callback and triggers one autofocus.
 * Opening and releasing the camera stay with the caller, so the change and destroy callbacks do
 * nothing.
 */
package com.garvolix.reader.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：界面就绪后开始预览，设置预览回调和自动对焦（相机由CaptureActivity打开和释放）
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
            Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // If any step in this sequence fails, including autofocus on a camera without it, the
        // failure is logged and the remaining steps are skipped.
        try {
            mCamera.setDisplayOrientation(90); // 竖屏
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            // 相机已释放或不支持自动对焦
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // 相机在CaptureActivity中释放
    }
}
