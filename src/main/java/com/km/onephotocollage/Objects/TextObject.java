/*
 * Turns a string into a bitmap once, in the constructor, so the rest of the canvas code can treat
 * it like any other ImageObject. The bitmap is sized to fit the measured text, and the glyphs are
 * drawn with their ascent at the top edge. Changing text, color or the paint afterwards does not
 * redraw the bitmap.
 */
package com.km.onephotocollage.Objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.onephotocollage.util.FontUtils;
import com.km.onephotocollage.util.ImageObject;

/**
 * A text on the canvas. It is rendered once, in its font, size and colour, into its own bitmap,
 * which then moves, scales and rotates like a sticker.
 */
public class TextObject extends ImageObject {

    public String text;
    public int color;
    private final String font;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isText;

    public TextObject(String text, String font, int size, int color, String hex,
                      Resources res, Context context) {
        super(null, res);
        this.text = text;
        this.font = font;
        this.color = color;
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        textPaint.setTypeface(FontUtils.getTypeface(context, font));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // At least 1 px wide and `size` px high, even where text measures as nothing.
        int w = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
        // The height spans ascent to descent; e.g. an ascent of -30 and a descent of 8 give 38.
        int h = Math.max(Math.max(1, size), (int) Math.ceil(fm.descent - fm.ascent));
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Putting the baseline at y = -ascent makes the tallest glyphs start at row 0.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, textPaint);
    }

    public String getFont() {
        return font;
    }

    /** The text paint: its size, colour and typeface. */
    @Override
    public Paint getPaint() {
        return textPaint;
    }

    public void setText(boolean isText) {
        this.isText = isText;
    }
}
