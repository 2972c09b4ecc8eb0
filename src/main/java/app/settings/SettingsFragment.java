/*
 * Settings screen for the screenshot folder, the recording folder and the countdown length.
 * onCreateView inflates the layout, embeds a child settings fragment, creates the three preference
 * objects and shows their values. It then attaches the opener listeners, which read this
 * fragment's public fields. onActivityResult turns a picked folder into
 * storage/picked/appShortName/Screenshots or ScreenRecordings, creates it, and stores the absolute
 * path both in a static field and in prefs. The prefs fields must already exist from onCreateView
 * when a result arrives.
 */
package app.settings;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixteren.screenrecorder.R;

import java.io.File;

import prefs.CountdownConfig;
import prefs.RecordPrefs;
import prefs.ShotPrefs;

import app.common.AppData;
import common.RecordingState;

public class SettingsFragment extends Fragment {
    public TextView shotLocationText;
    public TextView recordLocationText;
    public String recordPath;
    public TextView countdownText;
    public CountdownConfig valuePrefs;
    public ShotPrefs shotPrefs;
    public RecordPrefs recordPrefs;
    public String shotPath;
    public LinearLayout shotLayout;
    public LinearLayout recordLayout;
    public LinearLayout countdownLayout;

    @Override
    public void onActivityResult(int code, int status, Intent intent) {
        String location_sp;
        File newLoc;

        // Request code 100 updates the screenshot folder and 101 updates the recording folder.
        switch (code) {
                case 100:
                    // A cancelled pick leaves the saved location unchanged, and the intent is
                    // never read.
                    if (status != RESULT_OK) {
                        return;
                    }

                    // The returned URI string is split on the encoded colon, and the part after
                    // the first one is treated as a path relative to external storage. For
                    // example, a string ending in primary%3AMovies%2FClips%20A gives parts[1] =
                    // Movies%2FClips%20A, which becomes Movies/Clips A.
                    String[] parts = intent.getData().toString().split("%3A");
                    // With no colon in the URI, the path is empty and the folder is built directly
                    // under the storage root.
                    if (parts.length <= 1) {
                        shotPath = "";
                    } else if (parts[1].contains("%2F")) {
                        shotPath = parts[1].replace("%2F", "/");
                        // Only encoded slashes and spaces are turned back into characters. Any
                        // other percent escape stays in the path as written.
                        if (shotPath.contains("%20")) {
                            shotPath = shotPath.replace("%20", " ");
                        }
                        Log.d("data", "onActivityResult: ====>" + shotPath);
                    } else {
                        shotPath = parts[1];
                    }
                    if (shotPath != "") {
                        // For shotPath Movies/Clips, this creates
                        // storage/Movies/Clips/appShortName, and the next step adds Screenshots
                        // beneath it.
                        newLoc = new File(Environment.getExternalStorageDirectory().toString() + "/" + shotPath + "/", getResources().getString(R.string.app_name_Short));
                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }

                        newLoc = new File(newLoc.getPath(), "Screenshots");
                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }
                    } else {
                        // The fallback location is storage/appShortName/Screenshots.
                        newLoc = new File(Environment.getExternalStorageDirectory().getPath(), getResources().getString(R.string.app_name_Short));

                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }

                        newLoc = new File(newLoc.getPath(), "Screenshots");

                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }
                    }

                    // The absolute path goes to AppData for the running app and to prefs,
                    // committed synchronously. The label then shows the saved value.
                    location_sp = newLoc.getAbsolutePath();
                    AppData.screenshotDir = location_sp;
                    shotPrefs.editor.putString("location", location_sp);
                    shotPrefs.editor.commit();
                    // The label reads the location back through shotPrefs after the commit, so it
                    // shows the stored value.
                    shotLocationText.setText(shotPrefs.getLocation());
                    break;
                case 101:
                    if (status != RESULT_OK) {
                        return;
                    }

                    // This is the same parsing as the screenshot case, but it ends in a
                    // ScreenRecordings folder.
                    String[] file = intent.getData().toString().split("%3A");
                    if (file.length <= 1) {
                        recordPath = "";
                    } else if (file[1].contains("%2F")) {
                        recordPath = file[1].replace("%2F", "/");
                        if (recordPath.contains("%20")) {
                            recordPath = recordPath.replace("%20", " ");
                        }
                        Log.d("data", "onActivityResult: ====>" + recordPath);
                    } else {
                        recordPath = file[1];
                    }
                    if (recordPath != "") {
                        newLoc = new File(Environment.getExternalStorageDirectory().toString() + "/" + recordPath + "/", getResources().getString(R.string.app_name_Short));
                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }

                        newLoc = new File(newLoc.getPath(), "ScreenRecordings");
                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }
                    } else {
                        newLoc = new File(Environment.getExternalStorageDirectory().getPath(), getResources().getString(R.string.app_name_Short));

                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }

                        newLoc = new File(newLoc.getPath(), "ScreenRecordings");

                        if (!newLoc.exists()) {
                            newLoc.mkdirs();
                        }
                    }

                    location_sp = newLoc.getAbsolutePath();
                    // The new recording folder is published in a static field so the running
                    // process uses it without re-reading prefs.
                    RecordingState.saveDirectory = location_sp;
                    recordPrefs.editor.putString("location", location_sp);
                    recordPrefs.editor.commit();
                    // As with screenshots, the label shows the location read back from prefs.
                    recordLocationText.setText(recordPrefs.getLocation());
                    break;

                // Results for any other request code are ignored.
                default:
                    return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        final View root = inflater.inflate(R.layout.fragment_main_setting, viewGroup, false);

        shotLayout = root.findViewById(R.id.lay_downlocation_ss);
        shotLocationText = root.findViewById(R.id.location_ss);
        recordLayout = root.findViewById(R.id.lay_downlocation_sr);
        recordLocationText = root.findViewById(R.id.location_sr);
        countdownLayout = root.findViewById(R.id.ll_countdown);
        countdownText = root.findViewById(R.id.tv_countdown);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fully qualified name is needed because app.ui.SettingsFragment shares this class's
        // simple name. It fills R.id.container inside this layout.
        fragmentTransaction.replace(R.id.container, new app.ui.SettingsFragment());
        fragmentTransaction.commit();
        // The prefs are created before the listeners below are attached, since the openers and
        // onActivityResult read these fields.
        valuePrefs = new CountdownConfig(getContext());
        shotPrefs= new ShotPrefs(getContext());
        recordPrefs = new RecordPrefs(getContext());

        shotLocationText.setText(shotPrefs.getLocation());
        recordLocationText.setText(recordPrefs.getLocation());
        // This label format matches what ValueSeekListener writes, so the text reads the same
        // before and after a change.
        countdownText.setText("Current time: " + valuePrefs.getValue() + "s");

        shotLayout.setOnClickListener(new ShotLocationOpener(this));
        recordLayout.setOnClickListener(new RecordLocationOpener(this));
        countdownLayout.setOnClickListener(new CountdownOpener(this));
        return root;
    }
}
