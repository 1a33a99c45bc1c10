/*
 * Tests StickerView on its own, with no activity, laid out at 320x470 before each test: fitting a
 * frame, clearing photos, hit testing rotated objects, and undo and redo of freehand paths. add()
 * registers an object with init and then calls loadImages with a 100x100 rect at (50, 50), which
 * places it there; objects are added one at a time, in the order the list assertions expect.
 */
package com.km.onephotocollage;

import static com.km.onephotocollage.Gestures.doubleTap;
import static com.km.onephotocollage.Gestures.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.km.onephotocollage.Objects.Image;
import com.km.onephotocollage.Objects.StickerView;
import com.km.onephotocollage.Objects.TextObject;
import com.km.onephotocollage.util.ImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StickerView view = new StickerView(context);

    @Before
    public void measure() {
        // layout gives the view its size without a parent; gapRect and the tap positions both
        // depend on it.
        view.layout(0, 0, 320, 470);
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private <T> T add(T object) {
        view.init(object);
        view.loadImages(context, new RectF(50, 50, 150, 150));
        return object;
    }

    @Test
    public void gapRectCentresWideAndTallFrames() {
        view.setBitmap(bitmap(400, 100));
        assertEquals(new RectF(0, 195, 0, 195), view.gapRect);
        view.setBitmap(bitmap(100, 940));
        assertEquals(new RectF(135, 0, 135, 0), view.gapRect);
    }

    @Test
    public void clearFramePicsKeepsStickersAndText() {
        Image photo = new Image(bitmap(10, 10), context.getResources());
        photo.isSticker = false;
        add(photo);
        assertEquals(10, photo.getScale(), 0.001);
        ImageObject sticker = add(new ImageObject(bitmap(10, 10), context.getResources()));
        TextObject text = add(new TextObject("Hi", "", 20, Color.WHITE, "#FFFFFFFF",
                context.getResources(), context));
        view.clearFramePics();
        assertEquals(Arrays.asList(sticker, text), view.getImages());
    }

    @Test
    public void doubleTapHitsRotatedObject() {
        ImageObject bar = new ImageObject(bitmap(100, 20), context.getResources());
        view.init(bar);
        view.loadImages(context, true, new int[]{100, 100});
        bar.setPos(100, 100, 1, (float) (Math.PI / 2));
        List<Object> tapped = new ArrayList<Object>();
        view.setOnTapListener((img, point) -> tapped.add(img));
        doubleTap(view, 100, 140);
        doubleTap(view, 140, 100);
        doubleTap(view, 100, 160);
        assertEquals(Arrays.asList(bar, null, null), tapped);
    }

    @Test
    public void undoAndRedoWithNothingToMoveDoNothing() {
        view.onClickUndo();
        view.onClickRedo();
        assertTrue(view.mDrawingList.isEmpty());
        view.setFreeHandDrawMode(true);
        drag(view, 10, 10, 50, 50);
        view.onClickRedo();
        assertEquals(1, view.mDrawingList.size());
        view.onClickUndo();
        view.onClickUndo();
        assertTrue(view.mDrawingList.isEmpty());
        drag(view, 20, 20, 60, 60);
        view.onClickRedo();
        assertEquals(1, view.mDrawingList.size());
    }
}
