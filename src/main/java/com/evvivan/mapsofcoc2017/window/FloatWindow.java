/*
 * Shows an image file in a floating window by filling in StandOutWindow's callbacks. Some
 * callbacks return the title, icons and fixed layout parameters; others return notification texts,
 * intents and show/hide animations. When the window's content is created, it inflates the
 * float_window layout into the supplied frame, loads the file at d() into iv_content and wraps
 * that view in a PhotoViewAttacher for zoom and pan. Both notification titles are a() joined by "
 * : " to a resource string. Data sent to the window is dropped.
 */
package com.evvivan.mapsofcoc2017.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phuongpd.mapsofcoc2019.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import unnamed.oy;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class FloatWindow extends StandOutWindow {

    ImageView imageView;
    PhotoViewAttacher photoViewAttacher;
    String imagePath="";

    @Override
    public String a() {
        return getResources().getString(R.string.float_window_title);
    }

    @Override
    public int b() {
        return getIconResource();
    }

    @Override
    public int b(int id) {
        return oy.a | oy.m | oy.f | oy.l;
    }

    @Override
    public StandOutWindow.StandOutLayoutParams a(int id, Window window) {
        // The size and position values are constants, so the window opens with the same numbers on
        // every screen. Both position arguments are AUTO_POSITION.
        return new StandOutWindow.StandOutLayoutParams(id, 700, 600, StandOutLayoutParams.AUTO_POSITION, StandOutLayoutParams.AUTO_POSITION, 100, 100);
    }

    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        // Data sent to this window is ignored
    }

    @Override
    public void a(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout is added to frame and inflate returns frame itself;
        // the iv_content lookup searches that frame.
        View view = inflater.inflate(R.layout.float_window, frame, true);
        imageView = view.findViewById(R.id.iv_content);
        // The path is read again from d() each time content is created. The drawable is set before
        // the attacher is built, so the attacher starts from an image already in place.
        imagePath=d();
        imageView.setImageDrawable(Drawable.createFromPath(imagePath));
        photoViewAttacher =  new PhotoViewAttacher(imageView);

    }

    @Override
    public int c() {
        return getIconResource();
    }

    @Override
    public String a(int id) {
        return a();
    }

    @Override
    public String c(int id) {
        return a() + " : " + getResources().getString(R.string.noti_float_w_persistent_title);
    }

    @Override
    public String d(int id) {
        return getResources().getString(R.string.noti_float_w_persistent_mes);
    }

    @Override
    public Intent e(int id) {
        return StandOutWindow.b(this, FloatWindow.class, id);
    }

    @Override
    public String f(int id) {
        return a() + " : " + getResources().getString(R.string.noti_float_w_hidden_title);
    }

    @Override
    public String g(int id) {
        return getResources().getString(R.string.noti_float_w_hidden_mes);
    }

    @Override
    public Intent h(int id) {
        return StandOutWindow.a(this, getClass(), id);
    }
    @Override
    public Animation i(int id) {
        // Fade-in is returned only when u(id) is true; otherwise the superclass animation is used.
        if (u(id)) {
            return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        }
        return super.i(id);
    }

    @Override
    public Animation j(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public List<a> k(int id) {
        return null;}

    /**
     * Shared by b() and c(). On API 21 and above it returns the notification drawable; on older
     * versions it returns the launcher mipmap.
     */
    private int getIconResource() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return R.drawable.ic_noti_launcher;
        else return R.mipmap.ic_launcher;
    }

}
