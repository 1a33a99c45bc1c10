/*
 * Loads typefaces from font files in the assets and applies them to text views.
 */
package com.km.onephotocollage.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    /**
     * The typeface of the font file at that path in the assets; the default one for an empty
     * path.
     */
    public static Typeface getTypeface(Context context, String fontPath) {
        // A null or empty path falls back to the default, so rows and texts with no font path
        // still show.
        if (fontPath == null || fontPath.length() == 0) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public static void setTypeface(Context context, TextView textView, String fontPath) {
        textView.setTypeface(getTypeface(context, fontPath));
    }
}
