/*
 * Requests the two storage permissions and the audio permission together when Allow is tapped.
 * MainActivity opens, and this screen finishes, only when every result is granted; any denial
 * returns and leaves the screen up, so the user can tap again.
 */
package com.ixteren.screenrecorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.ixteren.screenrecorder.R;

/**
 * Asks for the storage and audio permissions that SplashRedirectTask checks, and opens
 * MainActivity once all are granted.
 */
public class PermissionActivity extends Activity {
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked in the callback below.
                ActivityCompat.requestPermissions(PermissionActivity.this, PERMISSIONS, 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, grants nothing.
        if (grantResults.length == 0) {
            return;
        }
        // For results [GRANTED, DENIED, GRANTED] this returns at the second entry and nothing
        // opens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so Back from MainActivity does not return here.
        finish();
    }
}
