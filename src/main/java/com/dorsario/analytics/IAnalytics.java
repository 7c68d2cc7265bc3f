/*
 * Groups the calls an analytics channel must take: setup through preInit, init with or without a
 * config map, and autoTrack; page and activity lifecycle; custom events given as a JS map; and
 * user register, login and logout.
 */
package com.dorsario.analytics;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * One analytics channel; AnalyticsManager forwards every call to the channel it loaded.
 */
public interface IAnalytics {

    void preInit(Context context);

    void init(Context context);

    /**
     * Each channel defines the config keys it reads; the UMeng channel reads appKey and channel.
     */
    void init(Context context, HashMap<String, String> config);

    void autoTrack(Context context, boolean enable);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onResume(Context context);

    void onPause(Context context);

    void onEvent(Context context, ReadableMap map);

    void onRegister(Context context, String userID);

    void onLogin(Context context, String userID);

    void onLogout(Context context, String userID);
}
