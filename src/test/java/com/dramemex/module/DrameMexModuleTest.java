/*
 * Exercises the app-update module: gotAppUpdatePager takes a config map, a download URL and an
 * optional custom UI map, downloads an APK and starts the package installer. Config flags decide
 * whether a dialog, a notification or a failure dialog appears along the way. setUp starts a local
 * server that counts requests to /app.apk and serves fixed bytes, marks external storage mounted,
 * and creates the module from its package on a resumed activity. Helpers poll the activity's
 * started intents for the installer and read the latest alert dialog. One test calls
 * AllenVersionChecker directly to check how an existing file is reused.
 */
package com.dramemex.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dramemex.module.v2.AllenVersionChecker;
import com.dramemex.module.v2.builder.UIData;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.garrozo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DrameMexModuleTest {
  /**
   * Fixed bytes let a downloaded file be compared exactly with what was served.
   */
  private static final byte[] APK = "an apk's bytes".getBytes();
  /**
   * Counts requests, so tests can prove that no download happened.
   */
  private final AtomicInteger requests = new AtomicInteger();
  private HttpServer server;
  private String url;
  private ReactActivity activity;
  private DrameMexModule module;

  @Before
  public void setUp() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/app.apk", exchange -> {
      requests.incrementAndGet();
      exchange.sendResponseHeaders(200, APK.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(APK);
      }
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    module = (DrameMexModule) new DrameMexPackage().createNativeModules(context).get(0);
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  /**
   * Boolean values are stored as booleans and every other value is cast to String, so a value of
   * any other type throws ClassCastException.
   */
  private static WritableMap map(Object... keysAndValues) {
    WritableMap map = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] instanceof Boolean) {
        map.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
      } else {
        map.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
      }
    }
    return map;
  }

  /** The installer intent started within a few seconds, or null. */
  private Intent installer() throws InterruptedException {
    // Each of up to 100 rounds drains the main looper and then takes the next started intent.
    // Taking an intent consumes it, so a later call sees only activities started afterwards.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(activity).getNextStartedActivity();
      if (started != null) {
        return started;
      }
      Thread.sleep(30);
    }
    return null;
  }

  /**
   * Appends "app.apk" straight to the cache path helper's result, so that result must already end
   * with a separator for paths to match.
   */
  private String apkPath() {
    return RnFileHelper.getDownloadApkCachePath(activity.getPackageName(), activity, false) + "app.apk";
  }

  /**
   * Returns null when no alert dialog has been shown, which silentDownloadShowsNothingButInstaller
   * relies on.
   */
  private AlertDialog dialog() {
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void constantsGiveVersion() {
    assertEquals(1, module.getConstants().get("versionCode"));
    assertEquals("1.0", module.getConstants().get("versionName"));
  }

  @Test
  public void emptyConfigsOrUrlOnlyLog() throws Exception {
    // Two invalid calls, one with an empty config map and one with an empty URL, must each only
    // log their message, with no installer started and no request made.
    module.gotAppUpdatePager(map(), url, null);
    module.gotAppUpdatePager(map("directDownload", true), "", null);
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("请检查传入参数")));
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("请传入downloadUrl")));
    assertNull(installer());
    assertEquals(0, requests.get());
  }

  @Test
  public void directDownloadFetchesAndStartsInstaller() throws Exception {
    // directDownload goes straight to the installer, whose intent has the APK MIME type and points
    // at the saved file holding the served bytes.
    module.gotAppUpdatePager(map("directDownload", true), url, null);
    Intent intent = installer();
    assertEquals("application/vnd.android.package-archive", intent.getType());
    assertEquals(apkPath(), intent.getData().getPath());
    assertArrayEquals(APK, Files.readAllBytes(new File(apkPath()).toPath()));
  }

  @Test
  public void dialogDownloadsOnDownloadAndForcedCancelFinishes() throws Exception {
    // With forceUpdate set, the positive button downloads and installs. A second dialog's negative
    // button makes the activity finish.
    module.gotAppUpdatePager(map("forceUpdate", true), url, null);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(apkPath(), installer().getData().getPath());
    module.gotAppUpdatePager(map("forceUpdate", true), url, null);
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void existingFileIsFetchedAgainOnlyWhenForced() throws Exception {
    // A stale app.apk in the cache directory goes to the installer without any request. With
    // setForceRedownload(true) the file is fetched again and overwritten with the served bytes.
    File dir = activity.getCacheDir();
    Files.write(new File(dir, "app.apk").toPath(), "old".getBytes());
    UIData data = UIData.create().setDownloadUrl(url);
    AllenVersionChecker.getInstance().downloadOnly(data).setDirectDownload(true).setDownloadAPKPath(dir.getPath()).executeMission(activity);
    assertEquals(dir.getPath() + "/app.apk", installer().getData().getPath());
    assertEquals(0, requests.get());
    AllenVersionChecker.getInstance().downloadOnly(data).setDirectDownload(true).setDownloadAPKPath(dir.getPath())
        .setForceRedownload(true).executeMission(activity);
    // Here installer() only waits for the second mission to finish before the file is read.
    installer();
    assertArrayEquals(APK, Files.readAllBytes(new File(dir, "app.apk").toPath()));
  }

  /**
   * The server has no handler for missing.apk, so the JDK server answers that path with 404. Waits
   * up to 100 rounds of 30 ms while the latest dialog is a showing ProgressDialog, then returns
   * whatever dialog is latest.
   */
  private AlertDialog failedDialog(WritableMap configs) throws Exception {
    module.gotAppUpdatePager(configs, url.replace("app.apk", "missing.apk"), null);
    for (int i = 0; i < 100 && dialog() instanceof ProgressDialog && dialog().isShowing(); i++) {
      Thread.sleep(30);
    }
    return dialog();
  }

  @Test
  public void failedDownloadShowsFailureDialogUnlessTurnedOff() throws Exception {
    // The failure dialog appears by default; with showDownloadFailed false, the latest dialog
    // stays the progress dialog.
    assertEquals("下载失败", shadowOf(failedDialog(map("directDownload", true))).getMessage().toString());
    AlertDialog last = failedDialog(map("directDownload", true, "showDownloadFailed", false));
    assertTrue(last instanceof ProgressDialog);
  }

  @Test
  public void notificationFromCustomValuesElseDialog() throws Exception {
    WritableMap custom = map("customTicker", "ticker", "customTitle", "New version", "customContent", "downloading",
        "launcherIconName", "ic_launcher", "launcherIconDirName", "mipmap");
    // The notification's title comes from customTitle, and its small icon comes from
    // launcherIconName looked up in launcherIconDirName, here R.mipmap.ic_launcher.
    module.gotAppUpdatePager(map("directDownload", true, "showNotification", true), url, custom);
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("New version", shadowOf(notification).getContentTitle().toString());
    assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    installer();

    // When the icon name resolves to nothing, no notification is posted and a progress dialog is
    // shown instead.
    custom.putString("launcherIconName", "no_such_icon");
    module.gotAppUpdatePager(map("directDownload", true, "showNotification", true), url, custom);
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    assertTrue(dialog() instanceof ProgressDialog);
    installer();
  }

  @Test
  public void silentDownloadShowsNothingButInstaller() throws Exception {
    // silentDownload must start the installer without showing any dialog or finishing the
    // activity.
    module.gotAppUpdatePager(map("silentDownload", true), url, null);
    assertEquals(apkPath(), installer().getData().getPath());
    assertNull(dialog());
    assertFalse(activity.isFinishing());
  }
}
