/* Stand-in for the YouTube Android Player API (not served by any registry): with no YouTube app
 * here, the player intent is a plain ACTION_VIEW on the video's watch URL, with the video id in
 * the "video_id" extra and the other arguments as extras too. */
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
		intent.putExtra("start_time_millis", timeMillis);
		intent.putExtra("autoplay", autoplay);
		intent.putExtra("lightbox_mode", lightboxMode);
		return intent;
	}
}
