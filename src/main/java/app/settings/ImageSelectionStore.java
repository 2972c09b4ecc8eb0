package app.settings;

import android.view.View;

import java.util.ArrayList;

import app.gallery.ScreenshotAdapter;
import app.model.ImageItem;

/**
 * The screenshots list: its images, the ones selected for deletion, its adapter and empty view.
 */
public class ImageSelectionStore {
    public static ArrayList<ImageItem> images = new ArrayList<>();
    public static ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public static ScreenshotAdapter adapter;
    public static View emptyView;
}
