/*
 * Shows the stand-alone app's splash screen: it starts crash reporting, shows a SplashView and
 * records the app id from resources on the shared app. When the superclass calls exitSplash, it
 * checks that the data layer and its database helper exist; if so it opens CategoriesStandAlone
 * and finishes, and if not it shows an error and finishes only while in front. setApplicationClass
 * binds StandAloneApp and loads the active theme.
 */
package com.syranix.tvojcitatdana.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syranix.quotes.shared.screens.SplashScreen;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.data.StandAloneDataAccessLayer;
import com.syranix.tvojcitatdana.views.SplashView;

/**
 * This class loads a SPLASH-SCREEN for the first-opening-time 
 */
public class SplashScreenStandAlone extends SplashScreen {

	/******************************************************************************************/
	/*********************				   	ATRIBUTOS	    		***********************/
	/******************************************************************************************/
	private static final String TAG = SplashScreenStandAlone.class.getSimpleName();
	private SplashView splashView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Crash reporting starts after super.onCreate, before the view is built.
		Crashlytics.start(this);		
		
		splashView = new SplashView(getActivity());
		setContentView(splashView);
			
		// Relies on mQuotesApp already being set by the time onCreate reaches this line.
		setAppId();
		
	}


	@Override
	public void onDestroy()
	{

		super.onDestroy();		
		// The view is told to tear down before the reference is dropped.
		splashView.onDestroyView();
		splashView = null;
		

	}


	/******************************************************************************************/
	/*********************				Getters & Setters			***********************/
	/******************************************************************************************/
	
	private void setAppId()
	{	
		// The app id comes from the app_id_bbdd string resource, so each build's resources choose
		// its database id.
		mQuotesApp.setAppIdSelected(getResources().getString(R.string.app_id_bbdd));
	}
	



	/******************************************************************************************/
	/*********************			CLASS METHODS || ACTIVITIES		***********************/
	/******************************************************************************************/
	
	/**
	 * Exit SplashScreen
	 * Abrir CategoriesStandAlone, without the default activity animation
	 * */
	@Override
	@SuppressLint("NewApi")
	protected void exitSplash()
	{
		// A missing data layer or missing helper means the database was not ready, so the
		// categories screen must not open.
		StandAloneDataAccessLayer mDataLayer = (StandAloneDataAccessLayer) mQuotesApp.getDataAccessLayer();
		
		/**
		 * Exit SplashScreen (finish) if something was wrong
		 * */
		if(mDataLayer == null ||  mDataLayer.getDbOpenHelper() == null){	
			
			// Only show the error while the activity is still in front
			if(getActivity() != null && isInFront()){
				
				Toast mSplashExitKO = 
				Toast.makeText(getActivity(), 
						getResources().getString(R.string.copy_base_ko), Toast.LENGTH_LONG);
				
				mSplashExitKO.setGravity(Gravity.CENTER, 0, 0);
				mSplashExitKO.show();

				// Exit THIS ACTIVITY
				finish();
			}
			// Returns in both cases, so when not in front the splash stays open with no toast.
			return;
		

		}
		
		
		Intent intentCatArticle = 
		new Intent(SplashScreenStandAlone.this, CategoriesStandAlone.class);
		
		//CategoriesForm
		intentCatArticle.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		startActivity(intentCatArticle);
		finish();
		
		// ANDROID - API Level 5/2.0
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		
	}
	
	
	@Override
	protected void setApplicationClass() {
		if(mQuotesApp == null){
			mQuotesApp = StandAloneApp.getInstance();
		}
		// The theme is reloaded on every call, even when the app instance was already set.
		mQuotesApp.loadActiveTheme();
	}

}
