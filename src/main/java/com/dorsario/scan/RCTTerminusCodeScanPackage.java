/*
 * Registers the scan module, the camera module and the camera view manager with React Native, so
 * all three are available once this package is added to the app.
 */
package com.dorsario.scan;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.dorsario.scan.camera.CameraModule;
import com.dorsario.scan.camera.CameraViewManager;

import java.util.Arrays;
import java.util.List;

public class RCTTerminusCodeScanPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances bound to the given context.
        return Arrays.<NativeModule>asList(
          new RCTTerminusCodeScanModule(reactContext),
          new CameraModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
         new CameraViewManager()
        );
    }

}
