/*
 * Decodes the JSON list from the intent into its own ArrayList, opens the pager at the given page
 * and connects the page-change, close and delete listeners. Each listener gets the activity and
 * reaches position, viewPager and images through its public fields. Each page is an ImageView
 * decoded at full size from the item's file.
 */
package com.ixteren.screenrecorder.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixteren.screenrecorder.R;

import java.util.ArrayList;

import app.model.ImageItem;
import app.recorder.ui.ImageCloseClickListener;
import app.recorder.ui.ImageDeleteClickListener;
import app.recorder.ui.ImageLoader;
import app.recorder.ui.ImagePageChangeListener;

/**
 * The image viewer: pages through the screenshots list, given as JSON in the extra "images",
 * from the extra "position".
 */
public class ImageActivity extends Activity {
    /**
     * Starts at the intent's value; public so the listeners handed this activity can read and
     * update it.
     */
    public int position;
    public ViewPager viewPager;
    public ArrayList<ImageItem> images;

    /**
     * Created with the activity, but getCount reads images, so it is only attached once onCreate
     * has decoded the list.
     */
    public PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            ImageView imageView = new ImageView(ImageActivity.this);
            // Full resolution, unlike the grid's quarter-size thumbnails.
            imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(page).path));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again after a delete, so none shows a removed image.
            return POSITION_NONE;
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);
        // Must come before setAdapter, because getCount dereferences images.
        images = new Gson().fromJson(getIntent().getStringExtra("images"), new ImageLoader(this).getType());
        position = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Defaults to page 0 when the extra is absent; ViewPager clamps an index past the last
        // page to the last one.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ImagePageChangeListener(this));
        findViewById(R.id.close).setOnClickListener(new ImageCloseClickListener(this));
        findViewById(R.id.delete).setOnClickListener(new ImageDeleteClickListener(this));
    }
}
