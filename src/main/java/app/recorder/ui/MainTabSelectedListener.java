/*
 * Reacts to a tab change on the main screen: it moves the pager to the same index, sets the title,
 * and tints the selected tab's icon white and the other two with the deselect color. It also ends
 * any selection mode by clearing the image selection if one exists, otherwise the video selection,
 * and hides the delete bar.
 */
package app.recorder.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import app.gallery.ScreenshotAdapter;
import app.gallery.VideoAdapter;
import app.settings.ImageSelectionStore;
import app.settings.VideoSelectionStore;

public class MainTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public MainTabSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab indices map directly to pager pages: 0 is recordings, 1 is screenshots and 2 is
        // settings, matching the titles set below.
        activity.viewPager.setCurrentItem(tab.getPosition());
        if (tab.getPosition() == 0) {
            activity.titleText.setText("Screen Recordings");
            // SRC_IN keeps the icon's shape and replaces its colors with the filter color.
            activity.tabLayout.getTabAt(0).getIcon().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(1).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(2).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
        } else if (tab.getPosition() == 1) {
            activity.titleText.setText("Screenshots");
            activity.tabLayout.getTabAt(1).getIcon().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(0).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(2).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
        } else if (tab.getPosition() == 2) {
            activity.titleText.setText("Settings");
            activity.tabLayout.getTabAt(2).getIcon().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(0).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
            activity.tabLayout.getTabAt(1).getIcon().setColorFilter(activity.getResources().getColor(R.color.deselect), PorterDuff.Mode.SRC_IN);
        }

        // At most one store is cleared per switch, and images are checked first. The adapter is
        // notified while the selection list still holds its items.
        if (ImageSelectionStore.selectedImages.size() != 0) {
            ImageSelectionStore.adapter.notifySelectedChanged();
            ScreenshotAdapter.selectionMode = false;
            MainActivity.deleteLayout.setVisibility(View.GONE);
            ImageSelectionStore.selectedImages.clear();
        } else  if (VideoSelectionStore.selectedVideos.size() != 0){
            VideoSelectionStore.adapter.notifySelectedChanged();
            VideoAdapter.selectionMode = false;
            MainActivity.deleteLayout.setVisibility(View.GONE);
            VideoSelectionStore.selectedVideos.clear();
        }
    }

    /**
     * Unselecting and reselecting do nothing, because all per-tab state is set again on the next
     * onTabSelected.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // ignore
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // ignore
    }
}
