/*
 * Exposes payment operations to JavaScript as a React Native native module, and each call hands
 * off to the PayManager singleton. Channel callbacks become promise results: a success resolves
 * with the channel's map plus a success flag, and an error rejects with the channel's code. The
 * constructor registers an activity event listener that forwards activity results to PayManager,
 * so channels that use activity results get them for as long as the module exists.
 */
package com.galbeto.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.model.AddCardResult;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;

import java.util.ArrayList;

public class RNPayBridgeModule extends ReactContextBaseJavaModule{
  /**
   * Returned by getName; this is the name under which JavaScript finds the module.
   */
  private final String MODULE_NAME = "RNPayBridgeModule";
  /**
   * Log tag shared by every FLog call in this module.
   */
  final String tagName = "@terminus/react-native-payments";
  public RNPayBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Registered once per module instance, at construction, so no activity result is missed
    // between module creation and the first payment call.
    this.addListener();
  }



  @ReactMethod
  public void init( String appId , ReadableMap config){
    // The application context and the JavaScript config map are passed through unchanged; this
    // method returns nothing to JavaScript.
    PayManager.getInstance().init(getReactApplicationContext() , appId , config);
  }

  @ReactMethod
  public void checkSupport(String channel , Promise promise){
    FLog.i(tagName ,  "获取渠道信息");
    // The promise resolves with the channel's params, or with null when PayManager reports no
    // channel info.
    PayManager.getInstance().getChannelInfo(getReactApplicationContext(), channel, new IPayChannelHandler() {
      @Override
      public void onResult(PayChannel result) {
        if(promise != null){
          promise.resolve(result != null ? result.toParams() : null);
        }
      }
    });
  }

  @ReactMethod
  public void checkAllSupport(Promise prom){
    // Queries a fixed list of channel type codes synchronously. It passes a null handler and uses
    // the returned PayChannel instead. Codes with no channel info are skipped, so the array can
    // hold fewer than seven entries. The promise resolves once, after the loop.
    Context context = getReactApplicationContext();
    WritableArray result = Arguments.createArray();
    ArrayList<String> channelTypes = new ArrayList<>();
    channelTypes.add("1");
    channelTypes.add("2");
    channelTypes.add("3");
    channelTypes.add("30");
    channelTypes.add("50");
    channelTypes.add("60");
    channelTypes.add("70");
    for(String type : channelTypes){
      PayChannel channelInfo = PayManager.getInstance().getChannelInfo(context, type , null);
      if(channelInfo != null){
        result.pushMap(channelInfo.toParams());
      }
    }
    prom.resolve(result);
  }

  @ReactMethod
  public void Pay(String channel , ReadableMap config , Promise promise){
    FLog.i(tagName ,  "开始支付");
    // The ReadableMap is converted to a plain map because channels read keys from it directly; the
    // Alipay channel, for example, requires a String "sign" entry.
    PayManager.getInstance().pay(getReactApplicationContext(), channel, config.toHashMap(), new IPayResultHandler() {
      @Override
      public void onResult(PayResult result) {
        WritableMap payResult;
        // Uses the channel's own result map when there is one, otherwise an empty one. Either way
        // success is set to true, so a resolved Pay always carries success: true, and failures
        // arrive only through reject.
        if(result.getResult() != null){
          payResult = result.getResult();
        }else {
          payResult = Arguments.createMap();
        }
        payResult.putBoolean("success",  true);
        promise.resolve(payResult);
      }

      @Override
      public void onError(String code, Exception e) {
        // The rejection code is the channel's own code. For example, the Alipay channel passes
        // "10004" when the user cancels.
        promise.reject(code, e);
      }
    });
  }

  @ReactMethod
  public void addCardWallet(String channel , ReadableMap config, Promise promise){
    FLog.i(tagName ,  "增加卡片");
    // Follows the same resolve/reject pattern as Pay, but through the card-wallet handler.
    PayManager.getInstance().addCardWallet(getReactApplicationContext(), channel, config.toHashMap(), new IAddResultHandler() {
      @Override
      public void onAddCardResult(AddCardResult result) {
        WritableMap addResult ;
        if(result.getResult() != null){
          addResult =  result.getResult();
        }else {
          addResult = Arguments.createMap();
        }
        addResult.putBoolean("success",  true);
        promise.resolve(addResult);
      }

      @Override
      public void onError(String code, Exception e) {
        promise.reject(code, e);
      }
    });
  }


  @ReactMethod
  public void envCheck(){
    FLog.i(tagName ,  "环境检查");
    // Fire-and-forget: the checks only log, and nothing is returned to JavaScript.
    PayManager.getInstance().envCheck();
  }

  private void addListener(){
    getReactApplicationContext().addActivityEventListener(new ActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded, whatever its requestCode; filtering is left to
        // PayManager and the channels.
        PayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
      }

      @Override
      public void onNewIntent(Intent intent) {

      }
    });
  }

  @NonNull
  @Override
  public String getName() {
    return MODULE_NAME;
  }
  /**
   * Not read anywhere in this module.
   */
  private boolean firstResume = true ;
}
