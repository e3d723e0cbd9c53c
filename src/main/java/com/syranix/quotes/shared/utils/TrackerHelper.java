/*
 * Lazily builds one shared holder around a Google Analytics tracker and hands out that same
 * tracker on every later request.
 */
package com.syranix.quotes.shared.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class TrackerHelper {

	private static TrackerHelper mTrackerHelper;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaManualTracker;   

    private TrackerHelper(Context context, String trackingId){
        mGaInstance = GoogleAnalytics.getInstance(context);
        mGaManualTracker = mGaInstance.getTracker(trackingId);
    }   

    /**
     * Only the first call's context and trackingId are used; later calls return the existing
     * instance even if they pass a different id.
     */
    public static TrackerHelper getInstance(
    		Context context, String trackingId){      
        if (mTrackerHelper == null) {
        	mTrackerHelper = new TrackerHelper(context, trackingId);
        }   
        return mTrackerHelper;
    }

    public Tracker getTracker() {
        return mGaManualTracker;
    }
	
}
