/*
 * Shows the stand-alone app's quote screen: it hosts one ArticleFragmentStandAlone under the tag
 * "article_fragment" and routes action-bar items to suggestions, the social wall and the more-apps
 * screen. Launch extras (cameFrom, articleId, articlePositioning) are read into fields at creation
 * and again on each new intent. checkIfStartFromNotification and checkIfStartFromWidget use those
 * fields, or the widget id, to set which article the active collection places first. onStop asks
 * the shared mQuotesApp whether the app is going to the background, and onResume reads that state
 * to send an analytics event after a return.
 */
package com.syranix.tvojcitatdana.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuInflater;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.WithFirstArticleInList;
import com.syranix.quotes.shared.model.WithNoFirstArticleInList;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.RandomQuotes;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.sharing.FacebookStandAloneActivity;
import com.syranix.tvojcitatdana.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class RandomQuotesStandAlone extends RandomQuotes {

	/******************************************************************************************/
	/*********************				CLASS ATTRIBUTES			***********************/
	/******************************************************************************************/
	private static final String TAG =
	RandomQuotesStandAlone.class.getSimpleName();
	/**
	 * Widget article to show first; 0 means none has been taken from the widget yet, and
	 * checkIfStartFromWidget only acts while it is still 0.
	 */
	private long firstArticleId = 0;
	/**
	 * Param FOR LOCAL NOTIFICATIONS or Start Activity from other Activity
	 * */
	private String cameFrom="";
	private String startArticleId="";
	/**
	 * Default when no extra is given; the notification path only acts when this holds
	 * "PLACE_FIRST".
	 */
	private String articlePositioning="GOTO_ARTICLE_POS";
	
	
	
	
	/******************************************************************************************/
	/*********************		CLASS METHODS || ACTIVITY METHODS	***********************/
	/******************************************************************************************/
	
	/**
	 * Activity life-cycle method
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// If super.onCreate already finished the activity, the extras are not read.
		if(!isFinishing()){
			getIntentParameters(getIntent());
		}
		
	}

	
	/******************************************************************************************/
	/** *******************					Getters & Setters			*************************/
	/******************************************************************************************/
	
	
	private void getIntentParameters(Intent startIntent)
	{
		// Each field is overwritten only when its extra is present, so on a new intent a missing
		// key leaves the previous launch's value in place.
		if (startIntent != null) {		

			if (startIntent.hasExtra("cameFrom")) {
				cameFrom = startIntent.getStringExtra("cameFrom");
			}
			if (startIntent.hasExtra("articleId")) {
				startArticleId = startIntent.getStringExtra("articleId");
			}
			if (startIntent.hasExtra("articlePositioning")) {
				articlePositioning = startIntent.getStringExtra("articlePositioning");
			}
		}


	}
	
	
	public String getCameFrom() {
		return cameFrom;
	}
	
	
	public String getStartArticleId() {
		return startArticleId;
	}
	
	public String getArticlePositioning() {
		return articlePositioning;
	}
	
	
	@Override
	public void loadArticleFragment()
	{
		// Looked up by tag so that a fragment restored by the FragmentManager is reused instead of
		// stacked under a second copy.
		ArticleFragmentStandAlone mArticleFragment = (ArticleFragmentStandAlone) 
		getSupportFragmentManager().findFragmentByTag("article_fragment");
		
		// Check if the SAME FRAGMENT ALREADY WORKING --> NOT NEED TO REPLACE 
		if(mArticleFragment != null && !mArticleFragment.isDetached())
		{
			this.mArticleFragment = mArticleFragment;
			// IMPORTANT: Get UPDATED - FRESH FRAGMENT DATA IN ANDROID
			getSupportFragmentManager().beginTransaction().detach(mArticleFragment).commit();
			getSupportFragmentManager().beginTransaction().attach(mArticleFragment).commit();
		}
		else
		{
			// The new fragment is also stored in the field, so onNewIntent and onDestroy can reach
			// it.
			getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_randomquotes_container,this.mArticleFragment = new ArticleFragmentStandAlone(), "article_fragment")
			.commit(); 
		}

		
	}
	
	
	/**
	 * ACTIONBARSHERLOCK Action Bar options
	 * */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
	    
		MenuInflater inflater = getSupportMenuInflater();
	    
	    inflater.inflate(R.menu.main, menu);
	    
	    // Returning true makes the inflated menu visible.
	    return true;
	}
	
	

	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
	   
		switch (item.getItemId()) 
	    {
		
		// Up/home closes this screen and plays the reverse slide, the same exit as the back key.
		case android.R.id.home: 
			
			finish();
			
			// ANDROID - API Level 5/2.0
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
			{
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			
	        break;
	        
	        
	    case R.id.menu_suggestions:
	    	
	    	goToSendSugg();
	    	
	    	break;
	 
	 
	    case R.id.menu_social_wall:
	    	
	    	startActivity(new Intent(this, SocialWallStandAlone.class));
	    	
	    	break;
	    	
	    	
	    case R.id.menu_masapps:
	    	
	    	
	    	// The more-apps screen opens only when online; otherwise a centered short toast shows
	    	// the connection error and nothing starts.
	    	if(Utils.isOnline(RandomQuotesStandAlone.this))
			{
				Intent intentMoreApps = new Intent(RandomQuotesStandAlone.this, MoreAppsStandAlone.class);
				startActivity(intentMoreApps);
				
				// ANDROID - API Level 5/2.0
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
				{
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			else
			{
				Toast ConnErrorMsg = 
				Toast.makeText(this, getString(R.string.conn_error), Toast.LENGTH_SHORT);
				
				ConnErrorMsg.setGravity(Gravity.CENTER, 0, 0);
				ConnErrorMsg.show();
			}
	    	
	    	
	    	break;
	
			
	    }
			
		 // Every item, whether handled above or not, is also passed to the superclass, and its
		 // result is returned.
		 return super.onOptionsItemSelected(item);
	}
	
	
	
	private void goToSendSugg()
	{
		
		// Online users get the in-app form; offline users get the e-mail route instead.
		if(Utils.isOnline(this))
		{
			showSuggForm();
			
		}
		else
		{
			sendEmailSugg();
		}
	
	}
	
	
	
	@SuppressLint("NewApi")
	private void showSuggForm()
	{
		Intent intent = new Intent(this, SuggestionsFormStandAlone.class);
		startActivity(intent);
		
		// ANDROID - API Level 5/2.0
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	
	/**
	 * SERVICE Send e-mail to STore/Developer
	 * 
	 * *********** PARAM --> Titulo & Cuerpo
	 * */
	private void sendEmailSugg()
	{
		
		String[] mailto = { "suggestions@quotes-app.example" };
		
		/**
		 * SET INTENT DATA: for Intent
		 * */
		EmailIntentData emailIntentData = new EmailIntentData();
		
		emailIntentData.setEDataActionTitle(this.getString(R.string.send_suggestion));
		// Generic binary MIME type for the send intent.
		emailIntentData.setEDataActionType("application/octet-stream");
		
		emailIntentData.setEDataExtraEmail(mailto);
		emailIntentData.setEDataExtraSubject(this.getString(R.string.suggestion_subject));
		emailIntentData.setEDataExtraText(this.getString(R.string.suggestion_body));
		// No attachment stream is sent.
		emailIntentData.setEDataExtraStream(null);
	
		
		// Collecting DATA ON Communicator class
		Communicator.setObjeto(emailIntentData);
		
		
		// Start Intent
		Intent intent = new Intent(RandomQuotesStandAlone.this,SendEmailActivity.class);
	
		startActivity(intent);
		
	}

	
	
	/**
	 * NOTIFICATIONS - If Show Quotes LIKE "X NOTIFICATION", 
	 * We must set this WithFirstArticleInList 
	 * */
	
	public void checkIfStartFromNotification()
	{
		// Check if param KEY and VALUE --> If coming from Notifications
		if(getCameFrom() != null 
				&& getCameFrom().equals("NOTIFICATION")
			&& getStartArticleId() != null && !getStartArticleId().equals("")
			&& "PLACE_FIRST".equals(getArticlePositioning()))
		{
			
			// Reached only when cameFrom is "NOTIFICATION", articleId is non-empty and positioning
			// is "PLACE_FIRST"; articleId must be numeric, or Long.valueOf throws
			// NumberFormatException.
			Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
			mAnalyticalEvent.sendLocalNotifEvent();
			
			// Set notification.articleId:
			mQuotesApp.getActiveCollection()
			.setFirstArticleInList(new WithFirstArticleInList(
					Long.valueOf(getStartArticleId())));
		}
		
	}
	
	/**
	 * Runs once per activity instance that takes a widget article: after firstArticleId becomes
	 * non-zero, later calls do nothing.
	 */
	public void checkIfStartFromWidget()
	{
		
		if(firstArticleId == 0)
		{
			// INVALID_APPWIDGET_ID is the default, so a launch without the widget extra skips the
			// widget lookup.
			int mAppWidgetId = getIntent().getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
			
			
			if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
				
				// For example, widget id 7 and a stored widget quote id "42" give firstArticleId
				// 42, which is then placed first; a non-numeric id makes parseLong throw.
				firstArticleId = Long.parseLong(((StandAloneApp)mQuotesApp).getWidget_QuoteId());
			}
			
			// Still 0 means no widget launch, so any earlier first-article choice is cleared with
			// WithNoFirstArticleInList.
			if(firstArticleId != 0){
				
				// Show the widget's article first
				mQuotesApp.getActiveCollection().setFirstArticleInList(
						new WithFirstArticleInList(firstArticleId));
			}
			else{
				
				// No article to place first
				mQuotesApp.getActiveCollection().setFirstArticleInList(new WithNoFirstArticleInList());
			}
			
		}
		
	}
	
	
	/**
	 * When BACK-KEY pressed --> Exit Activity
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean mResult = false;
		
		// Back finishes with the same reverse slide as the home item; all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		
			finish();
			
			// ANDROID - API Level 5/2.0
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
			{
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			
			mResult = true;
			
		}
		else
		{
			mResult = super.onKeyDown(keyCode, event);
		}
		
		return mResult;
		
	}
	

	
	@Override
	public void onResume()
	{

		
		super.onResume();
		
		// Depends on the state set by checkIfAppIsGoingToBackground in onStop, so the event is
		// sent only when resuming after a background trip.
		if(mQuotesApp.AppCameFromBackground())
		{
			Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
	}	
	
	
	/**
	 * This method is called when the user decides to open the app using the 
	 * icon in the launcher, but the app is already open.
	 * Refreshes the article fragment if present.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.i(TAG,"onNewIntent()");
		// The new launch's extras replace the old ones, as the fragment reads them on rebuild.
		setIntent(intent);
		getIntentParameters(intent);
		
		// The fragment exists only after loadArticleFragment has run; it is refreshed so it
		// rebuilds from the new extras.
		if (mArticleFragment != null) {

			((ArticleFragmentStandAlone)mArticleFragment).onFragmentLoaded();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}

	
	/**
	 * Google Analytics 
	 * */
	@Override
	public void onStart() {
	    super.onStart();
	    
	    EasyTracker.getInstance(this).activityStart(this); 		
	    
	}
	

	
	@Override
	public void onStop() {
	    super.onStop();
	    
	   // Called before the tracker stops, so the background check runs while this activity is
	   // still counted.
	   mQuotesApp.checkIfAppIsGoingToBackground(this);
	    
	    EasyTracker.getInstance(this).activityStop(this); 
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		mArticleFragment = null; // Release the fragment reference
		
		System.gc();
		Runtime.getRuntime().gc();
		
	}



	@Override
	protected void setApplicationClass() {
		// Assigns the shared StandAloneApp only once; an instance already set is kept.
		if(mQuotesApp == null){
			mQuotesApp = StandAloneApp.getInstance();
		}
		
	}



	@Override
	protected Tracker getTracker() {
		// Also the tracker handed to the analytics events built in onResume and the notification
		// path.
		return EasyTracker.getInstance(this);
	}



	@Override
	protected Class<? extends Activity> getFacebookImplementClass() {
		return FacebookStandAloneActivity.class;
	}


}
