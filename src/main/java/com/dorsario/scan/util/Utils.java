/*
 * Converts between barcode type names sent from JavaScript, ZXing BarcodeFormat values and ML Kit
 * format flags, and adds small path and string helpers. initHints turns a name array into a ZXing
 * hint map whose POSSIBLE_FORMATS set TaskManager.scan reads. codeTypeFormat maps ML Kit flags
 * back to ZXing formats, both when scan matches that set and when it reports a decoded barcode.
 * getTypeByString and initHintsWithoutType give single-format and all-format alternatives,
 * getRealFilePath resolves a file or content Uri to a path, and StringStartTrim strips leading
 * characters; no method keeps state between calls.
 */
package com.dorsario.scan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Names are matched exactly and case-sensitively, unknown ones are skipped and duplicates
     * collapse in the EnumSet. TRY_HARDER holds one value, so among CODE_128, QR_CODE and EAN_13
     * the one listed last in types is what remains.
     */
    public static EnumMap<DecodeHintType, Object> initHints (ReadableArray types) {
        EnumSet<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        EnumMap<DecodeHintType, Object> cHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        for (int i = 0; i < types.size(); i ++) {
            if (types.getString(i).equals("CODE_39")) {
                decodeFormats.add(BarcodeFormat.CODE_39);
            } else if (types.getString(i).equals("CODE_93")) {
                decodeFormats.add(BarcodeFormat.CODE_93);
            } else if (types.getString(i).equals("CODE_128")) {
                decodeFormats.add(BarcodeFormat.CODE_128);
                cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.CODE_128);
            } else if (types.getString(i).equals("QR_CODE")) {
                decodeFormats.add(BarcodeFormat.QR_CODE);
                cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.QR_CODE);
            } else if (types.getString(i).equals("AZTEC")) {
                decodeFormats.add(BarcodeFormat.AZTEC);
            } else if (types.getString(i).equals("CODABAR")) {
                decodeFormats.add(BarcodeFormat.CODABAR);
            } else if (types.getString(i).equals("DATA_MATRIX")) {
                decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            } else if (types.getString(i).equals("EAN_8")) {
                decodeFormats.add(BarcodeFormat.EAN_8);
            } else if (types.getString(i).equals("EAN_13")) {
                decodeFormats.add(BarcodeFormat.EAN_13);
                cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.EAN_13);
            } else if (types.getString(i).equals("ITF")) {
                decodeFormats.add(BarcodeFormat.ITF);
            } else if (types.getString(i).equals("MAXICODE")) {
                decodeFormats.add(BarcodeFormat.MAXICODE);
            } else if (types.getString(i).equals("PDF_417")) {
                decodeFormats.add(BarcodeFormat.PDF_417);
            } else if (types.getString(i).equals("RSS_14")) {
                decodeFormats.add(BarcodeFormat.RSS_14);
            } else if (types.getString(i).equals("RSS_EXPANDED")) {
                decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
            } else if (types.getString(i).equals("UPC_A")) {
                decodeFormats.add(BarcodeFormat.UPC_A);
            } else if (types.getString(i).equals("UPC_E")) {
                decodeFormats.add(BarcodeFormat.UPC_E);
            } else if (types.getString(i).equals("UPC_EAN_EXTENSION")) {
                decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
            }
            // Put inside the loop, so an empty types array returns a map with neither
            // POSSIBLE_FORMATS nor CHARACTER_SET; TaskManager.scan calls this only for a non-empty
            // array. The same set object is stored each time, so it ends holding every matched
            // format.
            cHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            cHints.put(DecodeHintType.CHARACTER_SET ,"utf-8");//将此行代码设置编码格式
        }

        return cHints;


    }

    /**
     * Gives the same kind of map initHints would build from all 17 names it recognizes.
     */
    public static EnumMap<DecodeHintType, Object> initHintsWithoutType( ) {

        EnumSet<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        EnumMap<DecodeHintType, Object> cHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        decodeFormats.add(BarcodeFormat.CODE_39);
        decodeFormats.add(BarcodeFormat.CODE_93);
        decodeFormats.add(BarcodeFormat.CODE_128);
        decodeFormats.add(BarcodeFormat.QR_CODE);
        decodeFormats.add(BarcodeFormat.AZTEC);
        decodeFormats.add(BarcodeFormat.CODABAR);
        decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        decodeFormats.add(BarcodeFormat.EAN_8);
        decodeFormats.add(BarcodeFormat.EAN_13);
        decodeFormats.add(BarcodeFormat.ITF);
        decodeFormats.add(BarcodeFormat.MAXICODE);
        decodeFormats.add(BarcodeFormat.PDF_417);
        decodeFormats.add(BarcodeFormat.RSS_14);
        decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
        decodeFormats.add(BarcodeFormat.UPC_A);
        decodeFormats.add(BarcodeFormat.UPC_E);
        decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);


        // Each put replaces the previous TRY_HARDER value, so after these three lines it holds
        // CODE_128.
        cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.QR_CODE);
        cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.EAN_13);
        cHints.put(DecodeHintType.TRY_HARDER,BarcodeFormat.CODE_128);
        cHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        cHints.put(DecodeHintType.CHARACTER_SET ,"utf-8");//将此行代码设置编码格式


        return cHints;


    }

    public static String getRealFilePath( final Context context, final Uri uri ) {

        if ( null == uri || null == context ) return null;

        final String scheme = uri.getScheme();

        String data = null;

        if ( scheme == null )

            data = uri.getPath();

        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {

            data = uri.getPath();

        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {

            // Queries only the DATA column, with no selection, arguments or sort order.
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );

            if ( null != cursor ) {

                if ( cursor.moveToFirst() ) {

                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );

                    if ( index > -1 ) {

                        data = cursor.getString( index );

                    }

                }

                // Closed whether or not a row was found.
                cursor.close();

            }

        }

        return data;

    }
    /**
     * Removes the run of characters from change at the start of source, ignoring case; a null or
     * empty source or change returns source as it came in.
     */
    public static String StringStartTrim( String source, String change) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        if (change == null || change.length() == 0) {
            return source;
        }
        // 移除字符串左边的字符
        StringBuilder sb = new StringBuilder();
        // Builds "[" + change + "]*+", a character class repeated possessively; change goes in
        // unescaped, so characters such as ']', '^', '-' or '\' keep their regex meaning.
        sb.append("[").append(change).append("]").append("*+");
        Pattern pattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(source);
        // lookingAt anchors only at the start, and since the class may match nothing it always
        // succeeds: source "xXyab" with change "x" loses "xX" and yields "yab".
        if (matcher.lookingAt()) {
            source = source.substring(matcher.end());
        }
        return source;
    }
    /**
     * Converts one ML Kit format flag to the ZXing format of the same barcode type. Any other
     * value, such as several flags OR-ed together, falls to the default and yields CODE_128, so
     * CODE_128 here can also stand for an unmatched input.
     */
    public static BarcodeFormat codeTypeFormat(int code_type){
       BarcodeFormat  barcodeFormat ;

        switch (code_type){
            case  Barcode.FORMAT_CODE_128:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case  Barcode.FORMAT_CODE_39:
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case  Barcode.FORMAT_CODE_93:
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case  Barcode.FORMAT_CODABAR:
                barcodeFormat = BarcodeFormat.CODABAR;
                break;
            case  Barcode.FORMAT_DATA_MATRIX:
                barcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            case  Barcode.FORMAT_EAN_13:
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case  Barcode.FORMAT_EAN_8:
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case  Barcode.FORMAT_ITF:
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case  Barcode.FORMAT_QR_CODE:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case  Barcode.FORMAT_UPC_A:
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            case  Barcode.FORMAT_UPC_E:
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            case  Barcode.FORMAT_PDF417:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case  Barcode.FORMAT_AZTEC:
                barcodeFormat = BarcodeFormat.AZTEC;
                break;
            default:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;

        }
        return barcodeFormat;
    }

    /**
     * Returns the format of the last entry only, since each pass overwrites barcodeFormat:
     * ["QR_CODE","EAN_8"] gives EAN_8 and ["QR_CODE","foo"] gives null. An empty array also gives
     * null, and unlike initHints there is no "MAXICODE" case.
     */
    public static BarcodeFormat getTypeByString(ReadableArray types) {
        BarcodeFormat barcodeFormat = null;
        for (int i = 0; i < types.size(); i ++) {
            // A switch on a null String throws NullPointerException, so every entry must be a
            // non-null string.
            switch (types.getString(i)){
                case "CODE_39":
                    barcodeFormat =BarcodeFormat.CODE_39;

                    break;
                case "CODE_93":
                    barcodeFormat =BarcodeFormat.CODE_93;
                    break;
                case "CODE_128":
                    barcodeFormat =BarcodeFormat.CODE_128;
                    break;
                case "QR_CODE":
                    barcodeFormat =BarcodeFormat.QR_CODE;
                    break;
                case "AZTEC":
                    barcodeFormat =BarcodeFormat.AZTEC;
                    break;
                case "CODABAR":
                    barcodeFormat =BarcodeFormat.CODABAR;
                    break;
                case "DATA_MATRIX":
                    barcodeFormat =BarcodeFormat.DATA_MATRIX;
                    break;
                case "EAN_8":
                    barcodeFormat =BarcodeFormat.EAN_8;
                    break;
                case "EAN_13":
                    barcodeFormat =BarcodeFormat.EAN_13;
                    break;
                case "ITF":
                    barcodeFormat =BarcodeFormat.ITF;
                    break;
                case "PDF_417":
                    barcodeFormat =BarcodeFormat.PDF_417;
                    break;
                case "RSS_14":
                    barcodeFormat =BarcodeFormat.RSS_14;
                    break;
                case "RSS_EXPANDED":
                    barcodeFormat =BarcodeFormat.RSS_EXPANDED;
                    break;
                case "UPC_A":
                    barcodeFormat =BarcodeFormat.UPC_A;
                    break;
                case "UPC_E":
                    barcodeFormat =BarcodeFormat.UPC_E;
                    break;
                case "UPC_EAN_EXTENSION":
                    barcodeFormat =BarcodeFormat.UPC_EAN_EXTENSION;
                    break;
                default:
                    barcodeFormat = null;
                    break;

            }
        }
        return barcodeFormat;

    }
}
