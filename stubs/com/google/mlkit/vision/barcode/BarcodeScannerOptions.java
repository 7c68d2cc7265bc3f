/* Stand-in for ML Kit barcode scanning (its detector is a native library that can't load on the JVM): decodes for real through ZXing. */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
  final int formats;

  private BarcodeScannerOptions(int formats) {
    this.formats = formats;
  }

  public static class Builder {
    private int formats = Barcode.FORMAT_ALL_FORMATS;

    public Builder setBarcodeFormats(int format, int... moreFormats) {
      formats = format;
      for (int more : moreFormats) {
        formats |= more;
      }
      return this;
    }

    public BarcodeScannerOptions build() {
      return new BarcodeScannerOptions(formats);
    }
  }
}
