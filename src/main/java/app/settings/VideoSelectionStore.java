package app.settings;

import android.view.View;

import java.util.ArrayList;

import app.gallery.VideoAdapter;
import app.model.VideoItem;

/**
 * The recordings list: its videos, the ones selected for deletion, its adapter and empty view.
 */
public class VideoSelectionStore {
    public static ArrayList<VideoItem> videos = new ArrayList<>();
    public static ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public static VideoAdapter adapter;
    public static View emptyView;
}
