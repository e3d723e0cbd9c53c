/* Stand-in for the YouTube Android Player API (not served by any registry): with no YouTube app
 * here, the player intent is a plain ACTION_VIEW on the video's watch URL, with the video id in
 * the "video_id" extra. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
		intent.putExtra("video_id", videoId);
		return intent;
	}
}
