package com.ixteren.screenrecorder.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The video viewer's pager, which keeps the page listener that its activity hands it.
 */
public class CustomViewPager extends ViewPager {
    public OnPageListener pageListener;

    public interface OnPageListener {
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
