/*
 * Adds to the movable ImageObject what a frame slot needs: the slot rectangle, a source url, a
 * clipping flag and a white border of borderSize pixels. setBitmap swaps the picture without
 * touching centre, scale or angle. load resets scale and angle only while firstLoad is still true.
 */
package com.km.onephotocollage.Objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.onephotocollage.util.ImageObject;

/**
 * A photo in a frame slot. Its box follows its current bitmap's size, so a new bitmap is drawn
 * at the same centre, scale and angle.
 */
public class Image extends ImageObject {

    /**
     * Pixels added on each side when the border is on; ImageObject.draw reads it through
     * getBorderSize.
     */
    public int borderSize;
    private String url;
    private RectF originalRect;
    private boolean clipping;
    /**
     * Starts true, so every load resets scale and angle until setFirstLoad(false) is called.
     */
    private boolean firstLoad = true;

    public Image(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The slot in frame bitmap pixels. */
    public RectF getOriginalRect() {
        return originalRect;
    }

    public void setOriginalRect(RectF originalRect) {
        this.originalRect = originalRect;
    }

    public boolean isClipping() {
        return clipping;
    }

    public void setClipping(boolean clipping) {
        this.clipping = clipping;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    @Override
    protected int getBorderSize() {
        return borderSize;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Takes the current bitmap's size (the box is read from the bitmap) and keeps the centre,
     * scale and angle; on a first load it resets scale and angle, and StickerView.loadImages
     * places it.
     */
    public void load(Resources res) {
        if (firstLoad) {
            setPos(centreX, centreY, 1, 0);
        }
    }
}
