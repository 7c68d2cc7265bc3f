/*
 * Acts as the React Native host. It builds a ReactApplicationContext over the Robolectric
 * application and resumes it with a ReactActivity, so modules see a current activity. It then
 * creates and initialises each package's modules and keys them by getName. Each non-blank, non-#
 * line of the calls file goes through call. call parses a target and a JSON argument array, finds
 * the @ReactMethod by reflection, and converts the arguments with fromJson. It reports the
 * promise's outcome or "called", plus any activities started. modules and activity are set in run
 * before any call. answered is shared with HostPromise.await, which grants permission requests
 * while it waits.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.cydelix.module.CydeLixNoPromisePackage;
import com.dorsario.scan.RCTTerminusCodeScanPackage;
import com.dorsario.social.RCTSocialPackage;
import com.dramemex.module.DrameMexPackage;
import com.facebook.common.logging.FLog;
import com.galbeto.pay.RNPayBridgePackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as React Native does it: creates every package's modules over the application
 * and calls them by name, one line of the file -Dcalls=FILE at a time:
 *   Module.method [JSON arguments]   calls that method (a Promise is added where it takes one)
 *   Module                            prints the module's constants
 * Run: mvn -q test -Dtest=ReactHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHost {
  /**
   * Order matters: a later module whose getName repeats an earlier one replaces it in the map.
   */
  private static final List<ReactPackage> PACKAGES = Arrays.<ReactPackage>asList(
      new CydeLixNoPromisePackage(),
      new RCTTerminusCodeScanPackage(),
      new RCTSocialPackage(),
      new RNPayBridgePackage(),
      new DrameMexPackage());

  private final Map<String, NativeModule> modules = new HashMap<>();
  private ReactActivity activity;
  /**
   * Holds the request already answered, so each request is granted once even though await polls
   * many times.
   */
  private ShadowActivity.PermissionsRequest answered;

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    // Reports external storage as mounted, so modules that check the storage state before writing
    // files go ahead.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    FLog.setMinimumLoggingLevel(FLog.VERBOSE);
    Application application = RuntimeEnvironment.getApplication();
    ReactApplicationContext context = new ReactApplicationContext(application);
    // setup() takes the activity through create, start and resume. onHostResume then makes it the
    // context's current activity.
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    for (ReactPackage reactPackage : PACKAGES) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        // initialize runs before any call, as React Native does before a module is used.
        module.initialize();
        modules.put(module.getName(), module);
      }
    }
    String calls = System.getProperty("calls");
    if (calls == null) {
      System.out.println("usage: mvn -q test -Dtest=ReactHost -Dcalls=FILE; modules: " + modules.keySet());
      return;
    }
    // Lines are trimmed first, so an indented # line is still skipped.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir")).resolve(calls))) {
      line = line.trim();
      if (!line.isEmpty() && !line.startsWith("#")) {
        System.out.println("> " + line);
        System.out.println(call(line));
      }
    }
  }

  private String call(String line) throws Exception {
    // Parses the line. "Mod.fn [{\"a\":1}]" gives target Mod.fn, JSON [{"a":1}], module Mod and
    // method fn. A line with no space gets an empty argument array, and a target with no dot asks
    // for constants.
    int space = line.indexOf(' ');
    String target = space < 0 ? line : line.substring(0, space);
    JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
    int dot = target.indexOf('.');
    NativeModule module = modules.get(dot < 0 ? target : target.substring(0, dot));
    if (module == null) {
      return "no module " + target + "; modules: " + modules.keySet();
    }
    if (dot < 0) {
      return "constants: " + ((BaseJavaModule) module).getConstants();
    }
    String name = target.substring(dot + 1);
    // getMethods includes inherited public methods. Only the first public method with this name
    // and @ReactMethod is used.
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
        HostPromise promise = null;
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // i walks the parameters and j walks the JSON values, and a Promise parameter takes no
        // JSON value. So (ReadableMap, Promise) with [{"a":1}] gets [map, promise]. A missing
        // value comes back from opt as null, and fromJson passes it on as null. Extra JSON values
        // are ignored.
        for (int i = 0, j = 0; i < types.length; i++) {
          args[i] = types[i] == Promise.class ? (promise = new HostPromise()) : fromJson(json.opt(j++));
        }
        method.invoke(module, args);
        // With a promise, the result is its settled text or "pending". Without one, it is
        // "called".
        String result = promise == null ? "called" : promise.await();
        // What the call started meanwhile, or within a few seconds when it settles nothing.
        Intent started = null;
        // A promise call gets one idle round, since await has already waited. Any other call gets
        // up to 60 rounds of 50 ms, about 3 s, for an activity to start.
        for (int i = 0; i < (promise == null ? 60 : 1) && started == null; i++) {
          shadowOf(Looper.getMainLooper()).idle();
          started = shadowOf(activity).getNextStartedActivity();
          if (started == null && promise == null) {
            Thread.sleep(50);
          }
        }
        // Drains every activity started meanwhile and appends each intent's URI on its own line.
        for (; started != null; started = shadowOf(activity).getNextStartedActivity()) {
          result += "\nstarted activity: " + started.toUri(0);
        }
        return result;
      }
    }
    return "no @ReactMethod " + target;
  }

  /**
   * Converts parsed JSON into bridge types. JSONObject becomes WritableMap, JSONArray becomes
   * WritableArray, and JSONObject.NULL becomes null. Strings, booleans and numbers pass through as
   * they are.
   */
  private Object fromJson(Object value) throws Exception {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      WritableMap map = Arguments.createMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Object item = fromJson(object.get(key));
        if (item instanceof Boolean) {
          map.putBoolean(key, (Boolean) item);
        } else if (item instanceof Number) {
          // Every number in a map becomes a double, so {"n":3} gives n = 3.0.
          map.putDouble(key, ((Number) item).doubleValue());
        } else if (item instanceof ReadableMap) {
          map.putMap(key, (ReadableMap) item);
        } else if (item instanceof ReadableArray) {
          map.putArray(key, (ReadableArray) item);
        } else {
          // Only a String or null reaches this branch, and a JSON null is stored as a null string.
          map.putString(key, (String) item);
        }
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray list = (JSONArray) value;
      WritableArray array = Arguments.createArray();
      for (int i = 0; i < list.length(); i++) {
        // Maps stay maps. Every other item, nested arrays and nulls included, is pushed as
        // String.valueOf of the converted item. So [1,true,null] gives ["1","true","null"].
        Object item = fromJson(list.get(i));
        if (item instanceof ReadableMap) {
          array.pushMap((ReadableMap) item);
        } else {
          array.pushString(String.valueOf(item));
        }
      }
      return array;
    }
    return value == JSONObject.NULL ? null : value;
  }

  /** Answers a permission request as a user who taps Allow. */
  private void answerPermissionRequest() {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Identity comparison: only a request object not yet answered is granted.
    if (request == null || request == answered) {
      return;
    }
    answered = request;
    int[] results = new int[request.requestedPermissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
    // The permissions are granted in the application before the result is delivered, so a module
    // that checks again inside its callback sees them granted.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    Log.i("ReactHost", "permission allowed: " + Arrays.toString(request.requestedPermissions));
    // Delivers the all-granted results through the activity, as the system would after the user
    // taps Allow.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  /**
   * Records the settle as a text line. Each resolve or reject overwrites it, but await returns as
   * soon as any one has set it.
   */
  private class HostPromise implements Promise {
    private String settled;

    String await() throws InterruptedException {
      // Up to 100 rounds, each of which answers a pending permission request, runs main-thread
      // callbacks and sleeps 50 ms if still unsettled, about 5 s in all.
      for (int i = 0; i < 100 && settled == null; i++) {
        answerPermissionRequest();
        shadowOf(Looper.getMainLooper()).idle();
        if (settled == null) {
          Thread.sleep(50);
        }
      }
      return settled == null ? "pending" : settled;
    }

    @Override
    public void resolve(Object value) {
      // String concatenation prints the value's toString, such as a map's contents or "null".
      settled = "resolve: " + value;
    }

    @Override
    public void reject(String code, String message) {
      settled = "reject: " + code + " " + message;
    }

    @Override
    public void reject(String code, Throwable throwable) {
      // A throwable with no message gives the text "null".
      reject(code, String.valueOf(throwable.getMessage()));
    }

    @Override
    public void reject(Throwable throwable) {
      // Has no code, so the line reads "reject: null" followed by the message.
      reject(null, throwable);
    }
  }
}
