package com.dorsario.social.base;

import com.dorsario.social.base.model.ITerminusSocialModel;

/**
 * How a channel answers a login, logout or share: once, with a result or an error code from
 * TerminusSocialConstants.SocialErrorCode.
 */
public interface ITerminusSocialCallback {
  void onCompile(ITerminusSocialModel result);

  void onError(String errCode, Exception err);
}
