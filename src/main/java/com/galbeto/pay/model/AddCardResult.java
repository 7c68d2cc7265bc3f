package com.galbeto.pay.model;

import com.facebook.react.bridge.WritableMap;

/**
 * A card added to a wallet, with what the channel reported (may be null).
 */
public class AddCardResult {
  private final WritableMap result;

  public AddCardResult(WritableMap result) {
    this.result = result;
  }

  public WritableMap getResult() {
    return result;
  }
}
