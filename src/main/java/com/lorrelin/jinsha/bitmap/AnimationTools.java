/*
 * Starts view animations: an endless blink, a quick grow-in from the centre and an endless
 * spreading glow, the last two built from one shared scale-plus-fade set.
 */
package com.lorrelin.jinsha.bitmap;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AnimationTools {

    /**
     * Keeps the view blinking, to draw the eye to it.
     */
    public static void startFadingAnimation(View view, Activity activity) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(800);
        // REVERSE makes each repeat run back from 0.3 to full, so one blink takes 1600 ms.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Grows the view from nothing to its size.
     */
    public static void startScaleUpAnimation(View view) {
        // Alpha stays at 1, so only the scale changes.
        startScaleUpAnimation(view, 0f, 1f, 1f, 1f);
    }

    /**
     * A glow that keeps spreading out and fading over duration milliseconds.
     */
    public static void startScaleUpAnimation(ImageView view, int duration, Activity activity) {
        AnimationSet set = scaleAndFade(0f, 1f, 1f, 0f);
        set.setDuration(duration);
        // The repeat count goes on each child, so both scale and fade restart together.
        for (int i = 0; i < set.getAnimations().size(); i++) {
            set.getAnimations().get(i).setRepeatCount(Animation.INFINITE);
        }
        view.startAnimation(set);
    }

    public static void startScaleUpAnimation(View view, float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet set = scaleAndFade(fromScale, toScale, fromAlpha, toAlpha);
        set.setDuration(300);
        view.startAnimation(set);
    }

    private static AnimationSet scaleAndFade(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        // true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // Same factor on both axes, pivoted at the view's centre (0.5 of its own size), so it
        // grows outward evenly.
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        return set;
    }
}
