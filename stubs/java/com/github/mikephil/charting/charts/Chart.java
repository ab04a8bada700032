// Stand-in for the chart library's chart base: a plain View that keeps its data and settings, drawing nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {
	protected T mData;
	protected Legend mLegend = new Legend();
	protected String mDescription;
	protected String mNoDataText;
	protected boolean mTouchEnabled = true;
	protected boolean mHighlightEnabled = true;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	/**
	 * Only invalidates and ignores the duration, unlike MPAndroidChart, which animates the values
	 * in over time.
	 */
	public void animateX(int durationMillis) {
		invalidate();
	}

	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}
}
