/*
 * Replacement for the colour-picker library's dialog: an AlertDialog whose view has three
 * SeekBars, red, green and blue, starting from the initial colour. getColor() is the opaque
 * colour they set.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog {

    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        red = addBar(layout, Color.red(initialColor));
        green = addBar(layout, Color.green(initialColor));
        blue = addBar(layout, Color.blue(initialColor));
        setView(layout);
    }

    private SeekBar addBar(LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(255);
        bar.setProgress(value);
        layout.addView(bar);
        return bar;
    }

    /**
     * Alpha is always 255 here, whereas the library's picker can return a translucent colour when
     * its alpha slider is on.
     */
    public int getColor() {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }
}
