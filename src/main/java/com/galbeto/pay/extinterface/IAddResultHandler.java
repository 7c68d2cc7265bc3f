/*
 * Receives the result of adding a card, or an error code with its cause.
 */
package com.galbeto.pay.extinterface;

import com.galbeto.pay.model.AddCardResult;

public interface IAddResultHandler {
  void onAddCardResult(AddCardResult result);

  void onError(String code, Exception e);
}
