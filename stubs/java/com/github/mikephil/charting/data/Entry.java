// Stand-in for the chart library's data point: a value at an x index.
package com.github.mikephil.charting.data;

public class Entry {
	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}
}
