// Stand-in for the chart library's base of legends and axes: keeps the text settings given.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
	protected boolean mEnabled = true;
	protected int mTextColor;
	protected Typeface mTypeface;
	protected float mTextSize;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTypeface(Typeface tf) {
		mTypeface = tf;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}
}
