package com.mimevex.dv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; with enabled false it takes no touch events, so the
 * page changes only through setCurrentItem.
 */
public class MSlideViewPager extends ViewPager {

    /**
     * Read on every event, so changing it takes effect from the next touch.
     */
    public boolean enabled = true;

    public MSlideViewPager(Context context) {
        super(context);
    }

    public MSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the pager neither intercepts nor handles events, so its children still
        // get their touches.
        return enabled && super.onInterceptTouchEvent(event);
    }
}
