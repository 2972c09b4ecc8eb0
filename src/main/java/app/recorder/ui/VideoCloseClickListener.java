/*
 * Click handler that closes the video viewer screen by finishing the activity it was given at
 * construction.
 */
package app.recorder.ui;

import android.view.View;

import com.ixteren.screenrecorder.activity.VideoActivity;

public class VideoCloseClickListener implements View.OnClickListener {
    public final VideoActivity activity;

    public VideoCloseClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
