package mathutil;

public class Lerp {
    /**
     * The value at fraction between start and end, counted from startValue: a fraction of 0 gives
     * startValue and a fraction of 1 gives startValue + (end - start).
     */
    public static float lerp(float end, float start, float fraction, float startValue) {
        return startValue + (end - start) * fraction;
    }
}
