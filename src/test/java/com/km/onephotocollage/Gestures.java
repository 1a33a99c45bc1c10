/*
 * Builds MotionEvents with MotionEvent.obtain and hands each straight to dispatchTouchEvent, so a
 * view has handled every event of a gesture by the time a helper returns. Event times are offsets
 * from SystemClock.uptimeMillis, which is read on every call; under Robolectric's paused looper
 * that clock moves only when a test idles, so the events of one gesture share a down time and
 * differ by their offsets.
 */
package com.km.onephotocollage;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches for the tests, sent to a view as the window would.
 */
class Gestures {

    /**
     * With ACTION_POINTER_INDEX_SHIFT at 8 this is 0x100, pointer index 1; ORed with
     * ACTION_POINTER_DOWN or ACTION_POINTER_UP, it names the second finger.
     */
    static final int POINTER_2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** One event at `at` ms after the gesture began, one pointer per (x, y) pair. */
    static void touch(View view, long at, int action, float... xy) {
        // A trailing odd value is dropped, and pointer ids are 0, 1 and so on, in pair order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long start = SystemClock.uptimeMillis();
        // After the pointer arrays come meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, count, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The two taps are 100 ms apart, inside the platform's default 300 ms double-tap timeout.
     */
    static void doubleTap(View view, float x, float y) {
        touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 20, MotionEvent.ACTION_UP, x, y);
        touch(view, 120, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 140, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, 0, MotionEvent.ACTION_DOWN, x1, y1);
        // The middle move goes through the midpoint, e.g. (50, 100) to (120, 160) passes (85,
        // 130).
        touch(view, 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, 100, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, 150, MotionEvent.ACTION_UP, x2, y2);
    }
}
