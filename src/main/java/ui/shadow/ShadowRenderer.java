/*
 * Holds the paints and alpha-scaled tones used to draw shadows. setBaseColor derives all three
 * tones from one color and applies the darkest one to shadowPaint.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    public static final float[] shadowStops = new float[]{0.0f, 0.5f, 1.0f};
    /**
     * Zero-filled color arrays whose lengths match shadowStops and ambientStops, three and four
     * entries.
     */
    public static final int[] shadowColors = new int[3];
    public static final float[] ambientStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] ambientColors = new int[4];
    public final Path shadowPath = new Path();
    public Paint outlinePaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public int umbraColor;
    public int penumbraColor;
    public int spotColor;
    public final Paint blurPaint;
    public final Paint spotPaint;

    /**
     * setBaseColor can run before blurPaint is assigned because it only touches shadowPaint, which
     * its field initializer has already created.
     */
    public ShadowRenderer() {
        // Opaque black is the default base for every shadow tone.
        setBaseColor(Color.BLACK);
        this.outlinePaint.setColor(Color.TRANSPARENT);
        this.blurPaint = new Paint(Paint.DITHER_FLAG);
        this.blurPaint.setStyle(Paint.Style.FILL);
        // Second paint shares the dithered fill setup of blurPaint
        this.spotPaint = new Paint(this.blurPaint);
    }

    /**
     * Keeps the RGB of baseColor and replaces only its alpha: 68 of 255 for the umbra, 20 for the
     * penumbra, and 0, fully transparent, for the spot color.
     */
    public void setBaseColor(int baseColor) {
        this.umbraColor = ColorUtils.setAlphaComponent(baseColor, 68);
        this.penumbraColor = ColorUtils.setAlphaComponent(baseColor, 20);
        this.spotColor = ColorUtils.setAlphaComponent(baseColor, 0);
        this.shadowPaint.setColor(this.umbraColor);
    }
}
