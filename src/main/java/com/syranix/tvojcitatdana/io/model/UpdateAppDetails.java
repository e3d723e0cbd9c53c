/*
 * Holds one application entry of an update response; AppUpdateResponse keeps an array of these,
 * which Gson fills by matching field names to JSON keys. Calling init sets every field to an empty
 * string, so callers can start from non-null values, and it overwrites anything already parsed.
 */
package com.syranix.tvojcitatdana.io.model;

/**
 * This class represents the application details inside the JSON handler.
 */
public class UpdateAppDetails {
	public String locale;
	public String applicationTitle;
	public String applicationType;
	public String imageLayout;
	public String facebookId;
	public String canvasurl;
	public String action;
	/**
	 * The underscores stay because Gson's default naming matches JSON keys to field names exactly.
	 */
	public String api_key;
	public String api_secret;
	public String hashtag;
	public String photoSet;
	public String iconSet;
	public String article;
	public String item;
	public String keywords;
	public String bundleDisplay;
	public String bundleId;
	public String theme;
	public String backgroundSet;
	public String friendlyUrlName;
	
	/**
	* Initialize all values in the class.
	*/
	public void init(){
		this.locale = "";
		this.applicationTitle = "";
		this.applicationType = "";
		this.imageLayout = "";
		this.facebookId = "";
		this.canvasurl = "";
		this.action = "";
		this.api_key = "";
		this.api_secret = "";
		this.hashtag = "";
		this.photoSet = "";
		this.iconSet = "";
		this.article = "";
		this.item = "";
		this.keywords = "";
		this.bundleDisplay = "";
		this.bundleId = "";
		this.theme = "";
		this.backgroundSet = "";
		this.friendlyUrlName = "";
	}
	
}
