/* Stand-in for the YouTube Android Player API (not served by any registry): remembers the video id
 * it is asked to show until it is released. There is no network, so no thumbnail is ever drawn into
 * the view. */
package com.google.android.youtube.player;

public class YouTubeThumbnailLoader {

	private String mVideoId;

	public void setVideo(String videoId) {
		mVideoId = videoId;
	}

	public void release() {
		mVideoId = null;
	}

	/** Test accessor: the id last passed to setVideo, or null before it and after release. */
	public String getVideoId() {
		return mVideoId;
	}
}
