package com.dorsario.scan.util;

import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * A new bitmap with each side multiplied by scale, truncated: 1125 * 0.5 gives 562.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
