/*
 * Persists each seek bar position as the countdown value and refreshes both the dialog's number
 * and the settings screen label.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public class ValueSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsFragment fragment;
    public final TextView label;

    public ValueSeekListener(SettingsFragment fragment, TextView label) {
        this.fragment = fragment;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean isUser) {
        // isUser is not checked, so programmatic progress changes are saved too. The synchronous
        // commit writes prefs on every step.
        fragment.valuePrefs.editor.putInt("Valueadd", value);
        fragment.valuePrefs.editor.commit();
        // Both labels show the value read back through getValue rather than the raw progress.
        label.setText("" + fragment.valuePrefs.getValue());
        fragment.countdownText.setText("Current time: " + fragment.valuePrefs.getValue() + "s");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
