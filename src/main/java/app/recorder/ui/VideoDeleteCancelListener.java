/*
 * Closes the given dialog on click and changes nothing else, so the shown video and both lists
 * stay as they were.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.view.View;

import com.ixteren.screenrecorder.activity.VideoActivity;

public class VideoDeleteCancelListener implements View.OnClickListener{
    public final Dialog dialog;

    public VideoDeleteCancelListener(VideoActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
