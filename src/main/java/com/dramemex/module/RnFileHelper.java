/*
 * Builds the directory path for downloaded APKs and creates the directory when it is missing. The
 * storage root is chosen in order: app-internal files, then mounted external storage, then the
 * data directory.
 */
package com.dramemex.module;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;

import java.io.File;

/**
 * app更新插件RN文件相关
 */

public class RnFileHelper {
    private static final String TAG = "@terminus/react-native-appupdate";

    /**
     * 获取apkcache路径
     * @param packName
     * @param context
     * @param internal true 使用内部存储，反之
     * @return 下载目录路径
     */
    public static String getDownloadApkCachePath(String packName, Context context, boolean internal) {
        //apk全路径
        String apkPath;
        // An empty package name adds no subfolder.
        String tempPackName = TextUtils.isEmpty(packName) ? "" : (packName + "/");
        if(internal) {
            // For example, a files dir of /data/user/0/com.example.app/files and package
            // com.example.app give /data/user/0/com.example.app/files/app_update/com.example.app/.
            apkPath = context.getFilesDir().getPath() + "/app_update/" + tempPackName;
        }else {
            if (checkSDCard()) {
                apkPath = Environment.getExternalStorageDirectory() + "/terminus/" + tempPackName;
            } else {
                apkPath = Environment.getDataDirectory().getPath() + "/terminus/" + tempPackName;
            }
        }
        FLog.i(TAG, "downloadPath:" + apkPath);
        File dirFile = new File(apkPath);
        if (!dirFile.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            dirFile.mkdirs();
        }
        return apkPath;
    }

    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
