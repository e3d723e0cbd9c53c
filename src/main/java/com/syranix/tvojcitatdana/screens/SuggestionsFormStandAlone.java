package com.syranix.tvojcitatdana.screens;

import com.syranix.quotes.shared.screens.SuggestionsForm;
import com.syranix.tvojcitatdana.app.StandAloneApp;

/**
 * Suggestions form bound to this app's application singleton.
 */
public class SuggestionsFormStandAlone extends SuggestionsForm {

	@Override
	protected void setApplicationClass() {
		if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
	}
}
