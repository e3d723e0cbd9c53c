package com.syranix.quotes.shared.interfaces;

import com.syranix.quotes.shared.model.Article;

/**
 * A screen showing articles: the actions of an article's actions box.
 */
public interface ArticleBaseActivity {

	void triggerShare(Article article);

	void showBSide(Article article);
}
