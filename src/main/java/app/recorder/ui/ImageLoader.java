/*
 * Gson TypeToken whose generic superclass captures ArrayList<ImageItem>, so image lists can be
 * deserialized.
 */
package app.recorder.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import com.ixteren.screenrecorder.activity.ImageActivity;

import app.model.ImageItem;

public class ImageLoader extends TypeToken<ArrayList<ImageItem>> {

    public ImageLoader(ImageActivity activity) {
    }
}
