// Stand-in for the chart library's unit helpers.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}
}
