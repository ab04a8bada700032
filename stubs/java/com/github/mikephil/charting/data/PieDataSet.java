// Stand-in for the chart library's pie data set: keeps the entries and slice settings given.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {
	private float mSliceSpace;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float space) {
		mSliceSpace = space;
	}
}
