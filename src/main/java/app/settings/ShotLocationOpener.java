package app.settings;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system folder picker for the screenshot folder; the fragment takes the result as
 * request 100.
 */
public class ShotLocationOpener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ShotLocationOpener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 100);
    }
}
