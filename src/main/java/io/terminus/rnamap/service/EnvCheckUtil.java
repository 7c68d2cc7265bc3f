/*
 * Reads the app's manifest meta-data through the package manager and logs whether the AMap API key
 * entry is set, without ever throwing to the caller.
 */
package io.terminus.rnamap.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactContext;

public class EnvCheckUtil {


  public static void checkManifest(ReactContext reactContext) {
    try {
      ApplicationInfo appInfo = reactContext.getPackageManager().getApplicationInfo(reactContext.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metadata = appInfo.metaData;
      // With no meta-data bundle, nothing is logged, not even the missing-key warning.
      if (metadata != null) {
        String apiKey = metadata.getString("com.amap.api.v2.apikey");
        if (apiKey == null) {
          FLog.w("@terminus/react-native-amap-sdk","please set apiKey first");
        } else {
          FLog.i("@terminus/react-native-amap-sdk","api key is set");
        }
      }
    } catch (Exception e) {
      // Any failure, such as an unknown package name, becomes this one warning.
      FLog.w("@terminus/react-native-amap-sdk","checkManifest failed");
    }
  }
}
