/*
 * Turns gestures into PhotoViewAttacher actions: a double-tap cycles the zoom level, and a
 * confirmed single tap goes to the photo-tap or view-tap listener. The attacher reference can be
 * replaced through setPhotoViewAttacher, and each handler returns false without acting when it is
 * null.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double-tap steps the attacher's zoom: below the medium scale goes to the medium scale, from the
 * medium scale up to the maximum goes to the maximum, and anything higher returns to the minimum.
 */
public class b implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher photoViewAttacher;

    public b(PhotoViewAttacher attacher) {
        setPhotoViewAttacher(attacher);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher attacher) {
        this.photoViewAttacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoViewAttacher == null) return false;

        // An ArrayIndexOutOfBoundsException during the zoom change is swallowed, and the
        // double-tap is still reported as handled.
        try {
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // For example, with minimum 1, medium 1.75 and maximum 3: scale 1 goes to 1.75, 1.75
            // goes to 3 and 3 goes back to 1. Each zoom is centred on the tap point.
            if (scale < photoViewAttacher.getMediumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
            } else if (scale >= photoViewAttacher.getMediumScale() && scale < photoViewAttacher.getMaximumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
            } else {
                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (photoViewAttacher == null) return false;

        ImageView imageView = photoViewAttacher.getImageView();

        if (photoViewAttacher.getOnPhotoTapListener() != null) {
            RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {
                final float x = ev.getX(), y = ev.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Converts the tap to a fraction of the displayed photo. For example, left
                    // 100, width 400 and tap x 300 give (300-100)/400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no display rect, or the tap missed the photo.
        // The view listener gets raw view coordinates, and the tap is still reported as unhandled.
        if (photoViewAttacher.getOnViewTapListener() != null) {
            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
        }

        return false;
    }

}
