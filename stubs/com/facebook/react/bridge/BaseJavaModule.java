/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  public Map<String, Object> getConstants() {
    return null;
  }

  @Override
  public void initialize() {
  }

  @Override
  public void onCatalystInstanceDestroy() {
  }
}
