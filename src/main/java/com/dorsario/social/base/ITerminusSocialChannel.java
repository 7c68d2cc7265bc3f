/*
 * The contract between TerminusSocialManager and each channel. A channel is set up through one of
 * several channelInit forms and describes itself through getChannelInfo. Share, login and logout
 * report through ITerminusSocialCallback rather than a return value. Activity results are routed
 * through handleActivityResult.
 */
package com.dorsario.social.base;

import android.content.Context;
import android.content.Intent;

import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * A login and share channel, created by TerminusSocialManager from TerminusSocialConstants.CHANNELS.
 */
public interface ITerminusSocialChannel {
  void channelInit(Context context);

  void channelInit(Context context, String appKey, String secret);

  void channelInit(Context context, String appKey, String secret, String state);

  /**
   * Each channel defines the keys of args it reads.
   */
  void channelInit(Context context, HashMap<String, String> args);

  TerminusSocialChannelInfo getChannelInfo();

  /**
   * The outcome arrives on the callback, possibly after the call returns.
   */
  void share(TerminusSocialShareModel params, ITerminusSocialCallback callback);

  void login(ReadableMap params, ITerminusSocialCallback callback);

  void logout(ITerminusSocialCallback callback);

  /**
   * True when the result was this channel's own.
   */
  boolean handleActivityResult(int requestCode, int resultCode, Intent data);

  void envCheck();
}
