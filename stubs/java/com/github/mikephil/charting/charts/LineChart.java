// Stand-in for the chart library's line chart: a plain View that keeps its data, axes and settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Every setter here only stores its flag, and nothing reads these fields, so none changes drawing
 * or touch handling.
 */
public class LineChart extends Chart<LineData> {
	private YAxis mAxisLeft = new YAxis();
	private YAxis mAxisRight = new YAxis();
	private XAxis mXAxis = new XAxis();
	private boolean mDrawBorders;
	private boolean mDrawGridBackground = true;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mDoubleTapToZoomEnabled = true;
	private boolean mHighlightPerDragEnabled = true;
	private boolean mPinchZoom;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoomEnabled = enabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled) {
		mHighlightPerDragEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}
}
