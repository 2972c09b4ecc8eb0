/*
 * Checks the launch path. SplashActivity finishes and starts MainActivity when all three
 * permissions in ALL are granted, and PermissionActivity otherwise. The permission screen moves on
 * only once every requested permission is granted.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.activity.PermissionActivity;
import com.ixteren.screenrecorder.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 1 and 2: the launcher and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: the grant-result arrays below match these permissions by index.
     */
    static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    final Application app = RuntimeEnvironment.getApplication();

    Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs main-looper tasks due within one second, covering a delayed start, before checking
        // that the splash finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchWithPermissionsOpensMain() {
        shadowOf(app).grantPermissions(ALL);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launchMissingAnyPermissionOpensPermissionScreen() {
        // RECORD_AUDIO is left ungranted, so one missing permission is enough to route to the
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(PermissionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void permissionScreenAsksAndOpensMainOnlyWhenAllAreGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.allow).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // Clears the starts made so far, so that only starts caused by the results below are seen.
        shadow.clearNextStartedActivities();

        int granted = PackageManager.PERMISSION_GRANTED;
        // A single denial and an empty result, as delivered when a request is interrupted, both
        // start nothing and keep the screen open.
        activity.onRequestPermissionsResult(request.requestCode, ALL, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        activity.onRequestPermissionsResult(request.requestCode, ALL, new int[0]);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Only all three granted opens MainActivity and finishes this screen.
        activity.onRequestPermissionsResult(request.requestCode, ALL, new int[]{granted, granted, granted});
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
