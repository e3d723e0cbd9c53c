/*
 * Base activity for an about screen that shows a version line and a web view of links. Subclasses
 * must implement setApplicationClass to set mQuotesApp, and they must supply webViewLinksApps and
 * a urlWebView template before onResume, because onResume uses all three. armarWebView fills the
 * template's '%' placeholders, the first with a width and the rest with the language code. It also
 * sizes the view by screen density and installs a client that routes links to intents or keeps
 * them in the view. onSaveInstanceState stores the filled URL and onCreate restores it, so a
 * rotation reloads the same page.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;

/**
 * Abstract because the application object is bound only by subclasses through setApplicationClass.
 */
public abstract class About extends SherlockFragmentActivity {

	private static final String TAG = "About";

	/**
	 * Width in pixels written into the URL, instead of the screen width, on API level 4 or lower
	 * when density is above 1.
	 */
	private static final int MDPI_WIDHT_WEBVIEW = 320;

	/** webView to show the links to the another apps */
	protected WebView webViewLinksApps;

	/** QuotesApp */
	protected QuotesApp mQuotesApp;

	/**
	 * Holds the template with '%' placeholders until armarWebView fills them; once filled no '%'
	 * is left, so a second armarWebView call changes nothing.
	 */
	protected String urlWebView = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first so mQuotesApp is set before onResume calls onActivityResumed on it.
		setApplicationClass();

		getSupportActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState != null ) {	// es una rotación
			// Restores the already filled URL saved by onSaveInstanceState.
			urlWebView = savedInstanceState.getString("urlWebView");
		}
	}


	/**
	 * Shows the version name into a textView
	 * 
	 * @param argTextView
	 *            text to show the versionName
	 * @param argAppName
	 *            application name to show the versionName
	 */
	protected void setAppNameAndVersion(TextView argTextView, String argAppName) {
		// Only getPackageInfo throws here; on NameNotFoundException the text view keeps its
		// previous text and the failure is only logged.
		try {
			// ---get the package info---
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;

			// The string resource receives two arguments in order: the application name, then the
			// version name.
			argTextView.setText(String.format(getResources().getString(R.string.about_version_number_text), argAppName, version));
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "setAppNameAndVersion, NameNotFoundException " +e.getMessage());
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	protected void armarWebView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widhtScreen = dm.widthPixels;

		// El width del url es el ancho de pantalla, salvo en versiones antiguas
		// con densidad alta, donde es MDPI_WIDHT_WEBVIEW
		float density = getResources().getDisplayMetrics().density;

		// Height by density: below 1.0 gets 68 px, exactly 1.0 gets 90 px, and anything else gets
		// 70*density, for example 1.5 gives 105 and 2.0 gives 140.
		int heightWebView;
		if (density < 1.0f) {// Estoy en ldpi
			heightWebView = 68;
		} else if ( density == 1.0f) {// Estoy en mdpi
			heightWebView = 90;
		} else {// para el resto
			heightWebView = (int) (70 * density);
		}

		int widhtUrl = widhtScreen;
		// On API level 4 or lower with density above 1 the URL asks for 320 px content, while the
		// view itself still takes the full screen width set below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
			if (density > 1.0f ) { //los ljdpi
				widhtUrl = MDPI_WIDHT_WEBVIEW;
			}
		}

		// Two-letter language code of the current locale, for example "en".
		String locale = getResources().getConfiguration().locale.getLanguage();

		// Order matters: replaceFirst takes the first '%' for the width, then replace fills every
		// remaining '%' with the language, so "w=%&l=%" on a 480 px English screen becomes
		// "w=480&l=en".
		urlWebView = urlWebView.replaceFirst("%", Integer.toString(widhtUrl));
		urlWebView = urlWebView.replace("%", locale);


		Log.i(TAG, "Loading webView: " + urlWebView);
		webViewLinksApps.getLayoutParams().width = widhtScreen;
		webViewLinksApps.getLayoutParams().height = heightWebView;

		webViewLinksApps.setVerticalScrollBarEnabled(false);
		webViewLinksApps.setHorizontalScrollBarEnabled(false);
		webViewLinksApps.setBackgroundColor(Color.BLACK);
		if (density > 1.0f ) { //los ljdpi
			// Initial scale is a percentage, so density 1.5 gives 105; at density 1.0 or below the
			// default scale is kept.
			webViewLinksApps.setInitialScale((int) (70 * density));
		}

		// Enable Javascript
		webViewLinksApps.getSettings().setJavaScriptEnabled(true);
		webViewLinksApps.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true tells the WebView the link was handled here; false lets the
				// WebView load it itself.
				boolean overriding = false;
				if (url != null) {
					if (!url.startsWith("market://") && (url.contains("webViewany"))) {
						if (url.startsWith("AppExpress://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							view.getContext().startActivity(intent);
							overriding = true;
						} else {
							// Dejar que el propio webView gestione el url y lo
							// cargue en el WebView
							overriding = false;
						}
					} else {
						// este es el link a una app dentro de la Market o Google
						// Play, se maneja desde el market
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							view.getContext().startActivity(intent);
							overriding = true;
						} catch (ActivityNotFoundException ex) {
							// When no activity can open the link, the WebView tries to load it
							// itself.
							overriding = false;
						}
					}
				}
				return overriding;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {

				// Error callbacks can arrive while the activity is finishing; touching the view
				// then is skipped.
				if ((getActivity() != null) && !getActivity().isFinishing()) {

					// Borrar el webView de los datos si ha fallado recuperando el
					// url armado, sino se superpondrian varios.
					view.clearView();
					// En caso de que falle la primera llamada al url armado

					if (!failingUrl.equals(urlWebView)) {
						// A failure on some other URL, such as a link reached from the page, falls
						// back to the filled page URL.
						view.loadUrl(urlWebView);
					} else {
						// If the filled page URL itself failed, the view is hidden instead of
						// retried, which avoids an endless reload loop.
						view.setVisibility(View.GONE);
					}

				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The Home or Up button closes this activity
			finish();
			break;

		default:
			break;
		}
		// Home finishes the activity but still lets the superclass see the item.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {

		super.onResume();

		mQuotesApp.onActivityResumed(this);
		// Each resume clears and reloads the page, so it is fetched again every time the activity
		// comes forward; if the placeholders are not filled yet, the raw template is what gets
		// loaded.
		webViewLinksApps.clearView();
		webViewLinksApps.loadUrl(urlWebView);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the filled URL, so after recreation armarWebView finds no '%' left and leaves it
		// unchanged.
		savedInstanceState.putString("urlWebView", urlWebView);
	}

	/**
	 * Set the QuotesApp class (this), neccessary to report exceptions to analytics
	 */
	protected abstract void setApplicationClass();

	/**
	 * Returns this activity, so the anonymous WebViewClient can check finishing state through the
	 * same call fragments use.
	 */
	public FragmentActivity getActivity() {
		return this;
	}
}
