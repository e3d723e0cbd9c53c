/*
 * Robolectric tests of the categories screen. They cover the author rows and the links web view,
 * and the clicks that start the quotes screen with one author or all of them selected. They also
 * check navigation to About and More apps with and without a connection, and a rotation that
 * happens while the list task is still held back.
 */
package com.syranix.tvojcitatdana;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syranix.tvojcitatdana.screens.AboutStandAlone;
import com.syranix.tvojcitatdana.screens.CategoriesStandAlone;
import com.syranix.tvojcitatdana.screens.MoreAppsStandAlone;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends AppTestCase {

	private CategoriesStandAlone open() {
		CategoriesStandAlone activity = Robolectric.buildActivity(CategoriesStandAlone.class).setup().get();
		idle();
		return activity;
	}

	private String nextStarted(CategoriesStandAlone activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void listsTheAuthorsAndOpensTheQuotesOfTheClickedOneOrOfAll() {
		CategoriesStandAlone activity = open();
		ExpandableListView list = activity.getExpandableListView();
		List<String> rows = new ArrayList<String>();
		// Some children of the list have no text_categ view, and the null check skips them, so
		// only author rows are collected.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_categ);
			if (text != null) {
				rows.add(text.getText().toString());
			}
		}
		assertEquals(Arrays.asList("Ivo Andrić", "Marko Marulić", "Tin Ujević"), rows);
		WebView links = (WebView) activity.findViewById(R.id.webview_links_apps);
		assertEquals("http://applications.vendor.example/webview/index.php?searchIcon=false&ref=Android&width=320&language=en", shadowOf(links).getLastLoadedUrl());

		// Position 2 with id 1 is expected to select the second author. The start line then resets
		// the selection to the empty string, which opens the quotes of all authors.
		list.performItemClick(list.getChildAt(2), 2, 1);
		assertEquals(RandomQuotesStandAlone.class.getName(), nextStarted(activity));
		assertEquals("Marko Marulić", app.getCategorySelected());

		activity.findViewById(R.id.text_start).performClick();
		assertEquals(RandomQuotesStandAlone.class.getName(), nextStarted(activity));
		assertEquals("", app.getCategorySelected());
	}

	@Test
	public void configOpensAboutAndMoreAppsNeedsAConnection() {
		CategoriesStandAlone activity = open();
		activity.findViewById(R.id.text_config).performClick();
		assertEquals(AboutStandAlone.class.getName(), nextStarted(activity));
		activity.findViewById(R.id.text_more_apps).performClick();
		assertEquals(MoreAppsStandAlone.class.getName(), nextStarted(activity));

		// With no active network, Utils.isOnline sees null and returns false, so More apps starts
		// nothing and shows the conn_error toast instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.text_more_apps).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRotationWhileTheListLoadsBuildsTheNewScreen() {
		List<Runnable> held = new ArrayList<Runnable>();
		// This executor stores tasks instead of running them, so the list task is still pending
		// when recreate() rebuilds the screen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<CategoriesStandAlone> controller = Robolectric.buildActivity(CategoriesStandAlone.class).setup();
		controller.recreate();
		// Running the held task only now delivers its result after the rotation. The checks
		// require the new screen to dismiss the progress dialog and show 3 children in group 0.
		held.get(0).run();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, controller.get().getExpandableListView().getExpandableListAdapter().getChildrenCount(0));
	}
}
