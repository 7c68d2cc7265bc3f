/* Stand-in for ML Kit barcode scanning (its detector is a native library that can't load on the JVM): decodes for real through ZXing. */
package com.google.mlkit.vision.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class Barcode {
  public static final int FORMAT_UNKNOWN = -1;
  public static final int FORMAT_ALL_FORMATS = 0;
  public static final int FORMAT_CODE_128 = 1;
  public static final int FORMAT_CODE_39 = 2;
  public static final int FORMAT_CODE_93 = 4;
  public static final int FORMAT_CODABAR = 8;
  public static final int FORMAT_DATA_MATRIX = 16;
  public static final int FORMAT_EAN_13 = 32;
  public static final int FORMAT_EAN_8 = 64;
  public static final int FORMAT_ITF = 128;
  public static final int FORMAT_QR_CODE = 256;
  public static final int FORMAT_UPC_A = 512;
  public static final int FORMAT_UPC_E = 1024;
  public static final int FORMAT_PDF417 = 2048;
  public static final int FORMAT_AZTEC = 4096;

  /** Each format flag beside the ZXing format that decodes it. */
  static final Object[][] FORMATS = {
      {FORMAT_CODE_128, BarcodeFormat.CODE_128}, {FORMAT_CODE_39, BarcodeFormat.CODE_39},
      {FORMAT_CODE_93, BarcodeFormat.CODE_93}, {FORMAT_CODABAR, BarcodeFormat.CODABAR},
      {FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX}, {FORMAT_EAN_13, BarcodeFormat.EAN_13},
      {FORMAT_EAN_8, BarcodeFormat.EAN_8}, {FORMAT_ITF, BarcodeFormat.ITF},
      {FORMAT_QR_CODE, BarcodeFormat.QR_CODE}, {FORMAT_UPC_A, BarcodeFormat.UPC_A},
      {FORMAT_UPC_E, BarcodeFormat.UPC_E}, {FORMAT_PDF417, BarcodeFormat.PDF_417},
      {FORMAT_AZTEC, BarcodeFormat.AZTEC}};

  private final Result result;

  Barcode(Result result) {
    this.result = result;
  }

  public String getRawValue() {
    return result.getText();
  }

  public byte[] getRawBytes() {
    return result.getRawBytes();
  }

  /**
   * Finds the ZXing format's row in FORMATS and returns its flag; a ZXing format with no row
   * there, such as MAXICODE, gives FORMAT_UNKNOWN.
   */
  public int getFormat() {
    for (Object[] format : FORMATS) {
      if (format[1] == result.getBarcodeFormat()) {
        return (Integer) format[0];
      }
    }
    return FORMAT_UNKNOWN;
  }
}
