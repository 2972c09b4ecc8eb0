package prefs;

import android.content.Context;

import java.io.File;

/**
 * The recording folder.
 */
public class RecordPrefs extends LocationPrefs {
    public RecordPrefs(Context context) {
        super(context, "recording_location", "ScreenRecordings");
    }

    /** The recording folder, created when it is missing. */
    public String getSaveDirectory() {
        String location = getLocation();
        new File(location).mkdirs();
        return location;
    }
}
