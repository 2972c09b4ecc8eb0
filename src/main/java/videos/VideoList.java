/*
 * Builds the recordings grid from the recording folder and keeps it current. onCreateView fills
 * the shared VideoSelectionStore list, adapter and empty view, then registers savedCallback in
 * RecordingState, so a later save prepends its file to that same list. The callback writes those
 * static fields directly, so it needs onCreateView to have set them, and it is registered only
 * after they are set.
 */
package videos;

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

import app.gallery.VideoAdapter;
import app.model.VideoItem;
import app.settings.VideoSelectionStore;
import common.RecordingState;
import prefs.RecordPrefs;

/**
 * The recordings tab: the videos of the recording folder, newest first, and each recording that
 * RecorderService saves after it was shown.
 */
public class VideoList extends Fragment {

    public interface SavedCallback {
        void onVideoSaved(String path);
    }

    /**
     * Inserting at index 0 keeps the newest-first order that onCreateView builds. The empty view
     * is hidden because the list now holds at least one item.
     */
    public SavedCallback savedCallback = new SavedCallback() {
        @Override
        public void onVideoSaved(String path) {
            VideoSelectionStore.videos.add(0, new VideoItem(path));
            VideoSelectionStore.adapter.notifyDataSetChanged();
            VideoSelectionStore.emptyView.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        VideoSelectionStore.videos = new ArrayList<>();
        // getLocation, unlike getSaveDirectory, does not create the folder. A missing folder makes
        // listFiles return null, which leaves the list empty and the empty view shown.
        File[] files = new File(new RecordPrefs(getContext()).getLocation()).listFiles();
        if (files != null) {
            // Files compare by path, so the reverse order sorts names descending:
            // ScreenRecorder_2.webm comes before ScreenRecorder_1.mp4.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // matches needs the whole name to fit the pattern, so notes.txt is skipped. The
                // extension check is case-sensitive.
                if (file.getName().matches(".*\\.(mp4|3gp|webm)")) {
                    VideoSelectionStore.videos.add(new VideoItem(file.getPath()));
                }
            }
        }
        VideoSelectionStore.adapter = new VideoAdapter(getActivity());
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(VideoSelectionStore.adapter);
        VideoSelectionStore.emptyView = root.findViewById(R.id.empty);
        VideoSelectionStore.emptyView.setVisibility(VideoSelectionStore.videos.isEmpty() ? View.VISIBLE : View.GONE);
        RecordingState.savedListener = savedCallback;
        return root;
    }
}
