// Stand-in for the chart library's legend: keeps the settings given.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendForm {
		CIRCLE
	}

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	private LegendForm mForm;
	private float mFormSize;
	private LegendPosition mPosition;

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public void setFormSize(float size) {
		mFormSize = size;
	}

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}
}
