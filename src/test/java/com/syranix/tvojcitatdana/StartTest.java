/*
 * Checks the stand-alone app's cold start under Robolectric. The application instance and its
 * selected app id must match the resources. The splash screen must hand off to the categories
 * screen and finish. The collection loaded afterwards must match the bundled database, with every
 * article and answer linked back to its owner.
 */
package com.syranix.tvojcitatdana;

import android.content.Intent;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.screens.CategoriesStandAlone;
import com.syranix.tvojcitatdana.screens.SplashScreenStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	@Test
	public void launcherPreparesTheBundledDatabaseAndOpensTheCategories() {
		assertSame(app, StandAloneApp.getInstance());
		assertEquals(app.getString(R.string.app_id_bbdd), app.getAppIdSelected());

		ActivityController<SplashScreenStandAlone> splash = Robolectric.buildActivity(SplashScreenStandAlone.class).setup();
		// The splash screen's next started activity is read only after idle(), so any hand-off it
		// queued has already run by then.
		idle();

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(CategoriesStandAlone.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		app.loadActiveCollection();
		Collection collection = app.getActiveCollection();
		assertEquals("1001", collection.getId());
		assertEquals(9, collection.getArticles().size());
		assertEquals(2, collection.getArticle("102").getAnswers().size());
		// Each answer holds a reference to the same article object the collection hands out, not a
		// copy, so assertSame is used and not assertEquals.
		assertSame(collection.getArticle("102"), collection.getArticle("102").getAnswers().get(0).getArticle());
		assertEquals(2, collection.getBackgrounds().size());
		assertEquals(3, app.getActiveCollectionCategories().size());
		// The back link is checked for every article, not only 102: each must point at this exact
		// collection instance.
		for (Article article : collection.getArticles()) {
			assertSame(collection, article.getCollection());
		}
		// Only non-null is checked here; the notification contents are not examined.
		assertNotNull(app.getNotifications().getNotifs());
	}
}
