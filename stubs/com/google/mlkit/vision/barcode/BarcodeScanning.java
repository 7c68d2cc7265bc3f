/* Stand-in for ML Kit barcode scanning (its detector is a native library that can't load on the JVM): decodes for real through ZXing. */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
  public static BarcodeScanner getClient() {
    return getClient(new BarcodeScannerOptions.Builder().build());
  }

  public static BarcodeScanner getClient(BarcodeScannerOptions options) {
    return new BarcodeScanner(options);
  }
}
