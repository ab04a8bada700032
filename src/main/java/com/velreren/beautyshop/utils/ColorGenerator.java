package com.velreren.beautyshop.utils;

/**
 * The round letter icons' colour for a key; hands on to the TextDrawable palette, so a key gets
 * the same colour here as in the lists that use that library's ColorGenerator.
 */
public class ColorGenerator {
	public static final ColorGenerator MATERIAL = new ColorGenerator(
			com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL);

	private final com.amulyakhare.textdrawable.util.ColorGenerator mGenerator;

	private ColorGenerator(com.amulyakhare.textdrawable.util.ColorGenerator generator) {
		mGenerator = generator;
	}

	public int getColor(Object key) {
		return mGenerator.getColor(key);
	}
}
