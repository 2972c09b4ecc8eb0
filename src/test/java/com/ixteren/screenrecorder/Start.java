/*
 * Launches the app's first screen under Robolectric, with or without storage and audio
 * permissions, and saves a picture of it. SplashActivity is set up, then the main looper runs for
 * a second so its redirect can start the next activity. That intent is built into a real activity
 * by class name. The landed screen's decor view is drawn into a bitmap, written as a PNG, and its
 * class and title are printed.
 */
package com.ixteren.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would: the launcher SplashActivity, then the
 * screen that its SplashRedirectTask opens, saved as target/start.png. -Dgranted=false starts it
 * without the permissions. Run by the README's start command; it tests nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the exact value false skips granting; when the property is absent, the permissions
        // are granted.
        if (!"false".equals(System.getProperty("granted"))) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs main-looper tasks due within one second, letting the splash's posted redirect fire.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The started intent names its target by class name. Loading that class and passing the
        // same intent keeps its extras, and asSubclass fails if the class is not an Activity.
        Activity landed = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        View root = landed.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height, once the looper has been idled.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // MainActivity shows its title in its own text view, so it is read from there; other
        // activities fall back to the window title.
        String title = landed instanceof MainActivity
                ? ((MainActivity) landed).titleText.getText().toString() : landed.getTitle().toString();
        System.out.println("Started " + landed.getClass().getSimpleName() + ", title \"" + title + "\", screen saved as " + png.getAbsolutePath());
    }
}
