/*
 * Runs an overlay image viewer as a started service, adding its own view straight to the
 * WindowManager instead of using an activity. onCreate inflates the root, sizes it from the screen
 * and adds it centred. It also wires dragging on the root, resizing on btn_resize, and closing
 * from the button or from an ongoing notification whose tap broadcasts a close action.
 * onStartCommand runs after onCreate, so imageView already exists when it loads the file named by
 * the "imagepath" extra and attaches zoom gestures. onDestroy unregisters the receiver and removes
 * the overlay if it is still attached.
 */
package com.evvivan.mapsofcoc2017.window;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.phuongpd.mapsofcoc2019.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SimpleWindow extends Service {

    WindowManager windowManager;
    LayoutInflater layoutInflater;
    /**
     * Overlay root. It is added once in onCreate and removed by the close button, the close
     * broadcast or onDestroy; onDestroy checks getParent so it is never removed twice.
     */
    LinearLayout rootView;
    ImageView imageView;
    PhotoViewAttacher photoViewAttacher;
    String imagePath="";
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    BroadcastReceiver closeReceiver;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because its placement comes from the
        // WindowManager.LayoutParams passed to addView below.
        rootView = (LinearLayout)layoutInflater.inflate(R.layout.simple,null);

        int windowHeight;
        int windowWidth;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Size is a share of the current display. For example, a 1080x1920 portrait screen gives
        // width round(0.6*1080)=648 and height round(0.5*1920)=960. A 1920x1080 landscape screen
        // gives width round(0.4*1920)=768 and height round(0.8*1080)=864.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            windowHeight = (int)Math.round(0.5 * displayMetrics.heightPixels);
            windowWidth = (int)Math.round(0.6 * displayMetrics.widthPixels);
            Log.i("TAG", "ROTATION 0");
        }
        else{
            windowHeight = (int)Math.round(0.8 * displayMetrics.heightPixels);
            windowWidth = (int)Math.round(0.4 * displayMetrics.widthPixels);
            Log.i("TAG", "ROTATION 90");
        }

        // This single params object is shared by the drag and resize listeners, so a move and a
        // resize both change the same layout. FLAG_NOT_FOCUSABLE keeps key input going to whatever
        // is behind the overlay.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth,
                windowHeight,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With CENTER gravity, x and y are offsets from the screen centre, so 0,0 opens the window
        // centred.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        windowManager.addView(rootView,params);

        ImageButton btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed first, so the getParent check in onDestroy then skips a
                // second removal.
                windowManager.removeView(rootView);
                stopSelf();
                Log.i("Button", "btn Click");
            }
        });



        imageView = rootView.findViewById(R.id.iv_content);
        // Drag uses raw screen coordinates because the view itself moves, so view-relative
        // coordinates would shift under the finger. Returning false leaves each event unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            WindowManager.LayoutParams layoutParams = params;
            double x,y,touchedX,touchedY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x=layoutParams.x;
                        y=layoutParams.y;

                        touchedX= event.getRawX();
                        touchedY=event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                      // New offset is the start offset plus the finger's travel. For example, a
                      // window at x=0 touched at rawX=500 and dragged to rawX=560 gets x=60.
                      layoutParams.x=(int)(x+(event.getRawX()-touchedX));
                      layoutParams.y=(int)(y+(event.getRawY()-touchedY));

                      windowManager.updateViewLayout(rootView,layoutParams);

                        break;
                }
                return false;
            }
        });

        final ImageView btnResize = rootView.findViewById(R.id.btn_resize);
        // Resizing works like dragging, but the finger's travel is added to the starting width and
        // height instead of the position.
        btnResize.setOnTouchListener(new View.OnTouchListener() {
            int startX, startY;
            int startWidth, startHeight;

            WindowManager.LayoutParams layoutParams = params;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        startWidth = layoutParams.width;
                        startHeight = layoutParams.height;

                        Log.i("btnResize", "ACTION_DOWN");

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // For example, width 648 pressed at rawX=300 and moved to rawX=400 becomes
                        // 748. Nothing clamps the result, so dragging far enough left or up can
                        // bring it to zero or below.
                        layoutParams.width = (int) (startWidth + (event.getRawX() - startX));
                        layoutParams.height = (int) (startHeight + (event.getRawY() - startY));

                        windowManager.updateViewLayout(rootView, layoutParams);

                        Log.i("btnResize", "ACTION_MOVE");
                        break;
                }
                return false;
            }
        });



        // The receiver and the notification's PendingIntent use the same action string, so tapping
        // the notification closes the overlay and stops the service.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                windowManager.removeView(rootView);
                stopSelf();
            }
        }, new IntentFilter("android.intent.CLOSE_ACTIVITY"));
        Intent intent = new Intent("android.intent.CLOSE_ACTIVITY");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intent,  0);


        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // setOngoing keeps the notification from being swiped away, and setAutoCancel clears it
        // when tapped. It is posted under id 100.
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Click me to close")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(100, notification);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each onCreate registers exactly one receiver, and this call releases it.
        unregisterReceiver(closeReceiver);
        // The close button and the notification remove the window themselves; any other stop
        // removes it here.
        if (rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On each start, the path is read and a new attacher is built on the same imageView. A
        // null intent throws NullPointerException on getStringExtra, and the catch turns that into
        // a toast instead of a crash.
        try {
            imagePath = intent.getStringExtra("imagepath");
            photoViewAttacher =  new PhotoViewAttacher(imageView);
            imageView.setImageDrawable(Drawable.createFromPath(imagePath));
            Log.i("Image", "Image path: " + imagePath);
        } catch (NullPointerException exception) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_services), Toast.LENGTH_LONG)
                    .show();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
