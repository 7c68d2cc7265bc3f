/*
 * Receives a channel's info. PayManager passes null for unknown types.
 */
package com.galbeto.pay.extinterface;

import com.galbeto.pay.model.PayChannel;

public interface IPayChannelHandler {
  void onResult(PayChannel result);
}
