/*
 * Decodes an image file in two passes: first only its bounds, then its pixels at a chosen
 * power-of-two sample size.
 */
package com.km.onephotocollage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes the file, sampled down by a power of two while both sides stay at least the given
     * size. Returns null when the file can't be decoded.
     */
    public static Bitmap getBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds pass that can't read the file leaves the sizes unset, so the pixel pass is
        // skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Example: for a 4000x4000 file with 1000x1000 asked, halving to 2000 and to 1000 both
        // pass and 500 fails, so sampleSize is 4 and the result is 1000x1000.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
