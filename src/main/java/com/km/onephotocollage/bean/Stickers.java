/*
 * Lists the sticker drawable ids of each category as int arrays, the form
 * UtilUIEffectMenu.loadEffects takes.
 */
package com.km.onephotocollage.bean;

import com.km.onephotocollage.R;

public class Stickers {

    public static final int[] STICKER_LOVE_ARRAY = {R.drawable.sticker_love1,
            R.drawable.sticker_love2};
    public static final int[] STICKER_BABY_ARRAY = {R.drawable.sticker_baby1,
            R.drawable.sticker_baby2};
    public static final int[] STICKER_DOODLES_ARRAY = {R.drawable.sticker_doodle1,
            R.drawable.sticker_doodle2};
}
