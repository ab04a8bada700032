// Stand-in for the chart library's line data set: keeps the entries and line settings given.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
	private float mLineWidth;
	private float mCircleSize;
	private int mCircleColor;
	private int mHighLightColor;
	private boolean mDrawFilled;
	private int mFillAlpha;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Stored as given, without MPAndroidChart's clamping and dp-to-pixel conversion.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public void setDrawFilled(boolean filled) {
		mDrawFilled = filled;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}
}
