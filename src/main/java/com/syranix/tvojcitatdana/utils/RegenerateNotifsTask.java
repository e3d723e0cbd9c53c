/*
 * Regenerates the standalone app's notifications from its preferences in the task's background
 * step, then returns true; onPostExecute ignores the result.
 */
package com.syranix.tvojcitatdana.utils;

import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.model.notifications.Notifications;

public class RegenerateNotifsTask extends UserTask<Void, Void, Boolean> {

	@Override
	public Boolean doInBackground(Void... params) {

		StandAloneApp app = StandAloneApp.getInstance();
		Notifications notifs = app.getNotifications();

		notifs.regenerateNotifs(app.getPreferences());

		// True is returned whenever regeneration completes without throwing.
		return true;
	}

	@Override
	public void onPostExecute(Boolean result) {

	}
}
