/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base);
    onHostResume(reactApplicationContext.getCurrentActivity());
  }
}
