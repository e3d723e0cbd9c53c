package com.syranix.quotes.shared.listeners;

/**
 * Told when the banner above the article pager changes height.
 */
public interface ArticleViewPagerListener {

	/**
	 * @param adsHeightDpis the new height of the banner, 0 when it shows nothing.
	 */
	void onAdStateChanged(int adsHeightDpis);
}
