package com.syranix.tvojcitatdana.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.syranix.tvojcitatdana.Constants;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.model.notifications.NotifRandomQuotes;

public class NotifsAlertReceiver extends BroadcastReceiver {
	
	/**
	 * Uses the static singleton, not the context passed to onReceive.
	 */
	final StandAloneApp app = StandAloneApp.getInstance();

	@Override
    public void onReceive(Context context, Intent intent) {
		
    	// Only when there are notifications left to show
		if (!app.getNotifications().hasNotifsToShow())
			return;
		
    	// Alarms do not survive a reboot, so the alarm is set again
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
    		app.getNotifications().resetAlarm(app.getPreferences());
    		
    	} else {
	        // Notification with the next random quote
	    	NotifRandomQuotes appNotif = app.getNotifications().getNotifToShow(app.getPreferences());
	    		    	
	    	NotificationManager mNotificationManager = (NotificationManager) app.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	        // Builds the notification and issues it
	    	mNotificationManager.notify(Constants.NOTIFICATION_ID, createAndroidNotif(appNotif));
	    	
	    	// Deletes notification that has been show before setting a new alarm
	    	app.getNotifications().deleteNotifShown(app.getPreferences());
	    	
	    	// New alarm (with the actual frequency) Or Deletes the existing one
	    	if (app.getNotifications().hasNotifsToShow())
	    		app.getNotifications().setAlarm(app.getPreferences(), app.getNotifications().getActualFrequency().cantDias);
	    	else
	    		app.getNotifications().deleteAlarm(app.getPreferences());
    	}
    }
	
	private Notification createAndroidNotif(NotifRandomQuotes appNotif) {
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app.getContext())
        								    		.setSmallIcon(appNotif.getResIconId())
        								    		.setContentTitle(appNotif.getTitle())
        								    		.setContentText(getNotifText(appNotif.getText()))
        								    		.setAutoCancel(true);
        
        // Setting the action when notification item is selected
        Intent resultIntent = new Intent(app.getContext(), appNotif.getToActivity()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (appNotif.toActivityNeedsExtras()) {
        	// Extras for the target activity
        	resultIntent.putExtra( "cameFrom", "NOTIFICATION" );
        	resultIntent.putExtra( "articlePositioning", "PLACE_FIRST" );
    		resultIntent.putExtra("articleId", appNotif.getArticleId());
        }
        // Construct a Pending Intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app.getContext());
        stackBuilder.addParentStack(appNotif.getToActivity()); // Adds the parents declared in the manifest into the Stack
        stackBuilder.addNextIntent(resultIntent); // This will call the new intent
        
        // Request code 0 with UPDATE_CURRENT means each notification replaces the previous extras,
        // and ONE_SHOT lets it fire only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT); 
        mBuilder.setContentIntent(resultPendingIntent);
        
        // Using the notification style with connected resource ( BigTextStyle or BigPictureStyle )
        int localResId = 0;
    	if (appNotif.hasMediaResName()) {
    		localResId = app.getContext().getResources().getIdentifier(appNotif.getMediaResName(), "drawable", app.getContext().getPackageName());
        }
		// A media name with no matching drawable gives 0, so the text style is used instead.
		if (localResId != 0)
			mBuilder.setStyle( makeBigPictureStyle(appNotif) );
		else
			mBuilder.setStyle( makeBigTextStyle(appNotif) );
		
		return mBuilder.build();
	}
	
	private String getNotifText(String aText) {
		String notifText;
		if (aText != null && !aText.equals("")) {
			notifText =  aText;
			// Cutting quote just for showing it in the notification window
			if (notifText.length() > 200) {
				// Text over 200 characters is cut to 195, trimmed and ended with one marker
				// character, e.g. 250 characters become at most 196.
				notifText = notifText.substring(0, 195).trim() + "\ufffd";
			}
		} else {
			notifText = app.getContext().getResources().getString(R.string.notifs_article_no_quote_text);
		}
		return notifText;
	}
	
	private NotificationCompat.BigTextStyle makeBigTextStyle(NotifRandomQuotes appNotif) {
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(appNotif.getTitle());
		bigTextStyle.bigText(getNotifText(appNotif.getText()));
		bigTextStyle.setSummaryText("Sample App");
		return bigTextStyle;
	}

	private NotificationCompat.BigPictureStyle makeBigPictureStyle(NotifRandomQuotes appNotif) {
		
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(appNotif.getTitle());
		// The identifier is looked up again; the caller only calls this after finding it non-zero.
		int localResId = app.getContext().getResources().getIdentifier(appNotif.getMediaResName(), "drawable", app.getContext().getPackageName());
		bigPictureStyle.bigPicture(BitmapFactory.decodeResource(app.getContext().getResources(), localResId));
		bigPictureStyle.setSummaryText(getNotifText(appNotif.getText()));
		
		return bigPictureStyle;
	}
}
