/*
 * Bridges app and device details to React Native JavaScript. getConstants fills a map once from
 * manifest meta-data and package info, and each lookup falls back to a default value when it
 * fails. The promise methods return the device id, the serial number (requesting the phone-state
 * permission first if needed), the accessibility state, the connection quality and a download
 * rate, or open the app's system settings page. getNetSpeed is the only method with state: it
 * keeps a byte count and a timestamp in two fields between calls and measures each call against
 * the previous one.
 */
package com.cydelix.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.cydelix.module.utils.AccessibilityUtil;
import com.cydelix.module.utils.InternetQuality;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class CydeLixNoPromiseModule extends ReactContextBaseJavaModule {
    private static final String TAG = "@terminus/react-native-appinfo";

    /**
     * Baselines for getNetSpeed, set at the end of each call. Both start at zero, so the first
     * call measures the total byte count over the time since the epoch, not a recent interval.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    public CydeLixNoPromiseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Reads the integer meta-data TRNW_CHANNEL_CODE through the current activity's application. A
     * missing activity or missing meta-data throws and ends in the "0000" fallback. An absent key
     * makes Bundle.getInt return 0, which also formats as "0000".
     */
    private String getDefaultChannelCode() {
        try {
            ApplicationInfo appInfo = getCurrentActivity().getApplication().getPackageManager()
                    .getApplicationInfo(getCurrentActivity().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            // Zero-pads to at least four digits, so 7 gives "0007" and 12345 stays "12345".
            return String.format("%04d", appInfo.metaData.getInt("TRNW_CHANNEL_CODE"));
        } catch (Exception e) {
            FLog.w(TAG, "getDefaultChannelCode failed");
            FLog.w(TAG, "Please configure the corresponding meta-data in the AndroidManifest file");
            return "0000";
        }
    }

    private String getDefaultChannelValue() {
        try {
            ApplicationInfo appInfo = getCurrentActivity().getApplication().getPackageManager()
                    .getApplicationInfo(getCurrentActivity().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key, so the result can be null rather
            // than the fallback below.
            return appInfo.metaData.getString("TRNW_CHANNEL_VALUE");
        } catch (Exception e) {
            FLog.w(TAG, "getDefaultChannelValue failed");
            FLog.w(TAG, "Please configure the corresponding meta-data in the AndroidManifest file");
            e.printStackTrace();
            return "unknow";
        }
    }

    private String getDevId() {
        try {
            // Any exception from the UTDevice call becomes an empty string, which getDeviceId
            // passes through as "".
            return UTDevice.getUtdid(getReactApplicationContext());
        } catch (Exception e) {
            FLog.w(TAG, "getDevId fail");
            e.printStackTrace();
            return "";
        }
    }


    private String getAppVersion() {
        String versionStr = "0";
        try {
            // Uses the integer versionCode, so version 42 gives "42", and any failure gives "0".
            versionStr = String.valueOf(getReactApplicationContext().getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            FLog.w(TAG, "getAppVersion fail");
            e.printStackTrace();
            versionStr = "0";
        }
        return versionStr;
    }

    private String getAppVersionName() {
        String versionName = "0";
        try {
            // String.valueOf turns a null versionName into the text "null", not the "0" fallback.
            versionName = String.valueOf(getReactApplicationContext().getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            FLog.w(TAG, "getAppVersionName fail");
            e.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }


    @Override
    @Nullable
    public Map<String, Object> getConstants() {

        // Each lookup sits in its own try, so one failure drops only that key and the others are
        // still exported.
        Map<String, Object> constants = new HashMap<>();
        try {
            constants.put("DefaultChannelCode", getDefaultChannelCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            constants.put("DefaultChannelValue", getDefaultChannelValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // DevId and SN are always exported empty; JavaScript must call getDeviceId or
        // getSerialNumber for the real values.
        constants.put("DevId", "");
        try {
            constants.put("AppVersion", getAppVersion());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            constants.put("AppVersionName", getAppVersionName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        constants.put("SN", "");

        return constants;
    }

    @ReactMethod
    public void getDeviceId(final Promise promise) {
        String deviceId = getDevId();
        promise.resolve(TextUtils.isEmpty(deviceId) ? "" : deviceId);
    }

    @ReactMethod
    public void getSerialNumber(final Promise promise) {
        // Tries the serial first, and only asks for a permission when it comes back null or empty.
        String serialNumber = getSN();
        if (!TextUtils.isEmpty(serialNumber)) {
            promise.resolve(serialNumber);
            return;
        }
        Activity currentActivity = getCurrentActivity();
        // Without an activity no permission dialog can be shown, so the promise is rejected at
        // once.
        if (currentActivity == null) {
            promise.reject("-1", "no activity");
            return;
        }


        ((ReactActivity) currentActivity).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only request code 101 with a first result of granted counts as success. An empty
                // result array or any other code rejects the promise.
                if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The serial is read again after the grant, and can still be null if
                    // Build.getSerial throws.
                    promise.resolve(getSN());
                } else {
                    promise.reject("-1", "no permission");
                }
                return false;
            }
        });

    }

    @ReactMethod
    public void openSettings(final Promise promise) {
        try {
            // Builds an intent for this package's application-details settings page, addressed by
            // a "package:" URI. It starts in a new task, is kept out of history and is excluded
            // from recents.
            Intent intent = new Intent();
            Activity currentActivity = getCurrentActivity();
            String pkgName = getReactApplicationContext().getPackageName();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + pkgName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // A null activity throws here, and the catch turns that into a rejected promise.
            currentActivity.startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            FLog.w(TAG, "Could not open the Settings:" + e.getMessage());
            promise.reject(new JSApplicationIllegalArgumentException(
                    "Could not open the Settings: " + e.getMessage()));
        }
    }

    /**
     * check AccessibilityService open yet
     */
    @ReactMethod
    public void isAccessibilityEnabled(Promise promise) {
        boolean isAccessibilityOpen = AccessibilityUtil.isAccessibilityEnabled(getReactApplicationContext().getApplicationContext());
        promise.resolve(isAccessibilityOpen);
    }

    /**
     * 获取当前网络状态
     */
    @ReactMethod
    public void getConnectionQuality(Promise promise) {
        // No network info or no active connection rejects with "unknown" before the type is
        // checked.
        NetworkInfo info = InternetQuality.getInfo(getReactApplicationContext());
        if (info == null || !info.isConnected()) {
            promise.reject(new Exception("unknown"));
            return;
        }
        // 当然，这边可以更精确的确定状态
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // Maps the current Wi-Fi RSSI onto five levels, 0 to 4, which InternetQuality turns
            // into a quality value.
            int level = WifiManager.calculateSignalLevel(((WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 5);
            promise.resolve(InternetQuality.switchWifiQuality(level));
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile networks go from network type, to network class, to quality. Any other
            // connection type rejects with "UNKNOWN".
            promise.resolve(InternetQuality.switchMobileQuality(InternetQuality.getNetworkClass(
                    InternetQuality.getNetworkType(getReactApplicationContext().getApplicationContext()))));
        } else {
            promise.reject(new Exception("UNKNOWN"));
        }
    }

    @ReactMethod
    public void getNetSpeed(Promise promise) {
        long nowTotalRxBytes = InternetQuality.getTotalRxBytes(getReactApplicationContext());
        long nowTimeStamp = System.currentTimeMillis();
        // Clamps the interval to at least 1 ms, so two calls in the same millisecond never divide
        // by zero.
        long elapsed = Math.max(1, nowTimeStamp - lastTimeStamp);
        // Integer rate per second, using whole division. For example, 1000 new units over 3000 ms
        // gives 1000000 / 3000 = 333.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / elapsed);//毫秒转换
        // Adds back the remainder that the integer division dropped. In the same example, 1000000
        // % 3000 = 1000, and 1000 / 3000 ≈ 0.333, so speedK is about 333.333.
        double speedFraction = (double) ((nowTotalRxBytes - lastTotalRxBytes) * 1000 % elapsed) / elapsed;//毫秒转换
        // The baselines are updated only after both parts are computed, so the next call measures
        // from this sample.
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        double speedK = speed + speedFraction;
        WritableMap result = Arguments.createMap();
        result.putDouble("speed", speedK);
        promise.resolve(result);

    }

    public static String getSN() {
        try {
            // Build.getSerial exists only from Android O and throws without phone-state
            // permission. The catch returns null, which getSerialNumber treats as a cue to request
            // the permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            } else {
                return Build.SERIAL;
            }
        } catch (Throwable e) {
            FLog.w(TAG, "getSerialNumber fail");
            return null;
        }
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this exact string, so changing it breaks existing
        // callers.
        return "CydeLixNoPromissModule";
    }
}
