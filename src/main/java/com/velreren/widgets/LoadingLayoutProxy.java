/*
 * Gives a pull-to-refresh view's loading texts and drawable their setters, plus a text colour. The
 * label, drawable and typeface calls go through to the library's default loading layout proxy.
 * setTextColor instead walks the pull-to-refresh view tree and recolours the TextViews carrying
 * the pull text ids.
 */
package com.velreren.widgets;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.publicLib.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pull-to-refresh view's loading layouts, with their text colour as well.
 */
public class LoadingLayoutProxy implements ILoadingLayout {
	private final PullToRefreshBase<?> mPtr;

	/**
	 * Package-private; the pull-to-refresh layouts in this package create it around their own
	 * view.
	 */
	LoadingLayoutProxy(PullToRefreshBase<?> ptr) {
		mPtr = ptr;
	}

	/** 下拉提示文字颜色 */
	public void setTextColor(int color) {
		// Starts the tree walk at the pull-to-refresh view itself.
		setTextColor(mPtr, color);
	}

	private void setTextColor(View view, int color) {
		// Skips the refreshable content, the list or web view, so that subtree is neither walked
		// nor recoloured.
		if (view == mPtr.getRefreshableView())
			return;
		// Only TextViews with the two pull text ids change colour. Any other view that is not a
		// ViewGroup ends the walk on that branch.
		if (view instanceof TextView
				&& (view.getId() == R.id.pull_to_refresh_text || view.getId() == R.id.pull_to_refresh_sub_text)) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setTextColor(group.getChildAt(i), color);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// The library's proxy is fetched again on every call rather than kept.
		mPtr.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mPtr.getLoadingLayoutProxy().setLoadingDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPtr.getLoadingLayoutProxy().setPullLabel(pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mPtr.getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mPtr.getLoadingLayoutProxy().setReleaseLabel(releaseLabel);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mPtr.getLoadingLayoutProxy().setTextTypeface(tf);
	}
}
