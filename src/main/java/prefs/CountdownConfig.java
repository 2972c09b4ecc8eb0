package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The seconds counted down before a recording starts, stored under "Valueadd".
 */
public class CountdownConfig {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public CountdownConfig(Context context) {
        preferences = context.getSharedPreferences("countdown", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getValue() {
        return preferences.getInt("Valueadd", 3);
    }
}
