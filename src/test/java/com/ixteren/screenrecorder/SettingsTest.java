/*
 * Drives the settings screen of MainActivity under Robolectric and checks what each control stores
 * and shows. settings() opens the activity and finds its SettingsFragment, and recording() reaches
 * the app.ui.SettingsFragment nested in that fragment's container. Each test starts from one of
 * the two. Folder rows are checked through pick(), which answers the system folder picker that a
 * row click starts; the test then reads the location back from the fragment's text, from its prefs
 * store and from a static field. Preference tests call change listeners directly, or seed default
 * shared preferences before the fragment is built.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.ixteren.screenrecorder.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.AppData;
import app.settings.SettingsFragment;
import common.RecordingState;
import prefs.CountdownConfig;
import prefs.RecordPrefs;
import prefs.ShotPrefs;

/** Jobs 10 and 11: the settings tab, as MainActivity holds it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Context context = RuntimeEnvironment.getApplication();
    MainActivity activity;

    /**
     * Opens MainActivity with the extra "setting" set to 101 and returns the first
     * SettingsFragment among its fragments. It also sets the activity field, which pick() and the
     * tests read, so it must run before them.
     */
    SettingsFragment settings() {
        activity = MainActivityTest.open(new Intent().putExtra("setting", 101));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (SettingsFragment) fragment;
            }
        }
        // Reached only when no fragment of that type is attached, so a test fails here with a
        // message rather than later on a null.
        throw new AssertionError("no settings tab");
    }

    /**
     * The recording preferences live in a second class with the same simple name, held by the
     * settings fragment's child manager in R.id.container. Calling this runs settings() again and
     * so reopens the activity.
     */
    app.ui.SettingsFragment recording() {
        return (app.ui.SettingsFragment) settings().getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the row, then answers the folder picker that it opens. */
    void pick(int row, int resultCode, String treeUri) {
        activity.findViewById(row).performClick();
        // Takes the intent that the click started for a result; it must be a document-tree picker,
        // or the row opened something else.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The reply carries treeUri as its data even when resultCode is RESULT_CANCELED, so the
        // cancel test checks that the result code alone stops the change.
        shadowOf(activity).receiveResult(picker.intent, resultCode, new Intent().setData(Uri.parse(treeUri)));
    }

    @Test
    public void pickedFoldersAreBuiltStoredAndShown() {
        SettingsFragment fragment = settings();
        String root = Environment.getExternalStorageDirectory().getPath();
        // Before any pick, the screenshot folder shows its default: the storage root plus
        // /ScreenRecorder/Screenshots.
        assertEquals(root + "/ScreenRecorder/Screenshots", fragment.shotLocationText.getText().toString());

        pick(R.id.lay_downlocation_ss, Activity.RESULT_OK, "content://com.android.externalstorage.documents/tree/primary%3ADCIM%2FMy%20Pics");
        // The tree id primary%3ADCIM%2FMy%20Pics decodes to primary:DCIM/My Pics, so the picked
        // folder is root + /DCIM/My Pics, and /ScreenRecorder/Screenshots is appended under it.
        // The same string must reach the prefs, the text, AppData and the disk, as a created
        // directory.
        String shots = root + "/DCIM/My Pics/ScreenRecorder/Screenshots";
        assertEquals(shots, new ShotPrefs(context).getLocation());
        assertEquals(shots, fragment.shotLocationText.getText().toString());
        assertEquals(shots, AppData.screenshotDir);
        assertTrue(new File(shots).isDirectory());

        // A tree with no sub-path is the storage root.
        pick(R.id.lay_downlocation_sr, Activity.RESULT_OK, "content://com.android.externalstorage.documents/tree/primary%3A");
        // primary%3A decodes to primary: with nothing after the colon, which gives root +
        // /ScreenRecorder/ScreenRecordings.
        String recordings = root + "/ScreenRecorder/ScreenRecordings";
        assertEquals(recordings, new RecordPrefs(context).getLocation());
        assertEquals(recordings, RecordingState.saveDirectory);
        assertEquals(recordings, fragment.recordLocationText.getText().toString());
        // Each folder keeps its own store.
        assertEquals(shots, new ShotPrefs(context).getLocation());
    }

    @Test
    public void cancelledPickChangesNothing() {
        SettingsFragment fragment = settings();
        // Read before the pick, so the cancelled reply can be compared with both the shown and the
        // stored value.
        String before = fragment.recordLocationText.getText().toString();
        pick(R.id.lay_downlocation_sr, Activity.RESULT_CANCELED, "content://com.android.externalstorage.documents/tree/primary%3AMovies");
        assertEquals(before, fragment.recordLocationText.getText().toString());
        assertEquals(before, new RecordPrefs(context).getLocation());
    }

    @Test
    public void countdownSeekBarStoresAndShowsTheSeconds() {
        SettingsFragment fragment = settings();
        // The countdown starts at its default of 3 seconds.
        assertEquals("Current time: 3s", fragment.countdownText.getText().toString());
        activity.findViewById(R.id.ll_countdown).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.dialog_seekbar)).setProgress(7);
        // Moving the seek bar alone stores the value and updates both the dialog's number and the
        // row's text before OK is pressed. OK then only dismisses the dialog.
        assertEquals(7, new CountdownConfig(context).getValue());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.dialog_number)).getText().toString());
        assertEquals("Current time: 7s", fragment.countdownText.getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listChangesSetTheirSummaryAndTheFormatSwapsTheEncoders() {
        app.ui.SettingsFragment fragment = recording();
        assertEquals("30 FPS", fragment.videoFpsPref.getSummary().toString());
        // callChangeListener runs the listener without persisting anything; true means the
        // listener accepted the value. Here the value "0" must show as 60 FPS.
        assertTrue(fragment.videoFpsPref.callChangeListener("0"));
        assertEquals("60 FPS", fragment.videoFpsPref.getSummary().toString());

        ListPreference encoder = fragment.videoEncoderPref;
        // Choosing format "3" must set its summary to WebM, replace the encoder list so VP8 comes
        // first, and select encoder value "1". It must also write key_output_format itself,
        // because callChangeListener does not store the value.
        assertTrue(fragment.outputFormatPref.callChangeListener("3"));
        assertEquals("WebM", fragment.outputFormatPref.getSummary().toString());
        assertEquals("VP8", encoder.getEntries()[0].toString());
        assertEquals("VP8", encoder.getSummary().toString());
        assertEquals("1", encoder.getValue());
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(context).getString("key_output_format", null));
    }

    @Test
    public void storedValuesGiveTheSummariesAndTheFormatsEncoderList() {
        // commit() writes synchronously, so these values are in place before recording() builds
        // the fragment, whose summaries must be taken from them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_output_format", "2").putString("key_video_encoder", "3")
                .putString("key_video_resolution", "1").commit();
        app.ui.SettingsFragment fragment = recording();
        assertEquals("3GPP", fragment.outputFormatPref.getSummary().toString());
        assertEquals("MPEG-4 SP", fragment.videoEncoderPref.getSummary().toString());
        assertEquals("360x640", fragment.videoResolutionPref.getSummary().toString());
        // No audio source is stored, so its summary shows the Default entry.
        assertEquals("Default", fragment.audioSourcePref.getSummary().toString());
    }
}
