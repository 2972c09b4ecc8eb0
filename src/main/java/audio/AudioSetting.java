/*
 * Reads and writes the record-audio flag in the default shared preferences, which reads as true
 * until set; apply saves it in the background.
 */
package audio;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Whether recordings take audio: the stored value of the settings switch key_record_audio.
 */
public class AudioSetting {
    public final SharedPreferences preferences;

    public AudioSetting(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEnabled() {
        return preferences.getBoolean("key_record_audio", true);
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean("key_record_audio", enabled).apply();
    }
}
