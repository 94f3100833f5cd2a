/*
 * Ties a dialog to a view animation. When the animation starts, the icon's frame animation runs
 * and the label is hidden; when it ends, the dialog is dismissed and the frames stop. setup must
 * run before the animation starts, because the callbacks read its fields.
 */
package com.calvotra.quickandeasy.assistivetouch.animation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationDialogListener implements Animation.AnimationListener {

    Context context;

    ImageView icon;
    TextView label;
    Dialog dialog;

    public void setup(Context context, ImageView icon, TextView label, Dialog dialog) {
        this.context = context;
        this.icon = icon;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
        // The icon must hold an AnimationDrawable; any other drawable makes this cast throw.
        AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
        drawable.stop();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
        drawable.start();
        label.setVisibility(View.GONE);
    }

}
