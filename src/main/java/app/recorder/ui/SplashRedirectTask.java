/*
 * Decides where the app goes after the splash screen: to the main screen when storage write,
 * storage read and audio recording are all granted, and to the permission screen otherwise.
 */
package app.recorder.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.activity.PermissionActivity;
import com.ixteren.screenrecorder.activity.SplashActivity;

public class SplashRedirectTask implements Runnable {
    public final SplashActivity activity;

    public SplashRedirectTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any single missing permission sends the user to the permission screen.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            activity.startActivity(new Intent(activity, PermissionActivity.class));
        }

        // Finishing the splash removes it from the back stack, so Back from the next screen does
        // not return to it.
        activity.finish();
    }
}
