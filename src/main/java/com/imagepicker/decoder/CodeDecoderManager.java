/*
 * Reads a barcode from an image with ML Kit and reports the first barcode's raw value and a format
 * label through a one-shot callback. The file-path overload first decodes the file into a
 * downsampled bitmap, then hands it to the bitmap overload. Any failure along the way, and an
 * image with no barcode, reports (null, null).
 */
package com.imagepicker.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class CodeDecoderManager {

  public static void asyncDecodeQRCode(String file, final CodeDecoderManagerCallback callback) {
    // If the file cannot be decoded, the bitmap is null, and the callback gets (null, null) at
    // once.
    asyncDecodeQRCode(getDecodeAbleBitmap(file), callback);
  }



  public interface CodeDecoderManagerCallback {
    void onComplete(String text, String codeType);
  }

  /**
   * The callback runs once, at once for a null bitmap, else from the task's success or failure
   * listener. A null bitmap, a failure and an image with no barcode give (null, null).
   */
  public static void asyncDecodeQRCode(Bitmap bitmap, final CodeDecoderManagerCallback callback) {
    if (bitmap == null) {
      callback.onComplete(null, null);
      return;
    }
    // The bitmap is passed with zero rotation, so it is scanned as stored.
    InputImage image = InputImage.fromBitmap(bitmap, 0);
    // A new scanner is made on each call and closed in both the success and the failure listener.
    final BarcodeScanner scanner = BarcodeScanning.getClient();
    scanner.process(image).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
      @Override
      public void onSuccess(List<Barcode> barcodes) {
        scanner.close();
        // no code found in the image
        if (barcodes == null || barcodes.isEmpty()) {
          callback.onComplete(null, null);
          return;
        }
        // Only the first detected barcode is reported; any others are ignored.
        Barcode barcode = barcodes.get(0);
        String value = barcode.getRawValue();
        String type = typeString(barcode.getFormat());
        callback.onComplete(value, type);
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        scanner.close();
        callback.onComplete(null, null);
      }
    });
  }
  /**
   * Maps ML Kit format constants to labels; any other value, including FORMAT_UNKNOWN, gives
   * "unknown".
   */
  private static String typeString(int type){
    String typeString = "unknown";
    switch (type) {
      case Barcode.FORMAT_ALL_FORMATS:
        typeString = "all";
        break;
      case Barcode.FORMAT_CODE_128:
        typeString = "CODE_128";
        break;
      case Barcode.FORMAT_CODE_39:
        typeString = "CODE_39";
        break;
      case Barcode.FORMAT_CODE_93:
        typeString = "CODE_93";
        break;
      case Barcode.FORMAT_CODABAR:
        typeString = "CODABAR";
        break;
      case Barcode.FORMAT_DATA_MATRIX:
        typeString = "DATA_MATRIX";
        break;
      case Barcode.FORMAT_EAN_13:
        typeString = "EAN_13";
        break;
      case Barcode.FORMAT_EAN_8:
        typeString = "EAN_8";
        break;
      case Barcode.FORMAT_ITF:
        typeString = "ITF";
        break;
      case Barcode.FORMAT_QR_CODE:
        typeString = "QR_Code";
        break;
      case Barcode.FORMAT_UPC_A:
        typeString = "UPC_A";
        break;
      case Barcode.FORMAT_UPC_E:
        typeString = "UPC_E";
        break;
      case Barcode.FORMAT_PDF417:
        typeString = "PDF_417";
        break;
      case Barcode.FORMAT_AZTEC:
        typeString = "AZTEC";
        break;
    }
    return typeString;
  }
  private static Bitmap getDecodeAbleBitmap(String filePath) {
    try {
      Options options = new Options();
      // A bounds-only pass fills outHeight without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      // The sample size comes from the height alone, aiming at about 400 pixels. For example, a
      // height of 1000 gives 2 (2.5 truncated), and 3000 gives 7, which the decoder rounds down to
      // a power of two, 4. Heights under 400 give 0, which is raised to 1 so the image is decoded
      // at full size.
      int sampleSize = (int) (options.outHeight / (float) 400);
      if (sampleSize <= 0)
        sampleSize = 1;
      options.inSampleSize = sampleSize;
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeFile(filePath, options);
    } catch (Exception e) {
      return null;
    }
  }
}
