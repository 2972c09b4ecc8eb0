/*
 * Settings screen for recording options. It builds the preference tree from pref_main, attaches
 * one change listener per preference, and sets each summary to the display label of the stored
 * value. Each list listener turns the new value into a label through its index in the entries. The
 * output-format listener also swaps the encoder labels to match the format. The record-audio
 * switch is backed by AudioSetting, and changes travel through ListenerHolder: this fragment
 * notifies overlayListener after a switch change and registers refreshListener so other code can
 * re-sync the switch.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.ixteren.screenrecorder.R;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import audio.AudioSetting;
import callback.ListenerHolder;
import callback.ChangeListener;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Created in onCreate only after the listeners are attached, so it is null until then;
     * refreshListener checks for that.
     */
    public AudioSetting recordAudioState;
    public SwitchPreference recordAudioPref;
    public ListPreference audioSourcePref;
    public ListPreference videoEncoderPref;
    public ListPreference outputFormatPref;
    public ListPreference videoResolutionPref;
    public ListPreference videoFpsPref;
    public ListPreference videoBitratePref;

    /**
     * newValue must be one of the entry values; findIndexOfValue returns -1 otherwise and the
     * array lookup throws. Returning true lets the preference store the value.
     */
    public Preference.OnPreferenceChangeListener audioSourceListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String strValue = newValue.toString();
            ListPreference lp = findPreference(getString(R.string.key_audio_source));
            int index = lp.findIndexOfValue(strValue);

            CharSequence[] entries = lp.getEntries();
            lp.setSummary(entries[index]);
            return true;
        }
    };

    public Preference.OnPreferenceChangeListener recordAudioListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Boolean.valueOf gives true only for the text "true" in any case; anything else turns
            // recording off.
            recordAudioState.setEnabled(Boolean.valueOf(newValue.toString()));
            // The switch mirrors what AudioSetting holds after the write, not the raw new value.
            recordAudioPref.setChecked(recordAudioState.isEnabled());
            // Null when no overlay has registered; the switch change is still accepted.
            ChangeListener overlayListener = ListenerHolder.overlayListener;
            if (overlayListener == null) {
                return true;
            }
            overlayListener.onChange();
            return true;
        }
    };
    /**
     * Called from outside through ListenerHolder. The null checks cover a call that comes before
     * onCreate has set both fields.
     */
    public ChangeListener refreshListener = new ChangeListener() {
        @Override
        public void onChange() {
            if (recordAudioState != null && recordAudioPref != null) {
                recordAudioPref.setChecked(recordAudioState.isEnabled());
            }
        }
    };
    public Preference.OnPreferenceChangeListener outputFormatListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String newValueStr = newValue.toString();
            ListPreference listPreference = findPreference(getString(R.string.key_output_format));
            int indexOfValue = listPreference.findIndexOfValue(newValueStr);
            CharSequence entry = listPreference.getEntries()[indexOfValue];
            listPreference.setSummary(entry);

            listPreference.setValue(newValueStr);
            // setValueIndex takes the value from entryValues, which is never replaced; only the
            // labels change below. The new label array needs at least two items. Example: format
            // "3" loads the webm labels, and the summary shows the label at index 1.
            videoEncoderPref.setValueIndex(1);
            videoEncoderPref.setEntries(videoEncoderPref.getContext().getResources().getTextArray(resolveEncoderArray(newValueStr)));
            videoEncoderPref.setSummary(videoEncoderPref.getEntries()[1]);
            return true;
        }
    };

    /**
     * Same steps as the encoder, fps and resolution listeners: label from the index of the new
     * value, then store the value.
     */
    public Preference.OnPreferenceChangeListener videoBitrateListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String strValue = newValue.toString();
            ListPreference lp = findPreference(getString(R.string.key_video_bitrate));
            int index = lp.findIndexOfValue(strValue);

            CharSequence[] entries = lp.getEntries();
            lp.setSummary(entries[index]);

            lp.setValue(strValue);

            return true;
        }
    };
    /**
     * Its labels depend on the output format, so the index looks up whichever list
     * outputFormatListener loaded last.
     */
    public Preference.OnPreferenceChangeListener videoEncoderListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String strValue = newValue.toString();
            ListPreference lp = findPreference(getString(R.string.key_video_encoder));
            int index = lp.findIndexOfValue(strValue);

            CharSequence[] entries = lp.getEntries();
            lp.setSummary(entries[index]);

            lp.setValue(strValue);

            return true;
        }
    };
    /**
     * Summary shows the fps label, not the raw value.
     */
    public Preference.OnPreferenceChangeListener videoFpsListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String strValue = newValue.toString();
            ListPreference lp = findPreference(getString(R.string.key_video_fps));
            int index = lp.findIndexOfValue(strValue);

            CharSequence[] entries = lp.getEntries();
            lp.setSummary(entries[index]);

            lp.setValue(strValue);

            return true;
        }
    };
    /**
     * Summary shows the resolution label, not the raw value.
     */
    public Preference.OnPreferenceChangeListener videoResolutionListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String strValue = newValue.toString();
            ListPreference lp = findPreference(getString(R.string.key_video_resolution));
            int index = lp.findIndexOfValue(strValue);

            CharSequence[] entries = lp.getEntries();
            lp.setSummary(entries[index]);

            lp.setValue(strValue);

            return true;
        }
    };

    // Picks the encoder list that matches the chosen output format.
    public final int resolveEncoderArray(String str) {
        // Every value other than 2 or 3 falls back to the mp4 list. Example: "2" gives the 3gp
        // list, "1" gives mp4.
        int resourceId = R.array.video_encoder_mp4;
        // A value that is not a number throws NumberFormatException.
        switch (Integer.parseInt(str)) {
            case 2:
                return R.array.video_encoder_3gp;
            case 3:
                return R.array.video_encoder_webm;
            default:
                return resourceId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreatePreferences is empty, so the tree is built here, after super.onCreate.
        addPreferencesFromResource(R.xml.pref_main);

        // With readAgain false, XML defaults are written only the first time, so on a fresh
        // install the reads below already see them.
        PreferenceManager.setDefaultValues(requireContext(), R.xml.pref_main, false);

        // findPreference returns null for a key that is missing from the XML, and each result is
        // used at once.
        recordAudioPref = findPreference(getString(R.string.key_record_audio));
        recordAudioPref.setOnPreferenceChangeListener(this.recordAudioListener);

        audioSourcePref = findPreference(getString(R.string.key_audio_source));
        audioSourcePref.setOnPreferenceChangeListener(this.audioSourceListener);

        videoEncoderPref = findPreference(getString(R.string.key_video_encoder));
        videoEncoderPref.setOnPreferenceChangeListener(this.videoEncoderListener);

        videoResolutionPref = findPreference(getString(R.string.key_video_resolution));
        videoResolutionPref.setOnPreferenceChangeListener(this.videoResolutionListener);

        videoFpsPref = findPreference(getString(R.string.key_video_fps));
        videoFpsPref.setOnPreferenceChangeListener(this.videoFpsListener);

        videoBitratePref = findPreference(getString(R.string.key_video_bitrate));
        videoBitratePref.setOnPreferenceChangeListener(this.videoBitrateListener);

        outputFormatPref = findPreference(getString(R.string.key_output_format));
        outputFormatPref.setOnPreferenceChangeListener(this.outputFormatListener);

        // Built after the listeners are attached; they only run on user changes, which come later.
        recordAudioState = new AudioSetting(requireContext());

        // These literal keys must match the key_* string resources. A mismatch makes every value
        // below read as null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String resolutionPref = prefs.getString("key_video_resolution", null);
        String audioSource = prefs.getString("key_audio_source", null);
        String videoEncoder = prefs.getString("key_video_encoder", null);
        String fps = prefs.getString("key_video_fps", null);
        String bitrate = prefs.getString("key_video_bitrate", null);
        String outputFormat = prefs.getString("key_output_format", null);

        // The switch shows AudioSetting's state rather than the stored switch value.
        recordAudioPref.setChecked(recordAudioState.isEnabled());

        // The fallback reads by the preference's own key, so it shows the raw stored value, or an
        // empty string when nothing is stored.
        if (audioSource != null) {
            int cursor = audioSourcePref.findIndexOfValue(audioSource);
            audioSourcePref.setSummary(audioSourcePref.getEntries()[cursor]);
        } else {
            audioSourcePref.setSummary(PreferenceManager.getDefaultSharedPreferences(audioSourcePref.getContext()).getString(audioSourcePref.getKey(), ""));
        }

        // The encoder labels must be swapped before the encoder summary is read, or the summary
        // would come from the default mp4 labels.
        if (outputFormat != null) {
            int resolveEncoderArray = resolveEncoderArray(outputFormat);
            videoEncoderPref.setEntries(videoEncoderPref.getContext().getResources().getTextArray(resolveEncoderArray));
        }

        if (videoEncoder != null) {
            int indexOfValue = videoEncoderPref.findIndexOfValue(videoEncoder);
            videoEncoderPref.setSummary(videoEncoderPref.getEntries()[indexOfValue]);
        } else {
            videoEncoderPref.setSummary(PreferenceManager.getDefaultSharedPreferences(videoEncoderPref.getContext()).getString(videoEncoderPref.getKey(), ""));
        }

        if (resolutionPref != null) {
            int indexOfValue = videoResolutionPref.findIndexOfValue(resolutionPref);
            videoResolutionPref.setSummary(videoResolutionPref.getEntries()[indexOfValue]);
        } else {
            videoResolutionPref.setSummary(PreferenceManager.getDefaultSharedPreferences(videoResolutionPref.getContext()).getString(videoResolutionPref.getKey(), ""));
        }

        if (fps != null) {
            int indexOfValue = videoFpsPref.findIndexOfValue(fps);
            videoFpsPref.setSummary(videoFpsPref.getEntries()[indexOfValue]);
        } else {
            videoFpsPref.setSummary(PreferenceManager.getDefaultSharedPreferences(videoFpsPref.getContext()).getString(videoFpsPref.getKey(), ""));
        }

        if (bitrate != null) {
            int cursor = videoBitratePref.findIndexOfValue(bitrate);
            videoBitratePref.setSummary(videoBitratePref.getEntries()[cursor]);
        } else {
            videoBitratePref.setSummary(PreferenceManager.getDefaultSharedPreferences(videoBitratePref.getContext()).getString(videoBitratePref.getKey(), ""));
        }

        // Same stored-value-or-fallback rule as above, done in one expression.
        outputFormatPref.setSummary(outputFormat != null
                ? outputFormatPref.getEntries()[outputFormatPref.findIndexOfValue(outputFormat)]
                : PreferenceManager.getDefaultSharedPreferences(outputFormatPref.getContext()).getString(outputFormatPref.getKey(), ""));

        // Registered last, once every field it reads is set. The static holder keeps a reference
        // to this fragment.
        ListenerHolder.refreshListener = this.refreshListener;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
