/*
 * Adapts the shared category list screen to the stand-alone app. It sets the web view URL
 * template, and it opens RandomQuotesStandAlone when the base class reports a category click
 * through salidaClickCateg. It wires the settings and more apps links once the base screen calls
 * onCompletedScreen. It also sends an analytics event when the app returns from the background and
 * reports start and stop to EasyTracker.
 */
package com.syranix.tvojcitatdana.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.Categories;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class CategoriesStandAlone extends Categories {

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Assigned on every creation, after the base onCreate has run.
		urlWebView = "http://applications.vendor.example/webview/index.php?searchIcon=false&ref=Android&width=%&language=%";

	}
	
	/**
	 * Opens the quotes screen for the selected category
	 */
	@SuppressLint("NewApi")
	private void Salida() {
		// The intent carries no extras, so the chosen category reaches the quotes screen only
		// through the shared app object.
		mQuotesApp.setCategorySelected(categ);
		Intent intent = new Intent(this, com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone.class);
		startActivity(intent);
				
	    // The slide transition is applied only from API level 5 on.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
	    	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	    }
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        // The default event goes out only when the app reports a return from the background, the
        // state that onStop records through checkIfAppIsGoingToBackground.
        if (mQuotesApp.AppCameFromBackground()){
        	Event mAnalyticalEvent = new Event(
     				EasyTracker.getInstance(this), mQuotesApp.getAnalyticsLabel());
        	mAnalyticalEvent.sendDefaultEvent();
			
        }

	}

	
	/**
	 * (non-Javadoc)
	 * @see com.google.analytics.tracking.android.EasyTracker
	 */
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		mQuotesApp.checkIfAppIsGoingToBackground(this);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.activityStop(this);
	}
	
     @Override
     protected void setApplicationClass(){
    	 // Uses the StandAloneApp instance only when the shared app object is still unset.
    	 if (mQuotesApp == null)
    		 mQuotesApp = StandAloneApp.getInstance();
     }
     
     
     @Override
     protected void salidaClickCateg() {
    	 // The base class reports the click, and Salida reads the category from its categ field.
    	 Salida();
     }
     
     @Override
     protected void onCompletedScreen() {
         
         // The settings text opens AboutStandAlone with the forward slide transition.
         TextView textConfig = (TextView) findViewById(R.id.text_config);
         textConfig.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             	
             	Intent intentAbout = new Intent(CategoriesStandAlone.this,
             					com.syranix.tvojcitatdana.screens.AboutStandAlone.class);
             	startActivity(intentAbout);
             	
             	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
             		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
             	}
             }
         });
         
         TextView textMoreApps = (TextView) findViewById(R.id.text_more_apps);
         textMoreApps.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             	
            	 // More apps opens only when a connection is available; otherwise a short,
            	 // centered toast shows the connection error and no screen starts.
            	 if (Utils.isOnline(getActivity())) {
                 	Intent intentMoreApps = new Intent(CategoriesStandAlone.this,
                 					com.syranix.tvojcitatdana.screens.MoreAppsStandAlone.class);
                 	startActivity(intentMoreApps);
                 	
                 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                 		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                 	}
                 }else{
                 	Toast toast = Toast.makeText(getActivity(),getString(R.string.conn_error),Toast.LENGTH_SHORT);
                  	toast.setGravity(Gravity.CENTER, 0, 0);
                  	toast.show();
                 }
             }
         });
     }

}
