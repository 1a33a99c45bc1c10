/*
 * Gathers fixed storage paths under the external storage root and the table of photo slots for
 * each frame drawable.
 */
package com.km.onephotocollage.bean;

import android.os.Environment;

import com.km.onephotocollage.R;

import java.io.File;

public class Constant {

    /**
     * Read once when the class loads, from the external storage directory at that time.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory()
            + File.separator + "OnePhotoCollage";
    public static final String EFFECTS = ROOT + File.separator + "Effects";
    public static final String TEMP = ROOT + File.separator + "TEMP";

    /**
     * The photo slots of a frame, one row {centerX, centerY, width, height} each, in the frame
     * bitmap's pixels. They match the transparent windows of the frame's image. Any other id gives
     * no slots.
     */
    public static float[][] getArrayForLayout(int frameResourceId) {
        if (frameResourceId == R.drawable.frame1) {
            return new float[][]{{200, 160, 300, 220}, {200, 440, 300, 220}};
        }
        // An empty array rather than null, so callers can loop over it without a check.
        return new float[0][0];
    }
}
