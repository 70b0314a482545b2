// Stand-in for the StandOut floating-window library's StandOutWindow, under the shrunk names that
// FloatWindow, MainActivity and FullscreenActivity use: a service that shows each window id as an
// overlay view in the WindowManager, with a persistent notification while any is open.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PATH = "path";
    private static final String CHANNEL_ID = "standout";
    private static final int NOTIFICATION_ID = 1;

    private final Map<Integer, Window> windows = new LinkedHashMap<>();
    private String showingPath;

    /** closeAll(context, cls): closes every window of that class. */
    public static void a(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** show(context, cls, id) with the image path as its data. */
    public static void a(Context context, Class<? extends StandOutWindow> cls, int id, String path) {
        context.startService(a(context, cls, id).putExtra(EXTRA_PATH, path));
    }

    /** getShowIntent(context, cls, id). */
    public static Intent a(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    /** getCloseIntent(context, cls, id). */
    public static Intent b(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    /** getAppName(). */
    public abstract String a();

    /** getAppIcon(). */
    public abstract int b();

    /** getFlags(id): bits of unnamed.oy. */
    public abstract int b(int id);

    /** getParams(id, window). */
    public abstract StandOutLayoutParams a(int id, Window window);

    /** onReceiveData(id, requestCode, data, fromCls, fromId). */
    public abstract void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId);

    /** createAndAttachView(id, frame): builds the window's body. */
    public abstract void a(int id, FrameLayout frame);

    /** getHiddenIcon(). */
    public abstract int c();

    /** getTitle(id). */
    public abstract String a(int id);

    /** getPersistentNotificationTitle(id) and its text. */
    public abstract String c(int id);

    public abstract String d(int id);

    /** getPersistentNotificationIntent(id). */
    public abstract Intent e(int id);

    /** getHiddenNotificationTitle(id), its text and its intent. */
    public abstract String f(int id);

    public abstract String g(int id);

    public abstract Intent h(int id);

    /** getShowAnimation(id): a fade-in. */
    public Animation i(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    /** getCloseAnimation(id). */
    public abstract Animation j(int id);

    /** getDropDownItems(id). */
    public abstract List<a> k(int id);

    /** The image path of the show being built, while a(id, frame) runs. */
    public String d() {
        return showingPath;
    }

    /** isExistingId(id): whether window id is open. */
    public boolean u(int id) {
        return windows.containsKey(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        int id = intent.getIntExtra(EXTRA_ID, 0);
        if (ACTION_SHOW.equals(intent.getAction())) {
            show(id, intent.getStringExtra(EXTRA_PATH));
        } else if (ACTION_CLOSE.equals(intent.getAction())) {
            close(id);
        } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
            for (Integer open : new ArrayList<>(windows.keySet())) close(open);
        }
        if (windows.isEmpty()) {
            getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void show(int id, String path) {
        if (u(id)) close(id);
        Window window = new Window(this, id, b(id));
        showingPath = path;
        try {
            a(id, window.getBody());
        } finally {
            showingPath = null;
        }
        getSystemService(WindowManager.class).addView(window, a(id, window));
        windows.put(id, window);
        Animation animation = i(id);
        if (animation != null) window.getBody().startAnimation(animation);

        NotificationManager notifications = getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, a(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(c(id)).setContentText(d(id)).setSmallIcon(b()).setOngoing(true);
        Intent tap = e(id);
        if (tap != null) {
            builder.setContentIntent(PendingIntent.getService(this, id, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posted with notify, not startForeground as StandOut does, so the service never runs in
        // the foreground.
        notifications.notify(NOTIFICATION_ID, builder.build());
    }

    /** Plays j(id), then takes the view away once it has run. */
    private void close(int id) {
        final Window window = windows.remove(id);
        if (window == null) return;
        Animation animation = j(id);
        long duration = 0;
        if (animation != null) {
            window.getBody().startAnimation(animation);
            duration = animation.getDuration();
        }
        final WindowManager windowManager = getSystemService(WindowManager.class);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(window);
            }
        }, duration);
    }

    /** A drop-down menu item (DropDownListItem); FloatWindow offers none. */
    public static class a {
    }

    /** The overlay window's layout params; -2147483647 for x or y places the window by itself. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public static final int AUTO_POSITION = -2147483647;
        public final int minWidth;
        public final int minHeight;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, android.graphics.PixelFormat.TRANSLUCENT);
            gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            // Automatic windows step down and right by id, so that several stay apart.
            x = xpos == AUTO_POSITION ? 100 * (id % 10) : xpos;
            y = ypos == AUTO_POSITION ? 100 * (id % 10) : ypos;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }
}
