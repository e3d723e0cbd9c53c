/*
 * Supplies the shared Facebook sharing activity with the standalone application singleton as its
 * QuotesApp instance.
 */
package com.syranix.tvojcitatdana.sharing;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.sharing.FacebookActivity;
import com.syranix.tvojcitatdana.app.StandAloneApp;

public class FacebookStandAloneActivity extends FacebookActivity {

	
	@Override
	protected QuotesApp getApplicationClass() {
		return StandAloneApp.getInstance();
	}
}
