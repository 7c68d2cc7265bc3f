/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A map kept in Java; nested maps and arrays stay as they were put. */
public class JavaOnlyMap implements WritableMap {
  private final HashMap<String, Object> mBackingMap = new HashMap<>();

  @Override
  public boolean hasKey(String name) {
    return mBackingMap.containsKey(name);
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mBackingMap.get(name);
  }

  @Override
  public String getString(String name) {
    return (String) mBackingMap.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) mBackingMap.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) mBackingMap.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  /** Nested maps and arrays become HashMaps and ArrayLists too. */
  @Override
  public HashMap<String, Object> toHashMap() {
    // React Native's own JavaOnlyMap returns a shallow copy here, so nested values stay
    // JavaOnlyMap and JavaOnlyArray. This stub converts them through toJava instead.
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
      result.put(entry.getKey(), toJava(entry.getValue()));
    }
    return result;
  }

  static Object toJava(Object value) {
    if (value instanceof JavaOnlyMap) {
      return ((JavaOnlyMap) value).toHashMap();
    }
    if (value instanceof JavaOnlyArray) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : ((JavaOnlyArray) value).mBackingList) {
        list.add(toJava(item));
      }
      return list;
    }
    return value;
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    mBackingMap.put(key, value);
  }

  @Override
  public String toString() {
    return toHashMap().toString();
  }
}
