/*
 * Adapts a local database helper to the shared DataAccessLayer API for the standalone app. Each
 * read asks the helper for rows as string maps keyed by column name, then copies selected keys
 * into new model objects. The single instance is created lazily, and the helper is kept in a
 * static field, so every method depends on getInstance having been called first. The Context
 * arguments to the read methods are not used here. Upgrade and widget calls go straight to the
 * helper.
 */
package com.syranix.tvojcitatdana.data;

import android.content.Context;

import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DataAccessLayer implementation for local data access.
 */
public class StandAloneDataAccessLayer extends DataAccessLayer{
	
	//=========================
	// MEMBERS
	//=========================
	private static StandAloneDataAccessLayer myStandAloneDataAccessLayer = null;
	/**
	 * Static and assigned only in the private constructor, so it is set once, on the first
	 * getInstance call.
	 */
	private static DbRQuotesHelper myDbHelper = null;
	
	//=========================
	// INITIALIZERS
	//=========================
	private StandAloneDataAccessLayer(Context context) {
        myDbHelper = DbRQuotesHelper.getInstance(context);
    }
	//=========================
	// OVERRIDE / IMPLEMENTS
	//=========================
	public static DataAccessLayer getInstance(Context context){
		// The first call's context builds the helper; later calls return the same object and
		// ignore their context.
		if (myStandAloneDataAccessLayer == null)
			myStandAloneDataAccessLayer = new StandAloneDataAccessLayer(context);
		
		return myStandAloneDataAccessLayer;
	}
	
	public DbRQuotesHelper getDbOpenHelper(){
		return myDbHelper;
	}
	
	@Override
	public Collection getCollection(Context context,String appId) {
		Collection col = null;
		
		Map<String,String> map = getDbOpenHelper().getConfigData(appId);
		
		// A null map from the helper gives a null Collection, not an empty one, so callers must
		// check for null.
		if(map != null){
			col = new Collection();
			// Id and facebookAppId come from different keys ("facebookApplicationId" and
			// "FACEBOOK_ID"); any key missing from the map leaves that field null.
			col.setId(map.get("facebookApplicationId"));
			col.setTitle(map.get("applicationTitle"));
			col.setTheme(map.get("THEME"));
			col.setBackgroundSet(map.get("BACKGROUND_SET"));
			col.setCheckoutText(map.get("checkOutText"));
			col.setHashTag(map.get("hashtag"));
			col.setLocale(map.get("LOCALE"));
			col.setFacebookAppId(map.get("FACEBOOK_ID"));
			col.setArticle(map.get("ARTICLE"));
			col.setItem(map.get("ITEM"));
			col.setIcon(map.get("attachmentImage"));
			col.setBundleId(map.get("BUNDLE_ID"));
			col.setBundleDisplay(map.get("BUNDLE_DISPLAY"));
			col.setFriendlyUrlName(map.get("FRIENDLY_URL_NAME"));
				
		}
		
		return col;
	}
	
	@Override
	public List<Background> getBackgroundsBySetName(Context context,String setName){
		List<Background> result = new ArrayList<Background>();
		
		ArrayList<Map<String, String>> arrayList = getDbOpenHelper().getBackgroundsBySetName(setName);
		// Each row map becomes one Background; an empty row list gives an empty result.
		for (Map<String, String> map:arrayList) {
			Background back = new Background();
			back.setSetName(map.get("SET_NAME"));
			back.setExternalPath(map.get("PATH"));
			result.add(back);
		}
		
		return result;
	}

	@Override
	public List<Article> getCollectionArticles(Context context, String appId) {
		List<Article> result = new ArrayList<Article>();
		
		ArrayList<Map<String, String>> arrayList = getDbOpenHelper().getArticlesByAppId(appId);
		
		for (Map<String, String> map:arrayList) {
			Article article = new Article();
			article.setId(map.get("id"));
			// Columns are remapped: "source" becomes the title, "quote" the text and "author" the
			// category.
			article.setTitle(map.get("source"));
			article.setText(map.get("quote"));
			article.setCategory(map.get("author"));
			article.setType(map.get("TYPE"));
			article.setMediaUrl(map.get("imageurl"));
			article.setUpdateTime(map.get("UPDATE_TIME"));
			// Integer.valueOf throws NumberFormatException if a count column is null or not
			// numeric ("12" gives 12), which aborts building the whole list.
			article.setVotesSum(Integer.valueOf(map.get("VOTES_SUM")));
			article.setVotesCount(Integer.valueOf(map.get("VOTES_COUNT")));
			article.setSentTimes(Integer.valueOf(map.get("SENT_TIMES")));
			
			result.add(article);
		}
		
		return result;
	}

	@Override
	public List<Answer> getCollectionAnswers( Context context, String appId) {
		List<Answer> result = new ArrayList<Answer>();
		
		ArrayList<Map<String, String>> arrayList = getDbOpenHelper().getAnswersByAppId(appId);
		for (Map<String, String> map:arrayList) {
			Answer answer = new Answer();
			answer.setId(map.get("id"));
			// Same remapping as for articles, except "author" stays the author and "quote_id"
			// becomes the article id.
			answer.setArticleId(map.get("quote_id"));
			answer.setTitle(map.get("source"));
			answer.setText(map.get("quote"));
			answer.setAuthor(map.get("author"));
			answer.setMediaUrl(map.get("imageurl"));
			result.add(answer);
		}
		
		return result;
	}
	
	/**
	 * This method upgrades the BBDD to the last version.
	 * @param context
	 * @param appId
	 * @return
	 */
	public boolean UpgradeBBDD(Context context,String appId){
		// Returns the helper's result unchanged; context is not used.
		return getDbOpenHelper().upgradeBBDD(appId);
	}
	
	/**
	 * Returns a random quote for the given application id.
	 * @param context
	 * @param appId
	 * @return
	 */
	public String[] getWidgetQuote(Context context,String appId){
		// Returns the helper's array as is, so its layout is set by the helper.
		return getDbOpenHelper().getWidgetRandom(appId);
	}
	
}
