/*
 * Loads one photo at about screen size, recolours it through a grayscale or sepia colour matrix,
 * and writes the shown bitmap out as PNG. onCreate decodes the input and wires the three buttons.
 * onClick builds a matrix and hands it to applyEffect, which redraws the untouched original
 * through it into a new bitmap. save writes whatever mResult holds at that moment. mOriginal is
 * never replaced, while mResult and mChanged change with each effect.
 */
package com.km.onephotocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.km.onephotocollage.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Applies a Grayscale or Sepia effect to the photo at extra "inputpath". Done writes the result
 * as PNG to extra "savepath" and returns RESULT_OK with "bitmapchanged"; Back returns
 * RESULT_CANCELED.
 */
public class EffectsActivity extends Activity implements View.OnClickListener {

    /**
     * The decoded input; every effect reads from it, so it stays unfiltered.
     */
    private Bitmap mOriginal;
    /**
     * What is shown and saved; it is the same object as mOriginal until an effect is applied.
     */
    private Bitmap mResult;
    /**
     * Set by the first effect and never cleared, so Done with no effect still writes the file but
     * reports false.
     */
    private boolean mChanged;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Decodes at a sample size that keeps both sides at least the screen size; an unreadable
        // file gives null.
        mOriginal = BitmapUtil.getBitmap(this, getIntent().getStringExtra("inputpath"),
                metrics.widthPixels, metrics.heightPixels);
        // Without a bitmap there is nothing to show, so the activity returns cancelled before
        // setContentView runs.
        if (mOriginal == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mResult = mOriginal;
        setContentView(R.layout.activity_effects);
        mImageView = (ImageView) findViewById(R.id.imageViewEffect);
        mImageView.setImageBitmap(mResult);
        findViewById(R.id.buttonGrayscale).setOnClickListener(this);
        findViewById(R.id.buttonSepia).setOnClickListener(this);
        findViewById(R.id.buttonEffectsDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonGrayscale:
                applyEffect(grayscale());
                break;
            case R.id.buttonSepia:
                ColorMatrix sepia = grayscale();
                ColorMatrix tint = new ColorMatrix();
                // Keeps red and damps green and blue: a gray of 200 becomes red 200, green 190,
                // blue 164.
                tint.setScale(1f, 0.95f, 0.82f, 1f);
                // postConcat applies the tint after the desaturation, so the tint works on gray
                // values.
                sepia.postConcat(tint);
                applyEffect(sepia);
                break;
            case R.id.buttonEffectsDone:
                save();
                break;
        }
    }

    private static ColorMatrix grayscale() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 sets red, green and blue each to the same weighted sum of the input
        // channels.
        matrix.setSaturation(0);
        return matrix;
    }

    /**
     * Each effect starts again from the original photo, so effects do not stack.
     */
    private void applyEffect(ColorMatrix matrix) {
        // A fresh ARGB_8888 bitmap each time, so mOriginal is never drawn over.
        mResult = Bitmap.createBitmap(mOriginal.getWidth(), mOriginal.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(mResult).drawBitmap(mOriginal, 0, 0, paint);
        mChanged = true;
        mImageView.setImageBitmap(mResult);
    }

    private void save() {
        File file = new File(getIntent().getStringExtra("savepath"));
        // Creates missing folders so the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            mResult.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("bitmapchanged", mChanged));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns cancelled, the same result Back gives.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
