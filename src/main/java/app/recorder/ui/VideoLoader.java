/*
 * Gson TypeToken whose generic superclass captures ArrayList<VideoItem>, so video lists can be
 * deserialized.
 */
package app.recorder.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import com.ixteren.screenrecorder.activity.VideoActivity;

import app.model.VideoItem;

public class VideoLoader extends TypeToken<ArrayList<VideoItem>> {

    public VideoLoader(VideoActivity activity) {
    }
}
