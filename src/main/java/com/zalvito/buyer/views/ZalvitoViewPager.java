package com.zalvito.buyer.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager for the ad banners. Its height wraps the tallest page (a plain ViewPager collapses
 * to 0 with a wrap_content height inside a ScrollView), and startScrollTimer turns the pages
 * by themselves while the pager is on screen.
 */
public class ZalvitoViewPager extends ViewPager {

    private static final long SCROLL_INTERVAL_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pageCount;
    private boolean attached;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 1) {
                int next = (getCurrentItem() + 1) % pageCount;
                setCurrentItem(next, next != 0);
                handler.postDelayed(this, SCROLL_INTERVAL_MS);
            }
        }
    };

    public ZalvitoViewPager(Context context) {
        super(context);
    }

    public ZalvitoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns to the next of the pageCount pages every few seconds, back to the first after the
     * last. One page or none: no timer.
     */
    public void startScrollTimer(int pageCount) {
        this.pageCount = pageCount;
        handler.removeCallbacks(scrollTask);
        if (attached && pageCount > 1) {
            handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        handler.removeCallbacks(scrollTask);
        if (pageCount > 1) {
            handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager add its pages; the second gives it the tallest page's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
