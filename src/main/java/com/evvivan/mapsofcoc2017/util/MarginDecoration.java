package com.evvivan.mapsofcoc2017.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.phuongpd.mapsofcoc2019.R;

/**
 * Gives every RecyclerView item the same margin on all four sides, so neighbouring items end up
 * two margins apart.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset is applied inside each item's bounds, so the outer edges of the list also get
        // one margin.
        rect.set(margin, margin, margin, margin);
    }
}
