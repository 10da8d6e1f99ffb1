/*
 * Draws one dot per page of a ViewPager and fills the current page's dot. setViewPager moves the
 * page listener to the new pager and reads that pager's page count and current item through
 * notifyDataSetChanged. After that, onPageSelected moves the filled dot as pages change. The
 * measured width depends on the page count, so notifyDataSetChanged must be called when the
 * pager's adapter changes.
 */
package com.zalvito.buyer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. It follows the
 * pager given to setViewPager; notifyDataSetChanged re-reads the page count.
 */
public class SimpleViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius 3dp and gap 6dp; at density 2 these are 6 px and 12 px.
     */
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int pageCount;
    private int currentPage;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 6 * density;
        selectedPaint.setColor(Color.WHITE);
        // Unselected dots are white at alpha 128 of 255, about half opacity.
        unselectedPaint.setColor(Color.argb(128, 255, 255, 255));
    }

    public void setViewPager(ViewPager pager) {
        // Takes this listener off the old pager so that pager no longer moves the dots; a null
        // pager leaves the indicator with 0 pages.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // A missing pager or adapter counts as 0 pages. requestLayout is needed because the
        // measured width depends on this count.
        pageCount = (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
        currentPage = viewPager != null ? viewPager.getCurrentItem() : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is each dot's diameter plus one gap between neighbours: 3 pages with radius 6 and
        // gap 12 give 36 + 24 = 60 px plus padding. Height is one diameter plus one gap, 24 px
        // here. resolveSize keeps both within the parent's limits.
        int width = (int) Math.ceil(pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or one page draws nothing, though onMeasure still sizes the view for a single dot.
        if (pageCount <= 1) {
            return;
        }
        float rowWidth = pageCount * 2 * radius + (pageCount - 1) * spacing;
        // x starts at the first dot's centre, with the row centred between the paddings: a 100 px
        // wide view holding the 60 px row above starts at 26 and steps by 24, giving 26, 50 and
        // 74.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a redraw is needed because selecting a page does not change the count or the size.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
