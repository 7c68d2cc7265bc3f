/*
 * Routes payment calls from the bridge to channel services keyed by a type string. pay,
 * addCardWallet and getChannelInfo each go to one channel, while init, envCheck and
 * handleActivityResult go to every channel. init should be called first: it stores the context
 * used for install checks and sets the environment before each channel initializes with the
 * config.
 */
package com.galbeto.pay;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.galbeto.pay.alipay.channel.AliIPayChannel;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.extinterface.IPayService;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.weixinpay.WechatIPay;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each call to the channel its type names: "1" Alipay, "2" WeChat Pay. Other types have no
 * channel here: their info is null and a pay is rejected with "10006".
 */
public class PayManager {
  private static final PayManager instance = new PayManager();
  /**
   * Insertion order sets the order of every call that goes to all channels: "1" first, then "2".
   */
  private final Map<String, IPayService> channels = new LinkedHashMap<>();

  private PayManager() {
    channels.put("1", AliIPayChannel.getSingleInstance());
    channels.put("2", WechatIPay.getSingleInstance());
  }

  public static PayManager getInstance() {
    return instance;
  }

  /**
   * A config whose "env" is "sandbox" switches the channels to the sandbox first.
   */
  public void init(Context context, String appId, ReadableMap config) {
    BaseApplication.context = context;
    // This only ever switches to sandbox. A later init without it leaves the environment as it
    // was.
    if (config != null && config.hasKey("env") && "sandbox".equals(config.getString("env"))) {
      PayEnvUtils.setEnv(PayEnvUtils.EnvEnum.SANDBOX);
    }
    for (IPayService channel : channels.values()) {
      channel.init(context, config);
    }
  }

  public PayChannel getChannelInfo(Context context, String channel, IPayChannelHandler handler) {
    IPayService service = channels.get(channel);
    // For an unknown type, the handler (if there is one) receives null and the caller also gets
    // null, with nothing thrown.
    if (service == null) {
      if (handler != null) {
        handler.onResult(null);
      }
      return null;
    }
    return service.getChannelInfo(context, handler);
  }

  public void pay(Context context, String channel, HashMap<String, Object> params, IPayResultHandler handler) {
    IPayService service = channels.get(channel);
    if (service == null) {
      handler.onError("10006", new Exception("channel not found: " + channel));
      return;
    }
    service.pay(context, params, handler);
  }

  public void addCardWallet(Context context, String channel, HashMap<String, Object> params, IAddResultHandler handler) {
    IPayService service = channels.get(channel);
    if (service == null) {
      handler.onError("10006", new Exception("channel not found: " + channel));
      return;
    }
    service.addCardWallet(context, params, handler);
  }

  public void envCheck() {
    for (IPayService channel : channels.values()) {
      channel.envCheck();
    }
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Every channel receives every result, whatever its request code.
    for (IPayService channel : channels.values()) {
      channel.handleActivityResult(requestCode, resultCode, data);
    }
  }
}
