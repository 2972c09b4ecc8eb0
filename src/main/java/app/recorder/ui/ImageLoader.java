package app.recorder.ui;

import java.util.ArrayList;

import com.ixteren.screenrecorder.activity.ImageActivity;

import app.model.ImageItem;

public class ImageLoader extends f4.a_2<ArrayList<ImageItem>> {

    /**
     * The activity argument is neither stored nor used.
     */
    public ImageLoader(ImageActivity activity) {
    }
}
