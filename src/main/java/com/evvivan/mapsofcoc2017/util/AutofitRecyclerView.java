/*
 * RecyclerView that sets up its own vertical staggered grid and picks the number of columns from
 * its measured width. It divides that width by the android:columnWidth attribute. Without that
 * attribute the grid keeps one column.
 */
package com.evvivan.mapsofcoc2017.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class AutofitRecyclerView extends RecyclerView {

    private StaggeredGridLayoutManager layoutManager;
    /**
     * -1 means no column width was given; onMeasure then leaves the span count unchanged.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        configure(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context, attrs);
    }

    private void configure(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {android.R.attr.columnWidth};
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Falls back to -1 when the attribute is missing, and the array is recycled right
            // after, as TypedArray requires.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Starts with one span; onMeasure replaces it once the real width is known.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Example: width 1080 px and columnWidth 300 px give 3 spans. A width of 200 px gives
            // 0, which Math.max raises to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
