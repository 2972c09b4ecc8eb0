/*
 * Click handler that closes the image viewer screen by finishing the activity it was given at
 * construction.
 */
package app.recorder.ui;

import android.view.View;

import com.ixteren.screenrecorder.activity.ImageActivity;

public class ImageCloseClickListener implements View.OnClickListener {
    public final ImageActivity activity;

    public ImageCloseClickListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
