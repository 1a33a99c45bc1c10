/*
 * Renders CollageMaker once so it can be looked at. A -Dframe drawable name is turned into its
 * resource id, and -Dimage_path is passed as is. Tasks run in line, and after one second of looper
 * time the decor view is drawn into a bitmap and saved as a PNG, whose absolute path is printed.
 */
package com.km.onephotocollage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts CollageMaker as Android would and writes what its window shows to
 * target/collage-maker.png. Not a test: run it with
 * mvn -q test -Dtest=Launch [-Dframe=frame1] [-Dimage_path=/some/photo.jpg]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CollageMaker.class);
        String frame = System.getProperty("frame");
        if (frame != null) {
            // getIdentifier returns 0 for an unknown name, so a mistyped frame sends frame 0
            // rather than failing here.
            intent.putExtra("frame", context.getResources()
                    .getIdentifier(frame, "drawable", context.getPackageName()));
        }
        if (System.getProperty("image_path") != null) {
            intent.putExtra("image_path", System.getProperty("image_path"));
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CollageMaker activity = Robolectric.buildActivity(CollageMaker.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so it has the window's size; a zero width or height
        // would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the working directory, which under Maven is the
        // project root.
        File file = new File("target/collage-maker.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }
}
