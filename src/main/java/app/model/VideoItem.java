package app.model;

/**
 * One file of the recordings list.
 */
public class VideoItem {
    public String path;

    public VideoItem(String path) {
        this.path = path;
    }
}
