package com.dorsario.social.alipay.results;

import com.dorsario.social.base.model.ITerminusSocialModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * A share Alipay reported done; it carries nothing more.
 */
public class ShareResult implements ITerminusSocialModel {
  @Override
  public WritableMap formatForRCT() {
    return Arguments.createMap();
  }
}
