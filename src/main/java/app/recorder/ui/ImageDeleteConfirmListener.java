/*
 * Deletes the image shown in the viewer once the user confirms, then keeps the viewer's list and
 * the shared gallery store in step. It reads the pager's current index, removes the file through
 * up to three fallbacks and asks the media scanner to rescan the path. It then drops the entry at
 * that index from both lists and refreshes both adapters. When the viewer list ends up empty, the
 * gallery's empty view is shown and the viewer closes.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ixteren.screenrecorder.activity.ImageActivity;

import java.io.File;
import java.io.IOException;

import app.settings.ImageSelectionStore;

public class ImageDeleteConfirmListener implements View.OnClickListener{
    public final ImageActivity activity;
    public final Dialog dialog;

    public ImageDeleteConfirmListener(ImageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Read from the pager because the page listener updates position only while scrolling.
        activity.position = activity.viewPager.getCurrentItem();
        File file = new File(activity.images.get(activity.position).path);
        file.delete();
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
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":" + uri);
            }
        });

        if (activity.images.size() > 0) {
            activity.images.remove(activity.position);
        }
        if (ImageSelectionStore.images.size() > 0) {
            ImageSelectionStore.images.remove(activity.position);
        }
        activity.adapter.notifyDataSetChanged();
        ImageSelectionStore.adapter.notifyDataSetChanged();
        if (activity.images.size() == 0) {
            ImageSelectionStore.emptyView.setVisibility(View.VISIBLE);
            activity.finish();
        }
        dialog.dismiss();
    }
}
