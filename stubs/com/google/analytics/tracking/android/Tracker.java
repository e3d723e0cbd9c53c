/* Stand-in for the Google Analytics v3 SDK (not served by any registry): a tracker that sends
 * nothing over the network but keeps every hit it is given, in send order, so tests can read them. */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	/** Records a copy of the hit; nothing leaves the process. */
	public synchronized void send(Map<String, String> params) {
		mSentHits.add(params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(params));
	}

	/** Test accessor: a snapshot of every hit sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mSentHits));
	}

	/** Test helper: forgets the hits sent so far. */
	public synchronized void clearSentHits() {
		mSentHits.clear();
	}
}
