/*
 * Sends one analytics event per user action through a Google Analytics Tracker. Every send method
 * builds an event map with MapBuilder.createEvent from a fixed EventCategory name, a fixed
 * EventAction name, the stored label and a null value, then hands the built map to the tracker.
 * Sharing and gallery saves go under social, next, previous and defaulT go under navigation, and
 * localNotif, upateBBDD, downloadApp and deleteApp go under other. No event value is ever set, so
 * reports can count these hits but never sum them. The methods share only the two
 * final-in-practice fields, so they can be called in any order and any number of times on one
 * instance.
 */
package com.syranix.quotes.shared.model.analytics;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Wrapper class to send events to Analytics
 * 
 */
public class Event {

	/**
	 * Tracker that receives every built event; no send method checks it, so constructing with null
	 * makes each send throw a NullPointerException.
	 */
	private Tracker mTracker;
	/**
	 * Label attached unchanged to every event this instance sends; ArticleFragment passes the
	 * application's analytics label here, so all actions from one screen share it.
	 */
	private String mLabel;

	/**
	 * Constructor
	 * @param argTracker analytics tracker
	 * @param argLabel	label to analytics
	 */
	public Event(Tracker argTracker, String argLabel) {

		// Both fields are assigned only here and never changed, so one Event always reports to the
		// same tracker with the same label; to report under another label a caller creates a new
		// Event, as ArticleFragment does on each page change.
		mTracker = argTracker;
		// The label is stored as given, without a check for null or empty, and reaches the event
		// map exactly as passed.
		mLabel = argLabel;
	}
	
	/** 
	 * This method is invoked when sharing with facebook fails
	 */
	public void sendKoFacebookEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.koFacebook.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when sharing with facebook succeeds
	 */
	public void sendOkFacebookEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.okFacebook.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when sharing with facebook is cancelled
	 */
	public void sendCancelFacebookEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.cancelFacebook.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/**
	 * This method is invoked when we want to share with default mechanism
	 */
	public void sendDefaultEvent () {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.navigation.getEventCategName(),	// Event category (required)
				EventAction.defaulT.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to share with twitter
	 */
	public void sendInitTwitterEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initTwitter.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to share with facebook
	 */
	public void sendInitFacebookEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initFacebook.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to share with email
	 */
	public void sendInitEmailEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initEmail.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to share with a generic intent
	 */
	public void sendInitGenericEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initGeneric.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to share with sms
	 */
	public void sendInitSmsEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initSms.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to save to the image gallery with internet connection
	 */
	public void sendInitSaveToImageGalleryConnectedEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initSaveToGalleryWithInternetConn.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}
	
	/** 
	 * This method is invoked when we want to save to the image gallery while offline
	 */
	public void sendInitSaveToImageGalleryOfflineEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.social.getEventCategName(),	// Event category (required)
				EventAction.initSaveToGalleryOffline.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}
	
	/** 
	 * This method is invoked on a local notification
	 */
	public void sendLocalNotifEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.other.getEventCategName(),	// Event category (required)
				EventAction.localNotif.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}
	
	/** 
	 * This method is invoked when navigating to the next quote
	 */
	public void sendNextEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.navigation.getEventCategName(),	// Event category (required)
				EventAction.next.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when navigating to the previous quote
	 */
	public void sendPreviousEvent() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.navigation.getEventCategName(),	// Event category (required)
				EventAction.previous.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when the contents are updated
	 */
	public void sendUpdateBBDD() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.other.getEventCategName(),	// Event category (required)
				EventAction.upateBBDD.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/**
	 * This method is invoked when we want to know the download of apps
	 */
	public void sendDownloadApp() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.other.getEventCategName(),	// Event category (required)
				EventAction.downloadApp.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}

	/** 
	 * This method is invoked when we want to know remotion of apps
	 */
	public void sendDeleteApp() {

		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(EventCategory.other.getEventCategName(),	// Event category (required)
				EventAction.deleteApp.getEventActionName(),			// Event action (required)
				mLabel,			 										// Event label
				null)            										// Event value
				.build());
	}
}
