/*
 * Converts between encoded image bytes and Bitmaps and shrinks images to a size limit. scaleImage
 * decodes the bytes, downsizes repeatedly and re-encodes through bitmapToByte, which always
 * produces PNG.
 */
package com.dorsario.social.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * byte[] to Bitmap
     */
    public static Bitmap byteToBitmap(byte[] byteImage) {
        if (byteImage == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Bitmap to byte[]
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect; the source bitmap is recycled
            // afterwards and must not be used again by the caller.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] bytes = output.toByteArray();
            bitmap.recycle();
            output.close();
            return bytes;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * 对图片大小进行调整, 1M 按 1024 * 1024 字节计算
     *
     * @param imageSource 图像初始字节
     * @param size   限定大小, 单位：M
     */
    public static byte[] scaleImage(byte[] imageSource, double size) {
        if (imageSource == null) {
            return null;
        }
        if (size <= 0) {
            return imageSource;
        }
        Bitmap inputBitmap = BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length);
        int bitmapBytesSize = inputBitmap.getByteCount();

        // Megabytes to bytes: a limit of 2 becomes 2,097,152.
        size = size * 1024 * 1024;

        // This test compares the encoded length, while the loop below compares the decoded pixel
        // byte count against the same limit.
        if (imageSource.length < size) {
            return imageSource;
        }

        Bitmap resultBitmap = inputBitmap;

        Matrix matrix = new Matrix();
        // Each pass shrinks both sides to 90%, about 81% of the pixel bytes: a 4,000,000-byte
        // bitmap with a 1 MB limit stops after seven passes near 915,000 bytes, and 100 passes is
        // the cap.
        matrix.setScale(0.9f, 0.9f);

        int index = 0;
        while (index < 100) {
            if (resultBitmap.getByteCount() <= size) {
                break;
            }
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
            index++;
        }
        return ImageUtil.bitmapToByte(resultBitmap);
    }
}
