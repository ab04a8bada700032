/*
 * Puts the caller's content into a vertical column: the first row is the pointer image and the
 * second is a frame that takes the content. showAsPointer works out where the popup's left edge
 * will land and sets the pointer's margin to match before it shows the popup below the anchor.
 */
package com.velreren.beautyshop.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A drop-down popup whose content sits under a small pointer image; showAsPointer places the
 * pointer under the middle of the anchor.
 */
public class PointerPopupWindow extends PopupWindow {
	private LinearLayout mContainer;
	private ImageView mPointerView;
	private FrameLayout mContent;

	public PointerPopupWindow(Context context, int width) {
		super(context);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Being both focusable and outside-touchable lets a tap outside close the popup; the
		// transparent background leaves only the content visible.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mPointerView = new ImageView(context);
		mContainer.addView(mPointerView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mContent = new FrameLayout(context);
		mContainer.addView(mContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Calls the parent's setContentView directly, because this class overrides setContentView
		// to fill mContent instead.
		super.setContentView(mContainer);
	}

	public void setPointerImageRes(int resId) {
		mPointerView.setImageResource(resId);
	}

	@Override
	public void setContentView(View contentView) {
		mContent.removeAllViews();
		mContent.addView(contentView);
	}

	public void showAsPointer(View anchor, int xoff, int yoff) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup is kept inside the screen, so its left edge is anchor x + xoff clamped to it.
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int popupLeft = Math.max(0, Math.min(location[0] + xoff, screenWidth - getWidth()));
		// Measured here because the pointer may not be laid out yet, and the next lines need its
		// width.
		mPointerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPointerView.getLayoutParams();
		// Example: an anchor at x 100 with width 200, xoff 0, a 1080-pixel screen and a 600-pixel
		// popup give popupLeft 100. A 20-pixel pointer then gets a margin of 100+100-10-100 = 90,
		// which puts its centre at 200, the anchor's centre. A negative margin is held at 0.
		lp.leftMargin = Math.max(0, location[0] + anchor.getWidth() / 2 - mPointerView.getMeasuredWidth() / 2 - popupLeft);
		mPointerView.setLayoutParams(lp);
		showAsDropDown(anchor, xoff, yoff);
	}
}
