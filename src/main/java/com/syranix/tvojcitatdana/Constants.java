/*
 * Holds shared constants: a preference key, web addresses for disclaimer, webview, more-apps and
 * app-builder pages, the tracking ID used to build the tracker helper, and integer IDs for
 * notifications and an alarm intent.
 */
package com.syranix.tvojcitatdana;

public final class Constants {

	public static final String KEY_TIPO_ESTILO				= "tipoEstilo";
	
	public static final String URL_DISCLAIMER				= "http://www.vendor.example/disclaimer-appexpress.php?ref=Android";
	
	/**
	 * Each % follows a query parameter name (width, language) and is not filled in here.
	 */
	public static final String URL_WEBVIEW					= "http://applications.vendor.example/webview/index.php?searchIcon=false&ref=Android&width=%&language=%";
	/**
	 * Begins with &, so it is a suffix for a query string such as URL_WEBVIEW.
	 */
	public static final String URL_WEBVIEW_PARAM_VIEWPORT	= "&viewport=target-densitydpi%3Ddevice-dpi";
	public static final String URL_APPS_HOME				= "http://applications.vendor.example/webview/moreApplications.php?ref=androidSAloneMApps&device=android&version=%@&language=%@&app=%@";
	public static final String URL_BUILD_APP				= "http://applications.vendor.example/appbuilder/?ref=Android";
	
	/**
	 * Passed to TrackerHelper.getInstance by StandAloneApp.setTrackerHelper.
	 */
	public static final String TRACKING_ID					= "UA-XXXXXXXX-X";
		
	// Notifications Ids
	public static final int NOTIFICATION_ID = 71235;
	public static final int NOTIFY_ME_ID = 13343;
	
	public static final int INTENT_ALARM_ID = 192837;
}
