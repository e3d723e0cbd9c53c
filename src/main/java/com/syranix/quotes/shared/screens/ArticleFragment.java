/*
 * Shows the active collection's articles in a swipeable pager topped by a MoPub banner, inside a
 * host that must be both a BaseSherlockFragmentActivity and a RandomQuotes. onCreateView places a
 * white waiting layout in the container, and onActivityCreated starts AssemblyOfScreenTask, which
 * loads the active collection if missing and records its time version. If the host is in front,
 * onPostExecute calls onFragmentLoaded, which builds the real view, the ads and an AsyncAdapter
 * filtered by the selected category, and adds it to the activity. isAssembling keeps a second task
 * from starting, and onResume builds the view when it was never built and rebuilds it when the
 * category saved in onPause differs or the collection's time version has grown. Banner callbacks
 * update adState and push the new ad height to the pager listener.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.adapters.AsyncAdapter;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.UserTask;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;

/**
 * Shows the quotes using an adapter
 * 
 */
public class ArticleFragment extends SherlockFragment implements com.mopub.mobileads.MoPubView.BannerAdListener {

	private static final String TAG = "ArticleFragment";
	/**
	 * Article layout added to the activity content; each onFragmentLoaded replaces it.
	 */
	protected View vQuote;
	private AssemblyOfScreenTask mAssemblyOfScreenTask;
	private ArticleViewPager viewPager;
	/** ViewGroup which root this fragment */
	protected ViewGroup myViewGroup;
	/**
	 * True from the moment a task is started until its onPostExecute; while true, onResume neither
	 * starts a task nor rebuilds.
	 */
	private boolean isAssembling = false;
	/** keep the last position to get the next or the previous action */
	private int antPosition = -1;

	/**
	 * Category read back from preferences in onResume, as written by onPause.
	 */
	private String showingCategory = "";

	/** time to knwo the state of the activeCollection */
	private long collArtFragmentTimeVersion;

	/** Mopub banner */
	protected MoPubView mAdView;
	/**
	 * getAdsHeightInDpis reserves ad space for LOADING and SHOWING and gives zero only for
	 * NOTSHOWING, so space is kept while the banner is still loading.
	 */
	protected AdStates adState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adState = AdStates.LOADING;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Drops whatever the container already shows at index 0 before the waiting layout is
		// returned.
		if (container.getChildCount() > 0 ) {
			container.removeViewAt(0);
		}

		//Empty layout
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.empty_waiting, container, false);
		root.setBackgroundColor(Color.WHITE);

		// Kept so onFragmentLoaded can remove the waiting layout from this container later.
		myViewGroup = container;

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// While a task is marked as running, a new one starts only if the old one is gone or no
		// longer RUNNING, for example after the fragment was recreated.
		if (isAssembling) {

			if ((mAssemblyOfScreenTask == null) ||
					(mAssemblyOfScreenTask.getStatus() != UserTask.Status.RUNNING)) {

				mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask().execute();

			}
		} else {
			mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask().execute();
		}

		// Set in both branches, so onResume skips its own checks until onPostExecute resets it.
		isAssembling = true;
	}

	@SuppressLint("InlinedApi")
	protected void onFragmentLoaded() {

			// Removes the waiting layout returned by onCreateView.
			if (myViewGroup.getChildCount() > 0){
				myViewGroup.removeViewAt(0);
			}

			// The previous layout is removed and its banner destroyed before a new layout and
			// banner are inflated, so only one pager and one banner stay live.
			if (vQuote != null ) {
				((ViewGroup) vQuote.getParent()).removeView(vQuote);
				vQuote = null;
				if (mAdView != null) {
					mAdView.destroy();
				}
			}

			LayoutInflater layoutInflater = getActivity().getLayoutInflater();

			vQuote = layoutInflater.inflate(R.layout.article_fragment, myViewGroup, false );

			// Uses the active theme's container color when a theme is set, otherwise white.
			if (ThemeFactory.getActiveThemeProperties() != null) {
				vQuote.setBackgroundColor(ThemeFactory.getActiveThemeProperties().getColor("container_backgroundColor"));
			} 
			else {
				vQuote.setBackgroundColor(Color.WHITE);
			}

			mAdView = (com.mopub.mobileads.MoPubView) vQuote.findViewById(R.id.banner_adview);
			// Must come before the adapter is built: getAdsHeightInDpis returns 0 while mAdView is
			// null.
			initializeAds();

			viewPager = (ArticleViewPager) vQuote.findViewById(R.id.viewpager);
			// Keeps one page on each side of the current one built.
			viewPager.setOffscreenPageLimit(1);
			QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();

			List<Article> articles;
			// A null or empty selected category shows all articles; otherwise only that category's
			// articles.
			if ((app.getCategorySelected() != null) && !app.getCategorySelected().equals("")) {
				articles = app.getActiveCollection().getArticlesWithCategory(app.getCategorySelected());
			} else {
				articles = app.getActiveCollection().getArticles();
			}
			// The adapter gets the ad height known now; later changes arrive through
			// onAdStateChanged from the banner callbacks.
			AsyncAdapter adapter = new AsyncAdapter(getActivity(), articles, getAdsHeightInDpis());  
			viewPager.setAdapter(adapter);
			viewPager.setListener( adapter);

			// Get the article showing in portrait to show it in landscape.
			Article activeArticle = app.getActiveArticle();
			if (activeArticle != null ) {
				// Position is looked up in the filtered list, so the same article stays visible
				// after a rebuild such as a rotation.
				viewPager.setCurrentItem(app.getActiveCollection().getArticlePosition(activeArticle.getId(), articles));
			}

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {

					QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();

					// antPosition starts at -1, so the first selection always counts as next;
					// reselecting the same position sends no event but still updates the active
					// article.
					if (position > antPosition) {
						// Execute analytical event.
						Event mAnalyticalEvent = new Event( ((RandomQuotes)getActivity()).getTracker(), app.getAnalyticsLabel());
						mAnalyticalEvent.sendNextEvent();

						antPosition = position;
					} else if (position < antPosition) {
						// Execute analytical event.
						Event mAnalyticalEvent = new Event( ((RandomQuotes)getActivity()).getTracker(), app.getAnalyticsLabel());
						mAnalyticalEvent.sendPreviousEvent();
						antPosition = position;
					}

					// Keeps the visible article in the application so a rebuild can return to it.
					app.setActiveArticle(((AsyncAdapter)viewPager.getAdapter()).getItem(position));

					((RandomQuotes)getActivity()).showInterstitialChance();
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
					//Unused
				}
			});

			FrameLayout.LayoutParams params;
			// MATCH_PARENT from FROYO on and FILL_PARENT before it; both constants have the same
			// value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			}
			// The layout is added on top of the activity content, not into myViewGroup.
			getActivity().addContentView(vQuote, params);
			
			((RandomQuotes)getActivity()).onSetTitle();

	}


	@SuppressLint("InlinedApi")
	private void initializeAds() {

		// Tablets get the tablet ad unit and a fixed banner height from tablet_ad_height; phones
		// keep the banner's layout params from the XML.
		if (isTablet()) {
			mAdView.setAdUnitId(((BaseSherlockFragmentActivity)getActivity()).getAdUnitIdTablet());
			FrameLayout.LayoutParams lp;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tablet_ad_height));
			} else {
				lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.tablet_ad_height));
			}

			mAdView.setLayoutParams(lp);

			((RandomQuotes)getActivity()).initInterstitialsForTablet();

		} else {
			mAdView.setAdUnitId(((BaseSherlockFragmentActivity)getActivity()).getAdUnitId());
			((RandomQuotes)getActivity()).initInterstitialsForPhone();
		}

		mAdView.loadAd();
		mAdView.setBannerAdListener(this);

	}

	private boolean isTablet() {
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());

		float density = getActivity().getResources().getDisplayMetrics().density;   // tablet si el ancho del dispositivo llega a 728dip
		// 728 is scaled by density, so at density 2.0 the width must reach 1456 and at 1.0 it must
		// reach 728.
		return (screenWidth >= 728 * density);
	}

	private int getAdsHeightInDpis() {

		int height;

		// Zero when there is no banner or it failed; LOADING still counts as present.
		if ((mAdView == null) || (adState == AdStates.NOTSHOWING)) {
			height = 0;
		} else {
			if (isTablet()) {
				// getDimension returns the dimension converted to pixels for the current display,
				// truncated here to int.
				height = (int) getResources().getDimension(R.dimen.tablet_ad_height);
			} else {
				height = (int) getResources().getDimension(R.dimen.phone_ad_height);
			}
		}

		return height;
	}

	private class AssemblyOfScreenTask extends UserTask<Void, Void, Boolean> {

		public Boolean doInBackground(Void... params) {

			// Returns false only when the activity is gone, which makes onPostExecute skip the
			// build.
			boolean order = true;

			if (((BaseSherlockFragmentActivity)getActivity()) == null) {
				order = false;
			} else {
				QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();
				if (app.getActiveCollection() == null) { // Do not ask by != null, this may not be completed.
					// If the collection isn't already loaded doing it.
					order = loadActiveCollection();

				} else {
					// Records the version now, so onResume can later tell whether the collection
					// changed.
					collArtFragmentTimeVersion = app.getActiveCollection().getActiveTimeVersion();
				}
			}

			return order;
		}

		private boolean loadActiveCollection() {
			boolean result;

			if ((((BaseSherlockFragmentActivity)getActivity()) != null)) {
				QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();
				app.loadActiveCollection();

				// Reads the version right after loading, on the assumption that
				// loadActiveCollection left a collection in place.
				collArtFragmentTimeVersion = app.getActiveCollection().getActiveTimeVersion();

				result = true;
			} else {
				result = false;
			}
			return result;
		}

		public void onPostExecute(Boolean result) {

			// Builds only if the host still exists, the task was not cancelled, the host is in
			// front and assembly succeeded.
			if (((RandomQuotes)getActivity() != null) && !isCancelled()) {

				if (((RandomQuotes)getActivity()).isInFront() && result ) {
					onFragmentLoaded();					
				}
			}
			// Reset in every case, so a skipped build can be retried by a later onResume.
			isAssembling = false;
		}
	}

	/** 
	 * Check if the active of the category is distinct of the showing or the active fragment is distinct
	 * has changed and refresh de fragment
	 */
	public void onResume() {
		super.onResume();
		QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();

		// Category that was on screen when the fragment last paused.
		showingCategory = ((BaseSherlockFragmentActivity)getActivity()).getPreferences(Context.MODE_PRIVATE)
				.getString("SHOWING_CATEGORY", "");

		// Nothing happens while a task is running; its onPostExecute will build the screen.
		if (!isAssembling) {
			if (app.getActiveCollection() == null) {
				mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask().execute();
				isAssembling = true;
			} else {
				// A screen whose build was skipped (the host was not in front when its task ended)
				// is built now. Otherwise, with a null selected category the category check is
				// skipped and only the time version decides.
				if (vQuote == null || ((app.getCategorySelected() != null) && !showingCategory.equals(app.getCategorySelected()))) {
					onFragmentLoaded();
				} else if (app.getActiveCollection().getActiveTimeVersion() > collArtFragmentTimeVersion) {
					collArtFragmentTimeVersion = app.getActiveCollection().getActiveTimeVersion();
					//Refresh the screen
					onFragmentLoaded();
				}
			}
		}
	}

	public void onPause() {
		super.onPause();

		// Stores the selected category on pause so the next onResume can detect a change.
		QuotesApp app = ((BaseSherlockFragmentActivity)getActivity()).getApplicationClass();

		((BaseSherlockFragmentActivity)getActivity()).getPreferences(Context.MODE_PRIVATE).edit().putString("SHOWING_CATEGORY", app.getCategorySelected()).commit();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Banner is destroyed and references dropped so the destroyed fragment keeps no views
		// alive.
		if (mAdView != null) {
			mAdView.destroy();
		}
		mAssemblyOfScreenTask = null;
		vQuote = null;
		myViewGroup = null;
		viewPager = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory()");
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void onBannerClicked(MoPubView moPubView) {
		// Unused	
	}

	public void onBannerCollapsed(MoPubView moPubView) {
		// Unused	
	}

	public void onBannerExpanded(MoPubView moPubView) {
		// Unused
	}
	
	public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubError) {

		Log.v(TAG, "onBannerFailed()");
		// Failure frees the ad space: the height becomes 0 and the pager listener is told, if the
		// pager has been built.
		adState = AdStates.NOTSHOWING;
		if ((viewPager != null) && (viewPager.mListener != null) ){
			viewPager.mListener.onAdStateChanged(getAdsHeightInDpis());
		}
	}

	public void onBannerLoaded(MoPubView moPubView) {

		Log.v(TAG, "onBannerLoaded()");
		// Loaded banner keeps its space; the pager listener receives the tablet or phone ad
		// height.
		adState = AdStates.SHOWING;
		if ((viewPager != null) && (viewPager.mListener != null) ){
			viewPager.mListener.onAdStateChanged(getAdsHeightInDpis());
		}
	}

	/**
	 * Banner lifecycle: LOADING after onCreate, then SHOWING or NOTSHOWING from the banner
	 * callbacks.
	 */
	protected enum AdStates {
		LOADING,
		SHOWING,
		NOTSHOWING;
	}
}
