/*
 * Maps animation progress onto a curve given by evenly spaced stop values, blending the two stops
 * that surround each input.
 */
package ui.animation;

import android.view.animation.Interpolator;

import mathutil.Lerp;

public abstract class StopInterpolator implements Interpolator {

    public final float[] stops;
    public final float stepSize;

    public StopInterpolator(float[] stops) {
        this.stops = stops;
        // Needs at least two stops; with n stops each segment spans 1/(n-1) of the input.
        this.stepSize = 1.0f / (stops.length - 1);
    }

    @Override
    public float getInterpolation(float f) {
        if (f >= 1.0f) {
            return 1.0f;
        }
        if (f <= 0.0f) {
            return 0.0f;
        }
        // For example, with five stops and f = 0.6, the segment is 2 and the fraction is (0.6 -
        // 0.5) / 0.25 = 0.4. The min keeps min + 1 a valid index.
        int min = Math.min((int) (f * (stops.length - 1)), stops.length - 2);
        float fraction = (f - (min * stepSize)) / stepSize;
        return Lerp.lerp(stops[min + 1], stops[min], fraction, stops[min]);
    }
}
