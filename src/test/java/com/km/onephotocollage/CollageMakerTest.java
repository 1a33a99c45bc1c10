/*
 * Robolectric tests that start CollageMaker with an optional "frame" drawable id and an
 * "image_path" extra. They drive it through its buttons, its dialogs and touches sent by Gestures,
 * then check the StickerView's objects, frame, texture and drawing paths, along with saved files,
 * preferences and activity results. start() must run first in each test, because it sets
 * controller, activity and canvas, which every helper reads. setUp makes AsyncTasks run at once,
 * and idle() moves the paused main looper's clock, so delayed work such as panels hiding runs only
 * when a test asks. Photos are blank PNGs that are told apart only by size.
 */
package com.km.onephotocollage;

import static com.km.onephotocollage.Gestures.POINTER_2;
import static com.km.onephotocollage.Gestures.doubleTap;
import static com.km.onephotocollage.Gestures.drag;
import static com.km.onephotocollage.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.km.onephotocollage.Objects.Image;
import com.km.onephotocollage.Objects.StickerView;
import com.km.onephotocollage.Objects.TextObject;
import com.km.onephotocollage.bean.Constant;
import com.km.onephotocollage.util.ImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageMakerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The canvas size the tests assume: slotOnScreen maps frame slots with it, and the texture of
     * an empty canvas is expected to be 320x470.
     */
    private final Point screen = new Point(320, 470);
    /**
     * Set by start() for the current test and null before it, so every helper below needs start()
     * to have run.
     */
    private ActivityController<CollageMaker> controller;
    private CollageMaker activity;
    private StickerView canvas;

    /** Tasks run in line, and a file that is no image decodes to null, as on a device. */
    @Before
    public void setUp() {
        // AsyncTasks the activity starts now run directly on the calling thread, so a photo load
        // has finished by the time execute returns; without this, object counts read right after
        // start would still be empty.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so its views exist and are laid out before the canvas is looked up.
        controller = Robolectric.buildActivity(CollageMaker.class, intent).setup();
        activity = controller.get();
        canvas = activity.findViewById(R.id.sticker);
        // Runs what the main looper has due in the next 200 ms of fake time, so work the activity
        // posts while starting is done before a test reads the canvas.
        idle(200);
    }

    /**
     * A null argument leaves that extra off the Intent, which is how tests start with no frame, no
     * photo or neither; frame is a drawable resource id such as R.drawable.frame1.
     */
    private void start(Integer frame, String imagePath) {
        Intent intent = new Intent(context, CollageMaker.class);
        if (frame != null) {
            intent.putExtra("frame", frame);
        }
        if (imagePath != null) {
            intent.putExtra("image_path", imagePath);
        }
        start(intent);
    }

    private static void idle(long millis) {
        // Only tasks due within the given span run; idle(0) runs just what is already due, as
        // after a dialog button or the save click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String photo(String name, int width, int height) throws Exception {
        // A fresh ARGB_8888 bitmap is fully transparent, so the file carries only its size; tests
        // tell photos apart by width, e.g. 100 for the original and 60 for a cut result.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so a button with no
        // handler fails here instead of silently doing nothing.
        assertTrue(activity.findViewById(id).performClick());
    }

    private boolean shown(int id) {
        // isShown is false if the view or any parent is not VISIBLE, or if the view is not
        // attached, so a panel hidden through its parent also counts as closed.
        return activity.findViewById(id).isShown();
    }

    private List<Object> objects() {
        return canvas.getImages();
    }

    private ImageObject addSticker() {
        // onStickerSelect appends the new sticker to the end of the canvas list, so the last
        // element is the one just added.
        activity.onStickerSelect(R.drawable.sticker_love1);
        return (ImageObject) objects().get(objects().size() - 1);
    }

    /** Sets the open colour picker's red, green and blue bars and presses OK. */
    private int pickColour(int red, int green, int blue) {
        // The stub ColorPickerDialog passes its three bars, in one vertical LinearLayout, to
        // setView; AlertDialog places that layout as child 0 of android.R.id.custom, and its
        // children 0, 1 and 2 are red, green and blue.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup bars = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom))
                .getChildAt(0);
        ((SeekBar) bars.getChildAt(0)).setProgress(red);
        ((SeekBar) bars.getChildAt(1)).setProgress(green);
        ((SeekBar) bars.getChildAt(2)).setProgress(blue);
        // BUTTON_POSITIVE is the dialog's OK, and idle(0) then runs anything its click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The expected colour is built from the same numbers rather than read back, so callers
        // compare it with what the activity stored; Color.rgb sets alpha to 255, e.g. (0, 0, 255)
        // is 0xff0000ff.
        return Color.rgb(red, green, blue);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The slot rects of frame1 on the screen, as the photo load maps them. */
    private RectF slotOnScreen(int slot) {
        // Each row holds a slot's centre x, centre y, width and height in frame pixels, so the
        // rect is the centre plus or minus half the size. For example, a row of {200, 150, 100,
        // 80} gives left 150, top 110, right 250 and bottom 190, before mapPoints turns it into
        // screen coordinates for a screen of this size.
        float[] row = Constant.getArrayForLayout(R.drawable.frame1)[slot];
        return activity.mapPoints(screen, new RectF(row[0] - row[2] / 2, row[1] - row[3] / 2,
                row[0] + row[2] / 2, row[1] + row[3] / 2));
    }

    /** Double-taps the photo in slot 0 and chooses Edit; returns the editor's Intent. */
    private ShadowActivity.IntentForResult editFirstPhoto() {
        RectF slot = slotOnScreen(0);
        // The photo load centres each image on its slot, so a tap at the slot's centre hits that
        // photo.
        doubleTap(canvas, slot.centerX(), slot.centerY());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit", shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(0);
        // Returns null when the click started no activity, which the second edit in
        // editedPhotoReplacesTheTappedPhoto relies on.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startsFromLauncherWithEmptyCanvasAndRandomTexture() {
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CollageMaker.class.getName(), launch.getComponent().getClassName());
        start(launch);
        assertNull(canvas.getFrame());
        assertTrue(objects().isEmpty());
        assertEquals(320, canvas.getTexture().getWidth());
        assertEquals(470, canvas.getTexture().getHeight());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("CollageMaker")));
    }

    @Test
    public void photoFillsEverySlotOfTheFrame() throws Exception {
        String path = photo("photo.png", 100, 80);
        start(R.drawable.frame1, path);
        assertEquals(400, canvas.getFrame().getWidth());
        assertEquals(2, objects().size());
        for (int i = 0; i < 2; i++) {
            Image image = (Image) objects().get(i);
            RectF slot = slotOnScreen(i);
            assertEquals(path, image.getUrl());
            assertEquals(slot.centerX(), image.getCenterX(), 0.01);
            assertEquals(slot.centerY(), image.getCenterY(), 0.01);
            assertTrue(image.getMinX() <= slot.left && image.getMaxX() >= slot.right);
            assertTrue(image.getMinY() <= slot.top && image.getMaxY() >= slot.bottom);
        }
    }

    @Test
    public void unreadablePhotoShowsToast() {
        start(R.drawable.frame1, "/no/such/photo.jpg");
        assertEquals("Unable to load picture on frames", ShadowToast.getTextOfLatestToast());
        assertTrue(objects().isEmpty());
    }

    @Test
    public void withoutFrameThePhotoHasNoSlots() throws Exception {
        start(null, photo("photo.png", 100, 80));
        assertNull(canvas.getFrame());
        assertTrue(objects().isEmpty());
    }

    @Test
    public void touchMovesPinchScalesAndRotates() {
        start(null, null);
        ImageObject sticker = addSticker();
        assertEquals(160, sticker.getCenterX(), 0.01);
        drag(canvas, 160, 235, 180, 245);
        assertEquals(180, sticker.getCenterX(), 0.01);
        assertEquals(245, sticker.getCenterY(), 0.01);

        // In the pinch, finger 1 stays at (180, 245) while finger 2 moves from (200, 245) to (180,
        // 285). Their distance grows from 20 to 40, giving scale 2, and the vector between them
        // turns from (20, 0) to (0, 40), a quarter turn, giving angle π/2; the centre x stays at
        // 180.
        touch(canvas, 0, MotionEvent.ACTION_DOWN, 180, 245);
        // ORing POINTER_2 into the action marks pointer index 1 as the finger going down or up.
        touch(canvas, 10, MotionEvent.ACTION_POINTER_DOWN | POINTER_2, 180, 245, 200, 245);
        touch(canvas, 50, MotionEvent.ACTION_MOVE, 180, 245, 180, 285);
        touch(canvas, 60, MotionEvent.ACTION_POINTER_UP | POINTER_2, 180, 245, 180, 285);
        touch(canvas, 70, MotionEvent.ACTION_UP, 180, 245);
        assertEquals(2, sticker.getScale(), 0.001);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.001);
        assertEquals(180, sticker.getCenterX(), 0.01);
    }

    @Test
    public void textPanelPreviewsAndAddsText() {
        start(null, null);
        click(R.id.imageViewAddText);
        assertTrue(shown(R.id.layoutBottomExpanded));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerFontSize)).setSelection(2);
        ((EditText) activity.findViewById(R.id.editText)).setText("Hello");
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.textViewPreview))
                .getText().toString());
        click(R.id.buttonDone);
        assertFalse(shown(R.id.layoutBottomExpanded));
        TextObject text = (TextObject) objects().get(0);
        assertEquals("Hello", text.text);
        assertEquals("fonts/DejaVuSerif.ttf", text.getFont());
        assertEquals(40, text.getPaint().getTextSize(), 0.01);
        assertEquals(0xffffffff, text.color);
        assertTrue(text.getCenterX() > 80 && text.getCenterX() < 320);
    }

    @Test
    public void colourPickerSetsTextColour() {
        start(null, null);
        click(R.id.imageViewAddText);
        click(R.id.textViewColor);
        int colour = pickColour(200, 30, 60);
        assertEquals(colour, prefs().getInt("color_2", 0));
        assertEquals(colour, ((TextView) activity.findViewById(R.id.textViewPreview))
                .getCurrentTextColor());
        assertEquals(0xffffffff, prefs().getInt("color_1", 0xffffffff));
    }

    @Test
    public void freehandDrawsWithBrushSizeAndColourThenUndoesAndRedoes() {
        start(null, null);
        click(R.id.imageViewDrawFreehand);
        assertTrue(shown(R.id.layouttopBarFreeHand));
        click(R.id.imageViewBrushSize);
        assertTrue(shown(R.id.seekbar_layout));
        ((SeekBar) activity.findViewById(R.id.seekbar_brushsize)).setProgress(30);
        click(R.id.imageViewColorbtn);
        int colour = pickColour(0, 0, 255);
        assertEquals(colour, prefs().getInt("color_1", 0));

        drag(canvas, 50, 100, 120, 160);
        assertEquals(1, canvas.mDrawingList.size());
        Paint paint = canvas.mDrawingList.get(0).getPaint();
        assertEquals(30, paint.getStrokeWidth(), 0.01);
        assertEquals(colour, paint.getColor());
        assertTrue(objects().isEmpty());

        click(R.id.imageViewUndoClick);
        assertTrue(canvas.mDrawingList.isEmpty());
        click(R.id.imageViewRedoClick);
        assertEquals(1, canvas.mDrawingList.size());
        click(R.id.imageViewDone);
        idle(1000);
        assertFalse(shown(R.id.layouttopBarFreeHand));
        drag(canvas, 50, 100, 120, 160);
        assertEquals(1, canvas.mDrawingList.size());
    }

    @Test
    public void textureRowAppliesTheTappedTexture() {
        start(R.drawable.frame1, null);
        click(R.id.imageViewTexture);
        assertTrue(shown(R.id.teture_option));
        ViewGroup row = activity.findViewById(R.id.containerTextures);
        assertEquals(20, row.getChildCount());
        Bitmap before = canvas.getTexture();
        row.getChildAt(4).performClick();
        assertNotSame(before, canvas.getTexture());
        assertEquals(400, canvas.getTexture().getWidth());
        assertEquals(600, canvas.getTexture().getHeight());
        click(R.id.close_texture);
        idle(1000);
        assertFalse(shown(R.id.teture_option));
    }

    /** The drawable id that the row's icon at index shows. */
    private static int iconAt(ViewGroup row, int index) {
        // ShadowDrawable.getCreatedFromResId gives the resource id a drawable was loaded from, so
        // the test can tell which sticker an icon shows without comparing pixels.
        return shadowOf(((ImageView) row.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stickerPanelLoadsCategoriesAndAddsTappedSticker() {
        start(null, null);
        click(R.id.imageViewSticker);
        assertTrue(shown(R.id.stickers_option));
        ViewGroup row = activity.findViewById(R.id.linearLayout_stickers);
        assertEquals(R.drawable.sticker_love1, iconAt(row, 0));
        click(R.id.ImageView_baby);
        assertEquals(2, row.getChildCount());
        assertEquals(R.drawable.sticker_baby2, iconAt(row, 1));
        click(R.id.imageView_doodle);
        assertEquals(R.drawable.sticker_doodle1, iconAt(row, 0));
        row.getChildAt(1).performClick();
        ImageObject sticker = (ImageObject) objects().get(0);
        assertTrue(sticker.isSticker);
        assertEquals(64, sticker.getBitmap().getWidth());
        assertEquals(160, sticker.getCenterX(), 0.01);
        click(R.id.close_stickers);
        idle(1000);
        assertFalse(shown(R.id.stickers_option));
    }

    @Test
    public void doubleTapDeletesTopmostSticker() {
        start(null, null);
        ImageObject below = addSticker();
        addSticker();
        doubleTap(canvas, 160, 235);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(1, objects().size());
        assertSame(below, objects().get(0));
    }

    @Test
    public void editedPhotoReplacesTheTappedPhoto() throws Exception {
        start(R.drawable.frame1, photo("photo.png", 100, 80));
        Bitmap shared = ((Image) objects().get(0)).getBitmap();
        ShadowActivity.IntentForResult started = editFirstPhoto();
        assertEquals(EffectsActivity.class.getName(),
                started.intent.getComponent().getClassName());
        String savePath = started.intent.getStringExtra("savepath");
        assertTrue(savePath.startsWith(Constant.TEMP + File.separator + "Edit_"));

        Activity effects = Robolectric.buildActivity(EffectsActivity.class, started.intent)
                .setup().get();
        effects.findViewById(R.id.buttonSepia).performClick();
        effects.findViewById(R.id.buttonEffectsDone).performClick();
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        Intent result = shadowOf(effects).getResultIntent();
        assertTrue(result.getBooleanExtra("bitmapchanged", false));
        assertTrue(new File(savePath).isFile());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        Bitmap edited = ((Image) objects().get(0)).getBitmap();
        assertNotSame(shared, edited);
        assertEquals(100, edited.getWidth());
        assertSame(shared, ((Image) objects().get(1)).getBitmap());

        // A second edit of the current version starts from the edited file.
        assertNull(editFirstPhoto());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(savePath, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra("inputpath"));
    }

    @Test
    public void saveWritesPngToCameraFolderAndMediaStore() {
        File camera = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        start(null, null);
        addSticker();
        click(R.id.layout_save);
        idle(0);
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        ShadowContentResolver.InsertStatement row = shadowOf(context.getContentResolver())
                .getInsertStatements().get(0);
        assertEquals(saved[0].getPath(), row.getContentValues()
                .getAsString(MediaStore.Images.Media.DATA));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Collage saved to Gallery"));
    }

    @Test
    public void saveOnEmptyCanvasAsksForContent() {
        start(null, null);
        click(R.id.layout_save);
        assertEquals(context.getString(R.string.toast_msg_save_clicked),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFolderFallsBackToFullestDcimFolderThenPictures() throws Exception {
        start(null, null);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertEquals(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), activity.getCameraDirectory());
        new File(dcim, "Few/a.png").getParentFile().mkdirs();
        new File(dcim, "Few/a.png").createNewFile();
        new File(dcim, "Many/a.png").getParentFile().mkdirs();
        new File(dcim, "Many/a.png").createNewFile();
        new File(dcim, "Many/b.png").createNewFile();
        assertEquals(new File(dcim, "Many"), activity.getCameraDirectory());
    }

    @Test
    public void saveCropsToTheOpaquePixels() throws Exception {
        start(null, null);
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.setPixel(5, 3, Color.RED);
        source.setPixel(9, 4, Color.RED);
        Method crop = CollageMaker.class.getDeclaredMethod("cropTransparentArea", Bitmap.class);
        crop.setAccessible(true);
        Bitmap cropped = (Bitmap) crop.invoke(activity, source);
        assertEquals(5, cropped.getWidth());
        assertEquals(2, cropped.getHeight());
    }

    @Test
    public void helpOpensHelpScreen() {
        start(null, null);
        click(R.id.layout_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.textViewHelp)).getText().length() > 0);
    }

    @Test
    public void backClosesOnePanelThenDeletesTempAndFinishes() throws Exception {
        start(null, null);
        // The file is laid out like an edit's temp output, Edit_1/1.png.
        File temp = new File(Constant.TEMP, "Edit_1/1.png");
        temp.getParentFile().mkdirs();
        temp.createNewFile();
        click(R.id.imageViewAddText);
        // The first back press only closes the open text panel; the second deletes the whole TEMP
        // folder, not just its files, and finishes the activity.
        activity.onBackPressed();
        assertFalse(shown(R.id.layoutBottomExpanded));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(new File(Constant.TEMP).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingResetsBothColoursToWhite() {
        start(null, null);
        prefs().edit().putInt("color_1", Color.BLUE).putInt("color_2", Color.RED).commit();
        controller.pause().stop().destroy();
        assertEquals(0xffffffff, prefs().getInt("color_1", 0));
        assertEquals(0xffffffff, prefs().getInt("color_2", 0));
    }

    @Test
    public void singleTapOnCanvasClosesPanels() {
        start(null, null);
        click(R.id.imageViewSticker);
        touch(canvas, 0, MotionEvent.ACTION_DOWN, 160, 200);
        touch(canvas, 20, MotionEvent.ACTION_UP, 160, 200);
        assertTrue(shown(R.id.stickers_option));
        idle(500);
        assertFalse(shown(R.id.stickers_option));
    }

    @Test
    public void collageBitmapRendersAtFrameSize() throws Exception {
        start(R.drawable.frame1, photo("photo.png", 100, 80));
        addSticker();
        Bitmap collage = activity.getCollageBitmap();
        assertEquals(400, collage.getWidth());
        assertEquals(600, collage.getHeight());
    }

    @Test
    public void cutPhotoResultReloadsTheCurrentPhoto() throws Exception {
        start(R.drawable.frame1, photo("photo.png", 100, 80));
        String output = editFirstPhoto().intent.getStringExtra("savepath");
        new File(output).getParentFile().mkdirs();
        // renameTo moves the freshly written PNG into place under the save path's name.
        new File(photo("cut.png", 60, 40)).renameTo(new File(output));
        shadowOf(activity).callOnActivityResult(CollageMaker.REQUEST_CUT_PHOTO,
                Activity.RESULT_OK, null);
        Image image = (Image) objects().get(0);
        assertEquals(60, image.getBitmap().getWidth());
        assertEquals(output, image.getUrl());
        assertEquals(100, ((Image) objects().get(1)).getBitmap().getWidth());
    }
}
