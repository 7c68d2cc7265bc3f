/*
 * Gives React Native JavaScript the app's version constants and a call that sets up and starts an
 * APK download through a DownloadBuilder. gotAppUpdatePager reads a config map key by key and
 * applies each setting to the builder. Settings applied later override earlier ones, so the order
 * of the blocks decides the final behaviour. A custom notification is used only when all its
 * fields are present and its icon resolves; otherwise the download dialog is shown instead. The
 * download directory comes from RnFileHelper.
 */
package com.dramemex.module;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dramemex.module.v2.AllenVersionChecker;
import com.dramemex.module.v2.builder.DownloadBuilder;
import com.dramemex.module.v2.builder.NotificationBuilder;
import com.dramemex.module.v2.builder.UIData;
import com.dramemex.module.v2.callback.ForceUpdateListener;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DrameMexModule extends ReactContextBaseJavaModule {
    private static final String TAG = "@terminus/react-native-appupdate";

    public DrameMexModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DrameMexModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Both values come from the same package lookup. If the lookup fails, a warning is logged
        // and the map may be empty.
        final Map<String, Object> constants = new HashMap<>();

        try {
            constants.put("versionCode", getReactApplicationContext().getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0).versionCode);
            constants.put("versionName", getReactApplicationContext().getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            FLog.w(TAG, "获取版本信息失败");
        }

        return constants;
    }


    @ReactMethod
    public void gotAppUpdatePager(final ReadableMap configs, String appUpdate, @Nullable ReadableMap customNotification) {

        // 验证入参格式
        if (configs == null || !configs.keySetIterator().hasNextKey()) {

            FLog.w(TAG, "请检查传入参数");
            return;
        }

        if (TextUtils.isEmpty(appUpdate)){
            FLog.w(TAG, "请传入downloadUrl");
            return;
        }

        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(createUIData(appUpdate));

        // Each flag changes the builder only when the key is present and set to the non-default
        // value. Absent keys leave the builder's own defaults.
        if (configs.hasKey("forceUpdate") && configs.getBoolean("forceUpdate")) {
            builder.setForceUpdateListener(new ForceUpdateListener() {
                @Override
                public void onShouldForceUpdate() {
                    forceUpdate();
                }
            });
        }
        if (configs.hasKey("silentDownload") && configs.getBoolean("silentDownload")) {
            builder.setSilentDownload(true);
        }

        if (configs.hasKey("forceReDownload") && configs.getBoolean("forceReDownload")) {
            builder.setForceRedownload(true);
        }


        if (configs.hasKey("showDownloading") && !configs.getBoolean("showDownloading")) {
            builder.setShowDownloadingDialog(false);
        }

        // Kept in a local as well as set on the builder, because it also picks the storage root
        // for the download path below.
        boolean useInternalStorage = false;
        if (configs.hasKey("useInternalStorage") && configs.getBoolean("useInternalStorage")) {
            builder.setUseInternalStorage(true);
            useInternalStorage = true;
        }

        if (configs.hasKey("showNotification")) {
            if (!configs.getBoolean("showNotification")) {
                builder.setShowNotification(false);
            } else {
                builder.setShowNotification(true);
                // When notifications are on, an invalid map or an unresolvable icon turns the
                // notification off and the downloading dialog on, so progress is always shown
                // somewhere.
                if (isCustomNotificationLegal(customNotification)) {
                    NotificationBuilder nBuilder = createCustomNotification(customNotification);
                    if (nBuilder != null) {
                        builder.setNotificationBuilder(nBuilder);

                    } else {
                        // 创建nBuilder错误则展示弹框
                        builder.setShowNotification(false);
                        builder.setShowDownloadingDialog(true);
                    }

                } else {
                    // 传入参数不合规则展示弹框
                    builder.setShowNotification(false);
                    builder.setShowDownloadingDialog(true);
                }
            }
        }

        if (configs.hasKey("showDownloadFailed") && !configs.getBoolean("showDownloadFailed")) {
            builder.setShowDownloadFailDialog(false);
        }

        if (configs.hasKey("directDownload") && configs.getBoolean("directDownload")) {
            builder.setDirectDownload(true);
        }

        Activity currentActivity = getCurrentActivity();
        // The directory is created by the helper before it is handed to the builder.
        String appPath = RnFileHelper.getDownloadApkCachePath(currentActivity.getPackageName(), currentActivity, useInternalStorage);
        builder.setDownloadAPKPath(appPath);
        // Forced re-download is set on every call here, whatever forceReDownload said in the
        // config.
        builder.setForceRedownload(true);

        // Runs last so that silent mode overrides every display choice made above, including a
        // custom notification and showDownloading.
        if (configs.hasKey("silentDownload") && configs.getBoolean("silentDownload")) {
            builder.setDirectDownload(true);
            builder.setShowNotification(false);
            builder.setShowDownloadingDialog(false);
            builder.setShowDownloadFailDialog(false);
        }


        try {
            builder.executeMission(getCurrentActivity());
        } catch (Exception e) {
            FLog.w(TAG, "启动下载失败", e);
        }

    }

    /**
     * Title and content are fixed texts; only the URL comes from JavaScript.
     */
    private UIData createUIData(String downloadPath) {
        UIData uiData = UIData.create();
        uiData.setTitle("更新提示");
        uiData.setDownloadUrl(downloadPath);
        uiData.setContent("更新啦，快来下载呀");
        return uiData;
    }

    /**
     * Shows a short toast, then finishes the current activity.
     */
    private void forceUpdate() {
        Toast.makeText(getReactApplicationContext(), "force update handle", Toast.LENGTH_SHORT).show();
        getCurrentActivity().finish();
    }

    private boolean isCustomNotificationLegal(@Nullable ReadableMap nMap) {
        if (nMap == null || !nMap.keySetIterator().hasNextKey()) return false;
        // All five keys must be present and non-empty; one blank field rejects the whole map.
        return
                (nMap.hasKey("customTicker") && !TextUtils.isEmpty(nMap.getString("customTicker"))) &&
                        (nMap.hasKey("customTitle") && !TextUtils.isEmpty(nMap.getString("customTitle"))) &&
                        (nMap.hasKey("customContent") && !TextUtils.isEmpty(nMap.getString("customContent"))) &&
                        (nMap.hasKey("launcherIconName") && !TextUtils.isEmpty(nMap.getString("launcherIconName"))) &&
                        (nMap.hasKey("launcherIconDirName") && !TextUtils.isEmpty(nMap.getString("launcherIconDirName")));
    }

    private NotificationBuilder createCustomNotification(ReadableMap customNotification) {
        try {
            // Resolves the icon by resource name and type folder. getIdentifier returns 0 when
            // nothing matches, and that 0 leads to a null builder and the dialog fallback.
            int imgId = getReactApplicationContext().getResources().getIdentifier(customNotification.getString("launcherIconName"), customNotification.getString("launcherIconDirName"), getReactApplicationContext().getPackageName());
            if (imgId != 0) {
                return NotificationBuilder.create()
                        .setRingtone(true)
                        .setIcon(imgId)
                        .setTicker(customNotification.getString("customTicker"))
                        .setContentTitle(customNotification.getString("customTitle"))
                        .setContentText(customNotification.getString("customContent"));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
