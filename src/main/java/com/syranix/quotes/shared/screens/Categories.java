/*
 * Builds a category picker screen. A background task loads the active collection, copies its
 * categories into a shared list and wraps them in one expandable group. When the task finishes,
 * the screen inflates its layout, sets up a sized web view and wires the clicks. A click stores
 * the chosen category in categ and hands control to the subclass through salidaClickCateg.
 * Subclasses supply the application object through setApplicationClass and finish the screen in
 * onCompletedScreen, and the loading task is kept across configuration changes.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.adapters.CategoriesExpandableListAdapter;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Group;
import com.syranix.quotes.shared.utils.UserTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class Categories extends
SherlockExpandableListActivity {
	// Log Tag
	private static final String TAG = "Categories";
	/**
	 * Width in pixels put into the web view URL on API level 4 and below when the density is above
	 * 1, in place of the real screen width.
	 */
	private static final int MDPI_WIDHT_WEBVIEW = 320;
	protected QuotesApp mQuotesApp;
	protected String app_id = "";
	/**
	 * True between onResume and onPause; the task builds the views only while it holds.
	 */
	private boolean isInFront;
	private ProgressDialog progressBar;
	private AssemblyOfScreenTask mAssemblyOfScreenTask;
	protected WebView webViewLinksApps;
	protected String urlWebView = "";
	/**
	 * Static, so every instance sees the same list. This is what lets a successor instance build
	 * its groups from categories the previous instance's task already read. The list is cleared
	 * and refilled on each load.
	 */
	private static ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Category picked by the user, set just before salidaClickCateg runs; empty means the all
	 * entry was picked.
	 */
	protected String categ = "";
	/**
	 * Holds a single group under key 0; appending key 0 again replaces that entry instead of
	 * adding a second one.
	 */
	protected SparseArray<Group> groups = new SparseArray<Group>();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must assign mQuotesApp, because the next line reads from it.
		setApplicationClass();
		this.app_id = this.mQuotesApp.getAppIdSelected();
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_categories_label);
		onSetVariables();
	}
	
	private void onSetVariables(){
		this.categ = "";
	}	

	private void onAssemblyOfScreen() {
		// After a configuration change the previous instance hands over its task here. If that
		// task is still running, only the progress dialog is shown again, because the old dialog
		// belonged to the destroyed window, and the task builds this instance when it ends.
		// Otherwise a new load starts.
		mAssemblyOfScreenTask = (AssemblyOfScreenTask) getLastNonConfigurationInstance();
		// If it is the first time build the screen.
		if (mAssemblyOfScreenTask != null
			&& mAssemblyOfScreenTask.getStatus() == UserTask.Status.RUNNING) {
			progressBar = ProgressDialog.show(this, "", getResources()
				.getString(R.string.message_in_loading_dialog), true); 
			// A later handover overwrites this field, so only the newest instance receives the
			// result.
			mAssemblyOfScreenTask.successor = this;
		} else {
			// Also taken when a retained task has already finished, so each onStart without a
			// running task starts a full reload.
			mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask()
				.execute();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		onAssemblyOfScreen();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the task object alive across a configuration change so the next instance can pick
		// it up in onAssemblyOfScreen.
		return mAssemblyOfScreenTask;
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mQuotesApp.onActivityResumed(this);
		isInFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isInFront = false;
	}

	@Override
	public void onDestroy() {
		// The loading dialog belongs to this window, so it goes with it.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		super.onDestroy();
	}

	protected abstract void setApplicationClass();

	/**
	 * Returns the activity itself, so code inside the inner task and listener classes can reach it
	 * where this would mean the inner object.
	 */
	public SherlockExpandableListActivity getActivity() {
		return this;
	}

	/**
	 * Sizes the web view to the screen, fills the URL template, loads it, and installs a client
	 * that sends most links to other apps.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void armarWebView() {
		this.webViewLinksApps = (WebView) findViewById(R.id.webview_links_apps);		
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int widhtScreen = dm.widthPixels;
		float densityScreen = getResources().getDisplayMetrics().density;
		
		int heightWebView = 0;
		// Height in pixels by density: below 1 it is 68, exactly 1 it is 90, and above 1 it is 70
		// times the density, so 2.0 gives 140.
		if (densityScreen < 1.0f) {
			heightWebView = 90 - 22;
		} else if (densityScreen == 1.0f) {
			heightWebView = 90;
		} else {
			heightWebView = (int) (70 * densityScreen);
		}
		
		int widhtUrl = 0;
		// Above API level 4 the real width is always used; on older levels only densities above 1
		// switch to the fixed mdpi width.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			// Use the active screen width.
			widhtUrl = widhtScreen;
		} else {
			if (densityScreen <= 1.0f) {
				widhtUrl = widhtScreen;
			} else {
				// Use the mdpi width.
				widhtUrl = MDPI_WIDHT_WEBVIEW;
			}
		}
		
		String languageToLoad = getResources().getConfiguration().locale.getLanguage();
		// The template's first % becomes the width and every later % the language code, so a
		// template ending w=%&l=% with width 720 and English yields w=720&l=en. The field is
		// overwritten, so a second call finds no placeholders left and keeps the first values.
		this.urlWebView = this.urlWebView.replaceFirst("%", Integer.toString(widhtUrl));
		this.urlWebView = this.urlWebView.replace("%", languageToLoad);
		
		Log.i(TAG, "Loading webView: " + this.urlWebView);		
		this.webViewLinksApps.getLayoutParams().width = widhtScreen;
		this.webViewLinksApps.getLayoutParams().height = heightWebView;		
		this.webViewLinksApps.setVerticalScrollBarEnabled(false);
		this.webViewLinksApps.setHorizontalScrollBarEnabled(false);
		this.webViewLinksApps.setBackgroundColor(Color.BLACK);
		if (densityScreen > 1.0f) {
			// Initial zoom in percent, 70 times the density like the height rule, so 1.5 gives
			// 105.
			this.webViewLinksApps.setInitialScale((int) (70 * densityScreen));
		}
		this.webViewLinksApps.getSettings().setJavaScriptEnabled(true);
		this.webViewLinksApps.setWebViewClient(new WebViewClient() {			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
				String url) {			
				// Returning true stops the web view from loading the URL itself. A link that is
				// not a market link but contains webViewany stays in the view, unless it uses the
				// AppExpress scheme, which opens through an intent with CLEAR_TOP. Every other
				// link, market ones included, goes to an external app, and the view loads it only
				// if no app can handle it.
				boolean isProcessed = true;				
				if (url != null) {
					if (!url.startsWith("market://") && url.contains("webViewany")) {
						if (url.startsWith("AppExpress://")) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							view.getContext().startActivity(i);
						} else {
							// Let the webview load it.
							isProcessed = false;
						}
					} else {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							view.getContext().startActivity(i);
						} catch (ActivityNotFoundException noe) {
							isProcessed = false;
						}
					}
				} else {
					// A null URL is left to the web view.
					isProcessed = false;
				}
				return isProcessed;
			}
			
			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
				// A finishing activity gets no reload and no change to its view.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}				
				// Prevent the load of the webview if the main activity is not alive.
				view.clearView();
				// A failure of some other page brings back the start URL. A failure of the start
				// URL itself hides the view, so a failing start page is not retried over and over.
				if (!failingUrl.equals(urlWebView)) {
					view.loadUrl(urlWebView);
				} else {
					view.setVisibility(View.GONE);
				}
			}			
		});
		this.webViewLinksApps.clearView();
		this.webViewLinksApps.loadUrl(this.urlWebView);
	}
	
	protected abstract void onCompletedScreen();
	
	protected abstract void salidaClickCateg();
	
	/**
	 * Asynchronously load the screen.
	 */
	private class AssemblyOfScreenTask extends UserTask<Void, Void, Boolean> {
		/** The instance the task was handed over to; it gets the result in place of this one. */
		private Categories successor;

		@Override
		public void onPreExecute() {
			// Shown on the UI thread before the background work; onDestroy, onCancelled and
			// onPostExecute dismiss it.
			progressBar = ProgressDialog.show(getActivity(), "", getResources()
				.getString(R.string.message_in_loading_dialog), true);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Runs off the UI thread and writes app_id, the shared categories list and the groups
			// of the instance that started the task.
			mQuotesApp.loadActiveCollection();
			app_id = mQuotesApp.getAppIdSelected();
			// Get categories from map and fill ArrayList.
			getCategories();
			createListData();			
			return true;
		}
		
		private void getCategories() {	
			//Get categories from the stored articles
			categories.clear();
			// The TreeSet yields its entries in the set's sort order with no duplicates, so the
			// list and the group keep that order.
			TreeSet<String> categorys = mQuotesApp.getActiveCollectionCategories();
			Iterator<String> it = categorys.iterator();
			while (it.hasNext()) {
				categories.add(it.next());
			}
		}
		
		 private void createListData() {
	         // Rebuilds the Tags group from the shared list on each call; the successor path also
	         // calls this to fill its own instance's groups.
	         Group group = new Group("Tags");
	         for (int i = 0; i < categories.size(); i++) {
	             group.children.add(categories.get(i));
	         }
	         groups.append(0, group);
		}

		@Override
		public void onCancelled() {
			if (progressBar != null && progressBar.isShowing()) {
				try {
					progressBar.dismiss();
					// Nulling the field stops a later dismiss on the same dialog.
					progressBar = null;
				} catch (IllegalArgumentException e) {
					// Dismissing a dialog whose window is already gone can throw; the error is
					// only logged.
					Log.w(TAG, "onCancelled, IllegalArgumentException dismiss progressBarAssemblyOfScreen: " + e.getMessage());
				}
			}
		}

		@Override
		public void onPostExecute(Boolean result) {		
			// This is the dialog of the instance that started the task; a successor's own dialog
			// is dismissed in the nested call below.
			if (progressBar != null && progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "onPostExecute, IllegalArgumentException dismiss progressBarAssemblyOfScreen: " + e.getMessage());
				}
			}
			if (getActivity() == null) {
				return;
			}
			if (isCancelled()) {
				return;
			}
			if (successor != null) {
				// Fills the successor's groups from the shared categories, then runs this method
				// as the successor, whose own successor field is null, so its views are built if
				// it is in front.
				AssemblyOfScreenTask successorTask = successor.new AssemblyOfScreenTask();
				successorTask.createListData();
				successorTask.onPostExecute(result);
				return;
			}
			// Do not load the screen if the app is hodled or the main activity
			// still creating.
			if (isInFront) {
				// Set the view.
				onSetView();
				// Set ui and actions.
				setupViews();
				// Let the subclass complete the screen.
				onCompletedScreen();
			}
		}
		
		private void onSetView() {
			// Lifts any orientation lock before the layout is inflated.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);				
			setContentView(R.layout.categories);
		}

		private void setupViews() {
			// Must run after setContentView, since it looks up the web view in the inflated
			// layout.
			armarWebView();
			TextView textStart = (TextView) findViewById(R.id.text_start);
			textStart.setText(getResources().getString(R.string.categ_all));
			textStart.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
						// The all entry clears the category before handing control to the
						// subclass.
						categ = "";
						salidaClickCateg();						
				}
			});			
			// Checks the shared list the task just filled; with no categories the tag section is
			// hidden and no adapter is set.
			if (!categories.isEmpty()) {
				ExpandableListView listView =  getExpandableListView();
		        CategoriesExpandableListAdapter adapter = new CategoriesExpandableListAdapter(getActivity(), groups);
		        listView.setAdapter(adapter);
		        // Group 0 is the only group, Tags, and it is opened at once.
		        listView.expandGroup(0);
		        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {				
					@Override
					public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {						
						TextView text = (TextView) view.findViewById(R.id.text_categ);	
						// The category is read from the row's text view rather than from the group
						// data, and the click is consumed.
						categ = (String) text.getText();							
						salidaClickCateg();						
						return true;
					}
				});				
			} else {
				LinearLayout linear_tags = (LinearLayout) findViewById(R.id.linear_tags);
				linear_tags.setEnabled(false);
				linear_tags.setVisibility(View.GONE);
			}			
		}		
	}	
}
