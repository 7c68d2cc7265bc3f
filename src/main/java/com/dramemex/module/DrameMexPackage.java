/*
 * Plugs the app-update native module into React Native. The bridge calls both factory methods when
 * it builds its lists of modules and view managers.
 */
package com.dramemex.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app-update module, built with the context React Native passes in.
 */
public class DrameMexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh module that holds the context passed in, and the list contains
        // only that one module.
        return Arrays.<NativeModule>asList(
          new DrameMexModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package adds no native views.
        return Collections.emptyList();
    }

}
