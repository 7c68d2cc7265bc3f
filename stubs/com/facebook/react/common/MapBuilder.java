/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.common;

import java.util.HashMap;

public class MapBuilder {
  public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<>();
  }
}
