/*
 * Floating action button that fulfils the AnimatedFab contract, so an animated sheet can show the
 * button at an offset position. The constructors only forward to FloatingActionButton, and the one
 * override places the button before revealing it.
 */
package com.evvivan.mapsofcoc2017.control;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.gordonwong.materialsheetfab.AnimatedFab;
import com.phuongpd.mapsofcoc2019.R;

public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context) {
        super(context);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the FAB moved by the given translation (MaterialSheetFab.showFab(x, y)).
     */
    @Override
    public void show(float translationX, float translationY) {
        // The translation is applied before show() so the button is offset at the moment it
        // appears, rather than appearing in place and then jumping.
        setTranslationX(translationX);
        setTranslationY(translationY);
        show();
    }

    private Interpolator getInterpolator() {
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }
}
