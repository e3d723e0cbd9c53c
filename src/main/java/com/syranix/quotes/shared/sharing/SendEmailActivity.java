/*
 * Has no screen of its own. onCreate takes the e-mail from Communicator, opens a chooser with an
 * ACTION_SEND intent built from it, and finishes in the same call. A subclass can override
 * onSetVariables to supply the data another way.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.EmailIntentData;

/**
 * Opens the chooser of the e-mail apps with the e-mail of emailIntentData, then finishes.
 */
public class SendEmailActivity extends Activity {

	protected EmailIntentData emailIntentData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetVariables();
		// When no e-mail was handed on, nothing is sent and the activity just closes.
		if (emailIntentData != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(emailIntentData.getEDataActionType());
			if (emailIntentData.hasEDataExtraEmail()) {
				intent.putExtra(Intent.EXTRA_EMAIL, emailIntentData.getEDataExtraEmail());
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, emailIntentData.getEDataExtraSubject());
			intent.putExtra(Intent.EXTRA_TEXT, emailIntentData.getEDataExtraText());
			if (emailIntentData.hasEDataExtraStream()) {
				intent.putExtra(Intent.EXTRA_STREAM, emailIntentData.getEDataExtraStream());
			}
			startActivity(Intent.createChooser(intent, emailIntentData.getEDataActionTitle()));
		}
		// Finishing right after startActivity leaves the chooser on top, so this blank activity is
		// never seen.
		finish();
	}

	/**
	 * The e-mail handed on by the screen that started this one.
	 */
	protected void onSetVariables() {
		if (Communicator.getObjeto() instanceof EmailIntentData) {
			emailIntentData = (EmailIntentData) Communicator.getObjeto();
		}
	}
}
