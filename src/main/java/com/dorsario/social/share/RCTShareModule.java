/*
 * Exposes social sharing to JavaScript as the React Native module SocialShareModule. share looks
 * up the named channel in TerminusSocialManager and wraps the params in a
 * TerminusSocialShareModel. It then settles the promise from the channel's callback. From
 * initialize until the instance is destroyed, the module also forwards activity results to the
 * manager, so the listener's registration and removal must stay paired.
 */
package com.dorsario.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ContextBaseJavaModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.ITerminusSocialChannel;
import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.base.model.ITerminusSocialModel;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;

import java.util.Collection;

public class RCTShareModule extends ContextBaseJavaModule {

    private final String MODULE_NAME = "SocialShareModule";

    final String tagName = "@terminus/react-native-social";

    public RCTShareModule(Context reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void share(ReadableMap params, final Promise promise) {
        FLog.i(tagName, "分享");
        String channel = params.getString("channel");
        ITerminusSocialChannel socialChannel = TerminusSocialManager.getInstance().getChannelByName(channel);
        if(socialChannel == null) {
            // Unlike the login module, this rejection carries only a message and no error code.
            promise.reject(new Throwable(String.format("cannot found channel: %s. please check", channel)));
            return;
        }
        // The whole params map, channel key included, is handed to the share model constructor.
        TerminusSocialShareModel shareParams = new TerminusSocialShareModel(params);
        socialChannel.share(shareParams, new ITerminusSocialCallback() {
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
        // Builds the same channel list as SocialLoginModule's getChannelInfo, one map per
        // registered channel.
        for (TerminusSocialChannelInfo item : channelInfoList) {
            result.pushMap(item.formatForRCT());
        }
        promise.resolve(result);
    }

    /**
     * Holds the listener registered in initialize so that onCatalystInstanceDestroy can remove
     * that same instance.
     */
    ActivityEventListener activityEventListener;

    @Override
    public void initialize() {
        super.initialize();
        // The cast requires the module to have been constructed with a ReactApplicationContext;
        // any other Context fails here with a ClassCastException.
        ReactApplicationContext context = (ReactApplicationContext) getContext();
        context.addActivityEventListener(activityEventListener = new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // Every activity result the React context sees is passed on, whatever its request
                // code.
                TerminusSocialManager.getInstance().handleActivityResult(requestCode,resultCode,intent);
            }

            // New intents are ignored.
            @Override
            public void onNewIntent(Intent intent) {

            }
        });
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        ReactApplicationContext context = (ReactApplicationContext)getContext();
        // Removing the listener stops activity results from reaching the manager once the React
        // instance is torn down.
        context.removeActivityEventListener(activityEventListener);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
