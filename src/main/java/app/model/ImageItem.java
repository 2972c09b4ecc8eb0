package app.model;

/**
 * One file of the screenshots list.
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
