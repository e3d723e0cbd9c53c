package com.syranix.quotes.shared.utils;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs off the UI thread and whose other steps run on it, as an
 * AsyncTask does (it runs on one).
 */
public abstract class UserTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {

		@Override
		protected void onPreExecute() {
			UserTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return UserTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			UserTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			UserTask.this.onCancelled();
		}
	};

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onCancelled() {
	}

	public final UserTask<Params, Progress, Result> execute(Params... params) {
		mTask.execute(params);
		return this;
	}

	public final Status getStatus() {
		return Status.valueOf(mTask.getStatus().name());
	}

	public final boolean isCancelled() {
		return mTask.isCancelled();
	}
}
