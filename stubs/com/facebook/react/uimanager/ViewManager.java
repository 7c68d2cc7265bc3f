/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }
}
