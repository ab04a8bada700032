/*
 * Formats chart values as whole numbers for the charting library's ValueFormatter, with halves
 * rounded up: 2.5 becomes "3", 2.4 becomes "2" and -2.5 becomes "-3".
 */
package com.velreren.beautyshop.fragment;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MyValueFormat implements ValueFormatter {

	public DecimalFormat decimalFormat;

	public MyValueFormat() {
		// The pattern "#0" keeps at least one digit, so 0.4 prints as "0".
		decimalFormat = new DecimalFormat("#0");
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	@Override
	public String getFormattedValue(float value) {
		return decimalFormat.format(value);
	}

}
