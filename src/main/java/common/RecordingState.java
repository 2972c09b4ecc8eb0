package common;

import listener.TileStateListener;
import videos.VideoList;

/**
 * The recording folder in use and who is told about recordings.
 */
public class RecordingState {
    public static String saveDirectory;
    public static TileStateListener tileListener;
    public static VideoList.SavedCallback savedListener;
}
