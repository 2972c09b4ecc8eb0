/*
 * Builds the screenshots tab by listing the folder given by ShotPrefs, keeping .png and .jpg files
 * in descending path order, and storing them in ImageSelectionStore together with a new adapter
 * and the empty view. The grid has two columns. savedCallback is then registered in AppData, so
 * each later saved screenshot is put at the top unless its path is already listed.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteren.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.model.ImageItem;
import app.settings.ImageSelectionStore;
import app.common.AppData;
import prefs.ShotPrefs;

/**
 * The screenshots tab: the images of the screenshot folder, newest first, and each screenshot that
 * ScreenShotActivity saves after it was shown.
 */
public class ScreenshotList extends Fragment {

    /**
     * Depends on onCreateView having set the store's adapter and empty view, which holds because
     * it is registered only at the end of that method.
     */
    public AppData.ScreenshotListener savedCallback = new AppData.ScreenshotListener() {
        @Override
        public void onScreenshotSaved(String path) {
            // A second frame of the same capture overwrites the same file.
            for (ImageItem image : ImageSelectionStore.images) {
                if (image.path.equals(path)) {
                    return;
                }
            }
            // Index 0 keeps the newest capture at the top, in line with the descending sort.
            ImageSelectionStore.images.add(0, new ImageItem(path));
            ImageSelectionStore.adapter.notifyDataSetChanged();
            ImageSelectionStore.emptyView.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        // A fresh list each time the view is made, so a recreated tab does not list files twice.
        ImageSelectionStore.images = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory; the check below then
        // leaves the list empty and the empty view shows.
        File[] files = new File(new ShotPrefs(getContext()).getLocation()).listFiles();
        if (files != null) {
            // Files compare by path string, so descending order puts b.png before a.png, and
            // shot_9.png before shot_10.png.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // The pattern must match the whole, case-sensitive name: a.png and b.jpg pass,
                // A.PNG and a.png.tmp do not.
                if (file.getName().matches(".*\\.(png|jpg)")) {
                    ImageSelectionStore.images.add(new ImageItem(file.getPath()));
                }
            }
        }
        // Given the activity, so the adapter can start ImageActivity from it.
        ImageSelectionStore.adapter = new ScreenshotAdapter(getActivity());
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(ImageSelectionStore.adapter);
        ImageSelectionStore.emptyView = root.findViewById(R.id.empty);
        // Shown only when the folder held no .png or .jpg file.
        ImageSelectionStore.emptyView.setVisibility(ImageSelectionStore.images.isEmpty() ? View.VISIBLE : View.GONE);
        AppData.screenshotListener = savedCallback;
        return root;
    }
}
