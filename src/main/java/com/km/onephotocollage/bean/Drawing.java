/*
 * Pairs a stroke's path with the paint it was begun with, so undo and redo move both together.
 */
package com.km.onephotocollage.bean;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished freehand stroke.
 */
public class Drawing {

    private final Path path;
    private final Paint paint;

    public Drawing(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
