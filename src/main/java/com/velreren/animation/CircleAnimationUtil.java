/*
 * Animates a round snapshot of one view flying to another over the whole window. The chained
 * setters store the activity and the two views; startAnimation renders the target into a round
 * bitmap, adds it as an ImageView to the decor view, and runs four animators together that move it
 * from the target's center to the destination's center while it shrinks to a fifth of its size.
 * The overlay is removed when the animation ends.
 */
package com.velreren.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 加入动画: a round copy of the target view flies over the activity to the destination view,
 * shrinking on the way. attachActivity(a).setTargetView(v).setDestView(d).startAnimation().
 */
public class CircleAnimationUtil {
	private static final int DURATION = 800;

	private Activity mActivity;
	private View mTargetView;
	private View mDestView;

	public CircleAnimationUtil attachActivity(Activity activity) {
		mActivity = activity;
		return this;
	}

	public CircleAnimationUtil setTargetView(View view) {
		mTargetView = view;
		return this;
	}

	public CircleAnimationUtil setDestView(View view) {
		mDestView = view;
		return this;
	}

	public void startAnimation() {
		// A view that has not been laid out has width or height 0, and Bitmap.createBitmap rejects
		// zero sizes, so the animation is skipped.
		if (mActivity == null || mTargetView == null || mDestView == null || mTargetView.getWidth() == 0
				|| mTargetView.getHeight() == 0)
			return;
		final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		// The diameter is the shorter side, so the circle fits inside the target.
		int size = Math.min(mTargetView.getWidth(), mTargetView.getHeight());
		final ImageView circle = new ImageView(mActivity);
		circle.setImageBitmap(circleBitmap(mTargetView, size));

		int[] from = new int[2];
		int[] to = new int[2];
		int[] origin = new int[2];
		mTargetView.getLocationInWindow(from);
		mDestView.getLocationInWindow(to);
		// Positions are made relative to the decor view because the circle's translations are
		// measured from the decor's top-left, where it is added.
		decor.getLocationInWindow(origin);
		decor.addView(circle, new FrameLayout.LayoutParams(size, size));

		// Adding half the surplus centers the square circle on the view: a 200x100 target at
		// window x 40 with the decor at 0 gives size 100 and startX 40 + 50 = 90.
		float startX = from[0] - origin[0] + (mTargetView.getWidth() - size) / 2f;
		float startY = from[1] - origin[1] + (mTargetView.getHeight() - size) / 2f;
		float endX = to[0] - origin[0] + (mDestView.getWidth() - size) / 2f;
		float endY = to[1] - origin[1] + (mDestView.getHeight() - size) / 2f;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(circle, "translationX", startX, endX),
				ObjectAnimator.ofFloat(circle, "translationY", startY, endY),
				ObjectAnimator.ofFloat(circle, "scaleX", 1f, 0.2f), ObjectAnimator.ofFloat(circle, "scaleY", 1f, 0.2f));
		set.setDuration(DURATION);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the overlay at the end keeps repeated runs from leaving circles in the
				// decor view.
				decor.removeView(circle);
			}
		});
		set.start();
	}

	private static Bitmap circleBitmap(View view, int size) {
		Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(snapshot));
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader fills whatever shape is drawn with the snapshot's own pixels, which here
		// gives the circle the view's image.
		paint.setShader(new BitmapShader(snapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(out);
		// Shifting by half the surplus crops to the centered square: for a 200x100 view the canvas
		// moves 50 left, so the circle drawn at the snapshot's center (100,50) with radius 50
		// lands at (50,50) in the 100x100 output.
		canvas.translate(-(view.getWidth() - size) / 2f, -(view.getHeight() - size) / 2f);
		canvas.drawCircle(view.getWidth() / 2f, view.getHeight() / 2f, size / 2f, paint);
		return out;
	}
}
