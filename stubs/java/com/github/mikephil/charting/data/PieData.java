// Stand-in for the chart library's pie chart data: x labels and the one pie data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
	private List<String> mXVals;
	private PieDataSet mDataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}
}
