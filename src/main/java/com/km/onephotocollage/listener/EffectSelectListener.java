/*
 * Callback that takes the drawable id of a tapped menu icon.
 */
package com.km.onephotocollage.listener;

public interface EffectSelectListener {

    void onStickerSelect(int effectDrawableId);
}
