/*
 * Tests the pay bridge module across channels named "1", "2" and others. PayTask's result and the
 * API level WXAPIFactory reports are set per test and reset in tearDown. setUp creates the module
 * from its package on a resumed activity and calls init with env "sandbox". Pay takes a channel, a
 * string param map and a promise; channel "2" settles only after reply() sends a result through
 * the context's onActivityResult.
 */
package com.galbeto.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garrozo.InstalledApps;
import com.garrozo.RecordingPromise;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNPayBridgeModuleTest {
  private ReactApplicationContext context;
  private ReactActivity activity;
  private RNPayBridgeModule module;

  @Before
  public void setUp() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    module = (RNPayBridgeModule) new RNPayBridgePackage().createNativeModules(context).get(0);
    WritableMap config = Arguments.createMap();
    config.putString("env", "sandbox");
    // This init switches PayEnvUtils to SANDBOX; getEnv is static, so that setting is
    // process-wide.
    module.init("app", config);
  }

  @After
  public void tearDown() {
    PayTask.setStandInResult(null);
    WXAPIFactory.setStandInSupportAPI(0);
  }

  /**
   * Builds string params from alternating key and value arguments, calls Pay and awaits the
   * promise.
   */
  private RecordingPromise pay(String channel, String... keysAndValues) throws Exception {
    WritableMap params = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      params.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    RecordingPromise promise = new RecordingPromise();
    module.Pay(channel, params, promise);
    return promise.await();
  }

  @Test
  public void initSwitchesToSandbox() {
    assertEquals(PayEnvUtils.EnvEnum.SANDBOX, PayEnvUtils.getEnv());
  }

  @Test
  public void checkSupportReportsInstalledChannelsOnly() throws Exception {
    InstalledApps.install("com.eg.android.AlipayGphone");
    RecordingPromise alipay = new RecordingPromise();
    // Once the app is installed, channel "1" reports isInstalled true. Channel "3" settles with no
    // value, and checkAllSupport lists two entries.
    module.checkSupport("1", alipay);
    assertEquals(true, ((ReadableMap) alipay.value).getBoolean("isInstalled"));
    RecordingPromise other = new RecordingPromise();
    module.checkSupport("3", other);
    assertTrue(other.settled);
    assertNull(other.value);
    RecordingPromise all = new RecordingPromise();
    module.checkAllSupport(all);
    assertEquals(2, ((ReadableArray) all.value).size());
  }

  @Test
  public void alipayPaysOnlyWhenAlipaySaysSo() throws Exception {
    // Checked in order: with no PayTask result set, a signed order rejects with 10005, and no sign
    // param rejects with 10007. resultStatus 6001 rejects with 10004, while 9000 resolves with
    // success and the result string.
    assertEquals("10005", pay("1", "sign", "order").code);
    assertEquals("10007", pay("1").code);
    PayTask.setStandInResult(Map.of("resultStatus", "6001"));
    assertEquals("10004", pay("1", "sign", "order").code);
    PayTask.setStandInResult(Map.of("resultStatus", "9000", "result", "paid"));
    ReadableMap paid = (ReadableMap) pay("1", "sign", "order").value;
    assertTrue(paid.getBoolean("success"));
    assertEquals("paid", paid.getString("result"));
  }

  /**
   * Sends errCode through onActivityResult with a fixed request and result code.
   */
  private void reply(int errCode) {
    context.onActivityResult(activity, 10002, 10002, new Intent().putExtra("errCode", errCode));
  }

  @Test
  public void wechatPaySettlesOnActivityResult() throws Exception {
    // Channel "2" rejects with 10003 both before install and after install while the reported API
    // level is 0. Only after a level is set does Pay leave the promise pending.
    assertEquals("10003", pay("2", "prepayId", "p1").code);
    InstalledApps.install("com.tencent.mm");
    assertEquals("10003", pay("2", "prepayId", "p1").code);
    WXAPIFactory.setStandInSupportAPI(0x22000001);
    RecordingPromise promise = pay("2", "prepayId", "p1");
    assertFalse(promise.settled);
    // errCode 0 resolves with success true, and -2 rejects with 10004.
    reply(0);
    assertTrue(((ReadableMap) promise.value).getBoolean("success"));
    RecordingPromise cancelled = pay("2", "prepayId", "p2");
    reply(-2);
    assertEquals("10004", cancelled.code);
  }

  @Test
  public void unknownChannelAndCardWallet() throws Exception {
    // Unknown channel "9" rejects with 10006. addCardWallet with "1" leaves the promise pending,
    // and the same promise is then rejected by the "9" call.
    assertEquals("10006", pay("9").code);
    RecordingPromise card = new RecordingPromise();
    module.addCardWallet("1", Arguments.createMap(), card);
    assertFalse(card.settled);
    module.addCardWallet("9", Arguments.createMap(), card);
    assertEquals("10006", card.code);
  }

  @Test
  public void envCheckWarnsOfMissingWechatSetup() {
    ShadowLog.clear();
    module.envCheck();
    // envCheck must log a message that starts with the appid prefix.
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("appid 为空")));
  }
}
