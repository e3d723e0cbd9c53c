/* Stand-in for the Google Analytics v3 SDK (not served by any registry): builds hit maps with
 * "&t" as the hit type, "&ec"/"&ea"/"&el"/"&ev" for events and "&exd"/"&exf" for exceptions.
 * Null arguments are left out of the map. */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	private MapBuilder() {
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.put("&t", "event");
		builder.put("&ec", category);
		builder.put("&ea", action);
		builder.put("&el", label);
		builder.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		MapBuilder builder = new MapBuilder();
		builder.put("&t", "exception");
		builder.put("&exd", description);
		builder.put("&exf", fatal == null ? null : (fatal.booleanValue() ? "1" : "0"));
		return builder;
	}

	private void put(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(mParams);
	}
}
