package gallery;

import android.view.View;
import android.widget.Button;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.custom.CustomVideoView;

/**
 * One page of the video viewer: plays its file in a CustomVideoView, whose play button starts or
 * pauses it and shows what a tap will do next.
 */
public class VideoPlayer {
    public final CustomVideoView videoView;
    public final Button playButton;

    public interface PlaybackListener extends CustomVideoView.PauseResumeListener {
        void onPlaybackStateChanged();
    }

    public VideoPlayer(View page, String path) {
        videoView = page.findViewById(R.id.video);
        playButton = page.findViewById(R.id.play);
        videoView.setVideoPath(path);
        videoView.setOnPauseResume(playbackListener);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPlaybackStateChanged() {
            playButton.setText(videoView.isPlaying() ? R.string.pause : R.string.play);
        }
    };
}
