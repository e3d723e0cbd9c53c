package com.syranix.quotes.shared.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.TrackerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Application base shared by the quotes apps: preferences, data layer, tracker and the state of the
 * active collection that every screen shows.
 */
public abstract class QuotesApp extends Application {

	protected SharedPreferences myQuotesAppPrefs;
	protected DataAccessLayer myDataAccessLayer;
	protected TrackerHelper myTrackerHelper;

	private String appIdSelected;
	private String categorySelected = "";
	private String activeCategory;
	private Article activeArticle;
	private Collection activeCollection;

	/** Last activity resumed; an activity that stops while still being it sends the app to background. */
	private Activity lastResumedActivity;
	private boolean cameFromBackground = false;

	@Override
	public void onCreate() {
		super.onCreate();
		myQuotesAppPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		setTrackerHelper();
		// Must run before any view asks ImageDisplayer for an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	protected abstract void setDataAccessLayer();

	protected abstract void setTrackerHelper();

	public abstract String getAnalyticsLabel();

	public abstract String getManifestMetadata(String argKey);

	public Context getContext() {
		return this;
	}

	/**
	 * Created on first use, so the bundled database is copied and opened by whoever asks first.
	 */
	public DataAccessLayer getDataAccessLayer() {
		if (myDataAccessLayer == null)
			setDataAccessLayer();
		return myDataAccessLayer;
	}

	public TrackerHelper getTrackerHelper() {
		return myTrackerHelper;
	}

	public String getAppIdSelected() {
		return appIdSelected;
	}

	public void setAppIdSelected(String argAppId) {
		appIdSelected = argAppId;
	}

	/** A stand-alone app shows only its own collection, so its main app is the selected one. */
	public String getMainAppId() {
		return getAppIdSelected();
	}

	public String getCategorySelected() {
		return categorySelected;
	}

	public void setCategorySelected(String argCategory) {
		categorySelected = argCategory;
	}

	public String getActiveCategory() {
		return activeCategory;
	}

	public void setActiveCategory(String argCategory) {
		activeCategory = argCategory;
	}

	public Article getActiveArticle() {
		return activeArticle;
	}

	public void setActiveArticle(Article argArticle) {
		activeArticle = argArticle;
	}

	public Collection getActiveCollection() {
		return activeCollection;
	}

	/**
	 * Loads the collection of the selected app id unless it is already the active one.
	 */
	public synchronized void loadActiveCollection() {
		if (activeCollection == null || !activeCollection.getId().equals(getAppIdSelected()))
			reloadActiveCollection();
	}

	/**
	 * Reads the collection of the selected app id again, with its articles, their answers and its
	 * backgrounds, and stamps it with a new time version so the screens showing it rebuild.
	 */
	public synchronized void reloadActiveCollection() {
		DataAccessLayer dataAccessLayer = getDataAccessLayer();
		Collection collection = dataAccessLayer.getCollection(getContext(), getAppIdSelected());
		if (collection != null) {
			List<Article> articles = dataAccessLayer.getCollectionArticles(getContext(), collection.getId());
			Map<String, Article> articlesById = new HashMap<String, Article>();
			for (Article article : articles)
				articlesById.put(article.getId(), article);
			for (Answer answer : dataAccessLayer.getCollectionAnswers(getContext(), collection.getId())) {
				Article article = articlesById.get(answer.getArticleId());
				if (article != null) {
					article.addAnswer(answer);
					answer.setArticle(article);
				}
			}
			collection.setArticles(articles);
			collection.setBackgrounds(dataAccessLayer.getBackgroundsBySetName(getContext(), collection.getBackgroundSet()));
			collection.setIsLocal(true);
			collection.setActiveTimeVersion();
		}
		activeCollection = collection;
		loadActiveTheme();
	}

	public TreeSet<String> getActiveCollectionCategories() {
		return activeCollection.getCategories();
	}

	/**
	 * The theme of the active collection; nothing changes while no collection is loaded.
	 */
	public void loadActiveTheme() {
		if (activeCollection != null)
			ThemeFactory.loadTheme(getContext(), activeCollection.getTheme());
	}

	public String getAppTitle() {
		loadActiveCollection();
		return activeCollection.getTitle();
	}

	public String getHashtag() {
		loadActiveCollection();
		return activeCollection.getHashTag();
	}

	public String getFriendlyUrlName() {
		loadActiveCollection();
		return activeCollection.getFriendlyUrlName();
	}

	public void onActivityResumed(Activity activity) {
		lastResumedActivity = activity;
	}

	public void checkIfAppIsGoingToBackground(Activity activity) {
		if (activity == lastResumedActivity) {
			lastResumedActivity = null;
			cameFromBackground = true;
		}
	}

	/**
	 * True once after the app went to background, on the first resume that asks.
	 */
	public boolean AppCameFromBackground() {
		boolean result = cameFromBackground;
		cameFromBackground = false;
		return result;
	}
}
