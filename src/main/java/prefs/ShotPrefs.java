/*
 * Screenshot folder preferences, stored in "screenshot_location" with a default Screenshots
 * folder.
 */
package prefs;

import android.content.Context;

/**
 * The screenshot folder.
 */
public class ShotPrefs extends LocationPrefs {
    public ShotPrefs(Context context) {
        super(context, "screenshot_location", "Screenshots");
    }
}
