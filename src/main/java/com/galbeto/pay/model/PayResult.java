package com.galbeto.pay.model;

import com.facebook.react.bridge.WritableMap;

/**
 * A finished payment: the channel's type and name, and what it reported (may be null).
 */
public class PayResult {
  private final String channelType;
  private final String channelName;
  private final WritableMap result;

  public PayResult(String channelType, String channelName, WritableMap result) {
    this.channelType = channelType;
    this.channelName = channelName;
    this.result = result;
  }

  public WritableMap getResult() {
    return result;
  }
}
