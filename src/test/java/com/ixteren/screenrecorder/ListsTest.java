/*
 * Drives the recordings and screenshots lists through MainActivity, opened by
 * MainActivityTest.open after files are written into the RecordPrefs and ShotPrefs folders. The
 * lists, selections and selection modes live in static fields of the stores and adapters, which
 * outlive each test, so clearSelection resets them first. Assertions read those same statics,
 * MainActivity.deleteLayout and the intents the activity started.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteren.screenrecorder.activity.ImageActivity;
import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import app.gallery.ScreenshotAdapter;
import app.gallery.VideoAdapter;
import app.settings.ImageSelectionStore;
import app.settings.VideoSelectionStore;
import common.RecordingState;
import prefs.RecordPrefs;
import prefs.ShotPrefs;

/** Jobs 6 and 7: the recordings and screenshots lists, selection and delete. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearSelection() {
        VideoSelectionStore.selectedVideos.clear();
        ImageSelectionStore.selectedImages.clear();
        VideoAdapter.selectionMode = false;
        ScreenshotAdapter.selectionMode = false;
    }

    /**
     * Creates missing parent folders. Names ending in .png get a real 4x4 PNG image; other names
     * get a single byte.
     */
    static File file(String folder, String name) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(1);
            }
        }
        return file;
    }

    /** Every test has a new external storage folder, but FileProvider keeps the roots it first read. */
    static void freshFileProviderRoots() throws ReflectiveOperationException {
        // sCache is static, so get takes null as the instance. Clearing it makes FileProvider read
        // its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Takes the RecyclerView to be the first child of the empty view's parent. The item at
     * position must already be laid out, or findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    static View item(View emptyView, int position) {
        RecyclerView list = (RecyclerView) ((ViewGroup) emptyView.getParent()).getChildAt(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the delete bar's button, confirms in the dialog it opens, and runs the main looper
     * so posted work finishes before the dialog is checked.
     */
    static void confirmDelete() {
        MainActivity.deleteLayout.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordingsListShowsTheFolderAndOpensTheViewer() throws IOException {
        // notes.txt is filtered out by extension, and the names sort descending. So
        // ScreenRecorder_2.webm is item 0 and ScreenRecorder_1.mp4 is item 1, which the viewer
        // receives as position 1.
        String folder = new RecordPrefs(context).getLocation();
        file(folder, "ScreenRecorder_1.mp4");
        file(folder, "ScreenRecorder_2.webm");
        file(folder, "notes.txt");
        MainActivity activity = MainActivityTest.open(new Intent());
        assertEquals(2, VideoSelectionStore.videos.size());
        assertTrue(VideoSelectionStore.videos.get(0).path.endsWith("ScreenRecorder_2.webm"));
        assertEquals(View.GONE, VideoSelectionStore.emptyView.getVisibility());

        item(VideoSelectionStore.emptyView, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertTrue(viewer.getStringExtra("videos").contains("ScreenRecorder_1.mp4"));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesAfterConfirming() throws IOException {
        String folder = new RecordPrefs(context).getLocation();
        File first = file(folder, "ScreenRecorder_1.mp4");
        File second = file(folder, "ScreenRecorder_2.mp4");
        MainActivityTest.open(new Intent());

        item(VideoSelectionStore.emptyView, 0).performLongClick();
        assertTrue(VideoAdapter.selectionMode);
        assertEquals(View.VISIBLE, MainActivity.deleteLayout.getVisibility());
        // In selection mode a tap selects too.
        item(VideoSelectionStore.emptyView, 1).performClick();
        assertEquals(2, VideoSelectionStore.selectedVideos.size());

        // Cancel keeps everything.
        MainActivity.deleteLayout.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialaog_cancel).performClick();
        assertTrue(first.exists());

        // Confirming removes both files, empties the list and the selection, leaves selection
        // mode, hides the delete bar and shows the empty view.
        confirmDelete();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(VideoSelectionStore.videos.isEmpty());
        assertTrue(VideoSelectionStore.selectedVideos.isEmpty());
        assertFalse(VideoAdapter.selectionMode);
        assertEquals(View.GONE, MainActivity.deleteLayout.getVisibility());
        assertEquals(View.VISIBLE, VideoSelectionStore.emptyView.getVisibility());
    }

    @Test
    public void screenshotsListSelectsDeletesAndOpensTheViewer() throws IOException {
        String folder = new ShotPrefs(context).getLocation();
        File kept = file(folder, "Screenshot_1.png");
        File deleted = file(folder, "Screenshot_2.png");
        MainActivity activity = MainActivityTest.open(new Intent().putExtra("Screenshots", 103));
        assertEquals(2, ImageSelectionStore.images.size());

        // Screenshots are listed in descending name order, so position 0 is Screenshot_2, the file
        // the long press selects and the delete removes.
        item(ImageSelectionStore.emptyView, 0).performLongClick();
        confirmDelete();
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        assertEquals(1, ImageSelectionStore.images.size());
        assertFalse(ScreenshotAdapter.selectionMode);

        // After the delete, position 0 is Screenshot_1.png, the only one left.
        item(ImageSelectionStore.emptyView, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("images").contains("Screenshot_1.png"));
    }

    /**
     * RecordingState.savedListener is set when the recordings list is created, so it exists only
     * after open. A saved video goes to the top of the list and hides the empty view.
     */
    @Test
    public void savedFilesJoinTheirLists() throws IOException {
        MainActivityTest.open(new Intent());
        assertEquals(View.VISIBLE, VideoSelectionStore.emptyView.getVisibility());
        RecordingState.savedListener.onVideoSaved(file(new RecordPrefs(context).getLocation(), "new.mp4").getPath());
        assertEquals(1, VideoSelectionStore.videos.size());
        assertEquals(View.GONE, VideoSelectionStore.emptyView.getVisibility());

        String shot = file(new ShotPrefs(context).getLocation(), "new.png").getPath();
        app.common.AppData.screenshotListener.onScreenshotSaved(shot);
        // The second frame of one capture goes to the same file.
        app.common.AppData.screenshotListener.onScreenshotSaved(shot);
        // Saving the same path twice still leaves one entry.
        assertEquals(1, ImageSelectionStore.images.size());
    }
}
