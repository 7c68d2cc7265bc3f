/*
 * Exposes social login to JavaScript as the React Native module SocialLoginModule. Each call names
 * a channel in its params, and that channel is looked up in the TerminusSocialManager singleton.
 * The work goes to the channel with a callback that settles the JavaScript promise. Success
 * resolves with the result's formatForRCT() map, and failure rejects with the channel's error
 * code. Channel listing and the environment check cover every channel registered with the manager.
 */
package com.dorsario.social.login;

import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ContextBaseJavaModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.ITerminusSocialChannel;
import com.dorsario.social.base.TerminusSocialConstants;
import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.base.model.ITerminusSocialModel;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;

import java.util.Collection;

public class RCTAuthorizationModule extends ContextBaseJavaModule {

    final String tagName = "@terminus/react-native-social";

    private final String MODULE_NAME = "SocialLoginModule";

    public RCTAuthorizationModule(Context reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void login(ReadableMap params, final Promise promise) {
        FLog.i(tagName, "登录");
        // When getSocialChannel returns null it has already rejected the promise, so returning
        // here keeps the promise from being settled twice.
        ITerminusSocialChannel channel = getSocialChannel(params, promise);
        if (channel == null) {
           return;
        }
        // The full params map, channel key included, is passed on to the channel's login.
        channel.login(params, new ITerminusSocialCallback() {
            @Override
            public void onCompile(ITerminusSocialModel result) {
                promise.resolve(result.formatForRCT());
            }

            @Override
            public void onError(String errCode, Exception err) {
                promise.reject(errCode, err);
            }
        });
    }

    @ReactMethod
    public void logout(ReadableMap params, final Promise promise) {
        FLog.i(tagName, "退出登录");
        ITerminusSocialChannel channel = getSocialChannel(params, promise);
        if (channel == null) {
            return;
        }
        // Unlike login, logout passes no params to the channel.
        channel.logout(new ITerminusSocialCallback() {
            @Override
            public void onCompile(ITerminusSocialModel result) {
                promise.resolve(result.formatForRCT());
            }

            @Override
            public void onError(String errCode, Exception err) {
                promise.reject(errCode, err);
            }
        });
    }

    @ReactMethod
    public void getChannelInfo(final Promise promise) {
        FLog.i(tagName, "获取渠道信息");
        WritableArray result = Arguments.createArray();
        TerminusSocialManager manager = TerminusSocialManager.getInstance();
        Collection<TerminusSocialChannelInfo> channelInfoList = manager.getChannelInfo();
        // Each channel's info becomes one map in the array, in the collection's iteration order.
        for (TerminusSocialChannelInfo item : channelInfoList) {
            result.pushMap(item.formatForRCT());
        }
        promise.resolve(result);
    }

    /**
     * 环境检查
     */
    @ReactMethod
    public void envCheck() {
        // Returns nothing to JavaScript; each registered channel runs its own envCheck in turn.
        FLog.i(tagName, "环境检查");
        TerminusSocialManager manager = TerminusSocialManager.getInstance();
        Collection<ITerminusSocialChannel> channelList = manager.getAllChannel();
        for (ITerminusSocialChannel item : channelList) {
            item.envCheck();
        }
    }

    private ITerminusSocialChannel getSocialChannel(ReadableMap params, Promise promise) {
        // An unregistered name leads to a rejection with the SocialChannelNotFound code and a null
        // return, which callers must treat as already handled.
        String channel = params.getString("channel");
        ITerminusSocialChannel socialChannel = TerminusSocialManager.getInstance().getChannelByName(channel);
        if (socialChannel == null) {
           promise.reject(TerminusSocialConstants.SocialErrorCode.SocialChannelNotFound, new Throwable(String.format("cannot found channel: %s. please check", channel)));
           return null;
        }
        return socialChannel;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
