/*
 * A mutable holder that a channel fills through its setters. formatForRCT then turns it into a JS
 * map with the name, four flags and a subChannel array. The flags start false and the name null
 * until set.
 */
package com.dorsario.social.base.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * What a channel reports of itself; the flags stay false until the channel sets them.
 */
public class TerminusSocialChannelInfo implements ITerminusSocialModel {
  private String channelName;
  private boolean channelAppInstall;
  private boolean channelSupport;
  private boolean supportLogin;
  private boolean supportShare;
  /**
   * Never null: it starts empty, and setSubChannel replaces null with a new empty list, so
   * formatForRCT can always loop over it.
   */
  private List<String> subChannel = new ArrayList<>();

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public void setChannelAppInstall(boolean channelAppInstall) {
    this.channelAppInstall = channelAppInstall;
  }

  public void setChannelSupport(boolean channelSupport) {
    this.channelSupport = channelSupport;
  }

  public void setSupportLogin(boolean supportLogin) {
    this.supportLogin = supportLogin;
  }

  public void setSupportShare(boolean supportShare) {
    this.supportShare = supportShare;
  }

  public void setSubChannel(List<String> subChannel) {
    this.subChannel = subChannel == null ? new ArrayList<String>() : subChannel;
  }

  /**
   * Returns the held list itself, so a caller's changes to it appear in later formatForRCT output.
   */
  public List<String> getSubChannel() {
    return subChannel;
  }

  @Override
  public WritableMap formatForRCT() {
    WritableMap map = Arguments.createMap();
    // The name is null when setChannelName was never called.
    map.putString("channelName", channelName);
    map.putBoolean("channelAppInstall", channelAppInstall);
    map.putBoolean("channelSupport", channelSupport);
    map.putBoolean("supportLogin", supportLogin);
    map.putBoolean("supportShare", supportShare);
    WritableArray subChannels = Arguments.createArray();
    // For example, ["a","b"] becomes the JS array ["a","b"], in the same order.
    for (String item : subChannel) {
      subChannels.pushString(item);
    }
    map.putArray("subChannel", subChannels);
    return map;
  }
}
