/*
 * Runs, under Robolectric, the calls an app makes from Java: an analytics session, a QR decode of
 * one image file, a capped download of the same file, and the manifest key check. The results are
 * printed in that order. The file path comes from the image property and is resolved against
 * basedir. Each asynchronous callback writes its line into a one-element array, which await polls
 * while idling the main looper. Without -Dimage the method prints usage and returns before any
 * call is made.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorsario.analytics.AnalyticsManager;
import com.dorsario.social.base.utils.DownloadParams;
import com.dorsario.social.base.utils.ImageDownloader;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.imagepicker.decoder.CodeDecoderManager;

import io.terminus.rnamap.service.EnvCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.HashMap;

/**
 * The calls an app makes from its own Java code rather than from JavaScript: analytics, the barcode
 * decoder and the share image download on the image file -Dimage=FILE, and the map-key check.
 * Prints each result and the log.
 * Run: mvn -q test -Dtest=AppCalls -Dimage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppCalls {

  @Test
  public void run() throws Exception {
    // Sends Robolectric's log to stdout, so the libraries' Log output appears between the printed
    // results.
    ShadowLog.stream = System.out;
    // With invalid image data disallowed, decoding bytes that are not a real image gives null
    // rather than a placeholder bitmap.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    // Verbose, so every FLog message the libraries write is printed.
    FLog.setMinimumLoggingLevel(FLog.VERBOSE);
    Application application = RuntimeEnvironment.getApplication();
    String image = System.getProperty("image");
    if (image == null) {
      System.out.println("usage: mvn -q test -Dtest=AppCalls -Dimage=FILE");
      return;
    }
    // Path.resolve returns an absolute image path unchanged, and puts a relative one such as
    // test.png under basedir.
    image = Paths.get(System.getProperty("basedir")).resolve(image).toString();

    System.out.println("> AnalyticsManager: init, page, event, login, logout");
    // These are the two keys that the UMeng channel's init(Context, HashMap) reads.
    HashMap<String, String> config = new HashMap<>();
    config.put("appKey", "exampleKey");
    config.put("channel", "example");
    AnalyticsManager analytics = AnalyticsManager.getInstance();
    analytics.init(application, config);
    // The page start and the page end bracket the event and the login calls, so they all fall
    // inside the home page.
    analytics.onPageStart("home");
    // This builds the event shape that the UMeng channel's onEvent reads: eventId, plus attributes
    // copied into a HashMap, here item "42".
    WritableMap attributes = Arguments.createMap();
    attributes.putString("item", "42");
    WritableMap event = Arguments.createMap();
    event.putString("eventId", "buy");
    event.putMap("attributes", attributes);
    analytics.onEvent(application, event);
    analytics.onUserLogin(application, "user1");
    analytics.onUserLogout(application, "user1");
    analytics.onPageEnd("home");

    System.out.println("> CodeDecoderManager.asyncDecodeQRCode " + image);
    // A one-element array lets the lambda store its line, since captured locals must be
    // effectively final. Null means the callback has not run yet.
    String[] decoded = new String[1];
    CodeDecoderManager.asyncDecodeQRCode(image, (text, type) -> decoded[0] = "text: " + text + ", type: " + type);
    System.out.println(await(decoded));

    System.out.println("> ImageDownloader " + image + ", limit 1 M");
    DownloadParams params = new DownloadParams();
    params.downloadUrl = image;
    params.imageSize = 1;
    String[] downloaded = new String[1];
    // The callback reports the byte count, or null when it gets no bytes.
    new ImageDownloader(bytes -> downloaded[0] = "bytes: " + (bytes == null ? null : bytes.length)).execute(params);
    System.out.println(await(downloaded));

    System.out.println("> EnvCheckUtil.checkManifest (silent when the manifest has no meta-data)");
    EnvCheckUtil.checkManifest(new ReactApplicationContext(application));
  }

  /** Idles the main looper until the callback has set the line to print, for a few seconds at most. */
  private static String await(String[] printed) throws InterruptedException {
    // Runs at most 100 rounds. Each round runs the main-thread callbacks, then sleeps 50 ms if
    // nothing has arrived yet. That caps the wait near 5 s plus idle time.
    for (int i = 0; i < 100 && printed[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (printed[0] == null) {
        Thread.sleep(50);
      }
    }
    // "pending" means the callback never ran within the wait.
    return printed[0] == null ? "pending" : printed[0];
  }
}
