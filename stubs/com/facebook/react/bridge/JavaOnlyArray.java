/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A list kept in Java; nested maps stay as they were pushed. */
public class JavaOnlyArray implements WritableArray {
  final ArrayList<Object> mBackingList = new ArrayList<>();

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public String getString(int index) {
    return (String) mBackingList.get(index);
  }

  @Override
  public void pushString(String value) {
    mBackingList.add(value);
  }

  @Override
  public void pushMap(ReadableMap map) {
    mBackingList.add(map);
  }

  @Override
  public String toString() {
    return JavaOnlyMap.toJava(this).toString();
  }
}
