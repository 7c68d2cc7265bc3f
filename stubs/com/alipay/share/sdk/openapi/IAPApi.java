/* Stand-in for Alipay's sign-in and share SDK (a service that can't be had here): only the members this project calls. */
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public interface IAPApi {
  boolean isZFBAppInstalled();

  boolean isZFBSupportAPI();

  boolean sendReq(BaseReq req);

  boolean handleIntent(Intent intent, IAPAPIEventHandler handler);
}
