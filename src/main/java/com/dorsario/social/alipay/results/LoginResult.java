/*
 * Keeps the bundle from a sign-in and copies it into a JS map only when formatForRCT is called.
 */
package com.dorsario.social.alipay.results;

import android.os.Bundle;

import com.dorsario.social.base.model.ITerminusSocialModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Alipay's sign-in answer: every entry of its bundle, as strings.
 */
public class LoginResult implements ITerminusSocialModel {
  private final Bundle bundle;

  public LoginResult(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public WritableMap formatForRCT() {
    WritableMap map = Arguments.createMap();
    // A null bundle gives an empty map. Values go through String.valueOf, so an int 3 becomes "3",
    // and null values stay null.
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        map.putString(key, value == null ? null : String.valueOf(value));
      }
    }
    return map;
  }
}
