/*
 * Holds the video viewer activity for the custom pager's page listener and declares no callbacks
 * of its own.
 */
package app.recorder.ui;

import com.ixteren.screenrecorder.activity.VideoActivity;
import com.ixteren.screenrecorder.custom.CustomViewPager;

public class VideoPagerListener implements CustomViewPager.OnPageListener {
    public final VideoActivity activity;

    public VideoPagerListener(VideoActivity activity) {
        this.activity = activity;
    }

}
