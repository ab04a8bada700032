// Stand-in for the chart library's pie chart: a plain View that keeps its data and settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
	private boolean mUsePercentValues;
	private String mCenterText;
	private boolean mRotationEnabled = true;
	private float mRotationAngle;
	private boolean mDrawHole = true;
	private boolean mDrawCenterText = true;
	private int mCenterTextColor;
	private float mCenterTextSize;
	private float mHoleRadius;
	private boolean mHoleColorTransparent;
	private float mTransparentCircleRadius;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setCenterTextColor(int color) {
		mCenterTextColor = color;
	}

	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setHoleColorTransparent(boolean enabled) {
		mHoleColorTransparent = enabled;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	/**
	 * Ignores highs and only invalidates, unlike MPAndroidChart, which stores the highlights
	 * before redrawing.
	 */
	public void highlightValues(Object[] highs) {
		invalidate();
	}
}
