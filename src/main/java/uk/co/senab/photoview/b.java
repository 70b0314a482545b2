package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double-tap steps the zoom: below a.e() goes to a.e(), from a.e() up to a.f() goes to a.f(), and
 * anything higher returns to a.d().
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
            float scale = a.g();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < a.e()) {
                a.a(a.e(), x, y, true);
            } else if (scale >= a.e() && scale < a.f()) {
                a.a(a.f(), x, y, true);
            } else {
                a.a(a.d(), x, y, true);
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

        ImageView imageView = a.c();

        if (a.i() != null) {
            RectF displayRect = a.b();

            if (null != displayRect) {
                final float x = ev.getX(), y = ev.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Tap position as a fraction of the displayed photo. Example: left 100, width
                    // 400, tap at x 300 gives 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    a.i().a(imageView, xResult, yResult);
                    return true;
                } else {
                    a.i().a();
                }
            }
        }
        // Reached only when the tap was outside the photo or no photo listener or rectangle
        // exists. It receives view coordinates, not fractions.
        if (a.j() != null) {
            a.j().a(imageView, ev.getX(), ev.getY());
        }

        return false;
    }

}
