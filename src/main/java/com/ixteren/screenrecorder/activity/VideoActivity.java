/*
 * Decodes the JSON list from the intent into its own ArrayList, opens the pager at the given page
 * and connects the close, share and delete listeners. Each page is an item_video view handed to a
 * VideoPlayer with the video's path. The page listener is stored in CustomViewPager's pageListener
 * field, not added with addOnPageChangeListener. VideoDeleteConfirmListener works through the
 * public fields: it rereads position from viewPager, removes that index from videos and from the
 * store's list, and finishes when none remain.
 */
package com.ixteren.screenrecorder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.custom.CustomViewPager;

import java.util.ArrayList;

import app.model.VideoItem;
import app.recorder.ui.VideoCloseClickListener;
import app.recorder.ui.VideoDeleteClickListener;
import app.recorder.ui.VideoLoader;
import app.recorder.ui.VideoPagerListener;
import app.recorder.ui.VideoShareClickListener;
import gallery.VideoPlayer;

/**
 * The video viewer: pages through the recordings list, given as JSON in the extra "videos",
 * from the extra "position"; each page is a VideoPlayer.
 */
public class VideoActivity extends Activity {
    /**
     * Starts at the intent's value; the delete listener overwrites it from viewPager before using
     * it.
     */
    public int position;
    public CustomViewPager viewPager;
    /**
     * A decoded copy, not the store's list; both must stay in the same order because deletion
     * removes the same index from each.
     */
    public ArrayList<VideoItem> videos;

    /**
     * getCount reads videos, so onCreate decodes the list before attaching this adapter.
     */
    public PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            View view = LayoutInflater.from(VideoActivity.this).inflate(R.layout.item_video, container, false);
            // The player object is not kept here; the view it was given goes into the container.
            new VideoPlayer(view, videos.get(page).path);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // Dropping the page view also drops the player set up on it.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again after a delete, so none shows a removed video.
            return POSITION_NONE;
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video);
        // Must come before setAdapter, because getCount dereferences videos.
        videos = new Gson().fromJson(getIntent().getStringExtra("videos"), new VideoLoader(this).getType());
        position = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Defaults to 0 when the extra is absent; ViewPager clamps an index past the end to the
        // last page.
        viewPager.setCurrentItem(position);
        viewPager.pageListener = new VideoPagerListener(this);
        findViewById(R.id.close).setOnClickListener(new VideoCloseClickListener(this));
        findViewById(R.id.share).setOnClickListener(new VideoShareClickListener(this));
        findViewById(R.id.delete).setOnClickListener(new VideoDeleteClickListener(this));
    }
}
