/*
 * Keeps the image viewer's position field set during scrolling. onPageScrolled reports the
 * leftmost visible page, so mid-swipe the field holds the page being left. Selection and
 * state-change callbacks do nothing.
 */
package app.recorder.ui;

import androidx.viewpager.widget.ViewPager;

import com.ixteren.screenrecorder.activity.ImageActivity;

public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    public final ImageActivity activity;

    public ImagePageChangeListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.position = position;
    }

    @Override
    public void onPageSelected(int position) {
        // ignore
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }
}
