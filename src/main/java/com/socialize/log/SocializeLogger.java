package com.socialize.log;

import android.util.Log;

/**
 * Writes debug messages to the Android log under the tag "Socialize" when debug is on.
 */
public class SocializeLogger {

	public static final String LOG_TAG = "Socialize";

	private final boolean debugEnabled;

	public SocializeLogger(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void debug(String message) {
		Log.d(LOG_TAG, message);
	}
}
