/*
 * Each createNativeModules call first has TerminusSocialManager initialise its existing channels
 * with the given context. It then returns the authorization and share modules built on that same
 * context. It registers no view managers.
 */
package com.dorsario.social;

import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.login.RCTAuthorizationModule;
import com.dorsario.social.share.RCTShareModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the login and share modules, and initialises every bundled channel with the context
 * React Native passes in.
 */
public class RCTSocialPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Channel setup runs before either module is constructed.
        TerminusSocialManager.getInstance().initExistChannel(reactContext);
        return Arrays.<NativeModule>asList(
          new RCTAuthorizationModule(reactContext),
          new RCTShareModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
