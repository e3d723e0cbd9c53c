/*
 * Shows a random quote in a home screen widget and wires its buttons to sharing screens, the main
 * screen, and next and previous broadcasts. A full update or a next or prev click runs the same
 * path: getState, then getFrase fills the instance fields, those are copied into a State,
 * storeState saves it, and updateDisplayState attaches click intents and pushes the views. Quote
 * values are kept in the StandAloneApp singleton as one set that is not keyed by widget id.
 * getState must run before getFrase, because getFrase reads mQuotesApp, which only the getState,
 * storeState and deleteStateForId helpers assign.
 */
package com.syranix.tvojcitatdana.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.data.StandAloneDataAccessLayer;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.sharing.FacebookWidgetActivity;
import com.syranix.tvojcitatdana.sharing.SendWidgetEmailActivity;
import com.syranix.tvojcitatdana.sharing.TwitterWidgetActivity;

/**
 * Home screen widget that shows a random quote, with buttons to move to the
 * next or previous quote, share it by e-mail, Twitter or Facebook, or open
 * the application.
 */
public class RQuotesWidget extends AppWidgetProvider {
	
	/**
	 * Controller
	 */
	private QuotesApp mQuotesApp;
	
    /**
     * Holds the six quote values that move between the application singleton and this provider;
     * every field is a String and may be empty.
     */
    private class State {
		public String widget_quote;
		public String widget_appId;
		public String widget_quoteId;
		public String widget_author;
		public String widget_source;
		public String widget_imageUrl;
	}
    
		
		    	
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	
    /**
     * Action for widget control intents
     */
    private static final String ACTION_WIDGET_CONTROL = "com.syranix.tvojcitatdana.widget.WIDGET_CONTROL";

    /**
     * URI scheme for widget URIs
     */
    public static final String URI_SCHEME = "rquotes_widget";
    
    /**
     * Assigned just before each getFrase call, which reads the app id resource through it;
     * getFrase throws if this is still null.
     */
    ContextWrapper contextWrap;
    /**
     * These five fields, together with strFrase, are getFrase's output; callers copy them into a
     * State right after the call.
     */
    String strFrase = new String("");
    String appId="";
    String quoteId="";
    String author="";
    String source="";
    String imageUrl="";
    
    
    @Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);     	
    }
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			// Get the state for this widget id
			final int appWidgetId = appWidgetIds[i];
			// Besides reading state, this call fills mQuotesApp, which getFrase needs on the next
			// lines.
			State state = getState(context, appWidgetId);
			
			contextWrap = new ContextWrapper(context);
			getFrase(context);
			state.widget_quote = strFrase;
			state.widget_appId = appId;
			state.widget_quoteId = quoteId;
			state.widget_author = author;
			state.widget_source = source;
			state.widget_imageUrl = imageUrl;										
			// Removes carriage returns, then turns each blank-line break into one space, so
			// "A\r\n\r\nB" becomes "A\n\nB" and then "A B"; a lone "\n" stays.
			String auxi = strFrase.replaceAll("\\r", "").replaceAll("\\n\\n", " ");	
    		
			// Create the remote views for this widget
			final RemoteViews remoteView = new RemoteViews(context.getPackageName(),
			R.layout.widget_word);
						
			remoteView.setTextViewText(R.id.word_type, auxi);	    		    		    		

			// Storage holds one set of values, so when several ids are updated in this loop, the
			// quote fetched last is what remains stored.
			storeState(context, appWidgetId, state);
			
			updateDisplayState(context, remoteView, state, appWidgetId);
		}
		
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // deleteStateForId ignores the id, so removing any one widget clears the single shared
        // quote set.
        for (int appWidgetId: appWidgetIds) {
            deleteStateForId(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }
	
	/**
     * Update the display of this widget based on its current state.
     */
    public void updateDisplayState(Context context, RemoteViews remoteViews,
            State state, int appWidgetId) {
    	    
        // Connect up next and previous buttons to our broadcast intents
        Intent intent;
        // Both buttons send a control broadcast that differs only in its URI fragment;
        // onHandleAction treats "prev" and "next" alike and fetches a new random quote.
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious,
                makeControlPendingIntent(context, "prev", appWidgetId));

        remoteViews.setOnClickPendingIntent(R.id.btnNext,
                makeControlPendingIntent(context, "next", appWidgetId));
        
        // Connect up send email buttons to our activity intent
        intent = new Intent(context, SendWidgetEmailActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        // Each activity intent carries a data URI ending in the widget id, so intents for
        // different widgets are not equal and FLAG_UPDATE_CURRENT cannot replace another widget's
        // intent, even with request code 0.
        PendingIntent pendingEmailI = PendingIntent.getActivity(context, 0 /* no requestCode */, 
        		intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnEmail, pendingEmailI);
        
        // Connect up widget and icon buttons to access aplication 
        intent = new Intent(context, RandomQuotesStandAlone.class);               
        // SINGLE_TOP plus REORDER_TO_FRONT brings an existing instance of the main screen forward
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pendingMainI = PendingIntent.getActivity(context, 0 /* no requestCode */, 
        		intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The whole widget background and the application icon open the same screen through one
        // shared PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.RelativeLayout02, pendingMainI);
        remoteViews.setOnClickPendingIntent(R.id.application, pendingMainI);
        
        // Connect up Twitter button to share the quote
        intent = new Intent(context, TwitterWidgetActivity.class);       
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pendingTwitI = PendingIntent.getActivity(context, 0 /* no requestCode */, 
        		intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnTwitter, pendingTwitI);
        
        // Connect up Facebook button to share the quote
        intent = new Intent(context, FacebookWidgetActivity.class);       
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pendingFacI = PendingIntent.getActivity(context, 0 /* no requestCode */, 
        		intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnFacebook, pendingFacI);                	
        
        // Update the widget with the remoteViews
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);		              
    }

    /**
     * Only the control action is handled here; update and delete broadcasts fall through to
     * AppWidgetProvider, which dispatches them to onUpdate and onDeleted.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {        
        final String action = intent.getAction();        
        
        if (ACTION_WIDGET_CONTROL.equals(action)) {
            // Retrieve the widget id from the intent
            final int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Only proceed if we have a valid id.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onHandleAction(context, appWidgetId, intent.getData());
            }
        } else {                    
            super.onReceive(context, intent);
        }        
    }
    
    /**
     * Handle an action that we received, and update the display accordingly.
     */
    public void onHandleAction(Context context, int appWidgetId, Uri data) {

        // Get the state from storage
        State state = getState(context, appWidgetId);

        // Create the remote views for this widget
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_word);

        String action = data.getFragment();
                                   
        // Any other fragment skips the fetch; the stored state is written back unchanged, and the
        // view is rebuilt without setting the quote text.
        if (action.equalsIgnoreCase("next") | action.equalsIgnoreCase("prev")) {        	
        	contextWrap = new ContextWrapper(context);
        	getFrase(context);
        	state.widget_quote = strFrase;
        	state.widget_appId = appId;
        	state.widget_quoteId = quoteId;
        	state.widget_author = author;
        	state.widget_source = source;
        	state.widget_imageUrl = imageUrl;	 
        	
        	String auxi = strFrase.replaceAll("\\r", "").replaceAll("\\n\\n", " ");
        	
        	remoteViews.setTextViewText(R.id.word_type, auxi);       
        }
                             
        // Save the state
        storeState(context, appWidgetId, state);

        // Update this widget
        updateDisplayState(context, remoteViews, state, appWidgetId);
    }
    
    /**
     * GET RANDOM QUOTE
     */
    public void getFrase(Context context) {
		
    	String[] mWidgetQuoteData;
		
		// Expects at least five entries: text, quote id, author, source, image URL. The app id is
		// always read from the resource string, never from the array.
		mWidgetQuoteData = ((StandAloneDataAccessLayer) mQuotesApp.getDataAccessLayer())
				.getWidgetQuote(context, this.contextWrap.getResources().getString(R.string.app_id_bbdd));
		
		if (mWidgetQuoteData != null){				
			strFrase = mWidgetQuoteData[0];
			appId=this.contextWrap.getResources().getString(R.string.app_id_bbdd);
			quoteId=mWidgetQuoteData[1];
			author=mWidgetQuoteData[2];
			source=mWidgetQuoteData[3];
			imageUrl=mWidgetQuoteData[4];
		}
		else{
			strFrase ="";
			appId=this.contextWrap.getResources().getString(R.string.app_id_bbdd);;
			quoteId="";
			author="";
			source="";
			imageUrl="";
		}	
		
	}
   
    /**
     * Creates PendingIntent to notify the widget of a button click.
     */
    private PendingIntent makeControlPendingIntent(Context context,
            String command, int appWidgetId) {
        Intent active = new Intent();
        active.setAction(ACTION_WIDGET_CONTROL);
        // Add the app widget ID to the intent extras.
        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);        
        Uri data = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME
                + "://widget/id/#" + command), String.valueOf(appWidgetId));
        active.setData(data);
        
        // FLAG_ONE_SHOT lets each intent fire once, so every handled action ends with
        // updateDisplayState, which attaches fresh intents.
        return (PendingIntent.getBroadcast(context, 0 /* no requestCode */ ,
                active, PendingIntent.FLAG_ONE_SHOT));               
    }
    
    /** Read the stored state for the widget with id appWidgetId
     */
    private State getState(Context context, int appWidgetId) {    
    	
    	// Values are read from the application object rather than kept in this provider's fields,
    	// so they remain available between broadcasts.
    	State state = new State();
    	
    	// Lazy lookup of the singleton; the same check appears in storeState and deleteStateForId,
    	// so any of the three can run first.
    	if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}

		// appWidgetId is not used here, so every widget reads the same stored quote.
		state.widget_quote = ((StandAloneApp) mQuotesApp).getWidget_Quote();
		state.widget_appId = ((StandAloneApp) mQuotesApp).getWidget_AppId();
		state.widget_quoteId = ((StandAloneApp) mQuotesApp).getWidget_QuoteId();
		state.widget_author = ((StandAloneApp) mQuotesApp).getWidget_Author();
		state.widget_source = ((StandAloneApp) mQuotesApp).getWidget_Source();
		state.widget_imageUrl = ((StandAloneApp) mQuotesApp).getWidget_ImageUrl();
		
		return state;     		
	
    }
    

    /**
     * Save the state in Appplication
     */
    private void storeState(Context context, int appWidgetId, State state) {
        
    	if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
		
		((StandAloneApp) mQuotesApp).setWidget_Quote(state.widget_quote);				
		((StandAloneApp) mQuotesApp).setWidget_AppId(state.widget_appId);
		((StandAloneApp) mQuotesApp).setWidget_QuoteId(state.widget_quoteId);
		((StandAloneApp) mQuotesApp).setWidget_Author(state.widget_author);
		((StandAloneApp) mQuotesApp).setWidget_Source(state.widget_source);
		((StandAloneApp) mQuotesApp).setWidget_ImageUrl(state.widget_imageUrl);
    	
    }    
    
    /** Delete the stored state for the widget with id appWidgetId
     */
    private void deleteStateForId(Context context, int appWidgetId) {
        
    	// Clears all six stored values for every widget at once; a later getState returns whatever
    	// the application getters give once these values are deleted.
    	if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
    	
    	((StandAloneApp) mQuotesApp).deleteWidget_Quote();			
		((StandAloneApp) mQuotesApp).deleteWidget_AppId();
		((StandAloneApp) mQuotesApp).deleteWidget_QuoteId();
		((StandAloneApp) mQuotesApp).deleteWidget_Author();
		((StandAloneApp) mQuotesApp).deleteWidget_Source();
		((StandAloneApp) mQuotesApp).deleteWidget_ImageUrl();
    	        
    }

	
}
