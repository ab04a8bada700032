// Stand-in for the chart library's easing choices.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseOutBack
	}
}
