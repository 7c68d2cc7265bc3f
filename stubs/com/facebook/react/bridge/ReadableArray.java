/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);
}
