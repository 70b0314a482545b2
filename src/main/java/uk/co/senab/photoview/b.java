package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double-tap steps the zoom: below a.getMediumScale() goes to a.getMediumScale(), from
 * a.getMediumScale() up to a.getMaximumScale() goes to a.getMaximumScale(), and anything higher
 * returns to a.getMinimumScale().
 */
public class b implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher a;

    public b(PhotoViewAttacher attacher) {
        a(attacher);
    }

    public void a(PhotoViewAttacher attacher) {
        this.a = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (a == null) return false;

        try {
            float scale = a.getScale();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < a.getMediumScale()) {
                a.setScale(a.getMediumScale(), x, y, true);
            } else if (scale >= a.getMediumScale() && scale < a.getMaximumScale()) {
                a.setScale(a.getMaximumScale(), x, y, true);
            } else {
                a.setScale(a.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

        // Reported as handled even when the zoom call threw.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (a == null) return false;

        ImageView imageView = a.getImageView();

        if (a.getOnPhotoTapListener() != null) {
            RectF displayRect = a.getDisplayRect();

            if (null != displayRect) {
                final float x = ev.getX(), y = ev.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Tap position as a fraction of the displayed photo. Example: left 100, width
                    // 400, tap at x 300 gives 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    a.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached only when the tap was outside the photo or no photo listener or rectangle
        // exists. It receives view coordinates, not fractions.
        if (a.getOnViewTapListener() != null) {
            a.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
        }

        return false;
    }

}
