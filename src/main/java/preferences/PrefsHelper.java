package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The overlay's own preferences, where it keeps its position as "x" and "y".
 */
public class PrefsHelper {
    public static PrefsHelper instance;
    public static SharedPreferences sharedPreferences;

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        sharedPreferences = context.getSharedPreferences("overlay", Context.MODE_PRIVATE);
        return instance;
    }
}
