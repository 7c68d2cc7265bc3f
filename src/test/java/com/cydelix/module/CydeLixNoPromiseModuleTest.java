/*
 * Robolectric tests for CydeLixNoPromiseModule, obtained through its package the way the bridge
 * would, that check what each call resolves or rejects with. setUp resumes the React context with
 * a real ReactActivity, so the module has a current activity for permission requests and started
 * intents. The tests set device state through Robolectric shadows: package meta-data, build
 * serial, connectivity, Wi-Fi, telephony and traffic counters.
 */
package com.cydelix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.garrozo.RecordingPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CydeLixNoPromiseModuleTest {
  private Context app;
  private ReactApplicationContext context;
  private ReactActivity activity;
  private CydeLixNoPromiseModule module;

  /**
   * onHostResume makes activity the context's current activity. get(0) assumes the module comes
   * first in the package's list.
   */
  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    context = new ReactApplicationContext(app);
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    module = (CydeLixNoPromiseModule) new CydeLixNoPromisePackage().createNativeModules(context).get(0);
  }

  /**
   * Replaces the app's manifest meta-data in the shadow package manager. Call it before the module
   * reads its constants.
   */
  static void setMetaData(Bundle metaData) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
  }

  @Test
  public void constantsComeFromMetaDataAndPackage() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putInt("TRNW_CHANNEL_CODE", 7);
    metaData.putString("TRNW_CHANNEL_VALUE", "store");
    setMetaData(metaData);
    Map<String, Object> constants = module.getConstants();
    // The integer code 7 is expected back zero-padded to four digits.
    assertEquals("0007", constants.get("DefaultChannelCode"));
    assertEquals("store", constants.get("DefaultChannelValue"));
    // Both version values are expected to come from the test app's package info.
    assertEquals("1", constants.get("AppVersion"));
    assertEquals("1.0", constants.get("AppVersionName"));
  }

  @Test
  public void constantsFallBackWithoutMetaData() {
    Map<String, Object> constants = module.getConstants();
    // With no meta-data set, both constants fall back to fixed defaults.
    assertEquals("0000", constants.get("DefaultChannelCode"));
    assertEquals("unknow", constants.get("DefaultChannelValue"));
  }

  @Test
  public void getDeviceIdResolvesUtdid() throws Exception {
    RecordingPromise promise = new RecordingPromise();
    module.getDeviceId(promise);
    // Checks only that some non-empty id resolves.
    assertFalse(((String) promise.value).isEmpty());
  }

  @Test
  public void getSerialNumberAsksPermissionThroughReactActivity() throws Exception {
    // A null serial makes the module request the phone-state permission instead of resolving at
    // once.
    ShadowBuild.setSerial(null);
    RecordingPromise promise = new RecordingPromise();
    module.getSerialNumber(promise);
    // The promise stays pending until the permission result reaches the activity.
    assertFalse(promise.settled);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

    // The serial is set before the grant, so the value read after it is the one that resolves.
    ShadowBuild.setSerial("SN123");
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    assertEquals("SN123", promise.value);

    // The second request is answered with the first request's code, and this time the answer is a
    // denial.
    RecordingPromise denied = new RecordingPromise();
    ShadowBuild.setSerial(null);
    module.getSerialNumber(denied);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals("no permission", denied.message);
  }

  @Test
  public void getSerialNumberWithoutActivityRejects() {
    ShadowBuild.setSerial(null);
    // Passing null clears the context's current activity.
    context.onHostResume(null);
    RecordingPromise promise = new RecordingPromise();
    module.getSerialNumber(promise);
    assertEquals("no activity", promise.message);
  }

  @Test
  public void openSettingsStartsAppDetails() {
    RecordingPromise promise = new RecordingPromise();
    module.openSettings(promise);
    // Resolves true at once. The intent is then read back from the activity's list of started
    // intents.
    assertEquals(true, promise.value);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    assertEquals("package:com.garrozo", intent.getDataString());
  }

  @Test
  public void isAccessibilityEnabledReadsTheSetting() {
    // Writes 1 into the system accessibility setting that the module is expected to read.
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    RecordingPromise promise = new RecordingPromise();
    module.isAccessibilityEnabled(promise);
    assertEquals(true, promise.value);
  }

  /**
   * Installs an active network of the given type and subtype, connected or not, for the module to
   * read from ConnectivityManager.
   */
  private void connect(int type, int subType, boolean connected) {
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
  }

  @Test
  public void getConnectionQualityByNetwork() {
    connect(ConnectivityManager.TYPE_WIFI, 0, true);
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifi).setConnectionInfo(null);
    // A Wi-Fi signal of -50 dBm is expected to be rated EXCELLENT.
    shadowOf(wifi.getConnectionInfo()).setRssi(-50);
    RecordingPromise promise = new RecordingPromise();
    module.getConnectionQuality(promise);
    assertEquals("EXCELLENT", promise.value);

    connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
    // LTE is set both in the network info and in TelephonyManager, and is expected to be rated
    // GOOD.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    promise = new RecordingPromise();
    module.getConnectionQuality(promise);
    assertEquals("GOOD", promise.value);

    // With no connected network there is no rating, so the promise rejects.
    connect(ConnectivityManager.TYPE_WIFI, 0, false);
    promise = new RecordingPromise();
    module.getConnectionQuality(promise);
    assertEquals("unknown", promise.message);
  }

  /**
   * Takes one sample and returns the speed field of the resolved map as a Double.
   */
  private double netSpeed() {
    RecordingPromise promise = new RecordingPromise();
    module.getNetSpeed(promise);
    return (Double) ((ReadableMap) promise.value).toHashMap().get("speed");
  }

  @Test
  public void getNetSpeedDividesKilobytesByElapsedTime() throws Exception {
    // The first sample records zero received bytes, and its time becomes the baseline.
    ShadowTrafficStats.setTotalRxBytes(0);
    long before = System.currentTimeMillis();
    netSpeed();
    long afterFirst = System.currentTimeMillis();
    // Waiting over a second makes the elapsed time large compared with the time each call itself
    // takes.
    Thread.sleep(1100);
    // This is 1 KB in total by the time of the second sample.
    ShadowTrafficStats.setTotalRxBytes(1024);
    long beforeSecond = System.currentTimeMillis();
    double speed = netSpeed();
    long after = System.currentTimeMillis();
    // Speed is expected in KB per second, that is 1 KB × 1000 divided by the elapsed ms. The real
    // interval lies between the inner gap (afterFirst to beforeSecond) and the outer gap (before
    // to after), which gives the two bounds. For example, 1100 ms gives about 0.91.
    assertTrue(speed >= 1000.0 / (after - before) && speed <= 1000.0 / (beforeSecond - afterFirst));
    // The test passes only if none of these back-to-back samples throws, including when the
    // elapsed time is close to zero.
    for (int i = 0; i < 100; i++) {
      netSpeed(); // calls within one millisecond
    }
  }
}
