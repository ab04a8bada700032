/*
 * Colours the area behind a translucent status bar. On API 19 and above, a view as tall as the
 * status bar is added at the top of the window's decor view, hidden at first. The setters show it
 * or set its background. Below API 19 the constructor returns early, and every setter finds no
 * view and does nothing.
 */
package com.velreren.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色: with a translucent status bar (API 19+), a view of the status bar's height at the top
 * of the window's decor view carries the tint. Below API 19 it does nothing.
 */
public class SystemBarTintManager {
	/**
	 * Stays null below API 19; each setter checks for null.
	 */
	private View mStatusBarTintView;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public SystemBarTintManager(Activity activity, boolean translucentStatus) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;
		// The translucent flag is only added when asked for, but the tint view is added either
		// way.
		if (translucentStatus)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int height = 0;
		// The framework's status_bar_height dimension gives the height; if it is not found the
		// height stays 0, so the tint view has no height.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0)
			height = activity.getResources().getDimensionPixelSize(resId);
		mStatusBarTintView = new View(activity);
		// Stays hidden until setStatusBarTintEnabled(true) is called.
		mStatusBarTintView.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
				Gravity.TOP);
		((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView, params);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null)
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null)
			mStatusBarTintView.setBackgroundResource(res);
	}

	public void setStatusBarTintColor(int color) {
		if (mStatusBarTintView != null)
			mStatusBarTintView.setBackgroundColor(color);
	}
}
