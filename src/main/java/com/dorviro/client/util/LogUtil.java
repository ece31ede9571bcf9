/*
 * Thin wrappers: log writes at info level to logcat, print to standard output.
 */
package com.dorviro.client.util;

import android.util.Log;

public final class LogUtil {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void print(String msg) {
		System.out.println(msg);
	}
}
