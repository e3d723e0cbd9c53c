/* Stand-in for the MoPub ads SDK (not served by any registry): an empty banner container. It
 * loads no ad; loadAd() posts a NO_FILL failure to the main looper, delivered to the listener set
 * when it runs (none if unset or destroyed by then). */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener mListener;
	private boolean mDestroyed;

	public MoPubView(Context context) {
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		if (mDestroyed) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BannerAdListener listener = mListener;
				if (!mDestroyed && listener != null) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
