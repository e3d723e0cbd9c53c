/*
 * Strategy contract that takes an article list and returns it, possibly reordered.
 */
package com.syranix.quotes.shared.interfaces;

import com.syranix.quotes.shared.model.Article;

import java.util.List;

public interface FirstArticleInList {

    List<Article> setFirtsArticleInList(List<Article> listArticles);

}
