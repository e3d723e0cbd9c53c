/*
 * Shows a remote "more apps" page in a JavaScript-enabled web view, loading the URL that getUrl
 * builds from a template with the app version, device language and selected app id. A progress
 * dialog stays up until a page finishes or fails. Links to the same page name load inside the web
 * view, and any other link opens through an ACTION_VIEW intent, with a blank=true parameter
 * removed first. A load error hides the web view and shows an alert with the error text. Back and
 * the home button both finish the activity with a slide transition instead of moving through the
 * web view's history.
 */
package com.syranix.tvojcitatdana.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syranix.quotes.shared.utils.Utils;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;

public class MoreAppsStandAlone extends SherlockFragmentActivity {

	// TAG used for LogCat
	private static final String TAG = "MoreAppsStandAlone";
		
	/**
	 * Loading dialog; it stays null if onCreate skipped setup, which is why onDestroy checks it.
	 */
	private ProgressDialog progressBar;

	private WebView mWebView;

		
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup is skipped when the activity is already finishing, leaving mWebView and
		// progressBar null.
		if (!this.isFinishing()) {		

			getSupportActionBar().setHomeButtonEnabled(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setContentView(R.layout.more_apps_activity);
			getSupportActionBar()
					.setTitle(R.string.menu_masapps_label);

			mWebView = (WebView) findViewById(R.id.MoreAppsWebview);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			// One alert is created here and reused by onReceivedError, which only fills it in and
			// shows it.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();

			// Shown before loading starts and dismissed by whichever of onPageFinished or
			// onReceivedError comes first; later calls find it no longer showing.
			progressBar = ProgressDialog.show(MoreAppsStandAlone.this,"",
					getResources().getString(R.string.message_in_loading_dialog),true);
			

			mWebView.setWebViewClient(new WebViewClient() {

				// Link navigation
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean urlProcessed = false;
					

					// The page name comes from the same template that getUrl fills. URLs
					// containing it stay in the web view (false is returned); any other URL goes
					// to an external viewer and is reported as handled.
					if (!url.contains(getPageName("http://applications.vendor.example/webview/moreApplications.php?ref=androidSAloneMApps&device=android&version=%@&language=%@&app=%@"))){	
								
						// The blank=true marker is stripped with Utils.removeParameter before the
						// URL is handed to the viewer.
						if (url.contains("blank=true")) {	
							// Launch browser to show link
							Intent intent = new Intent(Intent.ACTION_VIEW,
					                Uri.parse(Utils.removeParameter(url,"blank=true")));
							MoreAppsStandAlone.this.startActivity(intent);
							
						} else {
								
							view.getContext().startActivity(
									 new Intent(Intent.ACTION_VIEW, Uri.parse(
											  url)));
								
						}
						urlProcessed = true;
							
					      
					} else {
						urlProcessed = false;
					}
					return urlProcessed;
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
			    	if (progressBar != null && progressBar.isShowing()) {
			    		try{
							progressBar.dismiss();
			    		}catch (IllegalArgumentException e) {
				    	    Log.w(TAG, "onPageFinished, IllegalArgumentException dismiss progressBar: " + e.getMessage() );
						}
					}
				}
				
				@Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			    	if (progressBar != null && progressBar.isShowing()) {
						try{
							progressBar.dismiss();
				    	}catch (IllegalArgumentException e) {
				    	    Log.w(TAG, "onReceivedError, IllegalArgumentException dismiss progressBar: " + e.getMessage() );
				    	}
					}
			    	

			        // The alert is built only while the activity is alive; show() can still throw
			        // BadTokenException if the window token is gone, and that is logged.
			        if(!MoreAppsStandAlone.this.isFinishing()){
				        view.setVisibility(View.GONE);
	
				        alertDialog.setTitle("Error");
				        alertDialog.setMessage(description);
				        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				    		"OK",
				    		new DialogInterface.OnClickListener()
				            {
				                public void onClick(DialogInterface dialog, int which)
				                {
				                    return;
				                } } );
				        
				        try{
				            alertDialog.show();
				        } catch (WindowManager.BadTokenException e) {
				    	    Log.w(TAG, "onReceivedError, BadTokenException showing alertDialog: " + e.getMessage() );
				        }

			        }
			    }
				});

			mWebView.loadUrl(getUrl());
		}
	}
		
	/**
	 * @return the page name between the last "/" and the "?" of the url
	 */
	private String getPageName(String url){
		String mPageName = "";
		int mLastSeparator;
		int mBeginArgsSeparator;
		
		mLastSeparator = url.lastIndexOf("/");
		mBeginArgsSeparator = url.indexOf("?");
			
		// Expects a "?" after the last "/"; for example, "a/b/page.php?x=1" gives "page.php".
		mPageName = url.substring(mLastSeparator + 1, mBeginArgsSeparator);
		
		return mPageName;
		
	}

    /**
     * @return the more apps url filled with version, language and app id
     */
    private String getUrl(){
   
    	String mUrl = "http://applications.vendor.example/webview/moreApplications.php?ref=androidSAloneMApps&device=android&version=%@&language=%@&app=%@";
    	String mVersionName = "";
	
    	try {
    		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		mVersionName = pInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}

    	// Placeholders are filled in order: the first gets the version name (empty if the package
    	// lookup fails), the second the locale's language, and every remaining one the app id.
    	// With version 2.1, language en and app id 7, the tail becomes
    	// version=2.1&language=en&app=7.
    	mUrl = mUrl.replaceFirst("%@", mVersionName);
	
    	String language = getResources().getConfiguration().locale.getLanguage();
    	mUrl = mUrl.replaceFirst("%@", language);

    	mUrl = mUrl.replace("%@", StandAloneApp.getInstance().getAppIdSelected());
    	
    	return mUrl;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// The home button finishes with the same backward slide that the back key uses.
			finish();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and always finishes the screen, so pages visited inside the web
		// view are not stepped back through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		    }			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog belongs to this window, so it goes with it.
		if (progressBar != null && progressBar.isShowing()) {
			// Covers the case where neither onPageFinished nor onReceivedError ran before the
			// screen closed.
			progressBar.dismiss();
		}
		super.onDestroy();
	}

}
