/*
 * ImageView whose height always equals its measured width, giving square cells whatever the parent
 * allows vertically.
 */
package com.evvivan.mapsofcoc2017.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the width spec in both directions to get a square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = getMeasuredWidth();

        // The parent measure can still settle on a different height, for example from the
        // drawable's bounds, so the width is forced onto both sides.
        if (width != getMeasuredHeight()) {
            setMeasuredDimension(width, width);
        }
    }
}
