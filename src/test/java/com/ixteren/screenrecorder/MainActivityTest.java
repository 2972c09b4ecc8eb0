/*
 * Drives the main screen under Robolectric: each test builds MainActivity through open, then acts
 * on its tabs, drawer or overlay button and checks the views, the static selection state and the
 * started intents that result. The tint helper rebuilds the filter that a selected or deselected
 * tab icon should carry, so icons can be compared by value. The drawer test uses frames so the
 * slide can finish before it reads whether the drawer is open.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.gallery.ScreenshotAdapter;
import app.model.ImageItem;
import app.settings.ImageSelectionStore;

/** Jobs 3 to 5: tabs, drawer and the overlay button of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the activity through create, start and resume with the given intent, then idles the
     * main looper so that work posted during setup has run before any assertion.
     */
    static MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Builds a source-in filter from a color resource, so that assertEquals can compare it by
     * value with a tab icon's filter.
     */
    static PorterDuffColorFilter tint(MainActivity activity, int color) {
        return new PorterDuffColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void tabSwitchesPagerTitleTintsAndEndsSelection() {
        MainActivity activity = open(new Intent());
        assertEquals("Screen Recordings", activity.titleText.getText().toString());
        // Fakes an active selection in the screenshot list: a selected image, selection mode on
        // and the delete bar shown. All three live in static fields, and the tab switch below is
        // expected to clear every one of them.
        ImageSelectionStore.selectedImages.add(new ImageItem("a.png"));
        ScreenshotAdapter.selectionMode = true;
        MainActivity.deleteLayout.setVisibility(View.VISIBLE);

        // Selecting tab 2 is expected to move the pager to page 2, retitle the screen, tint that
        // tab white and tint the others with the deselect color.
        activity.tabLayout.getTabAt(2).select();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("Settings", activity.titleText.getText().toString());
        assertEquals(tint(activity, R.color.white), activity.tabLayout.getTabAt(2).getIcon().getColorFilter());
        assertEquals(tint(activity, R.color.deselect), activity.tabLayout.getTabAt(0).getIcon().getColorFilter());
        assertTrue(ImageSelectionStore.selectedImages.isEmpty());
        assertFalse(ScreenshotAdapter.selectionMode);
        assertEquals(View.GONE, MainActivity.deleteLayout.getVisibility());
    }

    @Test
    public void extraOpensItsTab() {
        // With the extra "Screenshots" set to 103, the activity is expected to open on tab 1 and
        // take that tab's title.
        MainActivity activity = open(new Intent().putExtra("Screenshots", 103));
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Screenshots", activity.titleText.getText().toString());
    }

    /** The display's frames for a second: the drawer slides as its window is drawn. */
    static void frames(Activity activity) {
        // A 1 by 1 bitmap is enough, because only the drawing pass matters and not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each advance the clock by about 960 ms, so the drawer's slide is
        // over before its state is read.
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void drawerToggleOpensAndClosesAndItsMenuLeadsToTabs() {
        MainActivity activity = open(new Intent());
        View toggle = activity.findViewById(R.id.menu);
        // The view with id menu acts as the drawer toggle. The first click is expected to open the
        // start drawer and the second to close it.
        toggle.performClick();
        frames(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        toggle.performClick();
        frames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));

        // Choosing the settings item in the navigation menu is expected to select tab 2, the same
        // tab the first test selects directly.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void overlayButtonAsksForThePermissionThenStartsTheOverlay() {
        MainActivity activity = open(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        // Registers an activity for this package's overlay permission screen so that starting it
        // resolves. Because overlays are reported as not allowed, the click has to ask for the
        // permission first.
        Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "OverlaySettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, info);
        ShadowSettings.setCanDrawOverlays(false);

        activity.findViewById(R.id.overlay).performClick();
        // The click is expected to open that screen for a result with request code 1234 and to
        // start no service yet.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(1234, asked.requestCode);
        assertNull(shadow.getNextStartedService());

        // Once the permission is granted and the screen returns RESULT_OK, the overlay service is
        // expected to start.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(RecorderScreenService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
