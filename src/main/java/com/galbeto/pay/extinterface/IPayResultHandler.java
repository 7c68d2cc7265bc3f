/*
 * Receives a payment's result, or an error code with its cause.
 */
package com.galbeto.pay.extinterface;

import com.galbeto.pay.model.PayResult;

public interface IPayResultHandler {
  void onResult(PayResult result);

  void onError(String code, Exception e);
}
