/*
 * Copies the six string fields of the JS share params once, when it is constructed. The fields are
 * final strings, so later changes to the params map do not reach the model.
 */
package com.dorsario.social.base.model;

import com.facebook.react.bridge.ReadableMap;

/**
 * What a share reads from the JS params: "type" (one of TerminusSocialConstants.SHARE_TYPE_*),
 * "title", "text", "imageUrl", "webpageUrl" and "thumbImageUrl"; a missing key gives null.
 */
public class TerminusSocialShareModel {
  private final String type;
  private final String title;
  private final String text;
  private final String imageUrl;
  private final String webpageUrl;
  private final String thumbImageUrl;

  /**
   * params must not be null, because every field is read from it here.
   */
  public TerminusSocialShareModel(ReadableMap params) {
    type = getString(params, "type");
    title = getString(params, "title");
    text = getString(params, "text");
    imageUrl = getString(params, "imageUrl");
    webpageUrl = getString(params, "webpageUrl");
    thumbImageUrl = getString(params, "thumbImageUrl");
  }

  /**
   * Checks hasKey first, so an absent key gives null.
   */
  private static String getString(ReadableMap params, String key) {
    return params.hasKey(key) ? params.getString(key) : null;
  }

  public String getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getWebpageUrl() {
    return webpageUrl;
  }

  public String getThumbImageUrl() {
    return thumbImageUrl;
  }
}
