// Stand-in for the chart library's y axis: keeps the formatter and settings given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
	private ValueFormatter mValueFormatter;
	private int mLabelCount;
	private boolean mForceLabels;

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}
}
