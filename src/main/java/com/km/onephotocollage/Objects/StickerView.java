/*
 * Keeps the collage as one ordered list of ImageObjects plus a list of finished freehand strokes,
 * and draws them in layers in onDraw. An object is added by calling init and then one of the
 * loadImages methods. A touch either moves the grabbed object through CustomTouch or, in freehand
 * mode, builds a Path that becomes a Drawing when the finger lifts. Undo and redo move strokes
 * between mDrawingList and redoList. gapRect is redone when the frame or the view size changes,
 * and it sets the rectangle the frame and texture are stretched into.
 */
package com.km.onephotocollage.Objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.onephotocollage.bean.CustomTouch;
import com.km.onephotocollage.bean.Drawing;
import com.km.onephotocollage.util.ImageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage canvas. It fills the window, so its pixels are screen pixels. It draws the photos,
 * the frame (fit-centre), the texture, stickers and texts, and freehand strokes, and moves the
 * objects by touch. The object list is also filled from a background thread, so every use of it
 * is synchronized on it.
 */
public class StickerView extends View {

    /**
     * Reports a confirmed single tap with the view's id and the index of the object hit, or -1
     * when none is hit.
     */
    public interface ClickListener {
        void onClickListener(int layout, int choice);
    }

    /**
     * Reports a double tap with the topmost object hit, or null, and the touch point.
     */
    public interface TapListener {
        void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint);
    }

    /** The margins round the frame drawn fit-centre; all 0 without a frame. */
    public RectF gapRect = new RectF();
    /**
     * While true, onDraw leaves out the selection outline, so a capture of the view shows none.
     */
    public boolean isSaveClicked;
    public List<Drawing> mDrawingList = new ArrayList<Drawing>();
    /**
     * Strokes taken off by undo, with the last one undone at the end; a new stroke empties it.
     */
    private final List<Drawing> redoList = new ArrayList<Drawing>();
    private final ArrayList<Object> images = new ArrayList<Object>();
    private final CustomTouch touch = new CustomTouch();
    /**
     * Gets every touch outside freehand mode, to tell single taps from double taps.
     */
    private final GestureDetector gestures;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap frame, blank, texture;
    /**
     * Set by init and read by the next loadImages call, which casts it, so only an ImageObject may
     * be passed; it is not cleared after use.
     */
    private Object toLoad;
    /**
     * The object whose outline is drawn; onDraw clears it once the object leaves the list.
     */
    private ImageObject selected;
    private TapListener tapListener;
    private ClickListener clickListener;
    private boolean freeHand;
    /**
     * Width in pixels for strokes begun after it is set; finished strokes keep their own Paint.
     */
    private int brushSize = 10;
    private int drawColor = Color.WHITE;
    private Path path;
    private Paint strokePaint;
    /**
     * The previous touch point, which drawStroke's move case needs for smoothing.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(0xff33b5e5);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CustomTouch.PointInfo p = new CustomTouch.PointInfo();
                p.set(e);
                if (tapListener != null) {
                    tapListener.onDoubleTapListener(find(p.getX(), p.getY()), p);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    int index;
                    // Locked so a background add can't change the list between the hit test and
                    // indexOf.
                    synchronized (images) {
                        index = images.indexOf(find(e.getX(), e.getY()));
                    }
                    clickListener.onClickListener(getId(), index);
                }
                return true;
            }
        });
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setOnButtonClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Sets the frame. */
    public void setBitmap(Bitmap bitmap) {
        frame = bitmap;
        computeGaps();
        invalidate();
    }

    /** The frame, or null when none was set. */
    public Bitmap getFrame() {
        return frame;
    }

    /** The frame, or without one a blank transparent bitmap of the view's size. */
    public Bitmap getBitmap() {
        if (frame != null) {
            return frame;
        }
        // Recreated whenever the size differs, so the blank always matches the view; it needs a
        // laid-out view, since createBitmap rejects a width or height of 0.
        if (blank == null || blank.getWidth() != getWidth() || blank.getHeight() != getHeight()) {
            blank = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        return blank;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
        invalidate();
    }

    public Bitmap getTexture() {
        return texture;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame margins depend on the view size, so they are worked out again on each resize.
        computeGaps();
    }

    private void computeGaps() {
        if (frame == null) {
            gapRect.setEmpty();
            return;
        }
        // Aspect ratios are compared by cross-multiplying in long, so large sizes can't overflow
        // int.
        int w = getWidth(), h = getHeight(), fw = frame.getWidth(), fh = frame.getHeight();
        // The limiting axis gets exactly 0, so mapPoints' int sizes are not a pixel short.
        if ((long) w * fh <= (long) h * fw) {
            // Example: in a 1080x1920 view with a 400x600 frame, 1080*600 = 648000 is not above
            // 1920*400 = 768000, so width limits; the frame scales to 1080x1620 and gapY = (1920 -
            // 1620) / 2 = 150.
            float gapY = (h - fh * (float) w / fw) / 2;
            gapRect.set(0, gapY, 0, gapY);
        } else {
            // Height limits here, so the margins go left and right.
            float gapX = (w - fw * (float) h / fh) / 2;
            gapRect.set(gapX, 0, gapX, 0);
        }
    }

    /** Stores the object that the next loadImages call adds. */
    public void init(Object object) {
        toLoad = object;
    }

    /** Adds the stored object centred on rect; a photo is scaled to cover it. */
    public void loadImages(Context context, RectF rect) {
        ImageObject object = (ImageObject) toLoad;
        Bitmap b = object.getBitmap();
        // Stickers keep their own size; a photo gets the larger ratio so it covers the slot, e.g.
        // a 600x400 photo in a 300x220 slot gets max(0.5, 0.55) = 0.55 and is drawn 330x220.
        float scale = object.isSticker ? 1
                : Math.max(rect.width() / b.getWidth(), rect.height() / b.getHeight());
        object.setPos(rect.centerX(), rect.centerY(), scale, 0);
        add(object);
    }

    /** Adds the stored object centred at (centre[0], centre[1]) at its own size. */
    public void loadImages(Context context, boolean isSticker, int[] centre) {
        ImageObject object = (ImageObject) toLoad;
        // The kind is set here because onDraw and clearFramePics sort objects by isSticker.
        object.setSticker(isSticker);
        object.setPos(centre[0], centre[1], 1, 0);
        add(object);
    }

    private void add(ImageObject object) {
        synchronized (images) {
            images.add(object);
        }
    }

    /** The objects in drawing order. */
    public ArrayList<Object> getImages() {
        // Returns the live list, not a copy; this class locks it on every use.
        return images;
    }

    /** Removes the photos, keeping stickers and texts. */
    public void clearFramePics() {
        synchronized (images) {
            // Walks backwards so a removal does not shift the indexes still to be checked.
            for (int i = images.size() - 1; i >= 0; i--) {
                if (!((ImageObject) images.get(i)).isSticker) {
                    images.remove(i);
                }
            }
        }
    }

    public void delete(Object object) {
        synchronized (images) {
            images.remove(object);
        }
    }

    /** The topmost object under (x, y), or null. */
    private ImageObject find(float x, float y) {
        synchronized (images) {
            // Searches from the end, since within a layer later objects are drawn on top.
            for (int i = images.size() - 1; i >= 0; i--) {
                ImageObject object = (ImageObject) images.get(i);
                if (object.containsPoint(x, y)) {
                    return object;
                }
            }
        }
        return null;
    }

    public void setFreeHandDrawMode(boolean freeHand) {
        this.freeHand = freeHand;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public void onClickUndo() {
        if (!mDrawingList.isEmpty()) {
            // Moves the newest stroke onto the redo stack; with no strokes nothing happens.
            redoList.add(mDrawingList.remove(mDrawingList.size() - 1));
            invalidate();
        }
    }

    public void onClickRedo() {
        if (!redoList.isEmpty()) {
            mDrawingList.add(redoList.remove(redoList.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (freeHand) {
            drawStroke(e);
        } else {
            // The detector sees each event first; the dragging below runs whatever it decides.
            gestures.onTouchEvent(e);
            CustomTouch.PointInfo p = new CustomTouch.PointInfo();
            p.set(e);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Grabs the topmost object under the finger, or null, so the moves that follow
                    // do nothing.
                    touch.grab(find(p.getX(), p.getY()), p);
                    if (touch.getObject() != null) {
                        // Only a hit changes the selection, so touching empty space keeps the
                        // outline on the last object.
                        selected = touch.getObject();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // A new start, so a finger joining or leaving makes no jump.
                    touch.grab(touch.getObject(), p);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Position, scale and angle are taken from the grab, not from the last move,
                    // so rounding does not pile up.
                    touch.move(p);
                    break;
            }
        }
        // Redraws after every event, even one that changed nothing.
        invalidate();
        return true;
    }

    private void drawStroke(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for each stroke, so later brush or colour changes leave kept strokes
                // as they were.
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeWidth(brushSize);
                strokePaint.setColor(drawColor);
                path = new Path();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // path is null unless a down in this mode began a stroke, so a stray move is
                // ignored.
                if (path != null) {
                    // Curves through the previous point to the midpoint between it and the new
                    // one, which smooths the line; from (0,0) to (10,4) the segment ends at (5,2).
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(x, y);
                    // The finished stroke is kept, and clearing redoList drops earlier undone
                    // strokes for good.
                    mDrawingList.add(new Drawing(path, strokePaint));
                    redoList.clear();
                    path = null;
                }
                break;
        }
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame's drawn rectangle is the view minus the gaps, or the whole view when there is
        // no frame.
        RectF frameRect = new RectF(gapRect.left, gapRect.top,
                getWidth() - gapRect.right, getHeight() - gapRect.bottom);
        synchronized (images) {
            // Photos go first, so the frame drawn over them shows them only through its
            // transparent parts.
            for (Object o : images) {
                if (!((ImageObject) o).isSticker) {
                    ((ImageObject) o).draw(canvas);
                }
            }
            if (frame != null) {
                canvas.drawBitmap(frame, null, frameRect, null);
            }
            if (texture != null) {
                // The texture is stretched over the same rectangle as the frame, above it.
                canvas.drawBitmap(texture, null, frameRect, null);
            }
            // Stickers and texts come after the frame and texture, so those never hide them.
            for (Object o : images) {
                if (((ImageObject) o).isSticker) {
                    ((ImageObject) o).draw(canvas);
                }
            }
            // Drops a selection whose object was deleted or cleared, so no outline is drawn for
            // it.
            if (selected != null && !images.contains(selected)) {
                selected = null;
            }
        }
        // Finished strokes, and then the one in progress, are drawn above every object.
        for (Drawing d : mDrawingList) {
            canvas.drawPath(d.getPath(), d.getPaint());
        }
        if (path != null) {
            canvas.drawPath(path, strokePaint);
        }
        if (!isSaveClicked && selected != null) {
            canvas.save();
            // The outline turns about the object's centre by the same angle ImageObject.draw uses.
            canvas.rotate((float) Math.toDegrees(selected.getAngle()),
                    selected.getCenterX(), selected.getCenterY());
            canvas.drawRect(selected.getMinX(), selected.getMinY(), selected.getMaxX(),
                    selected.getMaxY(), outlinePaint);
            canvas.restore();
        }
    }
}
