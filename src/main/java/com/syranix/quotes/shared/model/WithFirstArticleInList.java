/*
 * Moves the article whose numeric id equals the stored id to the front of a copy of the list, and
 * leaves the rest in order. The input list is not changed, and an absent or already-first id keeps
 * the original order.
 */
package com.syranix.quotes.shared.model;

import android.util.Log;

import com.syranix.quotes.shared.interfaces.FirstArticleInList;

import java.util.ArrayList;
import java.util.List;

public class WithFirstArticleInList implements FirstArticleInList{

	private long mArticleId;
	
	public WithFirstArticleInList(long argArticleId) {
		mArticleId = argArticleId;
	}
	
	@Override
	public List<Article> setFirtsArticleInList(List<Article> listArticles) {
		
		Log.i("WithFirstArticleInList", "mArticleId:" + mArticleId);
		
		int indice = 0;
		List<Article> sortArticles = new ArrayList<Article>(listArticles);
		
		for(Article art : listArticles){
			// Every id up to the match must parse as a long, or Long.parseLong throws
			// NumberFormatException.
			if (Long.parseLong(art.getId()) == mArticleId){
				if (indice != 0){
					// For ids [4,7,9] with 9 at index 2, inserting at 0 gives [9,4,7,9], and
					// removing index 3 drops the old entry.
					sortArticles.add(0, art);
					sortArticles.remove(indice + 1);
					break;
				}
			}
			indice++;
		}
		
		return sortArticles;
	}

}
