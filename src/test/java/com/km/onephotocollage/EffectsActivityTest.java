/*
 * Checks that EffectsActivity, given an "inputpath" it cannot read, finishes during setup and
 * reports RESULT_CANCELED, so a caller waiting on its result sees a cancel rather than a saved
 * edit. Both paths point nowhere, so nothing can be read or written.
 */
package com.km.onephotocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Test
    public void unreadableInputIsCancelled() {
        // Makes a missing file decode to null, as on a device; the cancel depends on the decode
        // failing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("inputpath", "/no/such/photo.png")
                .putExtra("savepath", "/no/such/edit.png");
        Activity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
