/*
 * Reads this app's own manifest through PackageManager to check that a permission is requested or
 * an activity is declared, and to read an application meta-data string. The two checks only write
 * warnings under the caller's tag, so a missing entry never stops the caller, and a null context
 * is reported the same way.
 */
package com.dorsario.social.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.common.logging.FLog;

public class EnvCheckUtil {

    public static void checkPermission(String permission, Context context, String tag) {
        if (context == null) {
            FLog.w(tag, "context 为空，内部错误或者未调用初始化方法");
            return;
        }
        try {
            // GET_PERMISSIONS is what fills requestedPermissions; the match is exact and
            // case-sensitive, and any exception here is caught and only logged.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            boolean flag = false;
            for (String item : permissions) {
                if (item.equals(permission)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                FLog.w(tag, "AndroidManifest.xml 没有监测到 " + permission + ", 请在项目的 AndroidManifest.xml 中配置");
            }
        } catch (Exception e) {
            FLog.w(tag, e.toString());
        }
    }

    public static void checkActivityInfo(String component, Context context, String tag) {
        if (context == null) {
            FLog.w(tag, "context 为空，内部错误或者未调用初始化方法");
            return;
        }
        try {
            // The class name is resolved against this app's own package, so component must be a
            // fully qualified class name.
            ComponentName componentName = new ComponentName(context.getPackageName(), component);
            context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            FLog.w(tag, "AndroidManifest.xml 没有检测到 " + component + ", 请在项目的 AndroidManifest.xml 中配置");
        }
    }

    /**
     * Returns null when the bundle is absent, when the key is missing or not a string, or when any
     * exception occurs, including one from a null context.
     */
    public static String getMetaData(String key, Context context, String tag) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }
        } catch (Exception e) {
            FLog.w(tag, e.toString());
        }
        return null;
    }
}
