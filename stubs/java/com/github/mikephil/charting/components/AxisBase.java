// Stand-in for the chart library's axis base: keeps the grid settings given.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
	protected boolean mDrawGridLines = true;
	protected int mGridColor;
	protected float mGridLineWidth;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setGridLineWidth(float width) {
		mGridLineWidth = width;
	}
}
