/*
 * Base screen for showing quotes. On creation it needs a selected app id, otherwise it finishes;
 * with one, it adds the article fragment, and on each resume it clears the active article if the
 * selected category changed. Sharing goes through a seven-entry chooser whose position picks a
 * share path; all paths except WhatsApp record an analytics event, and one queues the article's
 * image with the system download manager. A details dialog fragment is shown, hidden and resized
 * through one tag. Interstitial ads are set up from manifest settings and shown by
 * showInterstitialChance, which limits shows by a minute interval and a one-in-thirteen draw and
 * spaces out failed load retries.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.adapters.ArrayAdapterWithIcon;
import com.syranix.quotes.shared.interfaces.AnswerBaseActivity;
import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.utils.Utils;
import com.google.analytics.tracking.android.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.util.Random;

@SuppressLint("NewApi")
public abstract class RandomQuotes
		extends BaseSherlockFragmentActivity
		implements ArticleBaseActivity, AnswerBaseActivity, MoPubInterstitial.InterstitialAdListener {
	/**
	 * Log Tag.
	 */
	private final String TAG = "RandomQuotes";
	/**
	 * Set when loadArticleFragment adds the fragment.
	 */
	protected ArticleFragment mArticleFragment;
	protected String app_id = "";
	protected MoPubInterstitial mInterstitial;
	/**
	 * Minutes between interstitial shows, read from manifest metadata; -1 means none is configured
	 * and no interstitial is created.
	 */
	protected int interstitialsFrequency = -1;
	/**
	 * Time in ms of the last load call, -1 before any; used to space out retries.
	 */
	protected long lastInterstitialLoadAttempt = -1;
	/**
	 * Failed loads since the last success; each adds 10 seconds to the wait before a retry.
	 */
	protected int interstitialsLoadFails = 0;
	/**
	 * Time in ms the last interstitial appeared, -1 before any.
	 */
	protected long lastInterstitialShow = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A finish that is already requested, for example by the superclass, skips all setup.
		if (!isFinishing()) {
			this.app_id = mQuotesApp.getAppIdSelected();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// A null or empty app id closes the screen without inflating a layout.
			if (this.app_id != null && !this.app_id.equals("")) {
				getSupportActionBar().setHomeButtonEnabled(true);
				setContentView(R.layout.activity_randomquotes);
				// Create the articles view.
				loadArticleFragment();
			} else {
				finish();
			}
		}
	}
	
	public void loadArticleFragment() {	
		// Adds a new fragment and keeps a reference in mArticleFragment; the commit is carried out
		// asynchronously.
		getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_randomquotes_container,
					this.mArticleFragment = new ArticleFragment(), 
					"article_fragment")
			.commit();
	}
	
	public void onSetTitle() {	
		String category = mQuotesApp.getCategorySelected();
		// An empty selected category means no filter, so the app title is shown.
		if (category.equals("")) {
			getSupportActionBar().setTitle(getAppTitle());
		} else {
			getSupportActionBar().setTitle(category);
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back and Menu are consumed here; every other key goes to the superclass. Back goes
		// through Salida so the exit animation plays.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Salida();
			break;
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;
		default:
			return super.onKeyDown(keyCode, msg);
		}
		return true;
	}
	
	/**
	 * Finishes the screen with a slide animation. overridePendingTransition exists from API level
	 * 5 and has to follow finish to apply to this exit.
	 */
	@SuppressLint("NewApi")
	protected void Salida() {
		finish();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Compares the previous active category with the current selection. onResume calls this before
	 * it updates the active category; otherwise the two would always match.
	 */
	private void checkIfActiveArticle() {
		// Reset the active article if there is no active category or it is not
		// the selected category.
		if (this.mQuotesApp.getActiveCategory() == null
				|| !this.mQuotesApp.getActiveCategory().equals(
						this.mQuotesApp.getCategorySelected())) {
			this.mQuotesApp.setActiveArticle(null);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();	
		setApplicationClass();
		mQuotesApp.onActivityResumed(this);
		checkIfActiveArticle();
		this.app_id = mQuotesApp.getAppIdSelected();
		// Recorded after checkIfActiveArticle so the next resume can detect a category change.
		mQuotesApp.setActiveCategory(mQuotesApp.getCategorySelected());
	}

	@Override
	public void onDestroy() {
		// Releases the interstitial before the activity goes away.
		if (this.mInterstitial != null) {
			this.mInterstitial.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If there is a dialog open, recalculate the size of the window
		BSideFragment dialog = (BSideFragment) getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		// This callback runs for changes the activity handles itself, so an open details dialog
		// stays on screen and needs its size recalculated.
		if (dialog != null) {
			dialog.calculateSelfSize();
		}
	}
	
	protected abstract Tracker getTracker();
	
	public void ConnectTwitter(String argQuoteText, String argAppId, String argQuoteId) {
		Event mAnalyticalEvent = new Event(this.mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitTwitterEvent();
		// Tries onSendToTwitterApp first; only if it returns false does it fall back to
		// onConnectTwitter.
		if (!onSendToTwitterApp(argQuoteText, argAppId, argQuoteId)) {
			onConnectTwitter(argQuoteText, argAppId, argQuoteId);
		}
	}

	public void ConnectFacebook(Article article) {	
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitFacebookEvent();
		onConnectFacebook(article);
	}
	
	public void ConnectWhatsApp(Article article) {
		onConnectWhatsApp(article);
	}	

	public void SendEmail(String argQuote, String argAppId, String argQuoteId, String argImageUrl) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitEmailEvent();
		onSendEmail(argQuote, argAppId, argQuoteId, argImageUrl);
	}
	
	public void GenericShare(String argQuote, String argAppId, String argQuoteId) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitGenericEvent();
		onGenericShare(argQuote, argAppId, argQuoteId);
	}

	public void SendSms(String argQuote, String argAppId, String argQuoteId) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitSmsEvent();
		onSendSms(argQuote, argAppId, argQuoteId);
	}
	
	public void SendToImageGallery(Article article) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		// The event only records whether the device was online; the download is queued either way.
		if (!Utils.isOnline(this)) {
			mAnalyticalEvent.sendInitSaveToImageGalleryOfflineEvent();				
		} else {
			mAnalyticalEvent.sendInitSaveToImageGalleryConnectedEvent();
		}
		// Creates a SyranixPhotos folder at the root of external storage if it is missing.
		File direct = new File(Environment.getExternalStorageDirectory() + "/SyranixPhotos");
		if(!direct.exists()) {
			direct.mkdirs();
		}
		DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		String imagePostUrl = Utils.getImagePostUrl(article);
		Uri downloadUri = Uri.parse(imagePostUrl);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		String descrip = "";
		// View only 50 chars of description.
		if (article.getText().length() > 50) {
			descrip = article.getText().substring(0, 50) + "...";
		} else {
			descrip = article.getText();
		}
		try {
			// Allows Wi-Fi or mobile data but not roaming, and saves the file as
			// Pictures/SyranixPhotos/Article_<id>.jpg in public external storage.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
					.setAllowedOverRoaming(false).setTitle("Syranix Article")
					.setDescription(descrip)
					.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "SyranixPhotos/Article_" + article.getId() + ".jpg" );
			mgr.enqueue(request);
			Toast.makeText(getApplicationContext(), getString(R.string.save_img_gallery_confirm), Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			Log.w(TAG, "SendToImageGallery, IllegalStateException by setDestinationInExternalPublicDir: " + e.getMessage());									
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();	
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "SendToImageGallery, IllegalArgumentException: " + e.getMessage());									
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();	
		}	
	}
	
	@Override
	public void showBSide(Article article) {
		// The dialog fragment gets only the article id and is registered under the tag
		// fragment_b_side, which hideBSide and onConfigurationChanged use to find it.
		BSideFragment bSide = new BSideFragment();
		Bundle args = new Bundle();
		args.putString("articleId", article.getId());
		bSide.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		bSide.show(fm,"fragment_b_side");
	}
	
	@Override
	public void triggerShare(final Article article) {
		// The labels, the icons and the switch below share positions: 0 Facebook, 1 Twitter, 2
		// WhatsApp, 3 mail, 4 SMS, 5 image gallery, 6 generic share. Reordering one means
		// reordering all three.
		String[] items = new String[]{getString(R.string.share_facebook), 
				getString(R.string.share_twitter), 
				getString(R.string.share_whatsapp),
				getString(R.string.share_mail),
				getString(R.string.share_sms),
				getString(R.string.share_img_gallery),
				getString(R.string.share_generic)};
		Integer[] icons = new Integer[]{
				R.drawable.share_icon_facebook,
				R.drawable.share_icon_twitter,
				R.drawable.share_icon_whatsapp,
				R.drawable.share_icon_mail,
				R.drawable.share_icon_sms,
				R.drawable.share_icon_img_gallery,
				R.drawable.share_icon_transparent				
		};
		ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
		new AlertDialog.Builder(getActivity())
		    .setTitle(getString(R.string.share_title))	    
		    .setAdapter(adapter, new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(final DialogInterface dialog, final int item) {
		            switch (item) {
		            case 0:
		            	// Facebook is the only entry checked for connectivity here; offline it
		            	// shows a centred toast instead.
		            	if(Utils.isOnline(getActivity())){	
				    		ConnectFacebook(article);
		    			} else {       			
		    				Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
		    				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		    				toast.show();
		    			} 		            	
		                break;
		            case 1:
						ConnectTwitter(article.getText(), 
								article.getCollection().getId(), 
								article.getId());	                
		                break;
		            case 2:
		                ConnectWhatsApp(article);				                
		                break;
		            case 3:
		            	SendEmail(article.getText(), 
								article.getCollection().getId(), 
								article.getId(),
								article.getMediaUrl());		                	
		                break;
		            case 4:
		            	SendSms(article.getText(), 
								article.getCollection().getId(), 
								article.getId());		                
		                break;
		            case 5:
		                SendToImageGallery(article);
		                break;	
		            case 6:
		                GenericShare(article.getText(), 
								article.getCollection().getId(), 
								article.getId());
		                break;	                
		            }
		        }
		    }).show();
	}

	@Override
	public void hideBSide() {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		// isAdded keeps dismiss from being called on a fragment that is not attached.
		if (dialog != null && dialog.isAdded()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Reads the show interval in minutes from manifest metadata; without it nothing is created,
	 * and a non-numeric value makes parseInt throw. An earlier interstitial is destroyed before it
	 * is replaced, and a first load starts at once.
	 */
	public void initInterstitialsForPhone() {
		String freqString = this.mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		this.interstitialsFrequency = (freqString != null) ? Integer.parseInt(freqString) : -1;
		if (this.interstitialsFrequency != -1) {
			// Instantiate the interstitial and set the adUnitId.
			if (this.mInterstitial != null) {
				this.mInterstitial.destroy();
			}
			this.mInterstitial = new MoPubInterstitial(this,
			this.mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID"));
			// Set this activity to listen and receive events from the interstitial ad
			this.mInterstitial.setInterstitialAdListener(this);
			// Load a new Interstitial ad
			attemptToLoadInterstitial();
		}
	}
	
	/**
	 * Same as the phone setup except that the ad unit id comes from the tablet metadata key.
	 */
	public void initInterstitialsForTablet() {
		String freqString = this.mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		this.interstitialsFrequency = (freqString != null) ? Integer.parseInt(freqString) : -1;
		if (this.interstitialsFrequency != -1) {
			// Instantiate the interstitial and set the adUnitId.
			if (this.mInterstitial != null) {
				this.mInterstitial.destroy();
			}
			this.mInterstitial = new MoPubInterstitial(this,
			this.mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID_TABLET"));
			// Set this activity to listen and receive events from the interstitial ad
			this.mInterstitial.setInterstitialAdListener(this);
			// Load a new Interstitial ad
			attemptToLoadInterstitial();
		}
	}
	
	/**
	 * Callers create mInterstitial first; the recorded time drives the retry spacing in
	 * showInterstitialChance.
	 */
	private void attemptToLoadInterstitial() {
		Log.d("MoPub", "Load Interstitial attempt");
		this.mInterstitial.load();
		this.lastInterstitialLoadAttempt = System.currentTimeMillis();
	}
	
	public void showInterstitialChance() {	
		long nowInMilis = System.currentTimeMillis();
		boolean timeOk = true;
		// With an interval of 3 minutes, a chance within 180000 ms of the last show is refused.
		if (this.lastInterstitialShow != -1 && nowInMilis - this.lastInterstitialShow <= this.interstitialsFrequency * 60 * 1000) {
			timeOk = false;
		}
		// Check if the interstitialPlugin is ready and it's time to show it.
		if (this.mInterstitial != null	&& this.mInterstitial.isReady() && timeOk) {
			// Generate a random integer from 0 (inclusive) to 13 (exclusive)
			int randomInt = (new Random()).nextInt(13);
			// The probability of the getting 12 is once in 13 times
			if (randomInt == 12) {
				// Show Interstitial
				this.mInterstitial.show();
			}
		}  else if (this.mInterstitial != null && !this.mInterstitial.isReady()
				&& (this.lastInterstitialLoadAttempt == -1 
					|| nowInMilis - this.lastInterstitialLoadAttempt > (this.interstitialsLoadFails + 1) * 10 * 1000)) {
			// Retries only when the ad is not ready and enough time has passed: at once before the
			// first attempt, otherwise after more than (fails + 1) times 10 seconds, so after two
			// failures the wait exceeds 30 seconds. A ready ad that is only too early to show is
			// left alone.
			attemptToLoadInterstitial();
		}
	}

	// InterstitialAdListener methods
	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		// The interval is measured from when the ad actually appeared, not from when it was
		// picked.
		this.lastInterstitialShow =  System.currentTimeMillis();
	}
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		// Nothing to do.
	}
	
	/**
	 * Loading again right away lets a later chance find an ad ready.
	 */
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// It is time to load again
		attemptToLoadInterstitial();
	}
	
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errCode) {
		Log.d("MoPub", "Load Interstitial error!");
		// Lengthens the retry wait in showInterstitialChance by 10 seconds per failure.
		this.interstitialsLoadFails++;
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d("MoPub", "Load Interstitial success!");
		// A success brings the retry wait back to its 10-second base.
		this.interstitialsLoadFails = 0;
	}
}
