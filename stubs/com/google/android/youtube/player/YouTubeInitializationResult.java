/* Stand-in for the YouTube Android Player API (not served by any registry): the outcomes an
 * initialization can report, those the app checks. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	CLIENT_LIBRARY_UPDATE_REQUIRED,
	DEVELOPER_KEY_INVALID,
	INVALID_APPLICATION_SIGNATURE,
	SERVICE_DISABLED,
	SERVICE_INVALID,
	SERVICE_MISSING,
	SERVICE_VERSION_UPDATE_REQUIRED,
	NETWORK_ERROR,
	ERROR_CONNECTING_TO_SERVICE
}
