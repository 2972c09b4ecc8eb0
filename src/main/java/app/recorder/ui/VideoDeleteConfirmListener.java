/*
 * Deletes the video on the viewer's current page on click: removes the file, asks the media
 * scanner to rescan its path, drops that index from the viewer's and the gallery's lists,
 * refreshes both adapters and closes the viewer when none remain.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.view.View;

import com.ixteren.screenrecorder.activity.VideoActivity;

import java.io.File;
import java.io.IOException;

import app.settings.VideoScanListener;
import app.settings.VideoSelectionStore;

public class VideoDeleteConfirmListener implements View.OnClickListener{
    public final VideoActivity activity;
    public final Dialog dialog;

    public VideoDeleteConfirmListener(VideoActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Read at click time so the page now shown is the one deleted; this same index drives both
        // list removals below.
        activity.position = activity.viewPager.getCurrentItem();
        File file = new File(activity.videos.get(activity.position).path);
        file.delete();
        // A plain delete that leaves the file is retried through the canonical path, then as an
        // app-private file of that name.
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                activity.getApplicationContext().deleteFile(file.getName());
            }
        }
        // Rescanned even if every delete attempt failed.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new VideoScanListener());

        // The same index is removed from both lists, so both must hold the videos in the same
        // order.
        if (activity.videos.size() > 0) {
            activity.videos.remove(activity.position);
        }
        if (VideoSelectionStore.videos.size() > 0) {
            VideoSelectionStore.videos.remove(activity.position);
        }
        activity.adapter.notifyDataSetChanged();
        VideoSelectionStore.adapter.notifyDataSetChanged();
        // When the last video is gone, the gallery's empty view is shown and the viewer closes.
        if (activity.videos.size() == 0) {
            VideoSelectionStore.emptyView.setVisibility(View.VISIBLE);
            activity.finish();
        }
        dialog.dismiss();
    }
}
