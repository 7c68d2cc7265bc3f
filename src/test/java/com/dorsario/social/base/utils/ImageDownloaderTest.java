/*
 * Tests ImageDownloader against a local HTTP server from the JDK's com.sun.net.httpserver and
 * against a file: URI, using a PNG of random opaque pixels. download() runs the task with a size
 * limit and waits for its callback, draining the main looper between sleeps. A limit of 0 is
 * expected to return the served bytes unchanged. A positive limit is expected to give an image
 * whose decoded pixel memory fits within that many megabytes.
 */
package com.dorsario.social.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Seed 1 makes the 200x200 noise identical on every run, and OR-ing in 0xFF000000 makes every
   * pixel opaque.
   */
  private static byte[] noisyPng() {
    int[] pixels = new int[200 * 200];
    Random random = new Random(1);
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /**
   * The one-element arrays let the callback lambda hand back its bytes. The wait allows up to 200
   * rounds of 25 ms. The limit is compared in megabytes below: 0.05 * 1024 * 1024 is about 52,429
   * bytes, while a 200x200 ARGB_8888 bitmap takes 160,000 bytes, so that limit forces shrinking.
   */
  private byte[] download(String url, double imageSize) throws Exception {
    byte[][] result = new byte[1][];
    boolean[] done = new boolean[1];
    DownloadParams params = new DownloadParams();
    params.downloadUrl = url;
    params.imageSize = imageSize;
    new ImageDownloader(bytes -> {
      result[0] = bytes;
      done[0] = true;
    }).execute(params);
    for (int i = 0; i < 200 && !done[0]; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    assertTrue(done[0]);
    return result[0];
  }

  @Test
  public void downloadsAndShrinksToTheLimit() throws Exception {
    byte[] png = noisyPng();
    // Port 0 lets the system pick a free port, which is read back from getAddress to build the
    // URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/a.png", exchange -> {
      exchange.sendResponseHeaders(200, png.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(png);
      }
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
      // With a limit of 0 the byte count must equal the served PNG's length.
      assertEquals(png.length, download(url, 0).length);
      byte[] bytes = download(url, 0.05);
      Bitmap small = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      assertTrue(small.getByteCount() <= 0.05 * 1024 * 1024);
      assertTrue(small.getWidth() < 200);
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void loadsLocalFileUri() throws Exception {
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(noisyPng());
    }
    // "file:" joined to an absolute path gives a URI like file:/tmp/..., and with no limit the
    // image keeps its full 200-pixel width.
    byte[] bytes = download("file:" + file.getAbsolutePath(), 0);
    assertEquals(200, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
  }
}
