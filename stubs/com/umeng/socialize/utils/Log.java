package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's log helper (the SDK is not served by any registry here):
 * writes to Android's log under the tag "umeng".
 */
public class Log {
	public static void e(String msg) {
		android.util.Log.e("umeng", msg);
	}
}
