/*
 * Robolectric tests that AnalyticsManager passes each call on with its arguments, judged by the
 * lines logged under the "UMeng" tag in call order. setUp clears the shadow log, so each test
 * compares only the lines it produced itself.
 */
package com.dorsario.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
  private Context app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    ShadowLog.clear();
  }

  private List<String> received() {
    // Returns only the messages for that tag, oldest first.
    return ShadowLog.getLogsForTag("UMeng").stream().map(log -> log.msg).collect(Collectors.toList());
  }

  @Test
  public void callsReachUMengWithTheirArguments() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putString("UMENG_APPKEY", "key1");
    metaData.putString("UMENG_CHANNEL", "store");
    // The app key and channel are given as manifest meta-data, which preInit and init read.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    AnalyticsManager manager = AnalyticsManager.getInstance();
    manager.preInit(app);
    manager.init(app);
    manager.autoTrack(app, true);
    manager.onPageStart("home");
    manager.onPageEnd("home");
    manager.onResume(app);
    manager.onPause(app);
    WritableMap attributes = Arguments.createMap();
    attributes.putString("item", "42");
    WritableMap event = Arguments.createMap();
    event.putString("eventId", "buy");
    event.putMap("attributes", attributes);
    manager.onEvent(app, event);
    manager.onUserRegister(app, "u1");
    manager.onUserLogin(app, "u2");
    manager.onUserLogout(app, "u2");
    // The exact order matters. Register and login are both expected as signIn with their user id,
    // and logout as signOff with no id. The event's attribute map prints as {item=42}, and resume
    // and pause log the context's class name.
    assertEquals(List.of("preInit appkey=key1 channel=store", "init appkey=key1 channel=store deviceType=1",
        "pageCollectionMode AUTO", "pageStart home", "pageEnd home",
        "resume " + app.getClass().getName(), "pause " + app.getClass().getName(), "event buy {item=42}",
        "signIn u1", "signIn u2", "signOff"), received());
  }

  @Test
  public void configInitUsesTheMapsKeyAndChannel() {
    HashMap<String, String> config = new HashMap<>();
    config.put("appKey", "key2");
    config.put("channel", "web");
    // Called without preInit. The map's appKey and channel are expected to appear in the logged
    // init line.
    AnalyticsManager.getInstance().init(app, config);
    assertEquals(List.of("init appkey=key2 channel=web deviceType=1"), received());
  }
}
