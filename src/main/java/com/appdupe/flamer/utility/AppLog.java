/*
 * Writes the message under the tag to the Android log at debug level.
 */
package com.appdupe.flamer.utility;

public class AppLog {
	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
