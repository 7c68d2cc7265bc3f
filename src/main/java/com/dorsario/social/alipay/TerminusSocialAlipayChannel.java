/*
 * Connects the Alipay auth and share SDKs to the common channel interface. channelInit stores the
 * context, app id and state and builds the IAPApi object that every other method relies on. share
 * checks the api, sends a request built by ShareBundles and keeps its callback; the reply comes
 * back through handleActivityResult, then api.handleIntent, then onResp, which reports to that
 * kept callback. login runs an OpenAuthTask against an auth URL built from appKey and state, and
 * reports straight to its own callback.
 */
package com.dorsario.social.alipay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReadableMap;
import com.dorsario.social.alipay.results.LoginResult;
import com.dorsario.social.alipay.results.ShareResult;
import com.dorsario.social.alipay.share.ShareBundles;
import com.dorsario.social.alipay.utils.CurrentActivity;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.ITerminusSocialChannel;
import com.dorsario.social.base.TerminusSocialConstants;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is created by the manager through reflection; its fields stay empty until a
 * channelInit overload runs.
 */
public class TerminusSocialAlipayChannel implements ITerminusSocialChannel, IAPAPIEventHandler {
  final String tagName = "@terminus/react-native-social/alipay";
  Context mContext;

  String appKey = "";
  String state = "";

  IAPApi api;
  /**
   * Holds the callback of the most recent share call; onResp reports to it, and a newer share
   * replaces it.
   */
  private ITerminusSocialCallback _callback;

  @Override
  public void channelInit(Context context) {
    FLog.i(tagName, "SDK 初始化");
    if (context != null && !(context instanceof Application)) {
      mContext = context.getApplicationContext();
    }
    mContext = context;
    // The no-argument setup takes the app id and state from string resources rather than from the
    // caller.
    appKey = context.getResources().getString(R.string.alipay_app_id);
    state = mContext.getResources().getString(R.string.alipay_app_state);
    api = APAPIFactory.createZFBApi(mContext.getApplicationContext(), appKey, false);
  }

  @Override
  public void channelInit(Context context, String appKey, String secret) {
    // The state stays null here, so login's default URL then ends in the text state=null, since
    // string concatenation renders null that way.
    channelInit(context, appKey, secret, null);
  }

  @Override
  public void channelInit(Context context, String appKey, String secret, String state) {
    FLog.i(tagName, "SDK 初始化");
    if (context != null && !(context instanceof Application)) {
      mContext = context.getApplicationContext();
    }
    mContext = context;
    this.appKey = appKey;
    this.state = state;
    api = APAPIFactory.createZFBApi(context.getApplicationContext(), appKey, false);
  }

  @Override
  public void channelInit(Context context, HashMap<String, String> args) {
    // A missing key gives null from HashMap.get, and that null is passed on as is.
    channelInit(context, args.get("appKey"), args.get("secret"), args.get("state"));
  }

  @Override
  public TerminusSocialChannelInfo getChannelInfo() {
    TerminusSocialChannelInfo info = new TerminusSocialChannelInfo();
    info.setChannelName(TerminusSocialConstants.CHANNEL_ALIPAY);
    // Without an api, the returned info carries only the channel name and an empty sub-channel
    // list, with no support flags set.
    if (api != null) {
      info.setChannelAppInstall(api.isZFBAppInstalled());
      info.setChannelSupport(api.isZFBSupportAPI());
      info.setSupportLogin(true);
      info.setSupportShare(api.isZFBAppInstalled());
    }
    // An empty sub-channel list means the manager's sub-channel lookup never resolves to this
    // channel.
    info.setSubChannel(Arrays.asList());
    return info;
  }

  @Override
  public void share(TerminusSocialShareModel params, ITerminusSocialCallback callback) {
    // Null input returns silently, and no callback is invoked.
    if (callback == null || params == null) {
      return;
    }
    // The callback is stored before the check so that a later onResp can report to it;
    // channelCheck reports its own errors to the parameter.
    _callback = callback;
    if (!channelCheck(callback)) {
      return;
    }
    BaseReq req = ShareBundles.createReqByShareType(params, callback);
    api.sendReq(req);
  }

  @Override
  public void login(ReadableMap params, ITerminusSocialCallback callback) {
    // The guard tests mContext, not api, so login works once any channelInit overload has run.
    if (mContext == null) {
      callback.onError(TerminusSocialConstants.SocialErrorCode.SocialChannelNotInit, new Exception("alipay channel not init"));
      return;
    }

    // With appKey A and state S this gives ...app_id=A&scope=auth_user&state=S.
    String authURL = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appKey + "&scope=auth_user&state=" + state;
    // A caller-supplied url replaces the whole default URL, including app id and state.
    if (params.hasKey("url")) {
      authURL = params.getString("url");
    }
    Map<String, String> payload = new HashMap();
    payload.put("url", authURL);
    // getIdentifier returns 0 when no alipay_scheme string exists, and getString(0) then throws
    // Resources.NotFoundException.
    int resID = mContext.getResources().getIdentifier("alipay_scheme", "string", mContext.getPackageName());
    String scheme = mContext.getResources().getString(resID);
    OpenAuthTask authTask = new OpenAuthTask(CurrentActivity.getCurrentActivity(mContext));
    authTask.execute(
      scheme, OpenAuthTask.BizType.AccountAuth,
      payload, new OpenAuthTask.Callback() {
        @Override
        public void onResult(int requestCode, String resultCode, Bundle bundle) {
          // Only request code 9000 counts as success; any other code becomes SocialOAuthError with
          // an exception that has no message.
          if (requestCode == 9000) {
            callback.onCompile(new LoginResult(bundle));
          } else {
            callback.onError(TerminusSocialConstants.SocialErrorCode.SocialOAuthError, new Exception());
          }
        }
      },
      true);
  }

  @Override
  public void logout(ITerminusSocialCallback callback) {

  }

  /**
   * Reports the first failed condition to the callback and returns false, so callers only need to
   * return.
   */
  private boolean channelCheck(ITerminusSocialCallback callback) {
    if (api == null) {
      callback.onError(TerminusSocialConstants.SocialErrorCode.SocialChannelNotInit, new Exception("alipay channel not init"));
      return false;
    }
    if (!api.isZFBSupportAPI()) {
      callback.onError(TerminusSocialConstants.SocialErrorCode.SocialChannelNotSupport, new Exception("alipay channel not support"));
      return false;
    }
    return true;
  }

  @Override
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // The channel claims an activity result only for this exact code pair with non-null data;
    // returning true stops the manager from asking other channels.
    if (requestCode == 50505 && resultCode == 60606 && data != null) {
      api.handleIntent(data, this);
      return true;
    }

    return false;
  }

  @Override
  public void envCheck() {
    // Only logs warnings and never throws; after a null api it goes on to check the resource
    // strings.
    if (mContext == null) {
      FLog.w(tagName, "SDK 未初始化, 请检查初始化方法调用是否正常");
      return;
    }
    if (api == null) {
      FLog.w(tagName, "SDK 初始化失败");
    }
    // Reads the resources directly, so it checks the resource configuration even if the channel
    // was set up with explicit arguments.
    if (TextUtils.isEmpty(mContext.getResources().getString(R.string.alipay_app_id))) {
      FLog.w(tagName, "appKey 为空，请检查 generate-channel-config.js 配置项是否正确");
    }
    if (TextUtils.isEmpty(mContext.getResources().getString(R.string.alipay_scheme))) {
      FLog.w(tagName, "scheme 为空，请检查 generate-channel-config.js 配置项是否正确");
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    // Responses that arrive before any share call are ignored.
    if (_callback == null) {
      return;
    }
    // 0 成功, -2 用户取消
    if (baseResp.errCode == 0) {
      _callback.onCompile(new ShareResult());
    } else if (baseResp.errCode == -2) {
      _callback.onError(TerminusSocialConstants.SocialErrorCode.SocialUserCancel, new Exception("user cancer"));
    } else {
      // The SDK's error text becomes the exception message.
      _callback.onError(TerminusSocialConstants.SocialErrorCode.SocialFailed, new Exception(baseResp.errStr));
    }
  }
}
