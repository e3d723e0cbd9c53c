package com.syranix.tvojcitatdana.sharing;

import android.appwidget.AppWidgetManager;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.TwitterShare;
import com.syranix.quotes.shared.sharing.TwitterActivity;
import com.syranix.tvojcitatdana.app.StandAloneApp;

/**
 * Twitter activity class for manage sharing quotes to Twitter from widget.
 * 
 *
 */
public class TwitterWidgetActivity extends TwitterActivity {

	private QuotesApp mQuotesApp;
	
	@Override
	protected void onSetVariables() {
		// Get the ID of the widget.
		int mAppWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Sharing Twitter quote from widget.
			this.twShare = generateWidgetTwitterData();
		} else {
			finish();
		}
	}

	/**
	 * Generating App with quote data from Widget Preview.
	 * 
	 * @return TwitterShare
	 */
	private TwitterShare generateWidgetTwitterData() {
		// Resolved lazily and reused if this method runs again on the same activity.
		if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
		
		TwitterShare twShare = new TwitterShare();
		twShare.setTwShQuote(((StandAloneApp)mQuotesApp).getWidget_Quote());
		// The app ID comes from the widget fields, not from getAppIdSelected as in the Facebook
		// widget flow.
		twShare.setTwShAppId(((StandAloneApp)mQuotesApp).getWidget_AppId());
		twShare.setTwShFriendlyUrlName(mQuotesApp.getFriendlyUrlName());
		twShare.setTwShQuoteId(((StandAloneApp)mQuotesApp).getWidget_QuoteId());
		// The getHashtag value is stored without "#", so the prefix is added here.
		twShare.setTwShHashtag("#"+mQuotesApp.getHashtag());
		twShare.setTwShTipoAlerta(2);
		return twShare;
	}
}
