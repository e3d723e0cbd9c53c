/* Stand-in for the YouTube Android Player API (not served by any registry): a plain ImageView
 * whose initialize() always succeeds, posting onInitializationSuccess with a loader for this view
 * to the main looper. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

	public interface OnInitializedListener {
		void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

		void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
	}

	private YouTubeThumbnailLoader mLoader;

	public YouTubeThumbnailView(Context context) {
		super(context);
	}

	public void initialize(String developerKey, final OnInitializedListener listener) {
		final YouTubeThumbnailLoader loader = new YouTubeThumbnailLoader();
		mLoader = loader;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationSuccess(YouTubeThumbnailView.this, loader);
			}
		});
	}

	/** Test accessor: the loader made by the last initialize() call, or null before it. */
	public YouTubeThumbnailLoader getThumbnailLoader() {
		return mLoader;
	}
}
