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

public class AminUtils {

    /**
     * The array needs at least five slots; a null slot is skipped, but a shorter array throws.
     * Slots 0 and 1 start at once, slot 2 at 500 ms, slot 3 at 1000 ms and slot 4 at 1500 ms.
     */
    public static void startLoading(final ImageView[] ivAmins, final Animator.AnimatorListener finalListener) {
        if (ivAmins != null) {
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            if (ivAmins[0] != null)
                ivAmins[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // Made visible just before playing, so a hidden view appears as the
                        // animation begins.
                        ivAmins[0].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(500).interpolate(interpolator).playOn(ivAmins[0]);
                    }
                });

            if (ivAmins[1] != null)
                ivAmins[1].post(new Runnable() {
                    @Override
                    public void run() {
                        ivAmins[1].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceInDown).duration(1000).interpolate(interpolator).playOn(ivAmins[1]);
                    }
                });
            if (ivAmins[2] != null)
                ivAmins[2].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAmins[2].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.Landing).duration(500).interpolate(interpolator).playOn(ivAmins[2]);
                    }
                }, 500);
            if (ivAmins[3] != null)
                ivAmins[3].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAmins[3].setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceInRight).duration(500).interpolate(interpolator).playOn(ivAmins[3]);
                    }
                }, 1000);

            // The last image starts at 1500 ms and runs 500 ms, ending near 2000 ms, after every
            // other image has finished (slot 1 ends at 1000 ms).
            if (ivAmins[4] != null)
                ivAmins[4].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivAmins[4].setVisibility(View.VISIBLE);
                        // The listener is attached only here, so it reports the end of the whole
                        // sequence and not of each image.
                        if (finalListener != null)
                            YoYo.with(Techniques.Bounce).duration(500).interpolate(interpolator).withListener(finalListener).playOn(ivAmins[4]);
                        else
                            YoYo.with(Techniques.Bounce).duration(500).interpolate(interpolator).playOn(ivAmins[4]);
                    }
                }, 1500);
        }
    }

    public static void startHomeLanding(final ImageView ivMainTop, final ImageView ivMainBottom) {
        // If either view is null, neither one is animated.
        if (ivMainBottom != null && ivMainTop != null) {
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            // Both 800 ms animations start together, the top one sliding in from the left and the
            // bottom one from the right.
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
     * Does nothing for a null view; otherwise it runs one 2000 ms bounce from the right.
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
