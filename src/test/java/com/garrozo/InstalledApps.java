/*
 * Registers a bare package under the given name with Robolectric's shadow package manager, so code
 * under test that looks that package up on the test device finds it installed.
 */
package com.garrozo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

/** Puts another app's package on the test device. */
public class InstalledApps {
  public static void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }
}
