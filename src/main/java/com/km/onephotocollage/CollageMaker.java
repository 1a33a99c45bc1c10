/*
 * Composes a one-photo collage on a StickerView. Launch extras give a frame layout id and a photo
 * path. After the first layout pass the frame bitmap and a random masked texture are set, and the
 * photo is then placed into every slot that Constant.getArrayForLayout lists. Bottom and top
 * panels add text, stickers, freehand strokes and textures. A double tap sends a photo to
 * EffectsActivity, and CurrentObject, tempPointInfo and mOutputFilePath carry that edit through to
 * onActivityResult. Saving draws the view into a bitmap, trims transparent edges and writes a PNG
 * that MediaStore is told about. The color_1 and color_2 preferences hold the drawing and text
 * colors.
 */
package com.km.onephotocollage;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.onephotocollage.Objects.Image;
import com.km.onephotocollage.Objects.StickerView;
import com.km.onephotocollage.Objects.TextObject;
import com.km.onephotocollage.adapter.CustomAdapter;
import com.km.onephotocollage.bean.Constant;
import com.km.onephotocollage.bean.CustomTouch;
import com.km.onephotocollage.bean.Drawing;
import com.km.onephotocollage.bean.Stickers;
import com.km.onephotocollage.listener.EffectSelectListener;
import com.km.onephotocollage.util.BitmapUtil;
import com.km.onephotocollage.util.FontUtils;
import com.km.onephotocollage.util.ImageObject;
import com.km.onephotocollage.util.UtilUIEffectMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class CollageMaker extends Activity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, StickerView.ClickListener, StickerView.TapListener,
        EffectSelectListener {

    /**
     * Request code handled in onActivityResult. Its result decodes mOutputFilePath and puts it
     * into every image equal to CurrentObject, with clipping, border and first-load turned off.
     */
    protected static final int REQUEST_CUT_PHOTO = 10;
    /**
     * Any message that reaches this handler starts LoadImageTask on the current imagePath,
     * whatever the message holds. onGlobalLayout posts the only message in this class, and
     * onDestroy removes pending ones so a load never starts after the activity is gone.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            new LoadImageTask().execute(imagePath);
            return false;
        }
    });
    /**
     * Display names for the font spinner, kept index-aligned with array_paths so that a spinner
     * position picks the matching font path in generatePreview and in the text Done handler.
     */
    private ArrayList<String> mListFont = new ArrayList<String>();
    ArrayList<String> demo;
    private ImageView mImageViewBaby;
    private ImageView mImageViewLove;
    private ImageView mImageViewDoodle;
    private TextView mTextViewLove, mTextViewDoodle, mTextViewBaby;
    private HorizontalScrollView mStickerHorizontalView;
    boolean isBottom = true;
    private ProgressDialog pd = null;

    /**
     * Output path handed to EffectsActivity as "savepath". It is set when an edit starts, read
     * back in onActivityResult to decode the edited photo, and cleared to null once the effects
     * result has been applied.
     */
    private String mOutputFilePath;
    /**
     * The Image the user double-tapped for editing. onActivityResult and applyEditedPhoto write
     * the edited bitmap and url into this object, so it must be set before startEffects runs.
     */
    private Object CurrentObject;
    /**
     * Screen point of the double tap that started an edit. applyEditedPhoto only replaces the
     * bitmap when this point lies inside one of the mapped slot rectangles, and the field is
     * cleared after the effects result.
     */
    private CustomTouch.PointInfo tempPointInfo;
    private static File mFolder;
    private static final int ACTION_REQUEST_EFFECTS = 200;
    private static final String LOG_TAG = "KM";

    /**
     * Progress dialog shown by SaveOutputAsyncTask for the whole save and dismissed in its
     * onPostExecute; it cannot be cancelled by the user.
     */
    private ProgressDialog mProgressDialog;

    private Context mContext;

    /**
     * Builds the editor before any image exists. It creates the working folders, reads extras,
     * wires StickerView callbacks, sets up the brush seekbar, texture and sticker panels, font
     * spinners and the live text preview. Loading the frame and photo waits for onGlobalLayout,
     * because slot mapping needs the view's gapRect and bitmap.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Saving Image...");
        mProgressDialog.setCancelable(false);

        // Both working folders are created up front. The TEMP folder later holds the Edit_
        // subfolders for edited photos, and onBackPressed deletes it when the activity finishes.
        mFolder = new File(Constant.EFFECTS);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        File mOutputFolder = new File(Constant.TEMP);
        if (!mOutputFolder.exists()) {
            mOutputFolder.mkdirs();
        }

        // resourceID is reset before reading extras, so a launch without "frame" leaves it at 0,
        // which onGlobalLayout reads as "no frame bitmap to decode".
        resourceID = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("frame"))
                resourceID = bundle.getInt("frame");
            if (bundle.containsKey("image_path"))
                imagePath = bundle.getString("image_path");
        }
        view = (StickerView) findViewById(R.id.sticker);
        // The frame and texture need a measured view, so they are set from onGlobalLayout; that
        // callback unregisters itself so this setup runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.setOnTapListener(this);
        view.setOnButtonClickListener(this);

        seekbarBrushSize = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The bar spans 0 to 50 and starts at 10; setProgress runs before the listener is
        // attached, so this initial value does not pass through onProgressChanged.
        seekbarBrushSize.setMax(50);
        seekbarBrushSize.setProgress(10);
        seekbarBrushSize
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Values under 10 are raised to 10, so the brush size sent to the view is
                        // always between 10 and 50; dragging to 4 gives 10, dragging to 35 gives
                        // 35.
                        progress = progress < 10 ? 10 : progress;
                        mBrushSize = progress;
                        view.setBrushSize(mBrushSize);
                    }
                });

        imageViewtext = (ImageView) findViewById(R.id.imageViewAddText);

        imageViewFreehand = (ImageView) findViewById(R.id.imageViewDrawFreehand);

        imageViewtexture = (ImageView) findViewById(R.id.imageViewTexture);

        imageViewSticker = (ImageView) findViewById(R.id.imageViewSticker);

        imageViewhelp = (ImageView) findViewById(R.id.imageViewhelplayout);

        layoutTextures = findViewById(R.id.teture_option);

        containerTextures = (LinearLayout) findViewById(R.id.containerTextures);
        // Fills the texture strip with one thumbnail per entry in textures_resources;
        // containerTextures must already be looked up because the thumbnails are added to it.
        addCategories();

        layoutTextures.setVisibility(View.GONE);
        imageViewtexture.setImageResource(R.drawable.btn_texture_normal);

        mStickerHorizontalView = (HorizontalScrollView) findViewById(R.id.hori_scrl_stickers_photo);

        layoutStickers = findViewById(R.id.stickers_option);

        mImageViewBaby = (ImageView) findViewById(R.id.ImageView_baby);
        mImageViewDoodle = (ImageView) findViewById(R.id.imageView_doodle);
        mImageViewLove = (ImageView) findViewById(R.id.imageView_love);
        mTextViewLove = (TextView) findViewById(R.id.textView_love);
        mTextViewDoodle = (TextView) findViewById(R.id.textView_doodle);
        mTextViewBaby = (TextView) findViewById(R.id.textView_baby);
        layoutStickers.setVisibility(View.GONE);
        // The Love category starts selected, matching the state that opening the sticker panel
        // through imageViewSticker restores each time.
        mImageViewLove.setImageResource(R.drawable.btn_love_selected);
        mTextViewLove.setTextColor(getResources().getColor(R.color.blue));

        mLayoutTopBar = (LinearLayout) findViewById(R.id.layouttopBar);
        layouttopBarFreeHand = findViewById(R.id.layouttopBarFreeHand);
        mSeekbar_layout = (LinearLayout) findViewById(R.id.seekbar_layout);

        // Screen width and height in pixels. Slot mapping, half-screen photo decoding and random
        // text placement all treat this as the size of the drawing area.
        point = getDisplaySize(getResources().getDisplayMetrics()); // get screen dimensions

        spinner = (Spinner) findViewById(R.id.spinner);
        spinnerFontSize = (Spinner) findViewById(R.id.spinnerFontSize);
        edtText = (EditText) findViewById(R.id.editText);
        mPreview = (TextView) findViewById(R.id.textViewPreview);
        addTextWatcher();
        mListFont.clear();
        String[] array_names = getResources()
                .getStringArray(R.array.font_names);
        // Font file paths, index-aligned with font_names; generatePreview and the text Done
        // handler index this by the font spinner's position.
        array_paths = getResources().getStringArray(R.array.font_path);
        // add to list
        for (int i = 0; i < array_names.length; i++) {
            mListFont.add(array_names[i]);
        }
        ArrayList<String> mSizeList = new ArrayList<>();
        String array_size[] = getResources().getStringArray(R.array.fontSize);
        // add to list
        for (int i = 0; i < array_size.length; i++) {
            mSizeList.add(array_size[i]);
        }
        // The font adapter receives the path array along with the names, while the size adapter
        // receives the size strings and no paths.
        CustomAdapter adapterFonts = new CustomAdapter(CollageMaker.this,
                R.layout.spinner_row, mListFont, true, array_paths);
        spinner.setAdapter(adapterFonts);
        spinner.setSelection(0);
        CustomAdapter adapterSize = new CustomAdapter(CollageMaker.this,
                R.layout.spinner_row, mSizeList, false, null);
        spinnerFontSize.setAdapter(adapterSize);
        spinnerFontSize.setSelection(0);
        // Only the font spinner gets a selection listener, so choosing a new size alone does not
        // refresh the preview until the text or font changes.
        addSpinnerItemChangedListener();

        mLayoutBottomExpanded = (RelativeLayout) findViewById(R.id.layoutBottomExpanded);
        // INVISIBLE keeps the panel's space in the layout while hiding it; the text button's
        // isShown check treats it as closed.
        mLayoutBottomExpanded.setVisibility(View.INVISIBLE);

        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait!");
        pd.setCancelable(false);
        pd.setMessage("Creating Collage");

        // Display density. Font sizes from the size spinner are multiplied by it to get pixels;
        // for example, size 20 at density 2.0 becomes 40 px.
        scale = getResources().getDisplayMetrics().density;

        // Get tracker.
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("CollageMaker");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // An ad is shown only when AdMobManager reports it ready for this application; otherwise
        // startup continues without one.
        if(AdMobManager.isReady(getApplication())){
            AdMobManager.show();
        }
    }

    /**
     * Picks one element at a uniformly random index. An empty array makes nextInt(0) throw
     * IllegalArgumentException, so callers must pass at least one entry.
     */
    public static int getRandom(int[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    /**
     * Highlights the Baby category, greys the other two, slides the sticker strip in and refills
     * it from STICKER_BABY_ARRAY. The Love and Doodles handlers follow the same steps with their
     * own icon, color and array.
     */
    public void onClickBaby(View v) {
        mImageViewBaby.setImageResource(R.drawable.btn_baby_selected);
        mImageViewLove.setImageResource(R.drawable.btn_love_normal);
        mImageViewDoodle.setImageResource(R.drawable.btn_facedecor);
        mTextViewLove.setTextColor(getResources().getColor(R.color.gray));
        mTextViewDoodle.setTextColor(getResources().getColor(R.color.gray));
        mTextViewBaby.setTextColor(getResources().getColor(R.color.blue));
        mStickerHorizontalView.startAnimation(AnimationUtils.loadAnimation(
                CollageMaker.this, R.anim.left_right_anim));
        mStickerHorizontalView.setVisibility(View.VISIBLE);
        UtilUIEffectMenu.loadEffects(
                this,
                (LinearLayout) findViewById(R.id.linearLayout_stickers),
                this, Stickers.STICKER_BABY_ARRAY);
    }

    public void onClickLove(View v) {
        mImageViewBaby.setImageResource(R.drawable.btn_baby_normal);
        mImageViewLove.setImageResource(R.drawable.btn_love_selected);
        mImageViewDoodle.setImageResource(R.drawable.btn_facedecor);
        mTextViewLove.setTextColor(getResources().getColor(R.color.blue));
        mTextViewBaby.setTextColor(getResources().getColor(R.color.gray));
        mTextViewDoodle.setTextColor(getResources().getColor(R.color.gray));
        mStickerHorizontalView.startAnimation(AnimationUtils.loadAnimation(
                CollageMaker.this, R.anim.left_right_anim));
        mStickerHorizontalView.setVisibility(View.VISIBLE);
        UtilUIEffectMenu.loadEffects(
                this,
                (LinearLayout) findViewById(R.id.linearLayout_stickers),
                this, Stickers.STICKER_LOVE_ARRAY);
    }

    public void onClickDoodles(View v) {
        mImageViewBaby.setImageResource(R.drawable.btn_baby_normal);
        mImageViewLove.setImageResource(R.drawable.btn_love_normal);
        mImageViewDoodle.setImageResource(R.drawable.btn_facedecor_down);
        mTextViewLove.setTextColor(getResources().getColor(R.color.gray));
        mTextViewBaby.setTextColor(getResources().getColor(R.color.gray));
        mTextViewDoodle.setTextColor(getResources().getColor(R.color.blue));
        mStickerHorizontalView.startAnimation(AnimationUtils.loadAnimation(
                CollageMaker.this, R.anim.left_right_anim));
        mStickerHorizontalView.setVisibility(View.VISIBLE);
        UtilUIEffectMenu.loadEffects(
                this,
                (LinearLayout) findViewById(R.id.linearLayout_stickers),
                this, Stickers.STICKER_DOODLES_ARRAY);
    }

    /**
     * Changing the font regenerates the preview so the sample text shows the new typeface at once.
     */
    private void addSpinnerItemChangedListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                generatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Generates a preview of what the output will look like.
     */
    protected void generatePreview() {
        // The preview mirrors what the text Done handler creates: the same color preference,
        // parsed size scaled by density, and font path by spinner position. If the size item is
        // not an integer, 20 is used before scaling.
        String text = edtText.getText().toString();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        int color = prefs.getInt("color_2", Color.WHITE);
        String fontSizeS = spinnerFontSize.getSelectedItem().toString();
        int fontSize = 20;
        try {
            fontSize = Integer.parseInt(fontSizeS);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        fontSize = (int) (fontSize * scale);
        String font = "";
        if (array_paths != null)
            font = array_paths[spinner.getSelectedItemPosition()];
        FontUtils.setTypeface(getBaseContext(), mPreview, font);
        // Pixel units are used because fontSize is already multiplied by density; setting it in sp
        // would scale it a second time.
        mPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mPreview.setText(text);
        mPreview.setTextColor(color);
    }

    /**
     * Adds a TextWatcher to the input EditText.
     */
    private void addTextWatcher() {
        // Every edit to the text box rebuilds the preview; the before and after callbacks do
        // nothing.
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                generatePreview();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copies the pixel width and height that DisplayMetrics reports into a new Point.
     */
    private static Point getDisplaySize(DisplayMetrics displayMetrics) {
        Point point = new Point();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
        return point;
    }

    /**
     * Hands the bitmap to SaveOutputAsyncTask and returns at once; the task shows success or
     * failure itself through a toast.
     */
    @SuppressWarnings("deprecation")
    private void saveOutput(Bitmap display) throws FileNotFoundException {
        new SaveOutputAsyncTask(display).execute();
    }

    /**
     * Saves a collage bitmap off the UI thread. onPreExecute shows the dialog, doInBackground
     * crops and writes a PNG and registers it, and onPostExecute dismisses the dialog, shows a
     * toast that depends on isSaved and recycles the bitmap.
     */
    public class SaveOutputAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The target file is fixed when the task object is built: the folder chosen by
         * getCameraDirectory plus a yyyyMMddHHmmss.png name, so two saves in the same second get
         * the same name.
         */
        File file = new File(getCameraDirectory(),
                CollageMaker.getCurrentImageName());
        Bitmap display;
        boolean isSaved = false;

        public SaveOutputAsyncTask(Bitmap bitmap) {
            display = bitmap;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A recycled bitmap is not written; isSaved stays false and the failure toast is
            // shown.
            if (!display.isRecycled()) {
                display = cropTransparentArea(display);
                // Creates the chosen folder chain if it is missing, for example when the Pictures
                // fallback does not exist yet.
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value of 90 has no effect on the written
                        // image.
                        display.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // isSaved is set once the file is written, so a failing MediaStore insert after
                    // it does not report the written file as unsaved.
                    isSaved = true;
                    ContentValues values = new ContentValues();
                    // The gallery entry records the file path and uses the file's last-modified
                    // time in milliseconds as its date taken.
                    values.put(MediaStore.Images.Media.DATA, file.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN,
                            file.lastModified());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    getContentResolver()
                            .notifyChange(
                                    Uri.parse("file://" + file.getPath()),
                                    null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();

            if (isSaved) {
                if(AdMobManager.isReady(getApplication())){
                    AdMobManager.show();
                }
                Toast.makeText(
                        CollageMaker.this,
                        "Collage saved to Gallery. You can view the Collage in Gallery anytime and share with friends.",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CollageMaker.this,
                        "Unable to save Collage. Please Check Disk Space.",
                        Toast.LENGTH_LONG).show();
            }
            // The bitmap is recycled once the toast is posted, so it must not be used by anything
            // else after being handed to this task.
            if (display != null) {
                display.recycle();
                display = null;
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Chooses the save folder. DCIM/Camera is used when it exists as a folder. Otherwise the DCIM
     * subfolder with the most entries is used, skipping two excluded names, and if none qualifies
     * the public Pictures folder is used. Example: DCIM holding A with 3 entries and B with 7, and
     * no Camera, returns B.
     */
    public File getCameraDirectory() {
        File pictureFileDir = null;
        pictureFileDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File tempCurFile = new File(pictureFileDir, "Camera");
        if (!tempCurFile.exists() || !tempCurFile.isDirectory()) {
            File[] files = pictureFileDir.listFiles();
            File bigDir = null;
            int mostFiles = 0;
            // A null or empty listing, such as when DCIM itself is missing, leaves bigDir null and
            // leads to the Pictures fallback.
            if (files != null && files.length > 0) {
                for (File curFile : files) {
                    // The comparison is strictly greater and mostFiles starts at 0, so empty
                    // subfolders are never chosen, and with a tie the earlier folder in the
                    // listing is kept.
                    if (curFile.isDirectory()
                            && curFile.listFiles().length > mostFiles
                            && !curFile.getName().equalsIgnoreCase(".thumbnails")
                            && !curFile.getName().equalsIgnoreCase("Facebook")) {
                        mostFiles = curFile.listFiles().length;
                        bigDir = curFile;
                    }
                }
            }
            if (bigDir != null) {
                tempCurFile = bigDir;
            } else {
                tempCurFile = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
        }
        return tempCurFile;
    }

    /**
     * Names the file after the current local time down to the second, with a .png suffix.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentImageName() {
        DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        return fmt.format(new Date()) + ".png";
    }

    /**
     * StickerView button callback. The layout and choice arguments are ignored; every panel is
     * closed, freehand mode is turned off and all toolbar icons return to their normal state.
     */
    @Override
    public void onClickListener(int layout, int choice) {
        mLayoutBottomExpanded.setVisibility(View.GONE);
        layouttopBarFreeHand.setVisibility(View.GONE);
        layoutTextures.setVisibility(View.GONE);
        layoutStickers.setVisibility(View.GONE);
        view.setFreeHandDrawMode(false);
        imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
        imageViewFreehand.setImageResource(R.drawable.btn_drawfreehand_normal);
        imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
        imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
        imageViewhelp.setImageResource(R.drawable.btn_help_normal);
    }

    private static final String TAG = "KM";
    /**
     * Last brush size chosen on the seekbar, already clamped to the range 10 to 50.
     */
    private int mBrushSize;
    private LinearLayout mLayoutTopBar;
    View layouttopBarFreeHand;
    private LinearLayout mSeekbar_layout;
    private RelativeLayout mLayoutBottomExpanded;
    private ImageView imageViewtext, imageViewFreehand, imageViewtexture,
            imageViewSticker, imageViewhelp;
    private LinearLayout containerTextures;
    private View layoutStickers;
    private View layoutTextures;
    private SeekBar seekbarBrushSize;
    /**
     * Twenty texture drawables. Their indexes drive the texture thumbnail ids (index plus 1000)
     * and the random texture chosen in onGlobalLayout.
     */
    private int[] textures_resources = {R.drawable.texture1,
            R.drawable.texture2, R.drawable.texture3, R.drawable.texture4,
            R.drawable.texture5, R.drawable.texture6, R.drawable.texture7,
            R.drawable.texture8, R.drawable.texture9, R.drawable.texture10,
            R.drawable.texture11, R.drawable.texture12, R.drawable.texture13,
            R.drawable.texture14, R.drawable.texture15, R.drawable.texture16,
            R.drawable.texture17, R.drawable.texture18, R.drawable.texture19,
            R.drawable.texture20
    };

    /**
     * Results other than RESULT_OK set this activity's own result to RESULT_CANCELED and change
     * nothing else. Each handled case catches its own exceptions, and an outer catch covers the
     * rest.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CUT_PHOTO: {
                        try {
                            // Edited photos are decoded with bounds of half the screen size, the
                            // same bounds used when photos are first loaded into slots.
                            int w1 = point.x / 2;
                            int h1 = point.y / 2;
                            Bitmap bitmap = BitmapUtil.getBitmap(this,
                                    mOutputFilePath, w1, h1);

                            ArrayList<Object> images = view.getImages();
                            for (Object image : images) {
                                // Every image equal to CurrentObject gets the new bitmap and url
                                // and is reloaded from resources with clipping and border turned
                                // off.
                                if (image.equals(CurrentObject)) {
                                    ((Image) image).setBitmap(bitmap);
                                    ((Image) image).setClipping(false);
                                    ((Image) image).setBorder(false);
                                    ((Image) image).setFirstLoad(false);
                                    ((Image) image).load(getResources());
                                    ((Image) image).setUrl(mOutputFilePath);
                                }
                            }

                            view.invalidate();
                            // This break leaves the switch on success. If an exception is caught,
                            // control falls through to the break after the try block instead.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case ACTION_REQUEST_EFFECTS:
                        try {

                            // The bitmapchanged flag defaults to true when the result carries no
                            // extras. When it is false, only a warning is logged and the photo is
                            // still reapplied.
                            boolean changed = true;

                            if (data != null) {
                                final Bundle extra = data.getExtras();
                                if (extra != null) {
                                    changed = extra
                                            .getBoolean("bitmapchanged");

                                }
                            }
                            if (!changed) {
                                Log.w(LOG_TAG,
                                        "User did not modify the image, but just clicked on 'Done' button");
                            }
                            int w = point.x / 2;
                            int h = point.y / 2;
                            // The edited file at mOutputFilePath replaces the photo in
                            // CurrentObject, but only when tempPointInfo lies inside a slot; see
                            // applyEditedPhoto.
                            applyEditedPhoto(mOutputFilePath,
                                    CurrentObject);
                            view.invalidate();
                            // Both edit fields are cleared so the next double tap starts a fresh
                            // edit; tempPointInfo must be set again before applyEditedPhoto can
                            // run.
                            mOutputFilePath = null;
                            tempPointInfo = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on LoadImageTask's background thread. Each row of the layout array is read as centerX,
     * centerY, width and height in frame-bitmap pixels and turned into a rectangle. For example,
     * the row 200, 150, 100, 80 gives left 150, top 110, right 250, bottom 190, which mapPoints
     * then converts to screen coordinates.
     */
    private void loadPhotoIntoFrames(final String url) {
        // Earlier slot photos are removed first, so a reload does not stack a second set of
        // images.
        view.clearFramePics();

        float[][] array = Constant.getArrayForLayout(resourceID);
        // A single decoded bitmap, at most half the screen in each dimension, is shared by every
        // slot's Image.
        Bitmap bitmap = BitmapUtil.getBitmap(this, url, point.x / 2,
                point.y / 2);
        // A null decode shows a toast through runOnUiThread, because this method runs off the UI
        // thread.
        if (bitmap != null) {
            for (int counter = 0; counter < array.length; counter++) {
                float centerX = array[counter][0];
                float centerY = array[counter][1];
                float w = array[counter][2];
                float h = array[counter][3];
                RectF rect = new RectF(centerX - w / 2.0f, centerY - h / 2.0f, w / 2.0f
                        + centerX, h / 2.0f + centerY);
                RectF points = mapPoints(point, rect);
                Resources res = getResources();
                Image img = new Image(bitmap, res);
                // The original rectangle stays in frame-bitmap coordinates; getCollageBitmap clips
                // to it when an image has clipping on.
                img.setOriginalRect(rect);
                img.setUrl(url);
                img.setBorder(false);
                img.isSticker = false;
                // The new Image is passed to init and then placed by loadImages at the mapped
                // screen rectangle, once for each slot.
                view.init(img);
                view.loadImages(getBaseContext(), points);

            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CollageMaker.this,
                            "Unable to load picture on frames",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Converts a rectangle from frame-bitmap pixels to screen pixels by scaling it to the area
     * inside gapRect and adding the gap offsets. Example: screen 1080 by 1920, gap left and right
     * 40, gap top and bottom 160, bitmap 500 by 800. The width ratio is 1000/500 = 2 and the
     * height ratio is 1600/800 = 2, so a left edge of 150 maps to 150*2+40 = 340.
     */
    public RectF mapPoints(Point point, RectF rectf) {
        RectF mappedRect = new RectF();
        // Requires the view to already hold a frame bitmap, which onGlobalLayout sets before
        // loading starts.
        Bitmap bitmap = view.getBitmap();
        float resolutionW = point.x;
        float resolutionH = point.y;
        int backgroundBitmapH = bitmap.getHeight();
        int backgroundBitmapW = bitmap.getWidth();
        Log.e("onephotocollage", "gap rect " + view.gapRect.toString());
        // The display size removes the top and left gaps twice, once for each side, on the basis
        // that both sides have the same gap.
        int displayH = (int) (resolutionH - 2 * view.gapRect.top);
        int displayW = (int) (resolutionW - 2 * view.gapRect.left);
        float dhRatio = displayH * 1.0f / backgroundBitmapH;
        float dwRatio = displayW * 1.0f / backgroundBitmapW;
        float xMin = rectf.left;
        float xMax = rectf.right;
        float yMin = rectf.top;
        float yMax = rectf.bottom;
        xMin = xMin * dwRatio + view.gapRect.left;
        // The right and bottom edges are offset by gapRect.right and gapRect.bottom, while the
        // left and top edges use gapRect.left and gapRect.top.
        xMax = xMax * dwRatio + view.gapRect.right;
        yMin = yMin * dhRatio + view.gapRect.top;
        yMax = yMax * dhRatio + view.gapRect.bottom;
        mappedRect.set(xMin, yMin, xMax, yMax);
        return mappedRect;

    }

    /**
     * Only the first slot whose screen rect contains the double-tap point is used. If no slot
     * contains it, nothing changes. The new bitmap and url go to currentObject, not to an object
     * found through the slot.
     */
    private void applyEditedPhoto(String url, Object currentObject) {
        // The slots are rebuilt from the same layout array and mapped the same way as in
        // loadPhotoIntoFrames, so the hit test matches where the photos were placed.
        float[][] array = Constant.getArrayForLayout(resourceID);
        Bitmap bitmap;
        for (int counter = 0; counter < array.length; counter++) {
            float centerX = array[counter][0];
            float centerY = array[counter][1];
            float frameWidth = array[counter][2];
            float frameHeight = array[counter][3];
            RectF rect = new RectF(centerX - frameWidth / 2.0f, centerY - frameHeight / 2.0f,
                    frameWidth / 2.0f + centerX, frameHeight / 2.0f + centerY);
            RectF points = mapPoints(point, rect);
            // tempPointInfo must be non-null here; onDoubleTapListener sets it before the editor
            // is launched.
            if (points.contains(tempPointInfo.getX(), tempPointInfo.getY())) {
                // The edited file is decoded with the same half-screen bounds that were used when
                // the photo was first loaded.
                bitmap = BitmapUtil.getBitmap(this, url, point.x / 2,
                        point.y / 2);
                Image imageObject = (Image) currentObject;
                imageObject.setBitmap(bitmap);
                imageObject.setUrl(url);
                break;
            }

        }

    }

    /**
     * Single handler for the toolbar and panel buttons, dispatched on view id. Most cases close
     * the other panels, set freehand mode and reset the five toolbar icons so that at most one
     * icon looks selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes every panel, marks help as selected and opens HelpActivity; the help icon
            // stays selected until another action resets it.
            case R.id.layout_help: {
                mLayoutBottomExpanded.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                layoutStickers.setVisibility(View.GONE);
                view.setFreeHandDrawMode(false);
                imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
                imageViewFreehand
                        .setImageResource(R.drawable.btn_drawfreehand_normal);
                imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
                imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
                imageViewhelp.setImageResource(R.drawable.btn_help_selected);
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
            }
            break;
            case R.id.layout_save: {
                layouttopBarFreeHand.setVisibility(View.GONE);
                layoutStickers.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                mLayoutBottomExpanded.setVisibility(View.GONE);
                imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
                imageViewFreehand
                        .setImageResource(R.drawable.btn_drawfreehand_normal);
                imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
                imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
                imageViewhelp.setImageResource(R.drawable.btn_help_normal);

                // Saving needs at least one object on the view; with none, a toast is shown and
                // nothing is written.
                if (view.getImages().size() > 0) {
                    view.setFreeHandDrawMode(false);
                    // isSaveClicked is true only while getFinalBitmap draws the view, and it is
                    // reset before the bitmap is handed to the save task.
                    view.isSaveClicked = true;
                    // The view is captured synchronously on the UI thread; only cropping, writing
                    // and gallery registration happen in the background task.
                    Bitmap final_bitmap = getFinalBitmap();
                    view.isSaveClicked = false;
                    try {
                        saveOutput(final_bitmap);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(CollageMaker.this,
                                "Unable to save Collage. Please Check Disk Space.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CollageMaker.this,
                            getString(R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            // Toggles the text panel with a slide animation, highlighting the text icon only while
            // the panel is open. isShown also returns false when an ancestor is hidden.
            case R.id.imageViewAddText:
                layouttopBarFreeHand.setVisibility(View.GONE);
                layoutStickers.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                view.setFreeHandDrawMode(false);
                if (mLayoutBottomExpanded.isShown()) {
                    mLayoutBottomExpanded.setVisibility(View.GONE);
                    mLayoutBottomExpanded.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.top_to_bottom_anim));

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                } else {
                    mLayoutBottomExpanded.setVisibility(View.VISIBLE);
                    mLayoutBottomExpanded.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.bottom_to_up_anim));
                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_selected);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                }
                break;
            // Toggles the freehand bar. setFreeHandDrawMode(true) runs after both branches, so
            // closing the bar with this button still leaves freehand drawing on.
            case R.id.imageViewDrawFreehand:
                mLayoutBottomExpanded.setVisibility(View.GONE);
                layoutStickers.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                if (layouttopBarFreeHand.isShown()) {
                    layouttopBarFreeHand.setVisibility(View.GONE);
                    layouttopBarFreeHand.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.top_to_bottom_anim));

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                } else {

                    layouttopBarFreeHand.setVisibility(View.VISIBLE);
                    layouttopBarFreeHand.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.bottom_to_up_anim));

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_selected);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                }
                view.setFreeHandDrawMode(true);
                break;
            // Toggles the texture strip. The closing animation sets GONE in onAnimationEnd so the
            // strip stays visible while it slides out; opening starts the animation and then makes
            // it visible.
            case R.id.imageViewTexture:
                view.setFreeHandDrawMode(false);
                layoutStickers.clearAnimation();
                layoutStickers.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                mLayoutBottomExpanded.setVisibility(View.GONE);
                layoutStickers.setVisibility(View.GONE);
                if (layoutTextures.isShown()) {

                    Animation animation = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            layoutTextures.setVisibility(View.GONE);
                        }
                    });
                    layoutTextures.startAnimation(animation);

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                } else {
                    layoutTextures.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.bottom_to_up_anim));
                    layoutTextures.setVisibility(View.VISIBLE);
                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_selected);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                }
                break;
            // Toggles the sticker panel. Each time it opens, the Love category is selected again
            // and its stickers are reloaded, whatever category was chosen before.
            case R.id.imageViewSticker:
                view.setFreeHandDrawMode(false);
                // Stops any running texture animation and hides that strip at once, instead of
                // waiting for its slide-out.
                layoutTextures.clearAnimation();
                layoutTextures.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                mLayoutBottomExpanded.setVisibility(View.GONE);

                if (layoutStickers.isShown()) {

                    Animation animation = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            layoutStickers.setVisibility(View.GONE);
                        }
                    });
                    layoutStickers.startAnimation(animation);

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                } else {
                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_selected);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);

                    mImageViewBaby.setImageResource(R.drawable.btn_baby_normal);
                    mImageViewLove
                            .setImageResource(R.drawable.btn_love_selected);
                    mImageViewDoodle
                            .setImageResource(R.drawable.btn_facedecor);

                    mTextViewLove.setTextColor(getResources().getColor(
                            R.color.blue));
                    mTextViewBaby.setTextColor(getResources().getColor(
                            R.color.gray));
                    mTextViewDoodle.setTextColor(getResources().getColor(
                            R.color.gray));
                    mStickerHorizontalView.setVisibility(View.VISIBLE);
                    UtilUIEffectMenu.loadEffects(
                            this,
                            (LinearLayout) findViewById(R.id.linearLayout_stickers),
                            this, Stickers.STICKER_LOVE_ARRAY);

                    layoutStickers.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.bottom_to_up_anim));
                    layoutStickers.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewDone:
                // This turns freehand mode off while the freehand bar slides away. The main top
                // bar is shown again only after the animation ends.
                view.setFreeHandDrawMode(false);
                if (layouttopBarFreeHand.isShown()) {

                    Animation animation = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mLayoutTopBar.setVisibility(View.VISIBLE);
                            layouttopBarFreeHand.setVisibility(View.GONE);
                        }
                    });
                    layouttopBarFreeHand.startAnimation(animation);
                }
                imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
                imageViewFreehand
                        .setImageResource(R.drawable.btn_drawfreehand_normal);
                imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
                imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
                imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                break;
            // Shows or hides the brush size bar and keeps freehand mode on, so the next strokes
            // use the chosen size.
            case R.id.imageViewBrushSize:
                view.setFreeHandDrawMode(true);
                if (mSeekbar_layout.isShown()) {
                    mSeekbar_layout.setVisibility(View.INVISIBLE);
                } else {
                    mSeekbar_layout.setVisibility(View.VISIBLE);
                }

                break;
            // Routes the color dialog to the drawing color: with isTextColorClicked false, OK
            // stores color_1 and passes it to the view.
            case R.id.imageViewColorbtn:
                view.setFreeHandDrawMode(true);
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                isTextColorClicked = false;
                onClickColorPickerDialog();
                break;
            // Undo is handled by the view; freehand mode is turned on and the size bar is hidden.
            case R.id.imageViewUndoClick:
                view.setFreeHandDrawMode(true);
                view.onClickUndo();
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                break;

            case R.id.imageViewRedoClick:
                view.setFreeHandDrawMode(true);
                view.onClickRedo();
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                break;
            // Adds the typed text as a TextObject at a random spot, styled with the same color,
            // size and font the preview uses, then closes the text panel.
            case R.id.buttonDone:
                view.setFreeHandDrawMode(false);
                Random gen = new Random();
                // x falls between a quarter of the width and 100 px short of the right edge. For
                // width 1080, minX is 270 and nextInt(710) gives x from 270 to 979. For height
                // 1920, y runs from 480 to 1819. nextInt needs a positive bound, so the width must
                // be above about 133 px.
                int minX = (int) (point.x * (0.25));
                int minY = (int) (point.y * (0.25));
                int maxX = (point.x);
                int maxY = (point.y);

                int x = (minX + gen.nextInt(maxX - minX - 100));
                int y = (minY + gen.nextInt(maxY - minY - 100));

                String message = edtText.getText().toString();
                Resources res = getResources();
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this);
                int color = prefs.getInt("color_2", Color.WHITE);
                // The hex string is passed to TextObject along with the int color; see
                // colorToHexString for its format.
                String hex = colorToHexString(color);
                String fontSizeS = spinnerFontSize.getSelectedItem().toString();
                int fontSize = 20;
                try {
                    fontSize = Integer.parseInt(fontSizeS);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The font size is scaled by density exactly as in generatePreview, so the placed
                // text matches the preview; for example, 20 at density 3.0 becomes 60.
                fontSize = (int) (fontSize * scale);
                String font = "";
                if (array_paths != null)
                    font = array_paths[spinner.getSelectedItemPosition()];
                TextObject img = new TextObject(message, font, fontSize, color,
                        hex, res, getBaseContext());
                // The object is flagged as both a sticker and text before being added, and
                // getCollageBitmap draws TextObjects in their own pass.
                img.setSticker(true);
                img.setText(true);
                view.init(img);
                // Starting rectangle of 100 by 50 pixels with its bottom-left corner at the random
                // point.
                RectF rectf = new RectF(x, y - 50, x + 100, y);
                view.loadImages(this, rectf);
                view.invalidate();

                mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
                mLayoutBottomExpanded.startAnimation(AnimationUtils
                        .loadAnimation(getApplicationContext(),
                                R.anim.top_to_bottom_anim));
                imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
                imageViewFreehand
                        .setImageResource(R.drawable.btn_drawfreehand_normal);
                imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
                imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
                imageViewhelp.setImageResource(R.drawable.btn_help_normal);

                break;
            // Routes the color dialog to the text color: OK stores color_2 and refreshes the
            // preview.
            case R.id.textViewColor:
                view.setFreeHandDrawMode(false);
                isTextColorClicked = true;
                onClickColorPickerDialog();
                break;
            // Slides the sticker panel out only if it is shown; onBackPressed triggers this
            // through performClick.
            case R.id.close_stickers:
                if (layoutStickers.isShown()) {

                    Animation animation = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            layoutStickers.setVisibility(View.GONE);
                        }
                    });
                    layoutStickers.startAnimation(animation);

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                }
                break;
            // Slides the texture strip out only if it is shown; onBackPressed also triggers this
            // through performClick.
            case R.id.close_texture:
                if (layoutTextures.isShown()) {

                    Animation animation = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            layoutTextures.setVisibility(View.GONE);
                        }
                    });
                    layoutTextures.startAnimation(animation);

                    imageViewtext
                            .setImageResource(R.drawable.btn_addtext_normal);
                    imageViewFreehand
                            .setImageResource(R.drawable.btn_drawfreehand_normal);
                    imageViewtexture
                            .setImageResource(R.drawable.btn_texture_normal);
                    imageViewSticker
                            .setImageResource(R.drawable.btn_sticker_normal);
                    imageViewhelp.setImageResource(R.drawable.btn_help_normal);
                }
                break;
        }
    }

    /**
     * Photo path from the "image_path" extra. When it is null, onGlobalLayout posts no load
     * message and no photo is placed in the slots.
     */
    private String imagePath;

    /**
     * Frame layout id from the "frame" extra. It is decoded as the view's bitmap and also selects
     * the slot array from Constant.getArrayForLayout; 0 means no frame bitmap is decoded.
     */
    private int resourceID;
    private Point point;

    /**
     * Runs loadPhotoIntoFrames on a background thread with imagePath as params[0], behind a dialog
     * that cannot be cancelled; onPostExecute redraws the view so the new slot photos appear.
     */
    private class LoadImageTask extends AsyncTask<String, Integer, Void> {
        ProgressDialog pdDialog;

        @Override
        protected void onPreExecute() {
            pdDialog = new ProgressDialog(CollageMaker.this);
            pdDialog.setMessage("Loading picture in frame");
            pdDialog.setCancelable(false);
            pdDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            loadPhotoIntoFrames(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pdDialog.dismiss();
            view.invalidate();
        }

    }

    /**
     * Drops any pending load message, then resets both color preferences to white so the next
     * session starts from white. Each key is written with its own editor and commit.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color_2", Color.WHITE);
        editor.commit();
        editor = prefs.edit();
        editor.putInt("color_1", Color.WHITE);
        editor.commit();

        super.onDestroy();
    }

    /**
     * Picks which color the picker edits: true reads and writes color_2 for text, false reads and
     * writes color_1 for freehand drawing.
     */
    private boolean isTextColorClicked;
    private Spinner spinner;
    private String[] array_paths;
    private Spinner spinnerFontSize;
    private EditText edtText;
    private TextView mPreview;
    private float scale;

    /**
     * Opens the color picker at the stored color for the current target, defaulting to white. OK
     * commits the chosen color, then refreshes the text preview or sets the view's draw color.
     * Cancel does nothing.
     */
    public void onClickColorPickerDialog() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        int initialValue = Color.WHITE;
        if (isTextColorClicked)
            initialValue = prefs.getInt("color_2", Color.WHITE);
        else
            initialValue = prefs.getInt("color_1", Color.WHITE);

        final ColorPickerDialog colorDialog = new ColorPickerDialog(
                CollageMaker.this, initialValue);
        colorDialog.setTitle("Pick a Color!");
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isTextColorClicked) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("color_2", colorDialog.getColor());
                            editor.commit();
                            generatePreview();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("color_1", colorDialog.getColor());
                            editor.commit();
                            // The draw color is read back from the preference that was just
                            // committed, so it is the same value the dialog returned.
                            int color = prefs.getInt("color_1", Color.WHITE);
                            view.setDrawColor(color);
                        }
                    }
                });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        colorDialog.show();
    }

    /**
     * Formats the color as hex with at least six digits. An opaque color has its alpha byte set,
     * so eight digits are printed: Color.WHITE gives #FFFFFFFF. A color with zero alpha such as
     * 0x0000FF00 gives #00FF00.
     */
    private String colorToHexString(int color) {
        return String.format("#%06X", (0xFFFFFFFF & color));
    }

    /**
     * Composites at frame-bitmap resolution. It draws the frame, then each non-text object mapped
     * from screen back to bitmap coordinates, the frame bitmap again, the texture, text at a third
     * of its screen size, and finally the freehand paths.
     */
    public Bitmap getCollageBitmap() {
        Bitmap bitmap = view.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        ArrayList<Object> images = view.getImages();

        ArrayList<Object> texts = new ArrayList<Object>();

        // This first pass only collects TextObjects into texts; the Image and ImageObject branches
        // do nothing here.
        for (int i = 0; i < images.size(); i++) {
            Object obj = images.get(i);

            if (obj instanceof Image) {

            } else if (obj instanceof TextObject) {
                texts.add(obj);
            } else if (obj instanceof ImageObject) {

            }
        }

        Canvas canvas = new Canvas(bitmap);

        float resolutionW = point.x;
        float resolutionH = point.y;
        int backgroundBitmapH = bitmap.getHeight();
        int backgroundBitmapW = bitmap.getWidth();

        int displayH = (int) (resolutionH - 2 * view.gapRect.top);
        int displayW = (int) (resolutionW - 2 * view.gapRect.left);
        // These ratios are the inverse of mapPoints, bitmap size over display size. With
        // mapPoints' example numbers they are 0.5 on each axis.
        float dhRatio = backgroundBitmapH * 1.0f / displayH;
        float dwRatio = backgroundBitmapW * 1.0f / displayW;

        Bitmap frame = view.getFrame();

        Rect dstr = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (frame != null) {
            // The frame is stretched to fill the whole output bitmap with no paint.
            canvas.drawBitmap(frame, null, dstr, null);
        }

        for (Object obj : images) {
            Paint paint = null;
            Bitmap stickerBitmap = null;
            float angle = 0.0f;
            float minX = 0.0f;
            float minY = 0.0f;
            float maxX = 0.0f;
            float maxY = 0.0f;
            String text = "";
            RectF originalRect = null;
            int borderSize = 0;
            boolean isBorder = false;
            boolean isClipping = false;

            if (obj instanceof Image) {
                Image image = ((Image) obj);
                paint = image.getPaint();
                stickerBitmap = image.getBitmap();
                isClipping = image.isClipping();
                originalRect = image.getOriginalRect();
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
                isBorder = image.isBorder();
                borderSize = image.borderSize;

            }

            // Text objects are drawn later, on top of the frame and texture
            if (!(obj instanceof TextObject)) {
                if (obj instanceof ImageObject) {
                    ImageObject image = ((ImageObject) obj);
                    paint = image.getPaint();
                    stickerBitmap = image.getBitmap();
                    angle = image.getAngle();
                    minX = image.getMinX();
                    maxX = image.getMaxX();
                    maxY = image.getMaxY();
                    minY = image.getMinY();
                    isBorder = image.isBorder();

                }
                // The gap is removed and the result scaled back. With mapPoints' example, a screen
                // left edge of 340 becomes (340-40)*0.5 = 150 in the bitmap.
                float xMin = minX - view.gapRect.left;
                float xMax = maxX - view.gapRect.right;
                float yMin = minY - view.gapRect.top;
                float yMax = maxY - view.gapRect.bottom;

                xMin = xMin * dwRatio;
                xMax = xMax * dwRatio;
                yMin = yMin * dhRatio;
                yMax = yMax * dhRatio;

                RectF dst = new RectF(xMin, yMin, xMax, yMax);

                canvas.save();
                float px = (dst.left + dst.right) / 2.0f;
                float py = (dst.top + dst.bottom) / 2.0f;
                // The clip is applied before the rotation, so it stays in unrotated frame-bitmap
                // coordinates even for a rotated photo.
                if (isClipping) {
                    canvas.clipRect(originalRect);
                }
                // The canvas is rotated around the object's center. The stored angle is in radians
                // and is converted to degrees here.
                canvas.translate(px, py);
                canvas.rotate(angle * 180 / (float) Math.PI);
                canvas.translate(-px, -py);

                if (isBorder) {
                    // The object's own paint is set to white for the border, and that same paint
                    // then draws the bitmap.
                    paint.setColor(Color.WHITE);
                    Rect border = new Rect((int) dst.left - borderSize,
                            (int) dst.top - borderSize, (int) dst.right
                            + borderSize, (int) dst.bottom + borderSize);
                    canvas.drawRect(border, paint);
                }
                if (stickerBitmap != null) {
                    canvas.drawBitmap(stickerBitmap, null, dst, paint);
                } else {

                    // text is always empty in this loop, so an object without a bitmap draws
                    // nothing.
                    canvas.drawText(text, xMin, yMin, paint);
                }
                canvas.restore();
            }
        }

        // The frame bitmap is drawn again over the photos, so the photos show only where the
        // frame's pixels are transparent or partly transparent.
        canvas.drawBitmap(view.getBitmap(), 0, 0, null);
        Bitmap texture = view.getTexture();
        // The masked texture is stretched over the whole result, above the photos and below the
        // text and strokes.
        if (texture != null) {
            canvas.drawBitmap(texture, null, dstr, null);
        }
        for (Object obj : texts) {
            float angle = 0.0f;
            float minX = 0.0f;
            float minY = 0.0f;
            float maxX = 0.0f;
            float maxY = 0.0f;
            String text = "";
            TextObject image = null;

            if (obj instanceof TextObject) {
                image = ((TextObject) obj);
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
                text = image.text;
            }

            float xMin = minX - view.gapRect.left;
            float xMax = maxX - view.gapRect.right;
            float yMin = minY - view.gapRect.top;
            float yMax = maxY - view.gapRect.bottom;

            xMin = xMin * dwRatio;
            xMax = xMax * dwRatio;
            yMin = yMin * dhRatio;
            yMax = yMax * dhRatio;

            canvas.save();
            float px = (xMin + xMax) / 2.0f;
            float py = (yMin + yMax) / 2.0f;

            canvas.translate(px, py);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-px, -py);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(image.color);
            textPaint.setTypeface(FontUtils.getTypeface(getBaseContext(),
                    image.getFont()));
            Log.v(CollageMaker.LOG_TAG, "Font :" + image.getPaint().getTextSize());
            // The text is drawn at one third of its on-screen paint size; for example, a 60 px
            // screen size is drawn at 20 px.
            textPaint.setTextSize(image.getPaint().getTextSize() / 3);

            textPaint.setShadowLayer(2f, 0f, 1f, Color.BLACK);
            Log.v(CollageMaker.LOG_TAG, "Fonter :" + textPaint.getTextSize());
            // Text is drawn with its baseline at the bottom of the mapped box and its start at the
            // box's left edge.
            canvas.drawText(text, xMin, yMax, textPaint);

            canvas.restore();
        }
        // Freehand paths are drawn last, using their stored coordinates without the gap and ratio
        // mapping applied to the other objects.
        for (Drawing d : view.mDrawingList) {
            Path p = d.getPath();
            Paint paint = d.getPaint();
            canvas.drawPath(p, paint);
        }

        return bitmap;
    }

    /**
     * Captures exactly what the view shows at the view's own size, in ARGB_8888. Areas the view
     * leaves undrawn stay transparent, and cropTransparentArea later trims them.
     */
    private Bitmap getFinalBitmap() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Reads every pixel with getPixel and keeps the bounding box of those that are not fully zero;
     * the cost grows with width times height.
     */
    private Bitmap cropTransparentArea(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int minX = width;
        int minY = height;
        int maxX = 0;
        int maxY = 0;
        int pixel;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixel = source.getPixel(x, y);
                // Only a pixel whose whole ARGB value is 0 is treated as empty, so partly
                // transparent pixels count as content.
                if (pixel != Color.TRANSPARENT) {
                    if (minY > y) {
                        minY = y;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                    if (minX > x) {
                        minX = x;
                    }
                    if (maxX < x) {
                        maxX = x;
                    }
                }
            }
        }
        // The size counts both edge pixels. Opaque columns 10 through 209 give a width of 200.
        int newWidth = maxX - minX + 1;
        int newHeight = maxY - minY + 1;
        // A fully transparent bitmap leaves minX at width and maxX at 0, which gives a size below
        // 1, and the source is returned uncropped.
        if (newWidth > 0 && newHeight > 0) {
            return Bitmap.createBitmap(source, minX, minY, newWidth, newHeight);
        }
        return source;
    }

    @SuppressLint("InflateParams")
    private void addCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < textures_resources.length; i++) {

            RelativeLayout icon = (RelativeLayout) inflater.inflate(
                    R.layout.layout_category, null);
            icon.setId(i + 1000);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resource = textures_resources[v.getId() - 1000];
                    // Each click builds a fresh masked texture from the current frame bitmap and
                    // replaces the view's texture.
                    Bitmap texture = createMaskedTexture(resource);
                    view.setTexture(texture);
                    view.invalidate();
                }
            });

            ImageView imgIcon = (ImageView) icon
                    .findViewById(R.id.imageViewCategoryIcon);

            imgIcon.setBackgroundResource(textures_resources[i]);
            containerTextures.addView(icon);
        }
    }

    // Tiles the texture over the frame size and clears it wherever the frame is transparent
    protected Bitmap createMaskedTexture(int resource) {
        Bitmap frame = view.getBitmap();
        int width = frame.getWidth();
        int height = frame.getHeight();
        Rect imageBounds = new Rect(0, 0, width, height);

        BitmapDrawable tile = (BitmapDrawable) getResources().getDrawable(
                resource);
        // REPEAT in both directions tiles the drawable across the bounds instead of stretching it.
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap texture = Bitmap.createBitmap(imageBounds.width(),
                imageBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas textureCanvas = new Canvas(texture);
        tile.setBounds(imageBounds);
        tile.draw(textureCanvas);

        // Two width by height int arrays are held at once; a 1000 by 1600 frame needs about 6.4 MB
        // for each.
        int[] pixels = new int[imageBounds.width() * imageBounds.height()];
        int[] pixelsO = new int[imageBounds.width() * imageBounds.height()];

        frame.getPixels(pixels, 0, imageBounds.width(), 0, 0,
                imageBounds.width(), imageBounds.height());
        texture.getPixels(pixelsO, 0, imageBounds.width(), 0, 0,
                imageBounds.width(), imageBounds.height());

        for (int i = 0; i < pixels.length; i++) {
            int frameColor = pixels[i];

            // Only frame pixels that are exactly 0 clear the texture; partly transparent frame
            // pixels keep it.
            if (frameColor == Color.TRANSPARENT) {
                pixelsO[i] = 0;
            }
        }
        texture.setPixels(pixelsO, 0, imageBounds.width(), 0, 0,
                imageBounds.width(), imageBounds.height());
        return texture;
    }

    /**
     * Closes the open panel, checked in the order stickers, text, freehand and textures. Only when
     * none is shown does it delete the TEMP folder with its edit copies, possibly show an ad, and
     * finish.
     */
    @Override
    public void onBackPressed() {

        view.setFreeHandDrawMode(false);
        imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
        imageViewFreehand
                .setImageResource(R.drawable.btn_drawfreehand_normal);
        imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
        imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
        imageViewhelp.setImageResource(R.drawable.btn_help_normal);
        view.setFreeHandDrawMode(false);

        if (layoutStickers.isShown()) {
            findViewById(R.id.close_stickers).performClick();
        } else if (mLayoutBottomExpanded.isShown()) {
            mLayoutBottomExpanded.setVisibility(View.GONE);
            mLayoutBottomExpanded.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));

            imageViewtext.setImageResource(R.drawable.btn_addtext_normal);
            imageViewFreehand
                    .setImageResource(R.drawable.btn_drawfreehand_normal);
            imageViewtexture.setImageResource(R.drawable.btn_texture_normal);
            imageViewSticker.setImageResource(R.drawable.btn_sticker_normal);
            imageViewhelp.setImageResource(R.drawable.btn_help_normal);
        } else if (layouttopBarFreeHand.isShown()) {
            // Going through the Done button reuses its slide-out animation, which also restores
            // the main top bar.
            findViewById(R.id.imageViewDone).performClick();
        } else if (layoutTextures.isShown()) {
            findViewById(R.id.close_texture).performClick();
        } else {

            deleteRecursive(new File(Constant.TEMP));
            // This back path shows an ad only when AdMobManager reports it was not already shown
            // the first time and that it is ready.
            if(!AdMobManager.isFirstTimeShown()){
                if(AdMobManager.isReady(getApplication())){
                    AdMobManager.show();
                }
            }
            finish();
        }

    }

    /**
     * Deletes depth first, children before the folder, because File.delete does not remove a
     * directory that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Decodes a drawable with density scaling controlled by the scaled argument and RGB_565
     * requested with dithering. Any exception is logged, and the method then returns null.
     */
    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inScaled = scaled;
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error Getting Bitmap " + e.getMessage());
        }
        return bmp;

    }

    /**
     * One-shot layout callback: it unregisters itself, sets the frame bitmap when resourceID is
     * not 0, applies a random texture, and only then schedules the photo load.
     */
    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (resourceID != 0) {
            Bitmap bitmap = getBitmap(resourceID, true);
            view.setBitmap(bitmap);
        }
        // A random texture is applied on every start. createMaskedTexture reads view.getBitmap(), so the
        // view must hold a bitmap even when no frame resource was passed.
        int resource = getRandom(textures_resources);
        Bitmap texture = createMaskedTexture(resource);
        view.setTexture(texture);
        if (imagePath != null) {
            // The load starts 100 ms later through the handler; the message's what value is not
            // read.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * A null object is ignored. An Image gets the Options list, whose first item starts an edit;
     * any other object gets Options1, whose first item deletes it from the view.
     */
    @Override
    public void onDoubleTapListener(final Object img, final CustomTouch.PointInfo touchPoint) {

        if (img != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setTitle("Choose your option");
            if (img instanceof Image) {
                String[] str = getResources().getStringArray(R.array.Options);
                alertDialogBuilder.setItems(str,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    tempPointInfo = touchPoint;
                                    CurrentObject = img;
                                    // A photo whose parent folder name contains "Edit_" was
                                    // produced by an earlier edit. If that folder is non-empty,
                                    // the user is asked which version to edit; if it is empty, the
                                    // current url is edited directly.
                                    File fileOriginalCheck = new File(
                                            ((Image) CurrentObject).getUrl());

                                    if (fileOriginalCheck.getParent().contains(
                                            "Edit_")
                                            && fileOriginalCheck
                                            .getParentFile()
                                            .exists()){
                                        if (fileOriginalCheck.getParentFile()
                                                .list().length>0) {
                                            askForEditConfirmation();
                                        } else {
                                            String url = ((Image) img)
                                                    .getUrl();
                                            startEffects(url);
                                        }

                                    } else {

                                        // A first edit gets a new folder TEMP/Edit_<millis>
                                        // holding <millis>.png as the save path; the two
                                        // millisecond reads can differ.
                                        File file = new File(
                                                Constant.TEMP
                                                        + File.separator + "Edit_"
                                                        + System.currentTimeMillis() + File.separator +
                                                        System.currentTimeMillis() + ".png");
                                        if (file != null) {
                                            mOutputFilePath = file
                                                    .getAbsolutePath();
                                        }

                                        // The first edit keeps the unedited photo beside it as
                                        // image_original.png, where the "original" edit option
                                        // looks for it.
                                        if(fileOriginalCheck.exists()){
                                            File file1=file.getParentFile();
                                            if(!file1.exists()){
                                                // Only one folder level is created; its parent TEMP
                                                // is created in onCreate.
                                                file1.mkdir();
                                            }
                                            // The unedited photo is copied into the edit folder as
                                            // image_original.png, the name that
                                            // askForEditConfirmation searches for.
                                            copyFile(fileOriginalCheck, new File(file.getParentFile()+File.separator+"image_original.png"));

                                        }
                                        String url = ((Image) img).getUrl();
                                        startEffects(url);
                                    }

                                }
                            }

                        });
            } else {
                alertDialogBuilder.setItems(R.array.Options1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    view.delete(img);
                                    view.invalidate();
                                }
                            }

                        });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Copies the whole source through file channels. Nothing happens when the source is missing,
     * and any exception is printed and swallowed.
     */
    private void copyFile(File sourceFile, File destFile) {
        if(sourceFile.exists()){
            try {
                FileInputStream fIn = new FileInputStream(sourceFile);
                FileOutputStream fOut=new FileOutputStream(destFile);
                FileChannel source = fIn.getChannel();
                FileChannel destination = fOut.getChannel();
                if(destination!=null&&source!=null){
                    destination.transferFrom(source, 0, source.size());

                }
                if(source!=null){
                    source.close();
                }
                if(destination!=null){
                    destination.close();
                }
                fIn.close();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first file beside path whose name contains "image_original", or null when the
     * folder is missing or has no such file.
     */
    private File checkforOriginalandSave(String path) {
        if(new File(path).getParentFile().exists()){
            File[] files=new File(path).getParentFile().listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("image_original")) {
                    return files[i].getAbsoluteFile();
                }
            }
        }
        return null;
    }

    /**
     * Offers two edit sources. The first edits the current, already edited file in place: input
     * and save path are both its url. The second feeds image_original back in as the input but
     * still saves over the current url.
     */
    private void askForEditConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle("Choose your Edit Option");
        alertDialogBuilder.setItems(getResources().getStringArray(
                R.array.EditOptoin), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    String url = ((Image) CurrentObject).getUrl();
                    mOutputFilePath = url;
                    startEffects(url);
                } else {
                    String originalUrl = "";
                    String url = ((Image) CurrentObject).getUrl();
                    File fileTemp = new File(url);
                    Log.d("collage_edit",fileTemp.getParent());

                    File fileOriginalCheck = new File(fileTemp.getParent());
                    if (fileOriginalCheck.exists()) {
                        String[] data = fileOriginalCheck.list();
                        if (data.length > 0) {
                            // This looks for a file whose name contains "image_original" in the
                            // edit folder. If none is found, originalUrl stays "" and the editor
                            // gets the folder path followed by a separator.
                            for (int i = 0; i < data.length; i++) {
                                if (data[i].contains("image_original")) {
                                    originalUrl = data[i];
                                    break;
                                }
                            }
                        }
                    }

                    mOutputFilePath = url;
                    startEffects(fileOriginalCheck
                            .getAbsolutePath()
                            + File.separator + originalUrl);
                }
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Launches EffectsActivity with the input path and the current mOutputFilePath as the save
     * path. Its result comes back through onActivityResult under ACTION_REQUEST_EFFECTS, so
     * mOutputFilePath must be set before this call.
     */
    private void startEffects(String fromFile) {
        Intent intent = new Intent();
        intent.putExtra("inputpath", fromFile);
        intent.putExtra("savepath", mOutputFilePath);
        intent.setClass(this, EffectsActivity.class);

        startActivityForResult(intent, ACTION_REQUEST_EFFECTS);
    }

    /**
     * The canvas view holding the frame bitmap, texture, photos, stickers, text and freehand
     * drawings that every handler here reads or changes.
     */
    private StickerView view;

    /**
     * Decodes the picked sticker drawable, wraps it in an ImageObject and adds it to the view. The
     * position passed is half the frame bitmap's width and height; a 500 by 800 frame gives 250
     * and 400.
     */
    @Override
    public void onStickerSelect(int effectDrawableId) {
        Bitmap stickerBitmap = BitmapFactory.decodeResource(
                CollageMaker.this.getResources(), effectDrawableId);
        ImageObject imgObject = new ImageObject(stickerBitmap, getResources());
        view.init(imgObject);
        int[] cord = {view.getBitmap().getWidth() / 2,
                view.getBitmap().getHeight() / 2};
        view.loadImages(CollageMaker.this, true, cord);
        view.invalidate();
    }
}
