/*
 * A ViewPager that only adds a settable ArticleViewPagerListener. It keeps the listener in a
 * public field and never calls it itself.
 */
package com.syranix.quotes.shared.screens.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;

public class ArticleViewPager extends ViewPager {

	public ArticleViewPagerListener mListener;
	
	public ArticleViewPager(Context context) {
		super(context);
	}
	
	public ArticleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public void setListener(ArticleViewPagerListener listener) {
		mListener = listener;
	}
	
}
