/*
 * Plays entrance animations with the YoYo library on views that start hidden: each view is made
 * visible inside a Runnable posted to it, and then an animation runs with a shared
 * accelerate-decelerate interpolator. startLoading staggers five images so that each appears in
 * turn and reports the end of the whole sequence through an optional listener. The two landing
 * methods animate one or two views at once.
 */
package com.velreren.beautyshopLib.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class AnimUtils {

    /**
     * At least five slots are required; a null slot is skipped, but a shorter array throws. Slots
     * 0 and 1 start at once, slot 2 at 500 ms, slot 3 at 1000 ms and slot 4 at 1500 ms.
     */
    public static void startLoading(final ImageView[] ivAnims, final Animator.AnimatorListener finalListener) {
        if (ivAnims != null) {
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            if (ivAnims[0] != null)
                ivAnims[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is set right before playing, so a hidden view shows up as its
                        // animation starts.
                        ivAnims[0].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(500).interpolate(interpolator).playOn(ivAnims[0]);
                    }
                });

            if (ivAnims[1] != null)
                ivAnims[1].post(new Runnable() {
                    @Override
                    public void run() {
                        ivAnims[1].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceInDown).duration(1000).interpolate(interpolator).playOn(ivAnims[1]);
                    }
                });
            if (ivAnims[2] != null)
                ivAnims[2].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAnims[2].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.Landing).duration(500).interpolate(interpolator).playOn(ivAnims[2]);
                    }
                }, 500);
            if (ivAnims[3] != null)
                ivAnims[3].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAnims[3].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceInRight).duration(500).interpolate(interpolator).playOn(ivAnims[3]);
                    }
                }, 1000);

            // The final image starts at 1500 ms and lasts 500 ms, finishing near 2000 ms, after
            // the others end (slot 1 finishes at 1000 ms).
            if (ivAnims[4] != null)
                ivAnims[4].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAnims[4].setVisibility(View.VISIBLE);
                        // Only this animation carries the listener, so it fires once for the whole
                        // sequence.
                        if (finalListener != null)
                            YoYo.with(Techniques.Bounce).duration(500).interpolate(interpolator).withListener(finalListener).playOn(ivAnims[4]);
                        else
                            YoYo.with(Techniques.Bounce).duration(500).interpolate(interpolator).playOn(ivAnims[4]);
                    }
                }, 1500);
        }
    }

    public static void startHomeLanding(final ImageView ivMainTop, final ImageView ivMainBottom) {
        // Both views are required; if one is null, nothing is animated.
        if (ivMainBottom != null && ivMainTop != null) {
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            // The two 800 ms slides start together, the top one from the left and the bottom one
            // from the right.
            ivMainTop.post(new Runnable() {
                @Override
                public void run() {
                    ivMainTop.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft).duration(800).interpolate(interpolator).playOn(ivMainTop);
                }
            });
            ivMainBottom.post(new Runnable() {
                @Override
                public void run() {
                    ivMainBottom.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight).duration(800).interpolate(interpolator).playOn(ivMainBottom);
                }
            });
        }
    }

    /**
     * A null view is ignored; otherwise it runs a single 2000 ms bounce from the right.
     */
    public static void startMyShopLanding(final TextView tvValue) {
        if (tvValue != null) {
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            tvValue.post(new Runnable() {
                @Override
                public void run() {
                    tvValue.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.BounceInRight).duration(2000).interpolate(interpolator).playOn(tvValue);
                }
            });
        }
    }

}
