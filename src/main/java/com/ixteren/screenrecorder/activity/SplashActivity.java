/*
 * Shows the splash layout and posts SplashRedirectTask to run one second later.
 */
package com.ixteren.screenrecorder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ixteren.screenrecorder.R;

import app.recorder.ui.SplashRedirectTask;

/**
 * The launcher: shows the app's name, then SplashRedirectTask moves on.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // Handler() binds to this thread's Looper, here the main thread, so the task runs on the
        // UI thread.
        new Handler().postDelayed(new SplashRedirectTask(this), 1000);
    }
}
