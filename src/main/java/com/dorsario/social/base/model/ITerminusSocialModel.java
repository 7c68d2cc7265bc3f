package com.dorsario.social.base.model;

import com.facebook.react.bridge.WritableMap;

/**
 * A result handed to JS.
 */
public interface ITerminusSocialModel {
  WritableMap formatForRCT();
}
