/*
 * Runnable that stops the media projection held in ScreenShotActivity's static field, and does
 * nothing when that field is null.
 */
package app.projection;

import android.media.projection.MediaProjection;

import com.ixteren.screenrecorder.screenshot.ScreenShotActivity;

public class ProjectionStopper implements Runnable {

    public ProjectionStopper(ScreenShotActivity screenShotActivity) {

    }

    @Override
    public void run() {
        MediaProjection mediaProjection = ScreenShotActivity.projection;
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }
}
