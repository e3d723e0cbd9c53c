/* Stand-in for the Crashlytics SDK (not served by any registry): start() only notes that it ran
 * and logException() writes the exception to android.util.Log; nothing is reported anywhere. */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void start(Context context) {
		Log.d(TAG, "start() (stand-in, no reporting)");
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}
}
