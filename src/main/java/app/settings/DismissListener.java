/*
 * Dismisses the dialog given to the constructor when the clicked view fires, such as the countdown
 * dialog's OK button.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

public class DismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissListener (SettingsFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
