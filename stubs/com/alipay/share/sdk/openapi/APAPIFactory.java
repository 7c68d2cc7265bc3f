/* Stand-in for Alipay's sign-in and share SDK (a service that can't be had here): only the members this project calls. */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class APAPIFactory {
  public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
    return new StandInApi(context);
  }

  /**
   * Installed and supported only when Alipay's package is on the device. A sent request is kept;
   * the reply comes as a result intent whose extras "errCode" and "errStr" become the response.
   */
  public static class StandInApi implements IAPApi {
    private final Context context;
    public BaseReq sentReq;

    StandInApi(Context context) {
      this.context = context;
    }

    @Override
    public boolean isZFBAppInstalled() {
      try {
        context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
        return true;
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
    }

    @Override
    public boolean isZFBSupportAPI() {
      return isZFBAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
      if (req == null) {
        return false;
      }
      sentReq = req;
      return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
      SendMessageToZFB.Resp resp = new SendMessageToZFB.Resp();
      resp.errCode = intent.getIntExtra("errCode", -1);
      resp.errStr = intent.getStringExtra("errStr");
      handler.onResp(resp);
      return true;
    }
  }
}
