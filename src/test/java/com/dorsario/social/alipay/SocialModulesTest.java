/*
 * Drives the social package's authorization and share modules through the "alipay" channel. The
 * sign-in result is set on OpenAuthTask, installation is marked through InstalledApps, and share
 * results arrive through the React context's onActivityResult, which reply() feeds. setUp takes
 * the first created module as the authorization module and the second as the share module, then
 * initializes share. tearDown destroys share and sets the OpenAuthTask result back to code 4000,
 * so a result set by one test does not carry into the next. TerminusSocialManager is reached
 * through getInstance, so channel objects and their fields are shared across tests.
 */
package com.dorsario.social.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.dorsario.social.RCTSocialPackage;
import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.login.RCTAuthorizationModule;
import com.dorsario.social.share.RCTShareModule;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.garrozo.InstalledApps;
import com.garrozo.RecordingPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialModulesTest {
  private ReactApplicationContext context;
  private ReactActivity activity;
  private RCTAuthorizationModule login;
  private RCTShareModule share;

  @Before
  public void setUp() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    List<NativeModule> modules = new RCTSocialPackage().createNativeModules(context);
    login = (RCTAuthorizationModule) modules.get(0);
    share = (RCTShareModule) modules.get(1);
    // initialize here and onCatalystInstanceDestroy in tearDown bracket each test, so whatever the
    // share module sets up ends before the next test's module is made.
    share.initialize();
  }

  @After
  public void tearDown() {
    share.onCatalystInstanceDestroy();
    OpenAuthTask.setStandInResult(4000, "Alipay sign-in is not available here", new Bundle());
  }

  /**
   * Builds a string map from alternating key and value arguments; an odd count throws
   * ArrayIndexOutOfBoundsException when the last value is read.
   */
  private static WritableMap params(String... keysAndValues) {
    WritableMap map = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  private void installAlipay() {
    InstalledApps.install("com.eg.android.AlipayGphone");
  }

  @Test
  public void loginResolvesAlipayAnswerOnlyWhenSignedIn() throws Exception {
    RecordingPromise refused = new RecordingPromise();
    login.login(params("channel", "alipay"), refused);
    // Before a code 9000 result is set, login rejects with 10008. Once a 9000 result carrying an
    // auth_code bundle is set, the bundle's entries come back in the resolved map.
    assertEquals("10008", refused.await().code);

    Bundle bundle = new Bundle();
    bundle.putString("auth_code", "abc");
    OpenAuthTask.setStandInResult(9000, "ok", bundle);
    RecordingPromise promise = new RecordingPromise();
    login.login(params("channel", "alipay"), promise);
    assertEquals("abc", ((WritableMap) promise.await().value).getString("auth_code"));

    RecordingPromise unknown = new RecordingPromise();
    login.login(params("channel", "nope"), unknown);
    // The unknown channel's code is read without await, so login must reject it before returning.
    assertEquals("10006", unknown.code);
  }

  @Test
  public void channelInitKeepsGivenKeyAndState() {
    TerminusSocialManager manager = TerminusSocialManager.getInstance();
    // The channel is fetched before channelInit and checked afterwards, so init has to change the
    // registered object itself rather than replace it.
    TerminusSocialAlipayChannel channel = (TerminusSocialAlipayChannel) manager.getChannelByName("alipay");
    manager.channelInit(context, "alipay", "key", "secret", "state");
    assertEquals("state", channel.state);
    HashMap<String, String> args = new HashMap<>();
    args.put("appKey", "mapKey");
    args.put("state", "mapState");
    // The map overload reads the "appKey" and "state" entries and overwrites the values from the
    // earlier call.
    manager.channelInit(context, "alipay", args);
    assertEquals("mapKey", channel.appKey);
    assertEquals("mapState", channel.state);
  }

  @Test
  public void logoutStaysPending() throws Exception {
    RecordingPromise promise = new RecordingPromise();
    login.logout(params("channel", "alipay"), promise);
    // logout is expected to leave the promise unsettled even after await.
    assertFalse(promise.await().settled);
  }

  @Test
  public void channelInfoListsAlipay() throws Exception {
    RecordingPromise before = new RecordingPromise();
    login.getChannelInfo(before);
    // Channel info is checked through its toString text. Before installAlipay the channel reports
    // the app as not installed; afterwards the share module reports it installed and able to
    // share.
    assertTrue(before.value.toString().contains("channelAppInstall=false"));
    installAlipay();
    RecordingPromise promise = new RecordingPromise();
    share.getChannelInfo(promise);
    String info = promise.value.toString();
    assertTrue(info.contains("channelName=alipay"));
    assertTrue(info.contains("channelAppInstall=true"));
    assertTrue(info.contains("supportShare=true"));
  }

  @Test
  public void envCheckWarnsOfEmptyKeys() {
    ShadowLog.clear();
    login.envCheck();
    // envCheck must log a message that starts with the appKey prefix.
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("appKey 为空")));
  }

  /**
   * Returns without awaiting, so callers can check settled both before and after a reply.
   */
  private RecordingPromise share(WritableMap params) throws Exception {
    RecordingPromise promise = new RecordingPromise();
    share.share(params, promise);
    return promise;
  }

  /**
   * Sends an intent with errCode and a fixed errStr through the context's onActivityResult, using
   * fixed request and result codes. The share tests expect this to settle the pending share.
   */
  private void reply(int errCode) {
    Intent data = new Intent().putExtra("errCode", errCode).putExtra("errStr", "reason");
    context.onActivityResult(activity, 50505, 60606, data);
  }

  @Test
  public void shareSendsRequestAndSettlesOnActivityResult() throws Exception {
    installAlipay();
    RecordingPromise promise = share(params("channel", "alipay", "type", "text", "text", "hello"));
    TerminusSocialAlipayChannel channel = (TerminusSocialAlipayChannel) TerminusSocialManager.getInstance().getChannelByName("alipay");
    // The request the channel sent is read back from its api field, and its text object must carry
    // the "text" param.
    SendMessageToZFB.Req req = (SendMessageToZFB.Req) ((APAPIFactory.StandInApi) channel.api).sentReq;
    assertEquals("hello", ((APTextObject) req.message.mediaObject).text);
    assertFalse(promise.settled);
    reply(0);
    assertTrue(promise.settled);
    // errCode 0 resolves with no error code, -2 rejects with 10004 and -1 with 10005; the webpage
    // and image types go through the same reply path.
    assertEquals(null, promise.code);

    RecordingPromise cancelled = share(params("channel", "alipay", "type", "webpage", "webpageUrl", "https://example.org"));
    reply(-2);
    assertEquals("10004", cancelled.code);
    RecordingPromise failed = share(params("channel", "alipay", "type", "image", "imageUrl", "https://example.org/a.png"));
    reply(-1);
    assertEquals("10005", failed.code);
  }

  @Test
  public void shareRejectsWhatItCannotSend() throws Exception {
    // Before the app is installed, even a text share is rejected with 10002. Once installed, an
    // unsupported "file" type gives 10007, and an unknown channel gives a message that names it.
    assertEquals("10002", share(params("channel", "alipay", "type", "text")).code);
    installAlipay();
    assertEquals("10007", share(params("channel", "alipay", "type", "file")).code);
    assertEquals("cannot found channel: nope. please check", share(params("channel", "nope")).message);
  }
}
