/* Stand-in for Alipay's sign-in and share SDK (a service that can't be had here): only the members this project calls. */
package com.alipay.share.sdk.openapi;

public abstract class BaseResp {
  public int errCode;
  public String errStr;
}
