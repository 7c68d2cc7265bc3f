/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);

  void pushMap(ReadableMap map);
}
