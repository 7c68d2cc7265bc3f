/* Stand-in for WeChat's OpenSDK (a billing service that can't be had here): only the members this project calls. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
  private static int supportAPI = 0;

  /** For tests only: the API level every later getWXAppSupportAPI reports (0: unsupported). */
  public static void setStandInSupportAPI(int level) {
    supportAPI = level;
  }

  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new StandInApi();
  }

  /**
   * Keeps the sent request; the reply comes as a result intent whose extras "errCode" and "errStr"
   * become the response.
   */
  public static class StandInApi implements IWXAPI {
    public BaseReq sentReq;

    @Override
    public boolean registerApp(String appId) {
      return true;
    }

    @Override
    public int getWXAppSupportAPI() {
      return supportAPI;
    }

    @Override
    public boolean sendReq(BaseReq req) {
      sentReq = req;
      return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
      BaseResp resp = new BaseResp();
      resp.errCode = intent.getIntExtra("errCode", -1);
      resp.errStr = intent.getStringExtra("errStr");
      handler.onResp(resp);
      return true;
    }
  }
}
