/* Stand-in for ML Kit barcode scanning (its detector is a native library that can't load on the JVM): decodes for real through ZXing. */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
  private final Bitmap bitmap;
  private final int rotationDegrees;

  private InputImage(Bitmap bitmap, int rotationDegrees) {
    this.bitmap = bitmap;
    this.rotationDegrees = rotationDegrees;
  }

  /** As ML Kit: the bitmap must not be null, and only 0, 90, 180 and 270 degrees are taken. */
  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    if (bitmap == null) {
      throw new NullPointerException("bitmap");
    }
    if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
      throw new IllegalArgumentException("Invalid rotation: only 0, 90, 180 and 270 are supported");
    }
    return new InputImage(bitmap, rotationDegrees);
  }

  public Bitmap getBitmapInternal() {
    return bitmap;
  }

  public int getRotationDegrees() {
    return rotationDegrees;
  }
}
