package app.recorder.ui;

import java.util.ArrayList;

import com.ixteren.screenrecorder.activity.VideoActivity;

import app.model.VideoItem;

public class VideoLoader extends f4.a_2<ArrayList<VideoItem>> {

    /**
     * The activity argument is neither stored nor used.
     */
    public VideoLoader(VideoActivity activity) {
    }
}
