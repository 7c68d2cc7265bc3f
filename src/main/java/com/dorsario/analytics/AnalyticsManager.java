/*
 * Forwards app analytics calls to one IAnalytics channel, chosen by reflection from a fixed list
 * of class names when the lazily created singleton is built. The names are tried in order and the
 * first that loads is kept for the life of the manager. Every public method is a null-guarded
 * pass-through, so if no listed class loads, all calls quietly do nothing.
 */
package com.dorsario.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class AnalyticsManager {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AnalyticsManager manager = null;
    /**
     * Order is priority: createChannel stops at the first entry that can be instantiated.
     */
    private final String[] CHANNELS = {"com.dorsario.analytics.umeng.AnalyticsUMengChannel",
            "com.dorsario.analytics.emas.AnalyticsEmasChannel",
            "com.dorsario.analytics.firebase.AnalyticsFirebaseChannel",
            "com.dorsario.analytics.quickAplus.AnalyticsQuickAplusChannel"};
    /**
     * Stays null when no entry of CHANNELS loads, which is why each forwarding method checks it
     * first.
     */
    private IAnalytics analyticsChannel;

    private AnalyticsManager() {
        createChannel();
    }

    public static AnalyticsManager getInstance() {
        if (manager == null) {
            synchronized (AnalyticsManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two managers.
                if (manager == null) {
                    manager = new AnalyticsManager();
                }
            }
        }
        return manager;
    }

    public void preInit(Context context) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.preInit(context);
    }

    public void init(Context context) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.init(context);
    }

    public void init(Context context, HashMap<String, String> config) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.init(context, config);
    }

    public void autoTrack(Context context ,boolean enable) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.autoTrack(context, enable);
    }

    public void onPageStart(String pageName) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onPageStart(pageName);
    }

    public void onPageEnd(String pageName) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onPageEnd(pageName);
    }

    public void onResume(Context context) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onResume(context);
    }

    public void onPause(Context context) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onPause(context);
    }
    public void onEvent(Context context, ReadableMap map) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onEvent(context, map);
    }

    public void onUserRegister(Context context, String userID) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onRegister(context, userID);
    }

    public void onUserLogin(Context context, String userID) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onLogin(context, userID);
    }

    public void onUserLogout(Context context, String userID) {
        if (analyticsChannel == null) {return;}
        analyticsChannel.onLogout(context, userID);
    }

    private void createChannel() {
        // For example, if only the third listed class is present, the first two attempts print
        // stack traces and return null, and the third becomes the channel.
        for (String className : CHANNELS) {
            analyticsChannel = createChannelByClassName(className);
            if (analyticsChannel != null) {
                break;
            }
        }
    }

    private IAnalytics createChannelByClassName(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Catching Throwable turns a missing class, a missing public no-arg constructor, a
        // throwing constructor, a class that is not an IAnalytics, or a linkage error into null,
        // so the loop moves on.
        try {
            Constructor constructor = Class.forName(className).getConstructor();
            return (IAnalytics) constructor.newInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

}
