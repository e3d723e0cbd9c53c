package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.os.Bundle;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.UserTask;

/**
 * First screen: while it shows, the data layer (the bundled database) is prepared off the UI
 * thread; then the subclass leaves through exitSplash.
 */
public abstract class SplashScreen extends Activity {

	protected QuotesApp mQuotesApp;
	private boolean isInFront;
	private PrepareDataTask mPrepareDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setApplicationClass();
	}

	@Override
	public void onResume() {
		super.onResume();
		mQuotesApp.onActivityResumed(this);
		isInFront = true;
		// Started after the subclass's onCreate, which selects the app id.
		if (mPrepareDataTask == null) {
			mPrepareDataTask = (PrepareDataTask) new PrepareDataTask().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isInFront = false;
	}

	protected abstract void setApplicationClass();

	protected abstract void exitSplash();

	public Activity getActivity() {
		return this;
	}

	public boolean isInFront() {
		return isInFront;
	}

	private class PrepareDataTask extends UserTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			return mQuotesApp.getDataAccessLayer() != null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				exitSplash();
			}
		}
	}
}
