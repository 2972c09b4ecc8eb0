/*
 * Deletes every gallery item the user selected on the main screen once the delete dialog is
 * confirmed. Image selections take precedence, so videos are handled only when no image is
 * selected. For each path, the file is removed through fallbacks, the media scanner rescans it and
 * the entry leaves the shared list. Afterwards the empty view, the selection, the delete bar and
 * the selection mode are reset, and the adapter is refreshed.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;

import java.io.File;
import java.io.IOException;

import app.gallery.ScreenshotAdapter;
import app.gallery.VideoAdapter;
import app.settings.ImageScanListener;
import app.settings.ImageSelectionStore;
import app.settings.VideoScanListener;
import app.settings.VideoSelectionStore;

public class MainDeleteConfirmListener implements View.OnClickListener{
    public final MainActivity activity;
    public final Dialog dialog;

    public MainDeleteConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ImageSelectionStore.selectedImages.size() != 0) {
            for (int i = 0; i < ImageSelectionStore.selectedImages.size(); i++) {
                File file = new File(ImageSelectionStore.selectedImages.get(i).path);
                // Deletion falls back in steps: a plain delete, then the canonical path, then
                // deleteFile on the bare name, which only reaches the app's private files
                // directory.
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        activity.deleteFile(file.getName());
                    }
                }
                // The path is rescanned so the media store reflects that the file is gone.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new ImageScanListener());
                // Removal is by object, so the selected item must be equal to an element of the
                // images list.
                ImageSelectionStore.images.remove(ImageSelectionStore.selectedImages.get(i));
            }
            if (ImageSelectionStore.images.size() == 0) {
                ImageSelectionStore.emptyView.setVisibility(View.VISIBLE);
            }
            // The selection is cleared only after the loop, because the loop indexes into it.
            if (ImageSelectionStore.adapter != null) {
                ImageSelectionStore.selectedImages.clear();
                MainActivity.deleteLayout.setVisibility(View.GONE);
                ScreenshotAdapter.selectionMode = false;
                ImageSelectionStore.adapter.notifyDataSetChanged();
            }
        } else if(VideoSelectionStore.selectedVideos.size() != 0) {
            for (int i = 0; i < VideoSelectionStore.selectedVideos.size(); i++) {
                File file = new File(VideoSelectionStore.selectedVideos.get(i).path);
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        activity.deleteFile(file.getName());
                    }
                }
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new VideoScanListener());
                VideoSelectionStore.videos.remove(VideoSelectionStore.selectedVideos.get(i));
                VideoSelectionStore.adapter.notifyDataSetChanged();
            }
            if (VideoSelectionStore.videos.size() == 0) {
                VideoSelectionStore.emptyView.setVisibility(View.VISIBLE);
            }
            if (VideoSelectionStore.adapter != null) {
                VideoSelectionStore.selectedVideos.clear();
                MainActivity.deleteLayout.setVisibility(View.GONE);
                VideoAdapter.selectionMode = false;
                VideoSelectionStore.adapter.notifyDataSetChanged();
            }
        }
        dialog.dismiss();
    }
}
