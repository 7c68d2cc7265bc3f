/* Stand-in for WeChat's OpenSDK (a billing service that can't be had here): only the members this project calls. */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
  public int errCode;
  public String errStr;
}
