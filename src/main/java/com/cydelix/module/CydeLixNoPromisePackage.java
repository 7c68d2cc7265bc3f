/*
 * Gives React Native one native module, CydeLixNoPromiseModule, built over the context it passes
 * in, and no view managers. Each createNativeModules call builds a new module instance.
 */
package com.cydelix.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app-info module, built with the context React Native passes in.
 */
public class CydeLixNoPromisePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
          new CydeLixNoPromiseModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
