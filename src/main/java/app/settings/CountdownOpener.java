/*
 * Opens the countdown dialog when its view is clicked. The seek bar and number label both start
 * from the fragment's stored countdown value. ValueSeekListener writes each change back and
 * updates the labels, and DismissListener closes the dialog from the OK button.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixteren.screenrecorder.R;

public class CountdownOpener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public CountdownOpener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = new Dialog(fragment.getContext());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_countdown);
        // Back press and outside touches cannot close the dialog, so OK is the only way out.
        dialog.setCancelable(false);
        final TextView tValue = dialog.findViewById(R.id.dialog_number);
        final SeekBar seekBar = dialog.findViewById(R.id.dialog_seekbar);
        // This needs fragment.valuePrefs to be set, which onCreateView does before attaching this
        // listener. The progress is set before the seek listener is attached, so this first value
        // is not written back to prefs.
        seekBar.setProgress(fragment.valuePrefs.getValue());
        tValue.setText(fragment.valuePrefs.getValue() + "");

        seekBar.setOnSeekBarChangeListener(new ValueSeekListener(fragment, tValue));

        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
        dialogOk.setOnClickListener(new DismissListener(fragment, dialog));

        dialog.show();

    }
}
