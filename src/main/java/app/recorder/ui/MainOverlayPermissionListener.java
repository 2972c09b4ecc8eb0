/*
 * Restarts the recorder service when drawing over other apps is allowed. Otherwise it sends the
 * user to the system page where that permission is granted.
 */
package app.recorder.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;

public class MainOverlayPermissionListener implements View.OnClickListener{
    public final MainActivity activity;

    public MainOverlayPermissionListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // Before Android 6.0 the overlay permission comes with install, and the || operator skips
        // canDrawOverlays, which exists only from that version on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {

            activity.restartRecorderService();
        } else {

            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            if (myIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(myIntent, 1234);
            }
        }
    }
}
