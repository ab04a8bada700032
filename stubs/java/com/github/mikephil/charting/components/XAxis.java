// Stand-in for the chart library's x axis: keeps the settings given.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}
}
