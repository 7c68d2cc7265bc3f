/*
 * Alipay payment channel. init builds the SDK PayTask from an Activity, either the one given or
 * React's current activity, and switches the SDK to sandbox when PayEnvUtils says so. pay checks
 * that init succeeded and that a sign string is present, stores the caller's handler in the shared
 * payHandler field, and runs the blocking payV2 on a new thread. That thread posts the raw status
 * map to mHandler, which turns the status into onResult or an error code. Channel support is
 * judged only by whether the Alipay app package is installed. Card wallets and activity results
 * are not handled.
 */
package com.galbeto.pay.alipay.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galbeto.pay.PayEnvUtils;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.extinterface.IPayService;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;
import com.dorsario.social.base.utils.EnvCheckUtil;

import java.util.Map;

/**
 * 功能：支付调用 + 获取支付渠道信息
 */
public class AliIPayChannel implements IPayService {
    final String tagName = "@terminus/react-native-payments/alipay";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"; // 支付宝包名
    private static final int SDK_PAY_FLAG = 1; // 支付标记
    private static final int SDK_CHECK_FLAG = 2; // 查询标记
    /**
     * Stays null until init finds an Activity. pay refuses to run, and envCheck warns, while it is
     * null.
     */
    private PayTask alipayTask; // 支付宝payTask
    private Context mContext;
    /**
     * Written by pay and read by mHandler. Only the most recent pay call's handler is kept, so a
     * result is delivered to whichever handler is stored when the message arrives.
     */
    private IPayResultHandler payHandler;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * instance. handleMessage, and so every payHandler callback, runs there rather than on the pay
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (payHandler == null) {
                FLog.w(tagName, "回调参数异常");
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 支付宝官方状态码

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A 9000 status is the only success path. The full status map
                        // (resultStatus, result, memo) goes to the handler as the result map.
                        payHandler.onResult(new PayResult("1" , "ali pay" , payResult.toWritableMap()));
                    } else {
                        // Every other status becomes an error code: 8000 gives "10000", 6001 gives
                        // "10004", and any other status, including a null status, gives "10005".
                        if (TextUtils.equals(resultStatus, "8000")) {
                            FLog.i(tagName, "需要继续等待支付结果");
                            payHandler.onError("10000", new Exception("wait pay result"));
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            FLog.i(tagName, "用户取消支付");
                            payHandler.onError("10004", new Exception("pay cancel"));
                        } else {
                            FLog.w(tagName, "支付失败"+ payResult.toString());
                            payHandler.onError("10005", new Exception("pay error"));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private static class SingleHolder {
        /**
         * Holder idiom: the shared instance is created on the first getSingleInstance call. The
         * constructor is also public, and an instance built directly has its own context, task and
         * handler.
         */
        private static final AliIPayChannel instance = new AliIPayChannel();
    }

    public AliIPayChannel() {
    }

    @Override
    public void envCheck() {
        // A null context means init never ran. This method only logs and never throws.
        if (mContext == null) {
            FLog.w(tagName, "SDK未初始化，请检查初始化方法是否正常调用");
            return;
        }
        // 环境检查
        if (alipayTask == null) {
            FLog.w(tagName, "SDK初始化失败，请检查项目配置是否正常");
        }
        // Only the INTERNET permission is checked here.
        EnvCheckUtil.checkPermission(Manifest.permission.INTERNET, mContext, tagName);
    }

    /**
     * 通过单例返回AliIPayChannel实例
     *
     * @return AliIPayChannel
     */
    public static AliIPayChannel getSingleInstance() {
        return SingleHolder.instance;
    }

    @Override
    public void init(Context context, Object configMap) {
        this.mContext = context;
        // An Activity is used directly; a ReactApplicationContext supplies its current activity.
        // Any other context, or no current activity, leaves alipayTask unchanged, which means null
        // if init never set it.
        if (context instanceof Activity) {
            this.alipayTask = new PayTask((Activity) context);
        } else if (context instanceof ReactApplicationContext) {
            ReactApplicationContext reactApplicationContext = (ReactApplicationContext) context;
            if (reactApplicationContext.getCurrentActivity() != null) {
                this.alipayTask = new PayTask(reactApplicationContext.getCurrentActivity());
            }
        }

        // Sandbox mode is only ever turned on here; when the environment is not SANDBOX, the SDK
        // environment is left as it was.
        if (PayEnvUtils.getEnv() == PayEnvUtils.EnvEnum.SANDBOX) {
            FLog.i(tagName, "开启沙盒模式");
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }

    }

    /**
     * 获取支付宝渠道支持情况
     *
     * @param context 当前上下文环境
     * @param handler 支付渠道回调
     */
    @Override
    public PayChannel getChannelInfo(final Context context, IPayChannelHandler handler) {
        // Both support flags come from the same installed-app check. The handler is called
        // synchronously, and the same object is returned, so callers may pass a null handler.
        Boolean configIsReady = checkSupport(context);
        PayChannel result = new PayChannel("1" , "Ali pay", configIsReady, configIsReady);
        if(handler != null) {
            handler.onResult(result);
        }
        return result;
    }


    @Override
    public void pay(Context context, Map<String, Object> payParam, final IPayResultHandler handler) {
        // Checks run in order: a missing PayTask gives "10003" before the parameters are examined.
        if (this.alipayTask == null) {
            FLog.w(tagName, "SDK未初始化或者初始化失败");
            handler.onError("10003", new Exception("alipay channel init failed"));
            return;
        }
        // 缺少签名时返回参数错误
        if (!payParam.containsKey("sign") || TextUtils.isEmpty((String) payParam.get("sign"))) {
            FLog.w(tagName, "传入参数异常");
            handler.onError("10007", new Exception("argument error"));
            return;
        }
        final String key = (String) payParam.get("sign");
        // The handler is stored before the thread starts, so it is already in place when mHandler
        // receives the result.
        this.payHandler = handler;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow finishes, which is why it runs on its own
                // thread.
                Map<String, String> result = alipayTask.payV2(key, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // Each pay call starts a new thread; nothing limits concurrent payments.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void addCardWallet(Context context, Map<String, Object> params, IAddResultHandler addResultHandler) {
        // Only logs; addResultHandler is never called.
        FLog.w(tagName , "不支持此方法");
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 判断是否安装支付宝app
     *
     * @return 是否支持支付宝
     */
    public boolean checkSupport(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the "not installed" signal.
            packageManager.getPackageInfo(ALIPAY_PACKAGE, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FLog.w(tagName , "未安装支付宝app");
            e.printStackTrace();
            return false;
        }
    }

}
