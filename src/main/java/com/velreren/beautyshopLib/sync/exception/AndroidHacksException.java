/*
 * Checked exception carrying only a message.
 */
package com.velreren.beautyshopLib.sync.exception;

public class AndroidHacksException extends Exception {
	private static final long serialVersionUID = 1L;

	public AndroidHacksException(String msg) {
		super(msg);
	}
}
