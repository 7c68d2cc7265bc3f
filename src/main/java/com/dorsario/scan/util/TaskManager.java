/*
 * Reads a barcode from an image file and settles a React Native promise with a map describing the
 * first code found. scan turns the requested type names into ML Kit format flags through
 * Utils.initHints and Utils.codeTypeFormat, and decodes the file into a bitmap. It rescales the
 * bitmap when a side is above 4000 or below 1500, then runs ML Kit on it at rotations 0, 90, 180
 * and 270 until one attempt returns a barcode. A hit is wrapped in a ZXing Result and passed to
 * serializeEventData, which builds the map returned to JavaScript.
 */
package com.dorsario.scan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Formatter;
import java.util.List;
import java.util.Set;

public class TaskManager {
    /**
     * Upper side limit in pixels: a bitmap with either side above this is halved in scan, and
     * enlarging stops once a side passes it.
     */
    private static int BIGGESTWIDTH=4000;
    private static int BIGGESTHEIGHT=4000;

    /**
     * Lower side limit in pixels, checked per side: when neither side is above 4000 but either is
     * below this, scan enlarges the bitmap.
     */
    private static int SMALLESTWIDTH=1500;
    private static int SMALLESTHEIGHT=1500;

    /**
     * Resolves promise with one serialized barcode or rejects it; types holds names such as
     * "QR_CODE", and null or empty means every ML Kit format. path must be non-null because
     * replaceFirst is called on it. An unreadable file rejects at once, before any scanner exists,
     * and every other outcome arrives later on the ML Kit task callbacks.
     */
    public static void scan(String path, ReadableArray types, Promise promise){

        BarcodeScannerOptions.Builder optionsBuilder = new BarcodeScannerOptions.Builder();
        BarcodeScannerOptions options;
        if (types != null && types.size() > 0) {
            // The ML Kit formats whose ZXing formats the type names give.
            Set<?> possibleFormats = (Set<?>) Utils.initHints(types).get(DecodeHintType.POSSIBLE_FORMATS);
            // Bitmask of ML Kit format flags; if no requested name has an ML Kit counterpart (only
            // "MAXICODE" or "RSS_14", say), it stays 0.
            int formats = 0;
            // Walks the single-bit flags from FORMAT_CODE_128 to FORMAT_AZTEC by doubling and
            // keeps those whose ZXing format was requested: ["QR_CODE","EAN_13"] gives
            // FORMAT_QR_CODE | FORMAT_EAN_13.
            for (int code = Barcode.FORMAT_CODE_128; code <= Barcode.FORMAT_AZTEC; code <<= 1) {
                if (possibleFormats.contains(Utils.codeTypeFormat(code))) {
                    formats |= code;
                }
            }
            options  = optionsBuilder.setBarcodeFormats(formats) .build();
        }else{
            options  = optionsBuilder.setBarcodeFormats( Barcode.FORMAT_ALL_FORMATS) .build();

        }


        // Strips a leading file URI prefix so decodeFile gets a plain path.
        Bitmap scanBitmap = BitmapFactory.decodeFile(path.replaceFirst("(?i)^file://", ""));
        // decodeFile gives null when the file is missing or cannot be decoded as an image.
        if(scanBitmap == null){
            promise.reject(new Throwable("scanBitmap==null!"));
            return;
        }else{
            //此处的scanBitmap是需要识别的图片(先转换为Bitmap)
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();


            // Shrinks at most 11 times by factor 0.5 and stops once neither side is above 4000:
            // 6000x4500 goes to 3000x2250.
            if(width > BIGGESTWIDTH||height > BIGGESTHEIGHT){
                //如果图片宽或高超过上限，多次进行压缩
                for(int i = 0;i < 11;i++){
                    // Each pass replaces scanBitmap with the scaled result; the cap of 11 passes
                    // bounds the loop even for a very large image.
                    scanBitmap = ImageUtil.scaleBitmap(scanBitmap,0.5f);
                    if(scanBitmap.getWidth() <= BIGGESTWIDTH&&scanBitmap.getHeight() <= BIGGESTHEIGHT){
                        break;
                    }
                }
            }else if(width < SMALLESTWIDTH||height < SMALLESTHEIGHT){
                // Enlarging runs all three passes unless a side goes above 4000 first: 1000x800
                // becomes 1500x1200, 2250x1800, then 3375x2700, while 3000x1000 stops after one
                // pass at 4500x1500.
                for(int i = 0;i < 3;i++){
                    //如果图片宽、高低于mlkit可识别范围，放大图片
                    scanBitmap = ImageUtil.scaleBitmap(scanBitmap,1.5f);
                    if(scanBitmap.getWidth() > BIGGESTWIDTH||scanBitmap.getHeight() > BIGGESTHEIGHT){
                        break;
                    }
                }

            }

            // One client serves every rotation attempt and is closed on each success, empty and
            // failure path before the promise settles.
            final BarcodeScanner scanner = BarcodeScanning.getClient(options);
            // A failed attempt rejects the promise; the scanner is closed once the promise settles.
            final OnFailureListener onFailure = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    scanner.close();
                    promise.reject(e);
                }
            };


            // scanBitmap is reassigned above, so the anonymous listeners need this final copy to
            // capture it.
            final Bitmap finalScanBitmap = scanBitmap;
            // Tries rotation 0 first; each empty result retries the same bitmap at the next
            // rotation, and the promise is rejected when an attempt fails or the last one also finds
            // nothing.
            scanner.process(InputImage.fromBitmap(scanBitmap, 0))
                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                        @Override
                        public void onSuccess(List<Barcode> barcodes) {
                            // Only the first detected barcode is reported; any others in the list
                            // are dropped.
                            if (barcodes.size() > 0 ){
                                Barcode b = barcodes.get(0);
                                // The Result carries no points, so the serialized bounds.origin is
                                // an empty array; the ML Kit format int becomes a ZXing format
                                // through codeTypeFormat.
                                Result result = new Result(b.getRawValue(), b.getRawBytes(), new ResultPoint[]{}, Utils.codeTypeFormat(b.getFormat()));
                                scanner.close();
                                promise.resolve(serializeEventData(result));
                            } else{
                                scanner.process(InputImage.fromBitmap(finalScanBitmap, 90))
                                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                            @Override
                                            public void onSuccess(List<Barcode> barcodes) {
                                                if (barcodes.size() > 0 ){
                                                    Barcode b = barcodes.get(0);
                                                    Result result = new Result(b.getRawValue(), b.getRawBytes(), new ResultPoint[]{}, Utils.codeTypeFormat(b.getFormat()));
                                                    scanner.close();
                                                    promise.resolve(serializeEventData(result));
                                                } else{
                                                    scanner.process(InputImage.fromBitmap(finalScanBitmap, 180))
                                                            .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                                                @Override
                                                                public void onSuccess(List<Barcode> barcodes) {
                                                                    if (barcodes.size() > 0 ){
                                                                        Barcode b = barcodes.get(0);
                                                                        Result result = new Result(b.getRawValue(), b.getRawBytes(), new ResultPoint[]{}, Utils.codeTypeFormat(b.getFormat()));
                                                                        scanner.close();
                                                                        promise.resolve(serializeEventData(result));
                                                                    } else{

                                                                        scanner.process(InputImage.fromBitmap(finalScanBitmap, 270))
                                                                                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                                                                    @Override
                                                                                    public void onSuccess(List<Barcode> barcodes) {
                                                                                        if (barcodes.size() > 0 ){
                                                                                            Barcode b = barcodes.get(0);
                                                                                            Result result = new Result(b.getRawValue(), b.getRawBytes(), new ResultPoint[]{}, Utils.codeTypeFormat(b.getFormat()));
                                                                                            scanner.close();
                                                                                            promise.resolve(serializeEventData(result));
                                                                                        } else{
                                                                                            // All four rotations came back empty, so the promise
                                                                                            // is rejected rather than resolved with an empty
                                                                                            // map.
                                                                                            scanner.close();
                                                                                            promise.reject(new Throwable("can't get results"));
                                                                                        }




                                                                                    }
                                                                                }).addOnFailureListener(onFailure);
                                                                    }




                                                                }
                                                            }).addOnFailureListener(onFailure);
                                                }


                                            }
                                        }).addOnFailureListener(onFailure);
                            }



                        }
                    }).addOnFailureListener(onFailure);


        }




    }



    /**
     * Builds the map sent to JavaScript: data is the decoded text, rawData the raw bytes as
     * lowercase hex (present only when there are bytes), type the ZXing format name, and
     * bounds.origin the result points.
     */
    private static WritableMap serializeEventData(Result event) {
        WritableMap ret = Arguments.createMap();
        WritableMap bounds = Arguments.createMap();
        ret.putString("data", event.getText());
        final byte[] rawBytes = event.getRawBytes();
        if (rawBytes != null && rawBytes.length > 0) {
            final Formatter formatter = new Formatter();
            for (byte b : rawBytes) {
                // %02x writes two hex digits per byte, taking negative bytes as unsigned: bytes
                // 0x0A and 0xFF give "0aff".
                formatter.format("%02x", b);
            }
            ret.putString("rawData", formatter.toString());
            formatter.close();

        }
        // The enum's toString is its constant name, for example "QR_CODE", the same spelling
        // initHints accepts in types.
        ret.putString("type",event.getBarcodeFormat().toString());
        WritableArray points = Arguments.createArray();
        // Null points are skipped and coordinates are sent as strings; results built in scan have
        // no points, so this adds nothing there.
        for (ResultPoint rp : event.getResultPoints()) {
            if (rp != null) {
                WritableMap rpMap = Arguments.createMap();
                rpMap.putString("x", String.valueOf(rp.getX()));
                rpMap.putString("y", String.valueOf(rp.getY()));
                points.pushMap(rpMap);
            }
        }
        bounds.putArray("origin", points);
        ret.putMap("bounds", bounds);
        return ret;
    }

}
