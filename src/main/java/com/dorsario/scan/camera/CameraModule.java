package com.dorsario.scan.camera;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Exposed to JavaScript as "CameraModule", beside the camera view that CameraViewManager makes.
 */
public class CameraModule extends ReactContextBaseJavaModule {
    public CameraModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CameraModule";
    }
}
