/*
 * Declares one string constant, NOT_TIP, whose value equals its name.
 */
package com.velreren.beautyshop.something;

public interface ShareConfig {

	public static final String NOT_TIP = "NOT_TIP";
}
