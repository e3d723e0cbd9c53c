/*
 * Adapts the shared social wall screen to the stand-alone app by binding it to StandAloneApp and
 * adding the analytics hooks: onStop reports a possible move to the background to the shared app,
 * and onResume sends a default event when the app returns from it.
 */
package com.syranix.tvojcitatdana.screens;

import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.SocialWall;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.google.analytics.tracking.android.EasyTracker;

public class SocialWallStandAlone extends SocialWall {

	
	
	@Override
	public void onResume()
	{
		
		super.onResume();
		
		if(mQuotesApp.AppCameFromBackground())
		{
			Event mAnalyticalEvent = new Event(EasyTracker.getInstance(this), mQuotesApp.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	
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
	    
	   mQuotesApp.checkIfAppIsGoingToBackground(this);
	    
	   EasyTracker.getInstance(this).activityStop(this); 
	}


	@Override
	protected void setApplicationClass() {
		if(mQuotesApp == null){
			mQuotesApp = StandAloneApp.getInstance();
		}
		
	}
	
	
}
