/*
 * Checks the image and video viewers that open when the first item of their lists is tapped in
 * MainActivity. Each test writes files into the folder named by ShotPrefs or RecordPrefs and opens
 * MainActivity so the lists load them. It then builds the viewer from the intent that the tap
 * started. Deletion goes through confirmDelete and is checked on disk, in the viewer, in the
 * static ImageSelectionStore or VideoSelectionStore list, and by the viewer finishing once nothing
 * is left. Sharing is checked against resolve entries registered with the shadow package manager.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import com.ixteren.screenrecorder.activity.ImageActivity;
import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.settings.ImageSelectionStore;
import app.settings.VideoSelectionStore;
import prefs.RecordPrefs;
import prefs.ShotPrefs;

/** Jobs 8 and 9: the image and video viewers, opened from their lists. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() throws ReflectiveOperationException {
        // Runs before every test, ahead of any file the test creates.
        ListsTest.freshFileProviderRoots();
    }

    /** Opens the viewer that a tap on the list's first item starts. */
    static <T extends Activity> T openFromList(Class<T> viewer, View emptyView, MainActivity main) {
        // Taps item 0 of the list found through its empty view, then builds the viewer from the
        // exact intent the tap started, so the viewer gets that intent's extras. Idling the looper
        // lets the viewer's posted work finish before the test reads it.
        ListsTest.item(emptyView, 0).performClick();
        T activity = Robolectric.buildActivity(viewer, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Presses the viewer's delete button, then the confirm button of the dialog it opens, which
     * deletes the current item.
     */
    static void confirmDelete(Activity viewer) {
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
    }

    /**
     * Builds a fake share target from a package name, an activity named package + ".Share" and a
     * label, for registering with the shadow package manager.
     */
    static ResolveInfo sender(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void imageViewerDeletesTheCurrentImageAndClosesOnTheLast() throws IOException {
        String folder = new ShotPrefs(context).getLocation();
        // The files are named second and first because the list puts Screenshot_2 ahead of
        // Screenshot_1, as the first delete shows.
        File second = ListsTest.file(folder, "Screenshot_1.png");
        File first = ListsTest.file(folder, "Screenshot_2.png");
        MainActivity main = MainActivityTest.open(new Intent());
        ImageActivity viewer = openFromList(ImageActivity.class, ImageSelectionStore.emptyView, main);
        assertEquals(2, viewer.adapter.getCount());

        // Deleting one of two images removes the file and its entry from both the viewer's list
        // and the store's list, leaves Screenshot_1, and keeps the viewer open.
        confirmDelete(viewer);
        assertFalse(first.exists());
        assertEquals(1, viewer.images.size());
        assertEquals(1, ImageSelectionStore.images.size());
        assertTrue(ImageSelectionStore.images.get(0).path.endsWith("Screenshot_1.png"));
        assertFalse(viewer.isFinishing());

        // Deleting the last image makes the list's empty view visible and finishes the viewer.
        confirmDelete(viewer);
        assertFalse(second.exists());
        assertEquals(View.VISIBLE, ImageSelectionStore.emptyView.getVisibility());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoViewerPlaysPausesAndDeletes() throws IOException {
        File video = ListsTest.file(new RecordPrefs(context).getLocation(), "ScreenRecorder_1.mp4");
        MainActivity main = MainActivityTest.open(new Intent());
        VideoActivity viewer = openFromList(VideoActivity.class, VideoSelectionStore.emptyView, main);

        // The play button sits on the pager's first page view, and its text switches between Pause
        // and Play on each click.
        Button play = viewer.viewPager.getChildAt(0).findViewById(R.id.play);
        play.performClick();
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertEquals("Play", play.getText().toString());

        confirmDelete(viewer);
        assertFalse(video.exists());
        assertTrue(VideoSelectionStore.videos.isEmpty());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoShareOffersOnlyTheListedAppsOrToasts() throws IOException {
        ListsTest.file(new RecordPrefs(context).getLocation(), "ScreenRecorder_1.mp4");
        MainActivity main = MainActivityTest.open(new Intent());
        VideoActivity viewer = openFromList(VideoActivity.class, VideoSelectionStore.emptyView, main);
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        // At first, only a Notes app is registered to take a send of any type.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sender("org.example.notes", "Notes"));

        viewer.findViewById(R.id.share).performClick();
        // With no suitable app registered, sharing shows a toast and starts nothing, so the Notes
        // entry alone is not offered.
        assertEquals("No app to share.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sender("com.slack", "Slack"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sender("com.skype.raider", "Skype"));
        viewer.findViewById(R.id.share).performClick();
        // With Slack and Skype added, sharing opens a chooser. Its main intent targets Skype with
        // a content Uri from the app's file provider, and its one extra initial intent targets
        // Slack; Notes appears in neither.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.skype.raider", target.getPackage());
        assertTrue(target.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.ixteren.screenrecorder.provider/"));
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, rest.length);
        assertEquals("com.slack", ((Intent) rest[0]).getPackage());

        // The close button finishes the viewer.
        viewer.findViewById(R.id.close).performClick();
        assertTrue(viewer.isFinishing());
    }
}
