/*
 * Animates a view's layout height from one pixel value to another over 500 ms with ease-in-out
 * timing, writing each frame's value into the view's LayoutParams and requesting a layout.
 */
package com.dravedex.guias.alpelupe.util;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationUtils {

    public static void animateHeight(View view, int from, int to) {

        ValueAnimator anim = ValueAnimator.ofInt(from, to).setDuration(500);
        // The view must already have LayoutParams, and each frame mutates that same params object.
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = val;
            view.requestLayout();
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(anim);
        animatorSet.start();

    }

}
