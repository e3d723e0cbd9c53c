/*
 * Drives the quotes screen and the shared quote model under Robolectric. open selects a category
 * on the app, builds the screen and lets pending work finish. find collects views of one type from
 * the view tree, pager insists on a single article pager, and pages lists the article ids its
 * adapter holds, in order. The tests cover which articles a category yields, the action-bar title,
 * swipe tracking and the view built for each article type. Further tests cover keeping the visible
 * page across pause and recreation, theme lookups, layout at zero height, releasing video
 * thumbnails, and a load that completes while the screen is stopped.
 */
package com.syranix.tvojcitatdana;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.syranix.quotes.shared.adapters.AsyncAdapter;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.ImageArticleView;
import com.syranix.quotes.shared.views.TextArticleView;
import com.syranix.quotes.shared.views.YoutubeVideoArticleView;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuotesTest extends AppTestCase {

	private ActivityController<RandomQuotesStandAlone> open(String category) {
		// The category is set before the activity is built, so the screen reads it during setup;
		// idle lets asynchronous loading finish before the pager is read.
		app.setCategorySelected(category);
		ActivityController<RandomQuotesStandAlone> controller = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup();
		idle();
		return controller;
	}

	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// The search is depth-first and does not look inside a match. A matching view nested
		// within another match is therefore skipped. The same list is returned so that callers can
		// chain get(0).
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static ArticleViewPager pager(ActivityController<RandomQuotesStandAlone> controller) {
		List<ArticleViewPager> pagers = find(controller.get().getWindow().getDecorView(), ArticleViewPager.class, new ArrayList<ArticleViewPager>());
		// Requiring exactly one pager makes a stale or duplicate pager, for example after
		// recreate, fail loudly instead of being picked silently.
		assertEquals(1, pagers.size());
		return pagers.get(0);
	}

	private static List<String> ids(List<Article> articles) {
		List<String> ids = new ArrayList<String>();
		for (Article article : articles) {
			ids.add(article.getId());
		}
		return ids;
	}

	private static List<String> pages(ArticleViewPager pager) {
		List<Article> articles = new ArrayList<Article>();
		// The ids are read through the adapter and not through the pager's children, because the
		// pager keeps only nearby pages as child views.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			articles.add(((AsyncAdapter) pager.getAdapter()).getItem(i));
		}
		return ids(articles);
	}

	@Test
	public void pagerHoldsTheChosenAuthorsQuotesAndSwipesSendNextAndPrevious() {
		ActivityController<RandomQuotesStandAlone> controller = open("Ivo Andrić");
		ArticleViewPager pager = pager(controller);
		// The chosen category holds articles 104 to 106, and its name becomes the action-bar
		// title.
		assertEquals(Arrays.asList("104", "105", "106"), pages(pager));
		assertEquals("Ivo Andrić", controller.get().getSupportActionBar().getTitle());

		// Each page change updates the app's active article. Going from 0 to 1 and back sends one
		// tracker event per move, read from each hit's "&ea" field: "Next" and then "Previous".
		pager.setCurrentItem(1);
		idle();
		assertEquals("105", app.getActiveArticle().getId());
		pager.setCurrentItem(0);
		idle();
		assertEquals("104", app.getActiveArticle().getId());
		List<String> actions = new ArrayList<String>();
		for (Map<String, String> hit : EasyTracker.getInstance(app).getSentHits()) {
			actions.add(hit.get("&ea"));
		}
		assertEquals(Arrays.asList("Next", "Previous"), actions);
	}

	@Test
	public void withoutACategoryEveryQuoteShowsUnderTheAppTitle() {
		ActivityController<RandomQuotesStandAlone> controller = open("");
		// An empty category applies no filter: all nine articles appear in collection order, under
		// the app's own title.
		assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109"), pages(pager(controller)));
		assertEquals("Tvoj citat dana", controller.get().getSupportActionBar().getTitle());
	}

	@Test
	public void eachArticleTypeBuildsItsViewInTheLightTheme() {
		ArticleViewPager pager = pager(open(""));
		// In the unfiltered collection, positions 2, 5 and 0 hold an image, a video and a text
		// article. Instantiating them directly builds their views without any swiping.
		View image = (View) pager.getAdapter().instantiateItem(pager, 2);
		View video = (View) pager.getAdapter().instantiateItem(pager, 5);
		View text = (View) pager.getAdapter().instantiateItem(pager, 0);
		idle();
		assertTrue(image instanceof ImageArticleView);
		boolean sunrise = false;
		for (ImageView view : find(image, ImageView.class, new ArrayList<ImageView>())) {
			// The image page passes if any ImageView inside it was created from the sunrise
			// drawable.
			sunrise |= view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.img_sunrise;
		}
		assertTrue(sunrise);
		assertTrue(video instanceof YoutubeVideoArticleView);
		YouTubeThumbnailView thumbnail = find(video, YouTubeThumbnailView.class, new ArrayList<YouTubeThumbnailView>()).get(0);
		assertEquals("dQw4w9WgXcQ", thumbnail.getThumbnailLoader().getVideoId());
		assertTrue(text instanceof TextArticleView);
		// The first TextView in the text page holds the quote; under the light theme its colour
		// must equal the hex value parsed here.
		TextView quote = find(text, TextView.class, new ArrayList<TextView>()).get(0);
		assertTrue(quote.getText().toString().endsWith("Judita"));
		assertEquals(Color.parseColor("#212121"), quote.getCurrentTextColor());
	}

	@Test
	public void theVisibleQuoteStaysAcrossRebuilds() {
		ActivityController<RandomQuotesStandAlone> controller = open("");
		// Page 4 holds article 105. Reloading the collection while paused and then recreating the
		// activity must both keep that page visible and active.
		pager(controller).setCurrentItem(4);
		idle();
		controller.pause();
		app.reloadActiveCollection();
		controller.resume();
		idle();
		assertEquals(4, pager(controller).getCurrentItem());
		controller.recreate();
		idle();
		assertEquals(4, pager(controller).getCurrentItem());
		assertEquals("105", app.getActiveArticle().getId());
	}

	@Test
	public void categoryFilterAndPagePositionOfAnArticle() {
		app.loadActiveCollection();
		Collection collection = app.getActiveCollection();
		// Matches come back in collection order, and an unknown or null category gives an empty
		// list.
		List<Article> tin = collection.getArticlesWithCategory("Tin Ujević");
		assertEquals(Arrays.asList("107", "108", "109"), ids(tin));
		assertTrue(collection.getArticlesWithCategory("Nobody").isEmpty());
		assertTrue(collection.getArticlesWithCategory(null).isEmpty());
		// With a list given, the position is the index within that list. Without one, it is the
		// index in the whole collection, where 109 is at 8. An id absent from the list yields 0.
		assertEquals(1, collection.getArticlePosition("108", tin));
		assertEquals(8, collection.getArticlePosition("109"));
		assertEquals(0, collection.getArticlePosition("101", tin));
	}

	@Test
	public void themeKeysGravityAndLightOrDarkColours() {
		ThemeFactory.loadTheme(app, "DARK");
		// Loading an unknown theme name leaves the theme that was loaded before it active.
		ThemeFactory.loadTheme(app, "NEON");
		assertEquals("DARK", ThemeFactory.getActiveTheme());
		ThemeProperties dark = ThemeFactory.getActiveThemeProperties();
		assertEquals(Color.parseColor("#202124"), dark.getColor("container_backgroundColor"));
		// The arguments are an optional prefix, a box, an orientation and a side. A null prefix
		// reads the unprefixed key.
		assertEquals(0.9f, dark.getPercent(null, "actionsBox", "port", "top"), 0f);
		assertEquals(0.05f, dark.getPercent("text", "textBox", "port", "left"), 0f);
		ThemeFactory.loadTheme(app, "LIGHT");
		assertEquals(Color.parseColor("#FAFAF5"), ThemeFactory.getActiveThemeProperties().getColor("container_backgroundColor"));

		Properties align = new Properties();
		align.setProperty("box_port_align", "left");
		// Keys follow the lookups below: getGravity(null, "box", "port", "align") reads
		// "box_port_align", and the "img" prefix reads "img__box_port_align".
		align.setProperty("img__box_port_align", "right");
		align.setProperty("img__box_land_align", "justify");
		ThemeProperties properties = new ThemeProperties(align);
		assertEquals(Gravity.LEFT, properties.getGravity(null, "box", "port", "align"));
		assertEquals(Gravity.RIGHT, properties.getGravity("img", "box", "port", "align"));
		// "justify" has no gravity of its own and maps to CENTER_HORIZONTAL.
		assertEquals(Gravity.CENTER_HORIZONTAL, properties.getGravity("img", "box", "land", "align"));
	}

	@Test
	public void articlesWithTextLayOutAtZeroHeight() {
		ArticleViewPager pager = pager(open(""));
		// Positions 2 and 5 are the image and video pages. Measuring them at exactly zero height
		// and laying them out must finish without throwing; nothing else is asserted.
		for (int position : new int[] {2, 5}) {
			View view = (View) pager.getAdapter().instantiateItem(pager, position);
			idle();
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 0);
		}
	}

	@Test
	public void aDestroyedVideoPageReleasesItsThumbnailLoader() {
		ArticleViewPager pager = pager(open(""));
		View video = (View) pager.getAdapter().instantiateItem(pager, 5);
		idle();
		YouTubeThumbnailView thumbnail = find(video, YouTubeThumbnailView.class, new ArrayList<YouTubeThumbnailView>()).get(0);
		assertEquals("dQw4w9WgXcQ", thumbnail.getThumbnailLoader().getVideoId());
		// Destroying the video page must clear the video id on its thumbnail loader.
		pager.getAdapter().destroyItem(pager, 5, video);
		assertNull(thumbnail.getThumbnailLoader().getVideoId());
	}

	@Test
	public void aScreenLeftWhileItLoadsIsBuiltOnReturnAndLeavesVolumeKeysToTheSystem() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are held instead of run, so loading is still pending when the screen is paused and
		// stopped. Running the held task afterwards delivers the result while the screen is
		// stopped.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<RandomQuotesStandAlone> controller = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup();
		controller.pause().stop();
		held.get(0).run();
		idle();
		controller.restart().start().resume();
		idle();
		// After restart and resume, the pager must be built with all nine articles.
		assertEquals(9, pager(controller).getAdapter().getCount());
		// false means the screen does not consume volume-up, so the key is left to the system.
		assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
