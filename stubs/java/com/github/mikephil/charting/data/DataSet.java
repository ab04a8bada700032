// Stand-in for the chart library's data set base: keeps the entries, label and settings given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {
	protected List<Entry> mYVals;
	protected String mLabel;
	protected List<Integer> mColors = new ArrayList<Integer>();
	protected boolean mDrawValues = true;

	public DataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}
}
