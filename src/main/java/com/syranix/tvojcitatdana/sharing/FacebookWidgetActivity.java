package com.syranix.tvojcitatdana.sharing;

import android.appwidget.AppWidgetManager;

import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.tvojcitatdana.app.StandAloneApp;

/**
 * Facebook activity class for manage sharing quotes to Facebook from widget.
 * 
 *
 */
public class FacebookWidgetActivity extends FacebookStandAloneActivity {

	/* (non-Javadoc)
	 * @see com.syranix.quotes.shared.sharing.FacebookActivity#onSetVariables()
	 */
	@Override
	protected void onSetVariables() {
		// Get the ID of the widget.
		int mAppWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// INVALID_APPWIDGET_ID means the intent carried no widget ID, as it is the default passed to
		// getIntExtra.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Sharing Facebook quote from widget.
			fcShare = generateWidgetFacebookData();
		} else {
			// Without a widget ID there is no quote to share, so the activity closes and fcShare
			// stays unset.
			finish();
		}
	}

	/**
	 * Generating App with quote data from Widget Preview.
	 * 
	 * @return FacebookShare
	 */
	private FacebookShare generateWidgetFacebookData() {
		FacebookShare fcShare = new FacebookShare();
		fcShare.setFcShAppId(this.getApplicationClass().getAppIdSelected());
		fcShare.setFcShFriendlyUrlName(this.getApplicationClass()
				.getFriendlyUrlName());
		fcShare.setFcShAppTitle(this.getApplicationClass().getAppTitle());
		// The quote ID and text come from StandAloneApp's widget fields, not from the quotes shown
		// in the app, so the cast is required.
		fcShare.setFcShQuoteId(((StandAloneApp) this.getApplicationClass())
				.getWidget_QuoteId());
		fcShare.setFcShQuote(((StandAloneApp) this.getApplicationClass())
				.getWidget_Quote());
		return fcShare;
	}
}
