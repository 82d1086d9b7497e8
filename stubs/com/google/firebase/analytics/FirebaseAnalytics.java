// Stand-in for the Firebase Analytics SDK, which no registry here serves: logs events locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private boolean collectionEnabled = true;

	public static final class Event {
		public static final String SCREEN_VIEW = "screen_view";
	}

	public static final class Param {
		public static final String SCREEN_NAME = "screen_name";
		public static final String SCREEN_CLASS = "screen_class";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * This stub keeps the flag only in memory for the process, whereas the real SDK keeps this
	 * setting across app restarts.
	 */
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void setUserId(String id) {
		Log.d(TAG, "user id " + id);
	}

	public void logEvent(String name, Bundle params) {
		if (collectionEnabled) {
			Log.d(TAG, "event " + name + " " + params);
		}
	}
}
