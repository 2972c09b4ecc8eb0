package app.settings;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system folder picker for the recording folder; the fragment takes the result as
 * request 101.
 */
public class RecordLocationOpener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public RecordLocationOpener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 101);
    }
}
