/*
 * Holds the placement state shared by photos, stickers and texts: centre, scale and angle, with
 * the box always worked out from the current bitmap size. setPos is the only public way to change
 * placement. containsPoint and draw use the same box and angle, so what is hit matches what is
 * drawn. Subclasses extend it through getBorderSize, getPaint and direct access to bitmap.
 */
package com.km.onephotocollage.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A movable object on the canvas (a sticker): a bitmap drawn at a centre, a scale and an angle in
 * radians. Its box is the scaled bitmap around the centre, before rotation; the size is always
 * read from the current bitmap.
 */
public class ImageObject {

    protected Bitmap bitmap;
    /**
     * Bitmap filtering smooths the picture when it is scaled or rotated.
     */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected float centreX, centreY, scale = 1, angle;
    protected boolean border;
    /**
     * Starts true, so an object counts as a sticker until setSticker(false); StickerView draws
     * non-stickers under the frame.
     */
    public boolean isSticker = true;

    public ImageObject(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setSticker(boolean isSticker) {
        this.isSticker = isSticker;
    }

    public boolean isBorder() {
        return border;
    }

    /** The border width in pixels, used when isBorder() is true; only a photo has one. */
    protected int getBorderSize() {
        return 0;
    }

    public float getCenterX() {
        return centreX;
    }

    public float getCenterY() {
        return centreY;
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Box edges: a 200 px wide bitmap at scale 1.5 centred at x = 300 spans 150 to 450.
     */
    public float getMinX() {
        return centreX - bitmap.getWidth() * scale / 2;
    }

    public float getMaxX() {
        return centreX + bitmap.getWidth() * scale / 2;
    }

    public float getMinY() {
        return centreY - bitmap.getHeight() * scale / 2;
    }

    public float getMaxY() {
        return centreY + bitmap.getHeight() * scale / 2;
    }

    public void setPos(float centreX, float centreY, float scale, float angle) {
        this.centreX = centreX;
        this.centreY = centreY;
        this.scale = scale;
        this.angle = angle;
    }

    /** Whether (x, y) falls on the object: the point is turned back by its angle onto its box. */
    public boolean containsPoint(float x, float y) {
        // Rotating the offset by -angle undoes the object's turn, so a plain box test works; at
        // angle 0 the offset is used unchanged.
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        float dx = x - centreX, dy = y - centreY;
        double rx = dx * cos - dy * sin, ry = dx * sin + dy * cos;
        return Math.abs(rx) <= bitmap.getWidth() * scale / 2
                && Math.abs(ry) <= bitmap.getHeight() * scale / 2;
    }

    /** Draws the bitmap into its box, rotated about its centre, over a white border if any. */
    public void draw(Canvas canvas) {
        RectF box = new RectF(getMinX(), getMinY(), getMaxX(), getMaxY());
        canvas.save();
        // Translate, rotate, then translate back turns the canvas about the object's centre.
        canvas.translate(centreX, centreY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.translate(-centreX, -centreY);
        if (isBorder()) {
            int b = getBorderSize();
            // The border is a white rectangle b pixels larger on each side, drawn first so the
            // bitmap covers its middle.
            paint.setColor(Color.WHITE);
            canvas.drawRect(box.left - b, box.top - b, box.right + b, box.bottom + b, paint);
        }
        canvas.drawBitmap(bitmap, null, box, paint);
        canvas.restore();
    }
}
