package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ixteren.screenrecorder.R;

import java.io.File;

/**
 * A folder stored under the key "location" in its own preference file. Until one is picked it is
 * external storage/app_name_Short/folder.
 */
public class LocationPrefs {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public final String defaultLocation;

    public LocationPrefs(Context context, String file, String folder) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = preferences.edit();
        defaultLocation = new File(new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name_Short)), folder).getAbsolutePath();
    }

    public String getLocation() {
        return preferences.getString("location", defaultLocation);
    }
}
