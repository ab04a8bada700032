package com.velreren.utils;

/**
 * android.util.Log, written only in developer mode (Const2.DEVELOPER_MODE2).
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Const2.DEVELOPER_MODE2)
			android.util.Log.d(tag, msg);
	}
}
