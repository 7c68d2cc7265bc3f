/*
 * Maps each IAnalytics call onto UMConfigure or MobclickAgent. preInit and init(Context) look up
 * the key and channel in the manifest through EnvCheckUtil.getMetaData. init(Context, HashMap)
 * takes them from the map instead. The class keeps no state, so the order of preInit and init is
 * up to the caller.
 */
package com.dorsario.analytics.umeng;

import android.content.Context;

import com.dorsario.analytics.IAnalytics;
import com.dorsario.social.base.utils.EnvCheckUtil;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng analytics. The app key and channel come from the manifest meta-data UMENG_APPKEY and
 * UMENG_CHANNEL, or from the config map given to init ("appKey", "channel").
 */
public class AnalyticsUMengChannel implements IAnalytics {
    private static final String TAG = "@terminus/react-native-analytics";

    public AnalyticsUMengChannel() {
    }

    @Override
    public void preInit(Context context) {
        UMConfigure.preInit(context, EnvCheckUtil.getMetaData("UMENG_APPKEY", context, TAG), EnvCheckUtil.getMetaData("UMENG_CHANNEL", context, TAG));
    }

    @Override
    public void init(Context context) {
        UMConfigure.init(context, EnvCheckUtil.getMetaData("UMENG_APPKEY", context, TAG), EnvCheckUtil.getMetaData("UMENG_CHANNEL", context, TAG),
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    public void init(Context context, HashMap<String, String> config) {
        // A missing key passes null to UMConfigure.init.
        UMConfigure.init(context, config.get("appKey"), config.get("channel"), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    public void autoTrack(Context context, boolean enable) {
        // true selects automatic page collection. false selects manual mode, where onPageStart and
        // onPageEnd report pages.
        MobclickAgent.setPageCollectionMode(enable ? MobclickAgent.PageMode.AUTO : MobclickAgent.PageMode.MANUAL);
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The map holds the event id under "eventId" and, optionally, its attributes under "attributes".
     */
    @Override
    public void onEvent(Context context, ReadableMap map) {
        // Without an attributes key the event gets an empty map. With one, the nested values are
        // copied by toHashMap, so {"item":"42"} gives item "42".
        Map<String, Object> attributes = map.hasKey("attributes") ? map.getMap("attributes").toHashMap() : new HashMap<String, Object>();
        MobclickAgent.onEventObject(context, map.getString("eventId"), attributes);
    }

    @Override
    public void onRegister(Context context, String userID) {
        // Registration signs the profile in exactly as onLogin does.
        MobclickAgent.onProfileSignIn(userID);
    }

    @Override
    public void onLogin(Context context, String userID) {
        MobclickAgent.onProfileSignIn(userID);
    }

    @Override
    public void onLogout(Context context, String userID) {
        // userID is not used; sign-off takes no id.
        MobclickAgent.onProfileSignOff();
    }
}
