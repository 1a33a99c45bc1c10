/*
 * Builds a strip of square icon views from drawable ids and passes taps to an
 * EffectSelectListener.
 */
package com.km.onephotocollage.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.onephotocollage.listener.EffectSelectListener;

public class UtilUIEffectMenu {

    /**
     * Fills the container with one icon per drawable, in place of what it held. A tap on an icon
     * hands its drawable id to the listener.
     */
    public static void loadEffects(Context context, LinearLayout container,
                                   final EffectSelectListener listener, int[] drawableIds) {
        // Clearing first means a second call replaces the icons instead of adding to them.
        container.removeAllViews();
        // 64 dp in pixels: at density 2 each icon is 128 px square.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        for (final int drawableId : drawableIds) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(drawableId);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // drawableId is final in each loop pass, so each icon reports its own id.
                    listener.onStickerSelect(drawableId);
                }
            });
            container.addView(icon);
        }
    }
}
