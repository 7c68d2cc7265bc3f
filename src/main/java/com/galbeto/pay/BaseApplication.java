/*
 * Keeps the static context that PayManager.init stores and uses it to ask the package manager
 * whether an app is installed.
 */
package com.galbeto.pay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the context PayManager.init received.
 */
public class BaseApplication {
  static Context context;

  /**
   * False before PayManager.init.
   */
  public static boolean isInstall(String packageName) {
    if (context == null) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      // A package the manager can't find counts as not installed.
      return false;
    }
  }
}
