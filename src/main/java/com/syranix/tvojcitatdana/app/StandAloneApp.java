/*
 * Application subclass that stores itself in a static field when created, then sets the selected
 * app id from resources and starts a background task that regenerates notifications. It keeps the
 * widget's quote, quote id, app id, author, source and image url in the preferences inherited from
 * QuotesApp, each with a getter, a setter and a remover. It supplies the standalone data access
 * layer and a tracker helper built from the tracking ID, reads manifest meta-data as strings, and
 * lazily creates one static Notifications object that the task and the notification receiver
 * share.
 */
package com.syranix.tvojcitatdana.app;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.TrackerHelper;
import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.tvojcitatdana.Constants;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.data.StandAloneDataAccessLayer;
import com.syranix.tvojcitatdana.model.notifications.Notifications;

public class StandAloneApp extends QuotesApp {
	
	private final static String TAG = "StandAloneApp";

	/**
	 * The instance the framework creates, set when it runs onCreate.
	 */
	private static StandAloneApp myStandAloneApp;
	
	/**
	 * Static, so every caller of getNotifications shares the same object for the life of the
	 * process.
	 */
	private static Notifications myNotifications;

// Factory Method
//--------------------------------------------------------

	public static StandAloneApp getInstance() {
		// Returns null until onCreate has assigned the instance.
		return myStandAloneApp;
	}
	
// Constructor
//--------------------------------------------------------

	public StandAloneApp() {
		
		// Runs in the constructor, so the context class loader is set on the creating thread
		// before onCreate.
		fixClassLoaderIssue();
	}
	
// Life cycle methods
//----------------------------------------------------------------------------

	@Override
	public void onCreate() {
		// Assigned before super.onCreate so that getInstance returns this instance to any code
		// reached from the parent's setup.
		myStandAloneApp = this;
		super.onCreate();
		
		// Reads the app id from the app_id_bbdd string resource and hands it to the parent.
		setAppIdSelected(getResources().getString(R.string.app_id_bbdd));
		
		// Regenerate Notifications on startup
		triggerRegenerateNotifs();
	}

// Getters & Setters
//----------------------------------------------------------------------------

	// --------------------------------------------------------------------------
    // Quote of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_Quote() {
        // Returns an empty string when no quote is stored.
        return myQuotesAppPrefs.getString("WIDGET_QUOTE", "");
    }
	
	/**
	 * commit writes synchronously and returns whether the write succeeded; every widget setter and
	 * remover below follows this same pattern on its own key.
	 */
	public boolean setWidget_Quote(String argWidgetQuote) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_QUOTE", argWidgetQuote);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_Quote() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		// After the key is removed, the getter falls back to its default again.
		editSharedPrefs.remove("WIDGET_QUOTE");
		return editSharedPrefs.commit();
	}

    // --------------------------------------------------------------------------
    // QuoteId of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_QuoteId() {
        // Defaults to "0" instead of an empty string when nothing is stored, as does the widget
        // app id getter.
        return myQuotesAppPrefs.getString("WIDGET_QUOTE_ID", "0");
    }
	
	public boolean setWidget_QuoteId(String argWidgetQuoteId) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_QUOTE_ID", argWidgetQuoteId);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_QuoteId() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.remove("WIDGET_QUOTE_ID");
		return editSharedPrefs.commit();
	}

    // --------------------------------------------------------------------------
    // AppId of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_AppId() {
        return myQuotesAppPrefs.getString("WIDGET_APP_ID", "0");
    }
	
	public boolean setWidget_AppId(String argWidgetAppId) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_APP_ID", argWidgetAppId);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_AppId() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.remove("WIDGET_APP_ID");
		return editSharedPrefs.commit();
	}

    // --------------------------------------------------------------------------
    // Author of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_Author() {
        return myQuotesAppPrefs.getString("WIDGET_AUTHOR", "");
    }
	
	public boolean setWidget_Author(String argWidgetAuthor) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_AUTHOR", argWidgetAuthor);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_Author() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.remove("WIDGET_AUTHOR");
		return editSharedPrefs.commit();
	}

    // --------------------------------------------------------------------------
    // Source of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_Source() {
        return myQuotesAppPrefs.getString("WIDGET_SOURCE", "");
    }
	
	public boolean setWidget_Source(String argWidgetSource) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_SOURCE", argWidgetSource);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_Source() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.remove("WIDGET_SOURCE");
		return editSharedPrefs.commit();
	}

    // --------------------------------------------------------------------------
    // ImageUrl of the Widget
    // --------------------------------------------------------------------------
	
    public String getWidget_ImageUrl() {
        return myQuotesAppPrefs.getString("WIDGET_IMAGEURL", "");
    }
	
	public boolean setWidget_ImageUrl(String argWidgetImageUrl) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("WIDGET_IMAGEURL", argWidgetImageUrl);
		return editSharedPrefs.commit();
	}
	
	public boolean deleteWidget_ImageUrl() {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.remove("WIDGET_IMAGEURL");
		return editSharedPrefs.commit();
	}

// Utility Methods
//----------------------------------------------------------------------------
	
	private static void fixClassLoaderIssue() {
        // Uses this class's loader as the thread's context class loader
        ClassLoader myClassLoader = StandAloneApp.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(myClassLoader);
	}

	@Override
	public String getAnalyticsLabel() {
		// Joins the main app id and hashtag with " - " and appends a fixed suffix, e.g. id 42 and
		// hashtag quotes give "42 - quotes - AE=NO".
		return getMainAppId()+" - "+getHashtag()+" - AE=NO";
	}
		
	@Override
	public String getManifestMetadata(String argKey) {
		String value = null;
		
		try {
			// Without the GET_META_DATA flag, metaData would not be filled in.
			ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// If metaData is null or has no such key, the NullPointerException is caught below and
			// null is returned.
			value = bundle.get(argKey).toString();		// Any meta-data type as a String
		}
		catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } 
        catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
		// Logs the value even when it stayed null after a failure.
		Log.i(TAG, "ManifestMetadata for " + argKey + " is value: " + value);
		return value;
	}

	public int getAppResIconId() {
		return R.drawable.icon;	
	}

	public SharedPreferences getPreferences() {
		return myQuotesAppPrefs;
	}
	
	public Notifications getNotifications() {
		// Built on the first call from the app's preferences and then reused by every later call.
		if (myNotifications == null)
			myNotifications = Notifications.getInstance(myQuotesAppPrefs);
		
		return myNotifications;
	}

	public void triggerRegenerateNotifs() {
		// Each call starts a new task, so regeneration runs off the calling thread.
		new RegenerateNotifsTask().execute();
	}
	
	@Override
	protected void setDataAccessLayer() {
		// Plugs the standalone data access layer into the parent's field.
		myDataAccessLayer = StandAloneDataAccessLayer.getInstance(getContext());
	}
	
	@Override
	protected void setTrackerHelper() {
		myTrackerHelper = TrackerHelper.getInstance(getContext(), Constants.TRACKING_ID);
	}
	
// Inner classes (for asynchronous tasks)
//----------------------------------------------------------------------------

    private class RegenerateNotifsTask extends UserTask<Void, Void, Boolean> {
    	
        @Override
        public Boolean doInBackground(Void... params) {
        	
        	// Goes through getNotifications so the task and the receiver work on the same object.
        	Notifications notifs = getNotifications();
        	// Regenerates from this app's preferences; the result is always true, and
        	// onPostExecute ignores it.
        	notifs.regenerateNotifs(getPreferences());
        	return true;
        }

        @Override
        public void onPostExecute(Boolean result) {}
	}
}
