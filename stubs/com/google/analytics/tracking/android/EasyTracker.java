/* Stand-in for the Google Analytics v3 SDK (not served by any registry): one process-wide tracker
 * that is also a Tracker, so it keeps its hits the same way; activity start/stop send nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		// No automatic screen hits in the stand-in.
	}

	public void activityStop(Activity activity) {
		// Nothing to flush.
	}
}
