/*
 * The contract each payment channel implements. PayManager initializes every channel, then looks
 * channels up by type for pay, card-wallet and info calls.
 */
package com.galbeto.pay.extinterface;

import android.content.Context;
import android.content.Intent;

import com.galbeto.pay.model.PayChannel;

import java.util.Map;

/**
 * A payment channel that PayManager hands calls to.
 */
public interface IPayService {
  void envCheck();

  /**
   * config is the map PayManager.init received, and may be null.
   */
  void init(Context context, Object config);

  PayChannel getChannelInfo(Context context, IPayChannelHandler handler);

  void pay(Context context, Map<String, Object> params, IPayResultHandler handler);

  void addCardWallet(Context context, Map<String, Object> params, IAddResultHandler handler);

  void handleActivityResult(int requestCode, int resultCode, Intent data);
}
