/*
 * Static wrappers around overridePendingTransition that choose enter and exit animations when
 * switching activities. Each takes effect when called right after startActivity or finish. An
 * enter resource of 0 leaves the incoming activity unanimated.
 */
package com.calvotra.quickandeasy.assistivetouch.animation;

import android.app.Activity;

import com.calvotra.quickandeasy.assistivetouch.R;

public class ActivityTransitions {

    public static void enterSlide(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void exitSlide(Activity activity) {
        activity.overridePendingTransition(0, R.anim.slide_out);
    }

    public static void exitFade(Activity activity) {
        activity.overridePendingTransition(0, R.anim.enter_activity_out);
    }
}
