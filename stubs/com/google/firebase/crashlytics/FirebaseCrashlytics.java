// Stand-in for the Firebase Crashlytics SDK, which no registry here serves: logs reports locally.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.w("FirebaseCrashlytics", "recorded", throwable);
	}
}
