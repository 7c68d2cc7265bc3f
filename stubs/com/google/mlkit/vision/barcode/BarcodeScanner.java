/* Stand-in for ML Kit barcode scanning (its detector is a native library that can't load on the JVM): decodes for real through ZXing. */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Decodes off the main thread; the task's listeners run on the main thread. */
public class BarcodeScanner {
  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
  private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

  BarcodeScanner(BarcodeScannerOptions options) {
    EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    for (Object[] format : Barcode.FORMATS) {
      if (options.formats == Barcode.FORMAT_ALL_FORMATS || (options.formats & (Integer) format[0]) != 0) {
        formats.add((BarcodeFormat) format[1]);
      }
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
  }

  public Task<List<Barcode>> process(InputImage image) {
    return Tasks.call(EXECUTOR, () -> decode(image));
  }

  /** Nothing to release: decoding through ZXing holds no detector. */
  public void close() {
  }

  private List<Barcode> decode(InputImage image) {
    Bitmap bitmap = image.getBitmapInternal();
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    // Turns the pixels by the rotation about the centre; what falls outside the picture is white.
    double angle = Math.toRadians(image.getRotationDegrees());
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    int turnedWidth = (int) Math.round(Math.abs(width * cos) + Math.abs(height * sin));
    int turnedHeight = (int) Math.round(Math.abs(width * sin) + Math.abs(height * cos));
    int[] turned = new int[turnedWidth * turnedHeight];
    for (int y = 0; y < turnedHeight; y++) {
      for (int x = 0; x < turnedWidth; x++) {
        double dx = x + 0.5 - turnedWidth / 2.0;
        double dy = y + 0.5 - turnedHeight / 2.0;
        int sourceX = (int) Math.floor(dx * cos + dy * sin + width / 2.0);
        int sourceY = (int) Math.floor(-dx * sin + dy * cos + height / 2.0);
        boolean inside = sourceX >= 0 && sourceX < width && sourceY >= 0 && sourceY < height;
        turned[y * turnedWidth + x] = inside ? pixels[sourceY * width + sourceX] : 0xFFFFFFFF;
      }
    }
    List<Barcode> barcodes = new ArrayList<>();
    try {
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(turnedWidth, turnedHeight, turned)));
      barcodes.add(new Barcode(new MultiFormatReader().decode(binaryBitmap, hints)));
    } catch (NotFoundException e) {
      // no barcode in this image
    }
    return barcodes;
  }
}
