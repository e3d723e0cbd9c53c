/*
 * Shares one quote to Facebook and then closes. The quote data is a FacebookShare taken from
 * Communicator. If the Facebook app's native share dialog is available, it is presented and its
 * result comes back through onActivityResult. Otherwise a session is opened with publish
 * permission, and once the status callback reports it open, a web feed dialog is shown. Every
 * outcome goes through treatOnPost, treatOnCancel or treatOnError, which send an analytics event
 * and show a toast, and then finalizar ends the activity.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.Arrays;

public abstract class FacebookActivity extends Activity {

	private static final String TAG = "FacebookActivity";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Forwards lifecycle calls and native dialog results to the Facebook SDK; it needs its
	 * onCreate, onResume, onPause, onSaveInstanceState, onDestroy and onActivityResult hooks, each
	 * called below.
	 */
	protected UiLifecycleHelper uiHelper;
	private String[] PERMISSIONS =
	{"publish_actions"};
	protected FacebookShare fcShare;
	/**
	 * Routes session state changes to onSessionStateChange. It is attached in onStart and detached
	 * in onStop.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();




	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.widget_facebook);

		// Must run before either dialog is built, because both read fcShare. finish here does not
		// stop onCreate, so publishShareDialog checks isFinishing again.
		onSetVariables();
		
		// Check if share is possible using the Facebook app
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			publishShareDialog();
		} else {
			initSession(savedInstanceState);
		}
	}

	protected void onSetVariables() {
		//Check we have the params needed, without them, we finish the activity
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			fcShare = (FacebookShare)Communicator.getObjeto();
			if (fcShare == null) {
				finish();
			}
		} else {
			finish();
		}

	}

	private void initSession(Bundle savedInstanceState) {

		// Reuses the active session if there is one. Otherwise it restores one from saved state,
		// or creates a fresh one, and makes it active.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);				

		}
		Log.i(TAG, "onCreate(), session.getState()= " + session.getState());
		// While the session is OPENING, an open is already under way and nothing more is started.
		if (!(session.getState().equals(SessionState.OPENING))) {
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				try {
					// A cached token is reused. If that is not supported, the exception is
					// reported, the token is cleared, and a new publish login is started.
					Session.openActiveSessionFromCache(this);

				} catch (UnsupportedOperationException ex) {
					Log.w(TAG, "UnsupportedOperationException on session.open(), " + ex.getMessage());								
					getApplicationClass().getTrackerHelper().getTracker().send(MapBuilder.createException(
							new StandardExceptionParser(this, null)
							.getDescription(Thread.currentThread().getName(), ex),
							false).build()
							);
					if (!session.isClosed()) {
						session.closeAndClearTokenInformation();
					}
					session.openForPublish(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(Arrays.asList(PERMISSIONS)));
				}

			} else {
				// A session that is neither opened nor closed is opened with publish permission.
				// Otherwise openActiveSession runs with its login UI allowed.
				if (!(session.isOpened()) && !(session.isClosed())) {
					session.openForPublish(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(Arrays.asList(PERMISSIONS)));
				} else {
					//Normal...
					Session.openActiveSession(this, true, statusCallback);
				}
			}

		}			





	}

	protected void publishShareDialog() {
		if (isFinishing()|| fcShare == null) {
			finalizar();
			return;
		}

		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
		if (fcShare.hasAppTitle())
			builder.setName(fcShare.getFcShAppTitle());
		builder.setLink(getShareLink());
		builder.setCaption("  ");
		builder.setPicture(getSharePicture());
		builder.setRef("android");
		if (fcShare.hasQuote())
			builder.setDescription(fcShare.getFcShQuote());
		
		FacebookDialog shareDialog = builder.build();
		// Tracking the pending call lets uiHelper match the returned result to this dialog in
		// onActivityResult.
		uiHelper.trackPendingDialogCall(shareDialog.present());
	}

	protected void publishFeedDialog() {
		if (isFinishing() || fcShare == null) {
			finalizar();
			return;
		}

		Bundle params = new Bundle();
		if (fcShare.hasAppTitle()) {
			params.putString("name", fcShare.getFcShAppTitle());
		}
		if (fcShare.hasQuote()) {
			params.putString("description", fcShare.getFcShQuote());
		}
		params.putString("caption", "  "); 
		params.putString("link", getShareLink());
		params.putString("picture", getSharePicture());
		params.putString("ref", "android");

		// The video source is sent only when the share has a video URL; the other fields mirror
		// the native dialog.
		if (fcShare.hasVideoUrl()) {
			params.putString("source", fcShare.getFcShVideoUrl());
		}
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(getActivity(),
						Session.getActiveSession(),
						params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// A post id means the story was posted. No post id without an
								// error means Cancel was pressed. A canceled exception means the
								// dialog was closed. Any other error is reported. Every branch
								// then finishes the activity.
								if (error == null) {
									// When the story is posted, we get its post Id.
									final String postId = values.getString("post_id");
									if (postId != null) {
										treatOnPost();
									} else {
										//User clicked the Cancel button
										treatOnCancel();
									}

								} else if (error instanceof FacebookOperationCanceledException) {
									//User clicked the "X" button
									treatOnCancel();

								} else {
									Log.w(TAG, "FacebookException on feedDialog, " + error.getMessage());
									treatOnError(error);
								}
								finalizar();
							}


						})
						.build();
		feedDialog.show();
	}

	protected String getShareLink() {
		// Fills the placeholders with the app id, friendly URL name and quote id. The last
		// placeholder takes "-facebook", so the ref parameter becomes shareand-facebook.
		String url = "http://applications.quotes-site.example/%@-%@/?quoteId=%@&ref=shareand%@";
		url = url.replaceFirst("%@", fcShare.getFcShAppId());
		url = url.replaceFirst("%@", fcShare.getFcShFriendlyUrlName());
		url = url.replaceFirst("%@", fcShare.getFcShQuoteId());
		url = url.replaceFirst("%@", "-facebook");
		return url;
	}

	protected String getSharePicture() {
		// Uses the share's own background image when it has one. Otherwise it builds an icon
		// address from the app id.
		return fcShare.hasBackgUrl() ? fcShare.getFcShActualBackgUrl() : "http://shared.quotes-site.example/assets/" + fcShare.getFcShAppId() + "/Icon512.jpg" ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.w(TAG, String.format("Error: %s", error.toString()));
				treatOnError(error);
				finalizar();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

				// The native dialog finished when the gesture is "cancel", which counts as a
				// cancel, or when a post id is present, which counts as a post. If neither
				// applies, no outcome is reported. A dialog that did not complete is reported as
				// an error with no exception, and the activity finishes in every case.
				if (FacebookDialog.getNativeDialogDidComplete(data)){
					final String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
					final String postId = FacebookDialog.getNativeDialogPostId(data);
					if (completionGesture != null && completionGesture.equals("cancel")) {
						//User clicked the "x" Button				
						treatOnCancel();
					} else if (postId != null) {
						treatOnPost();
					}
				} else {
					treatOnError(null);
				}
				finalizar();
			}

		});
	}

	protected void treatOnPost() {		
		Event mAnalyticalEvent = new Event(getApplicationClass().getTrackerHelper().getTracker(), getApplicationClass().getAnalyticsLabel());
		mAnalyticalEvent.sendOkFacebookEvent();
		Toast toast = Toast.makeText(FacebookActivity.this, getString(R.string.facebook_ok), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected void treatOnCancel() {
		Event mAnalyticalEvent = new Event(getApplicationClass().getTrackerHelper().getTracker(), getApplicationClass().getAnalyticsLabel());
		mAnalyticalEvent.sendCancelFacebookEvent();
		Toast toast = Toast.makeText(FacebookActivity.this, getString(R.string.facebook_cancel), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();	
	}

	protected void treatOnError(Exception error) {
		Event mAnalyticalEvent = new Event(getApplicationClass().getTrackerHelper().getTracker(), getApplicationClass().getAnalyticsLabel());
		mAnalyticalEvent.sendKoFacebookEvent();
		// A null error sends the failure event and toast but skips the exception report.
		if (error != null) {
			getApplicationClass().getTrackerHelper().getTracker().send(MapBuilder.createException(
					new StandardExceptionParser(getActivity(), null)
					.getDescription(Thread.currentThread().getName(), error),
					false).build()
					);
		}
		Toast toast = Toast.makeText(FacebookActivity.this, getString(R.string.facebook_feed_error), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected void finalizar() {
		
		finish();
	}

	/**
	 * Returns this activity for the SDK builders that take an Activity.
	 */
	public Activity getActivity() {
		return this;
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		//Ignore state changes once the activity is finishing
		if (!isFinishing()) {
			if (state.isOpened()) {
				//The session is now open, we open the dialog...
				publishFeedDialog();	
			} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
				treatOnCancel();
				finalizar();
			} else if (state.equals(SessionState.CLOSED)) {
				finalizar();
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// The session is stored in the bundle so that initSession can restore it with
		// restoreSession after a recreation.
		Session.saveSession(session, outState);

	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Drops the reference to the shared quote when the activity is destroyed.
		if (fcShare != null) {
			fcShare = null;
		}
	}


	/**
	 * Subclasses return the app object that gives access to the analytics tracker and label.
	 */
	protected abstract QuotesApp getApplicationClass();
}
