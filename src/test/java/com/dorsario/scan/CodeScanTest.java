/*
 * Exercises the code-scanning native module and its decoder manager under Robolectric by drawing
 * barcodes with ZXing into bitmaps, saving them as PNG files in a temporary folder, and passing
 * their paths, file URIs or content URIs to the module's scanImage. setUp builds a React context
 * resumed on a live activity and creates the package's modules for every test, and scan always
 * treats the first module as the scan module. Results are read from the map a RecordingPromise
 * resolves with, or from its rejection message. The decoder tests instead poll a callback while
 * draining the main looper.
 */
package com.dorsario.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.garrozo.RecordingPromise;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.imagepicker.decoder.CodeDecoderManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeScanTest {
  /**
   * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files written
   * by file() never carry over between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ReactApplicationContext context;
  private ReactActivity activity;
  private List<NativeModule> modules;

  @Before
  public void setUp() {
    // With invalid image data disallowed, Robolectric returns no bitmap for an empty file, which
    // the "scanBitmap==null!" case in scanImageRejectsBadInput depends on.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    // Resuming the host with the built activity makes it the context's current activity before any
    // module is created.
    context.onHostResume(activity);
    modules = new RCTTerminusCodeScanPackage().createNativeModules(context);
  }

  /**
   * Draws text as a barcode, mapping each set cell of the BitMatrix to opaque black and each clear
   * cell to opaque white. The matrix's own width and height are used rather than the requested
   * ones. Pixels are stored row by row, so in a 300-wide matrix the cell at x=5, y=2 lands at
   * index 2*300+5 = 605.
   */
  static Bitmap code(String text, BarcodeFormat format, int width, int height) throws Exception {
    BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
    int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
    for (int y = 0; y < matrix.getHeight(); y++) {
      for (int x = 0; x < matrix.getWidth(); x++) {
        pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
      }
    }
    return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
  }

  private String file(Bitmap bitmap) throws Exception {
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getAbsolutePath();
  }

  /**
   * Puts "path" into the map only when it is non-null, so scan(null) sends a map with no path at
   * all. Puts "type" only when at least one format is given, so a call without types sends no
   * format list.
   */
  private RecordingPromise scan(String path, String... types) throws Exception {
    WritableMap params = Arguments.createMap();
    if (path != null) {
      params.putString("path", path);
    }
    if (types.length > 0) {
      WritableArray array = Arguments.createArray();
      for (String type : types) {
        array.pushString(type);
      }
      params.putArray("type", array);
    }
    RecordingPromise promise = new RecordingPromise();
    ((RCTTerminusCodeScanModule) modules.get(0)).scanImage(params, promise);
    return promise.await();
  }

  @Test
  public void scanImageDecodesQrByPathAndFileUri() throws Exception {
    String path = file(code("hello scan", BarcodeFormat.QR_CODE, 300, 300));
    for (String given : new String[]{path, "file://" + path}) {
      ReadableMap result = (ReadableMap) scan(given).value;
      assertEquals("hello scan", result.getString("data"));
      assertFalse(result.getString("rawData").isEmpty());
      assertEquals("QR_CODE", result.getString("type"));
      assertEquals(0, result.getMap("bounds").getArray("origin").size());
    }
  }

  @Test
  public void scanImageKeepsToTheGivenTypes() throws Exception {
    String path = file(code("typed", BarcodeFormat.QR_CODE, 300, 300));
    // With only EAN_13 allowed, the QR image is rejected. Adding QR_CODE makes the same file
    // decode, so the list restricts formats rather than naming a single one.
    assertEquals("can't get results", scan(path, "EAN_13").message);
    assertEquals("typed", ((ReadableMap) scan(path, "EAN_13", "QR_CODE").value).getString("data"));
  }

  @Test
  public void scanImageNamesOneDimensionalType() throws Exception {
    // A 400x120 Code 128 image checks that one-dimensional codes decode and that their format name
    // is reported.
    ReadableMap result = (ReadableMap) scan(file(code("ABC-123", BarcodeFormat.CODE_128, 400, 120))).value;
    assertEquals("ABC-123", result.getString("data"));
    assertEquals("CODE_128", result.getString("type"));
  }

  /**
   * Answers every query with a one-row cursor that holds only the static path in the media DATA
   * column, whatever the URI, projection or selection. Every other operation does nothing. The
   * path is static so a test can set it before Robolectric creates the provider.
   */
  public static class Images extends ContentProvider {
    static String path;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
      cursor.addRow(new Object[]{path});
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void scanImageResolvesContentUri() throws Exception {
    Images.path = file(code("from provider", BarcodeFormat.QR_CODE, 300, 300));
    Robolectric.setupContentProvider(Images.class, "test.images");
    assertEquals("from provider", ((ReadableMap) scan("content://test.images/1").value).getString("data"));
  }

  @Test
  public void scanImageRejectsBadInput() throws Exception {
    // Three rejections are checked in turn: a missing path, a zero-byte file that yields no
    // bitmap, and a blank white image that decodes but holds no code.
    assertEquals("params error: path miss", scan(null).message);
    File notImage = folder.newFile();
    assertEquals("scanBitmap==null!", scan(notImage.getAbsolutePath()).message);
    Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    blank.eraseColor(0xFFFFFFFF);
    assertEquals("can't get results", scan(file(blank)).message);
  }

  @Test
  public void scanImageShrinksLargeImages() throws Exception {
    // The test only requires that a 4200x1000 image still decodes to the right text.
    ReadableMap result = (ReadableMap) scan(file(code("large", BarcodeFormat.QR_CODE, 4200, 1000))).value;
    assertEquals("large", result.getString("data"));
  }

  /**
   * Starts an asynchronous decode of a path or bitmap, then waits up to 200 rounds of draining the
   * main looper and sleeping 25 ms, about five seconds. The callback writes text and type into
   * slots 0 and 1 and marks slot 2, so a callback carrying null text and type still counts as
   * done. assertNotNull fails the test if no callback arrives.
   */
  private String[] decode(Object source) throws Exception {
    String[] got = new String[3];
    CodeDecoderManager.CodeDecoderManagerCallback callback = (text, type) -> {
      got[0] = text;
      got[1] = type;
      got[2] = "done";
    };
    if (source instanceof String) {
      CodeDecoderManager.asyncDecodeQRCode((String) source, callback);
    } else {
      CodeDecoderManager.asyncDecodeQRCode((Bitmap) source, callback);
    }
    for (int i = 0; i < 200 && got[2] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    assertNotNull(got[2]);
    return got;
  }

  @Test
  public void decoderGivesValueAndTypeName() throws Exception {
    Bitmap qr = code("decoded", BarcodeFormat.QR_CODE, 400, 400);
    String[] fromFile = decode(file(qr));
    assertEquals("decoded", fromFile[0]);
    // The decoder's type name "QR_Code" differs in case from the "QR_CODE" that scanImage reports.
    assertEquals("QR_Code", fromFile[1]);
    assertEquals("decoded", decode(qr)[0]);
    Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    blank.eraseColor(0xFFFFFFFF);
    // A blank image and a non-image file must both still call back, each with null text and type.
    String[] none = decode(blank);
    assertNull(none[0]);
    assertNull(none[1]);
    String[] notImage = decode(folder.newFile().getAbsolutePath());
    assertNull(notImage[0]);
    assertNull(notImage[1]);
  }
}
