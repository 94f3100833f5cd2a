package com.calvotra.quickandeasy.assistivetouch.view.floating;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calvotra.quickandeasy.assistivetouch.service.MenuDialog;

/**
 * The floating button. A tap is a click, so its OnClickListener tells single from double taps;
 * holding still past the long-press timeout calls the long-press listener and is no click; a drag
 * moves the button's window through its TouchController and is neither.
 */
public class FloatingView extends FrameLayout {

    public interface OnLongPressListener {
        void onLongPress(View view);
    }

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging, longPressed;
    private OnLongPressListener longPressListener;
    private MenuDialog popup;
    TouchController controller;

    private final Runnable longPress = () -> {
        longPressed = true;
        if (longPressListener != null) {
            longPressListener.onLongPress(this);
        }
    };

    public FloatingView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setPopup(MenuDialog popup) {
        this.popup = popup;
    }

    /**
     * Draws the button size dp square at the given alpha.
     */
    public void applyStyle(int size, float alpha) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(new LayoutParams(px, px));
        }
        setAlpha(alpha);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                longPressed = false;
                if (controller != null) {
                    controller.startDrag();
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPress);
                }
                if (dragging && controller != null) {
                    controller.drag(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!dragging && !longPressed) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
