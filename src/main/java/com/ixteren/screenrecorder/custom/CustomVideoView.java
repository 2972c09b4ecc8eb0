/*
 * Extends VideoView so that each start or pause, after the base class has acted, reports a
 * playback state change to the listener given to setOnPauseResume. With no listener set, both
 * calls behave as plain VideoView calls.
 */
package com.ixteren.screenrecorder.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import gallery.VideoPlayer.PlaybackListener;

public class CustomVideoView extends VideoView {
    public PauseResumeListener pauseResumeListener;

    /**
     * Has no methods of its own: pause and start cast the listener to PlaybackListener, so an
     * object set here is expected to implement that interface too.
     */
    public interface PauseResumeListener {
    }

    public CustomVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void pause() {
        super.pause();
        PauseResumeListener pauseResumeListener = this.pauseResumeListener;
        if (pauseResumeListener != null) {
            ((PlaybackListener) pauseResumeListener).onPlaybackStateChanged();
        }
    }

    public void setOnPauseResume(PauseResumeListener pauseResumeListener) {
        this.pauseResumeListener = pauseResumeListener;
    }

    @Override
    public void start() {
        super.start();
        PauseResumeListener pauseResumeListener = this.pauseResumeListener;
        if (pauseResumeListener != null) {
            ((PlaybackListener) pauseResumeListener).onPlaybackStateChanged();
        }
    }
}
