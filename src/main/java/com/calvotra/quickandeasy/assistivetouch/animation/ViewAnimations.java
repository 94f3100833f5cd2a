/*
 * show and hide combine a scale and an alpha animation around a per-slot pivot, while fadeIn uses
 * alpha alone. Each clears the animation from the view when it ends.
 */
package com.calvotra.quickandeasy.assistivetouch.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Scale-and-fade helpers. The animation speed staggers the durations, and the slot picks the
 * scale pivot.
 */
public class ViewAnimations {

    /**
     * Base durations in ms; each speed step subtracts a fixed amount from these.
     */
    private static int showDuration = 330;
    private static int hideDuration = 290;

    /**
     * Pivot x as a fraction of the view's width. Slots 1 and 2 pivot near the right edge, slots 4
     * and 5 near the left, and any other slot, including 3, at the centre.
     */
    private static float pivotX(int slot) {
        if (slot == 1 || slot == 2)  return .8037037f;
        if (slot == 4 || slot == 5)  return .19629629f;
        return .5f;
    }

    /**
     * Pivot y as a fraction of the view's height. Slot 3 pivots lowest, slots 2 and 4 below the
     * middle, slots 1 and 5 above it, and any other slot near the top; slot 1, for example, pivots
     * at about (0.80, 0.30).
     */
    private static float pivotY(int slot) {
        if (slot == 1 || slot == 5) return .3037037f;
        if (slot == 2 || slot == 4) return .6296296f;
        if (slot == 3) return .7777778f;
        return .13703704f;
    }

    public static void show(final View view, final int speed, final int slot) {
        view.setVisibility(View.VISIBLE);
        // true makes both children share the set's interpolator, so scale and alpha decelerate
        // together.
        AnimationSet set = new AnimationSet(true);
        // The pivot comes from the slot, not the speed.
        ScaleAnimation scale = new ScaleAnimation(.5f, 1, .5f, 1, Animation.RELATIVE_TO_SELF, pivotX(slot), Animation.RELATIVE_TO_SELF, pivotY(slot));
        AlphaAnimation alpha = new AlphaAnimation(0f, 1);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setInterpolator(new DecelerateInterpolator());
        // Higher speeds animate faster: speed 2 gives 330 - 2*50 = 230 ms. Speed 7 or
        // higher gives a negative duration, which setDuration rejects.
        set.setDuration(showDuration - speed * 50);
        // FillAfter keeps the full-size, opaque end state until the listener calls clearAnimation.
        set.setFillAfter(true);
        // The listener sits on the scale child. The set's duration applies to both children, so
        // scale ends together with alpha.
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(set);
        // Focus and clicks are enabled as soon as the animation starts, not when it ends.
        view.setFocusable(true);
        view.setClickable(true);
    }

    public static void hide(final View view, final int speed, final int slot) {
        // Unlike show, durations are set on each child and not on the set, so scale and alpha keep
        // different lengths.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, pivotX(slot), Animation.RELATIVE_TO_SELF, pivotY(slot));
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        // Alpha shrinks faster than scale, so it ends first. Speed 1 gives 230 ms scale and 220
        // ms alpha. Speed 5 gives 290 - 350 = -60 ms for alpha, so keep the speed at 4 or below.
        scale.setDuration(hideDuration - speed * 60);
        alpha.setDuration(hideDuration - speed * 70);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        // Linear timing here, where show decelerates.
        set.setInterpolator(new LinearInterpolator());
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(set);
        // Visibility, focus and clicks change right after startAnimation, without waiting for the
        // end callback.
        view.setVisibility(View.GONE);
        view.setFocusable(false);
        view.setClickable(false);
    }

    /**
     * Alpha-only version of show, with the same visibility, focus and click handling.
     */
    public static void fadeIn(final View view, final int speed, final int slot) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1);

        // Same staggering as show: speed 0 gives 330 ms, and each step removes 50 ms.
        alpha.setDuration(showDuration - speed * 50);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(alpha);
        view.setFocusable(true);
        view.setClickable(true);
    }

}
