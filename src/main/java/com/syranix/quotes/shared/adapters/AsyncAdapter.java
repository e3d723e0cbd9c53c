package com.syranix.quotes.shared.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.views.ArticleView;
import com.syranix.quotes.shared.views.ImageArticleView;
import com.syranix.quotes.shared.views.TextArticleView;
import com.syranix.quotes.shared.views.YoutubeVideoArticleView;

import java.util.List;

/**
 * Pages of the article pager: each page is built when the pager asks for it, as the view of its
 * article's type ("I" image, "V" YouTube video, any other text) in the active theme.
 */
public class AsyncAdapter extends PagerAdapter implements ArticleViewPagerListener {

	private final Context context;
	private final List<Article> articles;
	private int adsHeightDpis;

	public AsyncAdapter(Context context, List<Article> articles, int adsHeightDpis) {
		this.context = context;
		this.articles = articles;
		this.adsHeightDpis = adsHeightDpis;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	public Article getItem(int position) {
		return articles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Article article = getItem(position);
		ArticleView view;
		if ("I".equals(article.getType())) {
			view = new ImageArticleView(context, article, ThemeFactory.getActiveThemeProperties(), adsHeightDpis);
		} else if ("V".equals(article.getType())) {
			view = new YoutubeVideoArticleView(context, article, ThemeFactory.getActiveThemeProperties(), adsHeightDpis);
		} else {
			view = new TextArticleView(context, article, ThemeFactory.getActiveThemeProperties(), adsHeightDpis);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		((ArticleView) object).onDestroyView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is built again on a change, so the pages take the new banner height.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void onAdStateChanged(int adsHeightDpis) {
		this.adsHeightDpis = adsHeightDpis;
		notifyDataSetChanged();
	}
}
