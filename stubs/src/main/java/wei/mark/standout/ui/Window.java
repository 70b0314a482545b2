// Stand-in for StandOut's Window: the floating window's view, a frame holding the body that the
// StandOutWindow builds.
package wei.mark.standout.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class Window extends FrameLayout {
    public final int id;
    public final int flags;
    private final FrameLayout body;

    /**
     * Unlike StandOut, no touch handling.
     */
    public Window(Context context, int id, int flags) {
        super(context);
        this.id = id;
        this.flags = flags;
        body = new FrameLayout(context);
        addView(body);
    }

    public FrameLayout getBody() {
        return body;
    }
}
