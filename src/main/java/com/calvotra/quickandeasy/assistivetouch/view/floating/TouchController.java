package com.calvotra.quickandeasy.assistivetouch.view.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calvotra.quickandeasy.assistivetouch.util.VersionUtils;

/**
 * Puts the floating button on screen in its own overlay window and moves that window while the
 * button is dragged, keeping it on screen. The window's position is kept across detach and
 * attach.
 */
public class TouchController {

    public static class TouchParams {
        public float scale;
    }

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FloatingView view;
    private int startX, startY;

    public TouchController(Context context, ActionClickListener listener) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Throws, as WindowManager does, when the view is already attached.
     */
    public void attach(FloatingView view, TouchParams params) {
        if (layoutParams == null) {
            // Not focusable, so key input keeps going to the app underneath.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    VersionUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 2;
        }
        view.setScale(params.scale);
        view.setVisibility(View.VISIBLE);
        windowManager.addView(view, layoutParams);
        this.view = view;
        view.controller = this;
    }

    public void detach() {
        if (view == null) {
            return;
        }
        windowManager.removeView(view);
        view.controller = null;
        view = null;
    }

    public void hideFloating() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloating() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    void startDrag() {
        startX = layoutParams.x;
        startY = layoutParams.y;
    }

    void drag(float dx, float dy) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        layoutParams.x = Math.max(0, Math.min(startX + (int) dx, metrics.widthPixels - view.getWidth()));
        layoutParams.y = Math.max(0, Math.min(startY + (int) dy, metrics.heightPixels - view.getHeight()));
        windowManager.updateViewLayout(view, layoutParams);
    }
}
