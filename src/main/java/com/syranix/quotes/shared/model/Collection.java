/*
 * Holds a quote collection's settings together with its articles and backgrounds, and offers
 * lookups over the articles. setArticles links each article back to this collection.
 * shuffleArticles and setFirstArticleInList reorder the list that the position lookups and
 * getRandomArticle then read. Backgrounds are handed out in turn through the backgroundIndex
 * cursor, so successive calls share that state. getTheme folds the raw theme into LIGHT or DARK.
 */
package com.syranix.quotes.shared.model;

import android.util.Log;

import com.syranix.quotes.shared.interfaces.FirstArticleInList;
import com.syranix.quotes.shared.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public class Collection {
    private static final String TAG = "Collection";
    private String id;
    private String title;
    private String theme;
    private String backgroundSet;
    private String checkoutText;
    private String hashTag;
    private String facebookAppId;
    private String bundleId;
    private String bundleDisplay;
    private String friendlyUrlName;
    private String locale;
    private String article;
    private String icon;
    private String item;
    private String updateTime;
    private String syncState;
    
    /**
     * Set only through setActiveTimeVersion, which stamps it from Utils.getActualTimeVersion.
     */
    private long activeTimeVersion;

    private List<Background> backgrounds;
    private List<Article> articles;
    
    private boolean isLocal;
    
    /**
     * Cursor for getRandomBackground: the index of the next background to hand out, wrapping back
     * to 0.
     */
    private int backgroundIndex = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * theme must be set before this is called, because equals is invoked on it directly.
     */
    public String getTheme() {
        if(theme.equals("LIGHT") || theme.equals("DARK")){
            return theme;
        }else{
            // Any other theme maps to LIGHT for "CLASSIC", DARK otherwise
            if(isLight()){
                return "LIGHT";
            }else{
                return "DARK";
            }
        }
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
    
    private boolean isDark(){
        return ! theme.equals("CLASSIC");
    }
    
    private boolean isLight(){
        return theme.equals("CLASSIC");
    }

    public String getBackgroundSet() {
        return backgroundSet;
    }

    public void setBackgroundSet(String backgroundSet) {
        this.backgroundSet = backgroundSet;
    }

    public String getCheckoutText() {
        return checkoutText;
    }

    public void setCheckoutText(String checkoutText) {
        this.checkoutText = checkoutText;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Assumes a locale such as es_ES, where the first two characters give es.
     */
    public String getLanguageCode() {
        return locale.substring(0, 2);
    }

    /**
     * Skips the separator at index 2, so es_ES gives ES. A locale shorter than three characters
     * throws StringIndexOutOfBoundsException.
     */
    public String getRegionCode() {
        return locale.substring(3);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleDisplay() {
        return bundleDisplay;
    }

    public void setBundleDisplay(String bundleDisplay) {
        this.bundleDisplay = bundleDisplay;
    }

    public String getFriendlyUrlName() {
        return friendlyUrlName;
    }

    public void setFriendlyUrlName(String friendlyUrlName) {
        this.friendlyUrlName = friendlyUrlName;
    }

    public long getActiveTimeVersion() {
        return activeTimeVersion;
    }

    public void setActiveTimeVersion() {
        this.activeTimeVersion = Utils.getActualTimeVersion();
    }

    public void setIsLocal(boolean isLocal) {
    	this.isLocal = isLocal;
    }
    
    public boolean isLocal() {
    	return isLocal;
    }


    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSyncState() {
        return syncState;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    public List<Background> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(List<Background> backgrounds) {
        this.backgrounds = backgrounds;
    }

    /**
     * Backgrounds come out in turn rather than at random. With three backgrounds, successive calls
     * return indexes 0, 1, 2, 0 and so on, because the index is read before the cursor advances.
     * An empty or null list returns null and leaves the cursor as it is.
     */
    public Background getRandomBackground() {    	
    	int index = backgroundIndex;
    	Background background;
        if (backgrounds != null && backgrounds.size() != 0) {
        	if(backgroundIndex < backgrounds.size() - 1)
        	    backgroundIndex ++;
        	else 
        		backgroundIndex = 0;
        	background = backgrounds.get(index);
        } else {
        	background = null;
        }
        return background;
    }

    public List<Article> getArticles() {
        return articles;
    }
    
    /**
     * A null category gives an empty list. Otherwise articles must be non-null, since it is
     * iterated without a check. Matching uses equals, so case matters.
     */
    public List<Article> getArticlesWithCategory(String category){
    	List<Article> categoryArticles = new ArrayList<Article>();
    	if(category != null){
    	    for(Article art : articles){	    
	    	    if(category.equals(art.getCategory())){
	    		    categoryArticles.add(art);
	    	    }
	        }
    	}
    	return categoryArticles;
    }

    /**
     * Each article's back-reference is set here, and getMediaUrl uses it for its Crashlytics
     * report.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        if (this.articles != null) {
            for (Article art : this.articles) {
                art.setCollection(this);
            }
        }
    }

    /**
     * Shuffles in place, so positions from getArticlePosition and the order seen by getArticles
     * change afterwards.
     */
    public void shuffleArticles() {
        if (articles != null) {
            Collections.shuffle(articles);
        }
    }

    /**
     * TreeSet keeps the categories unique and in natural string order, and skips null or empty
     * ones. The articles list must be non-null.
     */
    public TreeSet<String> getCategories() {
        TreeSet<String> categorySet = new TreeSet<String>();
        for (Article art : articles) {
            if (art.getCategory() != null && !art.getCategory().equals("")) {
                categorySet.add(art.getCategory());
            }
        }
        return categorySet;
    }

    /**
     * Linear search by id that returns null when no article matches. Every article id must be
     * non-null.
     */
    public Article getArticle(String articleId) {

        Article article = null;
        for (Article art : articles) {
            if (art.getId().equals(articleId)) {
                article = art;
                break;
            }
        }
        return article;
    }

    public int getArticlePosition(String articleId) {
        return getArticlePosition(articleId, articles);
    }

    /**
     * Returns the first matching index, or 0 when nothing matches, so a missing id looks the same
     * as the first article.
     */
    public int getArticlePosition(String articleId, List<Article> currentArticles) {

        int pos = 0;
        int iter = 0;
        for (Article art : currentArticles) {
            if (art.getId().equals(articleId)) {
                pos = iter;
                break;
            }
            ++iter;
        }
        return pos;
    }
    
    /**
     * Replaces the list with whatever the strategy returns. WithFirstArticleInList returns a new
     * list, and WithNoFirstArticleInList returns the same one.
     */
    public void setFirstArticleInList(FirstArticleInList argFirstArticleInList){
    	this.articles = argFirstArticleInList.setFirtsArticleInList(this.articles);    	
    }

    /**
     * Returns null for a null or empty list. One article is returned directly; otherwise an index
     * is drawn uniformly from 0 to size-1.
     */
    public Article getRandomArticle() {
        Article targetArticle = null;
        if (getArticles() != null) {
            if (getArticles().size() == 1) {
                targetArticle = getArticles().get(0);
            } else if (getArticles().size() > 0) {
                try {
                    int item = new Random()
                            .nextInt(getArticles().size());
                    targetArticle = getArticles().get(item);
                } catch (IllegalArgumentException ex) {
                    Log.w(TAG, "getRandomArticle(), IllegalArgumentException: "
                            + ex.getMessage());
                    targetArticle = null;
                }
            }
        }
        return targetArticle;
    }
        

}
