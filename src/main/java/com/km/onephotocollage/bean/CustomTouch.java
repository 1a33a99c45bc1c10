/*
 * Turns raw touch events into object moves. StickerView calls grab on a down and whenever a finger
 * joins or leaves, and move on each move. Only the touch at the grab and the object's place at
 * that moment are kept, so each move sets an absolute position from that start. Scaling and
 * rotation apply only when both the start and the current touch have two fingers.
 */
package com.km.onephotocollage.bean;

import android.view.MotionEvent;

import com.km.onephotocollage.util.ImageObject;

/**
 * Drags, pinch-scales and rotates one grabbed object. Each grab records the touch and the
 * object's place; later touches move the object relative to that start.
 */
public class CustomTouch {

    /** One touch: its point in view pixels and, with two fingers, their distance and angle. */
    public static class PointInfo {
        private float x, y, diameter, angle;
        private boolean multiTouch;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isMultiTouch() {
            return multiTouch;
        }

        public float getMultiTouchDiameter() {
            return diameter;
        }

        /** Radians. */
        public float getMultiTouchAngle() {
            return angle;
        }

        /**
         * Fills this from the event. A finger lifting in ACTION_POINTER_UP is left out, so the
         * point is the first finger that stays down.
         */
        public void set(MotionEvent e) {
            // The index of the finger leaving, or -1 when no finger leaves in this event.
            int up = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
            int first = up == 0 ? 1 : 0;
            x = e.getX(first);
            y = e.getY(first);
            // Counts only the fingers staying down, so three fingers with one lifting still count
            // as two.
            multiTouch = e.getPointerCount() - (up < 0 ? 0 : 1) >= 2;
            if (multiTouch) {
                // Skips the lifting finger: with index 1 lifting, first is 0 and second becomes 2;
                // with index 0 lifting, first is 1 and second is 2.
                int second = first + 1 == up ? first + 2 : first + 1;
                float dx = e.getX(second) - x, dy = e.getY(second) - y;
                diameter = (float) Math.hypot(dx, dy);
                angle = (float) Math.atan2(dy, dx);
            }
        }
    }

    private ImageObject object;
    private PointInfo start;
    private float startX, startY, startScale, startAngle;

    /** Starts moving the object (null for none) from the touch p. */
    public void grab(ImageObject object, PointInfo p) {
        this.object = object;
        start = p;
        if (object != null) {
            startX = object.getCenterX();
            startY = object.getCenterY();
            startScale = object.getScale();
            startAngle = object.getAngle();
        }
    }

    public ImageObject getObject() {
        return object;
    }

    /** Moves the grabbed object by the primary finger; two fingers also scale and rotate it. */
    public void move(PointInfo p) {
        if (object == null) {
            return;
        }
        float scale = startScale, angle = startAngle;
        if (start.isMultiTouch() && p.isMultiTouch()) {
            // Scale follows the change in finger distance: going from 100 px apart to 150 px gives
            // 1.5 times the start scale.
            scale = startScale * p.getMultiTouchDiameter() / start.getMultiTouchDiameter();
            angle = startAngle + p.getMultiTouchAngle() - start.getMultiTouchAngle();
        }
        // The drag follows the first finger's offset from where the grab began.
        object.setPos(startX + p.getX() - start.getX(), startY + p.getY() - start.getY(), scale, angle);
    }
}
