/*
 * Implements the WeChat payment channel and receives the SDK's responses as its event handler.
 * init must run first: it stores the context, reads the app ID from a string resource, lets an
 * appId in a ReadableMap override it, and registers the SDK API object. pay checks support, stores
 * the result handler and sends a PayReq. The answer reaches onResp, directly or through
 * handleActivityResult, and payResultCallBack passes it to the stored handler and then clears it.
 */
package com.galbeto.pay.weixinpay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReadableMap;
import com.galbeto.pay.BaseApplication;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.extinterface.IPayService;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;
import com.dorsario.social.base.utils.EnvCheckUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WechatIPay implements IPayService, IWXAPIEventHandler {

  /**
   * handleActivityResult passes an Intent to the SDK only when both the request code and the
   * result code equal this value.
   */
  public static final int REQUEST_CODE = 10002;
  public static final int RESULT_CODE = 10002;
  final String tagName = "@terminus/react-native-payments/wechat";

  private Context mContext;
  private IWXAPI iwxapi;
  private IPayResultHandler payHandler;
  public static String wechatAppId;
  private static String wechatName = "com.tencent.mm";

  // 检查环境相关依赖环境
  @Override
  public void envCheck() {
    if (mContext == null) {
      FLog.w(tagName, "SDK未初始化，请检查初始化方法是否正常调用");
      return;
    }
    if (iwxapi == null) {
      FLog.w(tagName, "SDK初始化失败, 请检查配置项是否正确");
    }
    if (TextUtils.isEmpty(wechatAppId)) {
      FLog.w(tagName, "appid 为空，请检查 generate-channel-config.js 配置项是否正确");
    }
    EnvCheckUtil.checkActivityInfo(".wxapi.WXPayEntryActivity", mContext, tagName);
  }

  /*************************************
   *              初始化
   ************************************/

  private static class SingleHolder {
    /**
     * Holder idiom: the instance is created on the first getSingleInstance call, and class loading
     * makes that thread-safe.
     */
    private static final WechatIPay instance = new WechatIPay();
  }

  public static WechatIPay getSingleInstance() {
    return SingleHolder.instance;
  }

  @Override
  public void init(Context ctx, Object options) {
    this.mContext = ctx;
    wechatAppId = ctx.getResources().getString(R.string.WECHAT_APP_KEY);
    // An appId in the options overrides the resource value. Options that are not a ReadableMap are
    // ignored.
    if (options != null && options instanceof ReadableMap) {
      ReadableMap config = (ReadableMap) options;
      if (config.hasKey("appId")) {
        wechatAppId = config.getString("appId");
      }
    }

    // With a null app ID, iwxapi stays unset, so checkSupport returns false and pay fails with
    // code 10003.
    if (wechatAppId != null) {
      iwxapi = WXAPIFactory.createWXAPI(ctx, wechatAppId, false);
      iwxapi.registerApp(wechatAppId);
    }
  }

  @Override
  public PayChannel getChannelInfo(Context ctx, IPayChannelHandler handler) {
    // Both boolean arguments take the checkSupport result.
    Boolean isOpen = checkSupport(ctx);
    PayChannel payChannel = new PayChannel(
        "2", "Wechat pay", isOpen, isOpen);
    if (handler != null) {
      handler.onResult(payChannel);
    }
    return payChannel;
  }

  @Override
  public void addCardWallet(Context ctx, Map<String, Object> cardData, IAddResultHandler handler) {
    // Do nothing
  }

  /*************************************
   *              支付
   ************************************/

  @Override
  public void pay(Context ctx, Map<String, Object> params, IPayResultHandler handler) {
    // 检查依赖环境
    Boolean checkSupport = checkSupport(ctx);
    if (!checkSupport) {
      FLog.w(tagName, "微信 app 未安装");
      handler.onError("10003",
          new Exception("wechat  app not install"));
      return;
    }

    if (iwxapi == null) {
      FLog.w(tagName, "SDK未初始化或初始化失败");
      handler.onError("10003",
          new Exception("wechat channel init failed"));
      return;
    }

    // Stored before sending so the later SDK response can reach it. A new pay call replaces any
    // handler still waiting.
    payHandler = handler;

    // 微信支付
    PayReq req = new PayReq();
    // A value that is not a String makes its cast throw ClassCastException, reported as error
    // 10007 before anything is sent. Missing keys just leave fields null.
    try {
      req.appId = (String) params.get("appId");
      req.partnerId = (String) params.get("partnerId");
      // 预支付id
      req.prepayId = (String) params.get("prepayId");
      req.packageValue = (String) params.get("package");
      req.nonceStr = (String) params.get("nonceStr");
      req.timeStamp = (String) params.get("timeStamp");
      // sdk 签名
      req.sign = (String) params.get("sign");
    } catch (Exception e) {
      FLog.w(tagName, "参数错误 ", e.getMessage());
      handler.onError("10007", new Exception("argument error"));
      return;
    }
    iwxapi.sendReq(req); //发送到微信
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE && iwxapi != null) {
      iwxapi.handleIntent(data, this);
    }
  }

  // 自定义方法，微信回调触发支付结果处理
  public void payResultCallBack(boolean isSuccess, String code, String msg) {
    if (payHandler == null) {
      FLog.w(tagName, "handler 为空");
      return;
    }
    if (isSuccess) {
      FLog.i(tagName, "支付成功");
      payHandler.onResult(new PayResult("2", "Wechat pay", null));
    } else {
      FLog.w(tagName, "支付失败 " + code + msg);
      payHandler.onError(code, new Exception(msg));
    }
    // Cleared so each handler gets at most one result. A response arriving with no pending payment
    // only logs a warning.
    payHandler = null;
  }

  /**
   * False when the API is missing, the WeChat package is not installed, or the app's supported API
   * level is below paySupportedSdkInt.
   */
  public boolean checkSupport(Context ctx) {
    // The installed app must report at least this supported-API value for payment to be offered.
    int paySupportedSdkInt = 0x22000001;
    if (iwxapi == null || !BaseApplication.isInstall(wechatName)) {
      FLog.w(tagName, "SDK未初始化或者未安装app");
      return false;
    }
    return iwxapi.getWXAppSupportAPI() >= paySupportedSdkInt;
  }

  @Override
  public void onReq(BaseReq baseReq) {
    // Do nothing
  }

  // sdk 回调
  @Override
  public void onResp(BaseResp baseResp) {
    // errCode 0 is success. -2 is the cancel case, mapped to 10004. Any other code becomes 10005,
    // with the SDK's errStr as the message.
    if (baseResp != null && baseResp.errCode == 0) {
      payResultCallBack(true, null, null);
    } else if (baseResp != null && baseResp.errCode == -2) {
      // 用户取消
      payResultCallBack(false, "10004", baseResp.errStr);
    } else {
      payResultCallBack(false, "10005", baseResp.errStr);
    }
  }
}
