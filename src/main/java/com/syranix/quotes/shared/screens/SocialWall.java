/*
 * Shows a web page of comments for the selected quotes app inside a WebView, on a screen whose
 * home button closes it. onCreate measures the screen, builds the page address with armadoUrl,
 * shows a loading dialog and starts the load. The WebViewClient dismisses that dialog when the
 * page finishes or fails, and on failure it hides the WebView and shows an error dialog.
 * Subclasses supply mQuotesApp through setApplicationClass, which runs before anything reads it.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.Utils;

public abstract class SocialWall extends SherlockFragmentActivity {


	private static final String TAG = "SocialWall";


	/**
	 * Screen size in pixels, read in onCreate before the load: armadoUrl puts the width into the
	 * URL and uses the height to pick the post count.
	 */
	private int widhtScreen = 0;
	private int heightScreen = 0;
	private ProgressDialog progressBar;
	protected QuotesApp mQuotesApp;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup is skipped when the activity is already finishing, so no views, dialogs or loads
		// are started for it.
		if(!isFinishing()){
			getSupportActionBar().setHomeButtonEnabled(true);
			// This must run before armadoUrl and onResume, because both read mQuotesApp.
			setApplicationClass();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			this.widhtScreen = dm.widthPixels;
			this.heightScreen = dm.heightPixels;

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			setContentView(R.layout.social_wall);
			//Change the Title of Menu Item for getting the correct one...
			getSupportActionBar().setTitle(R.string.menu_social_wall_label);

			socialWallWebview = (WebView) findViewById(R.id.socialWallWebview);
			socialWallWebview.getSettings().setJavaScriptEnabled(true);
			socialWallWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Created once here and reused by every error callback of this WebView.
			final AlertDialog alertDialog = new AlertDialog.Builder(SocialWall.this).create();
			progressBar = ProgressDialog.show(SocialWall.this, "", getResources().getString(R.string.message_in_loading_dialog), true);	

			socialWallWebview.setWebViewClient(new WebViewClient() {

				/*
				 * Here, if the user clicks an <a> from inside the webview that leads to another page
				 * and carries "blank=true", we open it in the Android browser instead of the webview.
				 */
				public boolean  shouldOverrideUrlLoading(WebView view, String url) {

					boolean toReturn = false;
					// A link to the same page name as the wall, such as comments.php with other
					// parameters, stays in the WebView. A link to another page leaves for the
					// browser only when it carries blank=true, and that parameter is stripped
					// first. Every other link also loads in the WebView.
					if (getPageName(url).equals(getPageName(armadoUrl()))) {
						toReturn = false;
					} else if (url.contains("blank=true")) {
						Intent openExternalBrowserActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.removeParameter(url, "blank=true")));
						startActivity(openExternalBrowserActivity);
						toReturn = true;
					}

					return toReturn;
				}


				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					if (progressBar != null && progressBar.isShowing()) {
						// dismiss can throw IllegalArgumentException when the dialog's window is
						// no longer attached, so the exception is only logged.
						try {
							progressBar.dismiss();
						} catch (IllegalArgumentException ex) {
							Log.w(TAG, "onPageFinished, IllegalArgumentException dismiss progressBar: " + ex.getMessage());
						}
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					if (progressBar != null && progressBar.isShowing()) {
						try {
							progressBar.dismiss();
						} catch (IllegalArgumentException ex) {
							Log.w(TAG, "onReceivedError, IllegalArgumentException dismiss progressBar: " + ex.getMessage());
						}
					}
					// No dialog is shown for a finishing activity. If the window is already gone,
					// show throws BadTokenException, which is logged.
					if (!isFinishing()) {
						view.setVisibility(View.GONE);
						alertDialog.setTitle("Error");
						alertDialog.setMessage(description);
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						try {
							alertDialog.show();
						} catch (WindowManager.BadTokenException ex) {
							Log.w(TAG, "onReceivedError, BadTokenException showing alertDialog: " + ex.getMessage());
						}
					}
				}
			});
			socialWallWebview.loadUrl(armadoUrl()); 
		}

	}

	private WebView socialWallWebview;

	/**
	 * Fills the %@ placeholders in order: app id, friendly URL name, screen width, then the post
	 * count. For example, a width of 720 and a height of 1280 give width=720&posts=10, while a
	 * height of 480 gives posts=5.
	 */
	private String armadoUrl() {

		String url = "http://applications.quotes-site.example/%@-%@/q/comments.php?ref=android&device=android&width=%@&posts=%@";
		url = url.replaceFirst("%@", mQuotesApp.getAppIdSelected());
		url = url.replaceFirst("%@", mQuotesApp.getFriendlyUrlName());
		url = url.replaceFirst("%@", String.valueOf(widhtScreen));
		if (heightScreen >= 800) {
			url = url.replace("%@", "10");			
		} else {
			url = url.replace("%@", "5");			
		}
		return url;
	}

	/**
	 * Returns the last path segment before any query string: "/q/comments.php?ref=android" gives
	 * "comments.php". A URL without "?" is cut at its end instead.
	 */
	private String getPageName(String url) {

		int mBeginArgsSeparator = url.indexOf("?");
		if (mBeginArgsSeparator == -1) {
			mBeginArgsSeparator = url.length();
		}
		int mLastSeparator = url.lastIndexOf("/", mBeginArgsSeparator);
		String toReturn = url.substring(mLastSeparator + 1, mBeginArgsSeparator);
		return toReturn;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen; the item is still passed to the superclass in every
		// case.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		mQuotesApp.onActivityResumed(this);
	}

	@Override
	public void onDestroy() {
		// The loading dialog belongs to this window, so it goes with it.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Subclasses assign mQuotesApp here. onCreate calls this before the URL is built.
	 */
	protected abstract void setApplicationClass();
}
