/*
 * Strategy for when no article should lead. It logs and returns the given list itself, so
 * Collection.setFirstArticleInList keeps the same list and order.
 */
package com.syranix.quotes.shared.model;

import android.util.Log;

import com.syranix.quotes.shared.interfaces.FirstArticleInList;

import java.util.List;

public class WithNoFirstArticleInList implements FirstArticleInList{

	public WithNoFirstArticleInList() {}
	
	@Override
	public List<Article> setFirtsArticleInList(List<Article> listArticles) {
		
		Log.i("WithNoFirstArticleInList", "No Id.");
		
		return listArticles;
	}

}
