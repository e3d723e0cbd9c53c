package com.syranix.tvojcitatdana.sharing;

import android.appwidget.AppWidgetManager;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;

/**
 * Email activity class for manage sharing quotes by email from widget.
 * 
 *
 */
public class SendWidgetEmailActivity extends SendEmailActivity {

	private QuotesApp mQuotesApp;
	
	@Override
	protected void onSetVariables() {
		// Get the ID of the widget.
		int mAppWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// INVALID_APPWIDGET_ID is the getIntExtra default, so a launch without a widget ID closes instead of sharing.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Sharing email from widget.
			this.emailIntentData = generateWidgetEmailData();
		} else {
			finish();
		}
	}

	/**
	 * Generating Email with quote data from Widget Preview.
	 * 
	 * @return EmailIntentData
	 */
	private EmailIntentData generateWidgetEmailData() {

		// Resolved lazily and reused if this method runs again on the same activity.
		if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
		
		String[] mailto = null; 
		EmailIntentData emailIntentData = new EmailIntentData();
		emailIntentData.setEDataActionTitle(getString(R.string.send_email));
		emailIntentData.setEDataActionType("application/octet-stream");
		emailIntentData.setEDataExtraEmail(mailto);

		// Subject Text
		emailIntentData.setEDataExtraSubject(mQuotesApp.getAppTitle());

		// Body Text
		String link = "http://applications.quotesapp.example/%@-%@/?quoteId=%@&ref=shareand%@";
		// Each replaceFirst fills the next "%@" from left to right: app ID, friendly URL name,
		// quote ID, then the "-email" referral suffix.
		link = link.replaceFirst("%@", ((StandAloneApp)mQuotesApp).getWidget_AppId());
		link = link.replaceFirst("%@", mQuotesApp.getFriendlyUrlName());
		link = link.replaceFirst("%@", ((StandAloneApp)mQuotesApp).getWidget_QuoteId()).replaceFirst("%@", "-email");
		// The body is the quote, a blank line, the app title, then the link.
		emailIntentData.setEDataExtraText(((StandAloneApp)mQuotesApp).getWidget_Quote() + "\n\n" + mQuotesApp.getAppTitle() + "\n" + link);

		// No attachment
		emailIntentData.setEDataExtraStream(null);

		return emailIntentData;
	}	
}
