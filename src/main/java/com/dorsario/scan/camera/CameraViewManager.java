/*
 * Supplies React Native with "CameraView", a SurfaceView. Each view opens the default camera when
 * it is attached and points the preview at its own surface holder. It stops and releases the
 * camera when detached. The camera field links those two callbacks. An open or preview failure is
 * logged, not thrown.
 */
package com.dorsario.scan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.facebook.common.logging.FLog;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/**
 * Makes the "CameraView": the back camera's preview while the view is attached to a window.
 */
public class CameraViewManager extends ViewManager<CameraViewManager.CameraView> {

    @Override
    public String getName() {
        return "CameraView";
    }

    @Override
    protected CameraView createViewInstance(ThemedReactContext reactContext) {
        return new CameraView(reactContext);
    }

    public static class CameraView extends SurfaceView {
        /**
         * Set on attach and cleared on detach. Non-null means this view still holds a camera that
         * detach must release.
         */
        Camera camera;

        public CameraView(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
                FLog.w("@terminus/react-native-code-scan", "camera open failed: " + e);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // A view whose Camera.open threw never got a camera, so detach has nothing to release.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // The camera is released before the superclass detaches the view.
            super.onDetachedFromWindow();
        }
    }
}
