// Stand-in for the chart library's line chart data: x labels and the line data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private List<String> mXVals;
	private List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}
}
