/*
 * Has no screen of its own. onCreate takes the share from Communicator, opens the web tweet page
 * and finishes. getTweet is static, so BaseSherlockFragmentActivity builds the same text for the
 * Twitter app.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.TwitterShare;
import com.syranix.quotes.shared.utils.Utils;

/**
 * Opens the tweet page of twShare's quote, then finishes.
 */
public class TwitterActivity extends Activity {

	protected TwitterShare twShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetVariables();
		if (twShare != null) {
			try {
				// Uri.encode escapes the spaces, newlines and "#" of the tweet, so it stays one
				// text query parameter; without it the hashtag would start the uri's fragment.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(getTweet(twShare)))));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	/**
	 * The quote handed on by the screen that started this one.
	 */
	protected void onSetVariables() {
		if (Communicator.getObjeto() instanceof TwitterShare) {
			twShare = (TwitterShare) Communicator.getObjeto();
		}
	}

	/**
	 * The quote, its link and the hashtag.
	 */
	public static String getTweet(TwitterShare twShare) {
		// The parts are joined with single spaces, for example "Quote link #tag".
		return twShare.getTwShQuote() + " "
				+ Utils.getQuoteLink(twShare.getTwShAppId(), twShare.getTwShFriendlyUrlName(), twShare.getTwShQuoteId(), "-twitter")
				+ " " + twShare.getTwShHashtag();
	}
}
