/*
 * Unit tests of the shared model classes. They cover theme names, category lists, article lookup
 * and background rotation on Collection, reordering by WithFirstArticleInList, resource names and
 * video ids taken from media urls, text formatting and empty answer lists. One database query runs
 * on its own thread against the app's database.
 */
package com.syranix.tvojcitatdana;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.WithFirstArticleInList;
import com.syranix.tvojcitatdana.data.DbRQuotesHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModelTest extends AppTestCase {

	private static Article article(String id, String category, String mediaUrl) {
		Article article = new Article();
		article.setId(id);
		article.setCategory(category);
		article.setMediaUrl(mediaUrl);
		return article;
	}

	private static Background background(String path) {
		Background background = new Background();
		background.setSetName("sea");
		background.setExternalPath(path);
		return background;
	}

	@Test
	public void collectionThemesCategoriesAndBackgrounds() {
		Collection collection = new Collection();
		collection.setTheme("DARK");
		assertEquals("DARK", collection.getTheme());
		// A known name is kept, CLASSIC is expected to read back as LIGHT, and an unknown name
		// such as NEON as DARK.
		collection.setTheme("CLASSIC");
		assertEquals("LIGHT", collection.getTheme());
		collection.setTheme("NEON");
		assertEquals("DARK", collection.getTheme());

		collection.setArticles(new ArrayList<Article>(Arrays.asList(article("1", "B", null), article("2", "", null), article("3", "A", null), article("4", "B", null))));
		// Categories are expected to be distinct and sorted, with the empty category left out.
		assertEquals(Arrays.asList("A", "B"), new ArrayList<String>(collection.getCategories()));
		// A found article is expected to point back to its collection; an unknown id gives null.
		assertSame(collection, collection.getArticle("3").getCollection());
		assertNull(collection.getArticle("9"));

		// With no backgrounds the result is null. With two, the calls are expected to alternate
		// first, second, first.
		assertNull(collection.getRandomBackground());
		Background first = background("http://x/one.jpg");
		Background second = background("http://x/two.jpg");
		collection.setBackgrounds(Arrays.asList(first, second));
		assertSame(first, collection.getRandomBackground());
		assertSame(second, collection.getRandomBackground());
		assertSame(first, collection.getRandomBackground());
	}

	@Test
	public void firstArticleInListMovesOnlyThatArticleToTheFront() {
		List<Article> articles = Arrays.asList(article("1", "A", null), article("2", "A", null), article("3", "A", null));
		// With 3, only the article whose id is "3" moves to the front, and the other two keep
		// their order. The input list stays as it was. With 1 the list is unchanged because that
		// article is already first, and with 7 because no article has that id.
		List<Article> sorted = new WithFirstArticleInList(3).setFirtsArticleInList(articles);
		assertEquals(Arrays.asList(articles.get(2), articles.get(0), articles.get(1)), sorted);
		assertEquals("1", articles.get(0).getId());
		assertEquals(articles, new WithFirstArticleInList(1).setFirtsArticleInList(articles));
		assertEquals(articles, new WithFirstArticleInList(7).setFirtsArticleInList(articles));
	}

	@Test
	public void resourceNamesOfBundledImages() {
		// The expected name is "img_" plus the file name without its extension, and a blank url
		// gives null. The video id is the v parameter, cut at "&amp;".
		assertEquals("img_cat", article("1", "A", "http://x/photos/cat.png").getMediaResourceName());
		assertEquals("img_cat", article("1", "A", "http://x/photos/cat").getMediaResourceName());
		assertNull(article("1", "A", " ").getMediaResourceName());
		assertEquals("dQw4w9WgXcQ", article("1", "A", "http://www.youtube.com/watch?v=dQw4w9WgXcQ&amp;t=1").getYTVideoId());
		assertNull(article("1", "A", "http://x/photos/cat.png").getYTVideoId());

		// Background names are expected as "back_", the set name, "_", and the file name without
		// its extension.
		assertEquals("back_sea_wave", background("http://x/wave.jpg").getResourceName());
		assertFalse(background("http://x/wave.jpg").isPattern());
		assertTrue(background("http://x/tile_bg.png").isPattern());
	}

	@Test
	public void textQuotesEndWithTheirTitle() {
		Article quote = article("1", "A", null);
		quote.setType("T");
		quote.setText("One\nTwo");
		quote.setTitle("Book");
		String text = quote.getFormattedText().toString().trim();
		assertTrue(text, text.startsWith("One\nTwo\n") && text.endsWith("Book"));
		quote.setTitle(" ");
		assertEquals("One\nTwo", quote.getFormattedText().toString().trim());
	}

	@Test
	public void anEmptyAnswerListGivesNoRandomAnswer() {
		Article quote = article("1", "A", null);
		quote.setAnswers(new ArrayList<Answer>());
		assertNull(quote.getRandomAnswer());
	}

	@Test
	public void anAnswerWithoutImagesOfItsQuoteComesWithAnEmptyImage() throws Exception {
		DbRQuotesHelper helper = DbRQuotesHelper.getInstance(app);
		// Blanking every image url of quote 102 forces the empty-image case.
		helper.getDatabase().execSQL("UPDATE answers SET imageurl = '' WHERE quote_id = 102");
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// The query runs on its own thread, and the test waits at most 10 seconds. Either of
			// two answer texts is accepted.
			String[] answer = executor.submit(() -> helper.getQuoteAnswers(102)).get(10, TimeUnit.SECONDS);
			assertTrue(answer[0], answer[0].endsWith("odgovor.") || answer[0].endsWith("sluša."));
			assertEquals("", answer[1]);
		} finally {
			// shutdownNow ends the worker thread even when get timed out or threw.
			executor.shutdownNow();
		}
	}
}
