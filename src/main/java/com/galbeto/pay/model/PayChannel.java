/*
 * An immutable description of one payment channel, converted into a bridge map for the JavaScript
 * side.
 */
package com.galbeto.pay.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * A channel's type, name, and whether its app is installed and the payment supported.
 */
public class PayChannel {
  private final String channelType;
  private final String channelName;
  private final Boolean isInstalled;
  private final Boolean isSupported;

  public PayChannel(String channelType, String channelName, Boolean isInstalled, Boolean isSupported) {
    this.channelType = channelType;
    this.channelName = channelName;
    this.isInstalled = isInstalled;
    this.isSupported = isSupported;
  }

  /**
   * Builds a new map on each call, with the keys channelType, channelName, isInstalled and
   * isSupported. The two Boolean fields are unboxed by putBoolean.
   */
  public WritableMap toParams() {
    WritableMap map = Arguments.createMap();
    map.putString("channelType", channelType);
    map.putString("channelName", channelName);
    map.putBoolean("isInstalled", isInstalled);
    map.putBoolean("isSupported", isSupported);
    return map;
  }
}
