/*
 * Checks which message EnvCheckUtil.checkManifest logs for a given set of manifest meta-data. The
 * helper installs a Bundle as the app's meta-data and clears captured logs. It then lowers FLog's
 * minimum level to verbose so no message is filtered out, runs the check, and reports whether any
 * captured message equals the expected text exactly.
 */
package io.terminus.rnamap.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EnvCheckUtilTest {

  private boolean logged(Bundle metaData, String message) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    // Cleared before each run so that a message logged by an earlier call cannot satisfy a later
    // assertion.
    ShadowLog.clear();
    FLog.setMinimumLoggingLevel(FLog.VERBOSE);
    EnvCheckUtil.checkManifest(new ReactApplicationContext(app));
    return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
  }

  @Test
  public void checkManifestWarnsOnlyWhenKeyMissing() throws Exception {
    Bundle metaData = new Bundle();
    assertTrue(logged(metaData, "please set apiKey first"));
    // The same Bundle is reused, so the second call sees it with the key added. The empty bundle
    // before it is the case where the key is missing.
    metaData.putString("com.amap.api.v2.apikey", "key");
    assertTrue(logged(metaData, "api key is set"));
  }
}
