/*
 * Robolectric tests of the quotes screen's menu and of the three web view screens. Each menu item
 * is selected through the screen's own onCreateOptionsMenu, and the started intent is built into a
 * running activity. The test then compares the url its web view loaded, or checks which links the
 * web view client keeps and which it hands to the browser. Offline, suggestions fall back to an
 * email chooser, and More apps starts nothing.
 */
package com.syranix.tvojcitatdana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.tvojcitatdana.screens.MoreAppsStandAlone;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.screens.SocialWallStandAlone;
import com.syranix.tvojcitatdana.screens.SuggestionsFormStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestCase {

	private static final String SITE = "http://applications.quotes-site.example/1001-tvoj-citat-dana/q/";
	private static final String MORE_APPS = "http://applications.vendor.example/webview/moreApplications.php";

	/** Builds the screen's menu with its own onCreateOptionsMenu, selects the item and returns what it started. */
	private static Intent select(RandomQuotesStandAlone activity, int itemId) {
		// MenuWrapper adapts a Robolectric menu to the type that the screen's menu callbacks
		// accept, so the real items are inflated before one is selected.
		MenuWrapper menu = new MenuWrapper(new RoboMenu(activity));
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Activity start(Intent intent) throws Exception {
		// The class named by the intent is loaded and built with that intent, so its extras reach
		// the new screen as they would on a device.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String loaded(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void menuOpensSuggestionsMoreAppsAndTheSocialWallOnlineAndFallsBackOffline() throws Exception {
		RandomQuotesStandAlone activity = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
		idle();
		Activity form = start(select(activity, R.id.menu_suggestions));
		assertEquals(SuggestionsFormStandAlone.class, form.getClass());
		assertEquals(SITE + "suggest.php?ref=android&device=android&version=1.0&chosenLanguageOverride=hr_HR", loaded(form, R.id.suggestionsFormWebview));
		Activity moreApps = start(select(activity, R.id.menu_masapps));
		assertEquals(MoreAppsStandAlone.class, moreApps.getClass());
		assertEquals(MORE_APPS + "?ref=androidSAloneMApps&device=android&version=1.0&language=en&app=1001", loaded(moreApps, R.id.MoreAppsWebview));
		Activity wall = start(select(activity, R.id.menu_social_wall));
		assertEquals(SocialWallStandAlone.class, wall.getClass());
		// On the default screen the wall asks for 5 posts. Under the h800dp qualifier of the next
		// test, the same url asks for 10.
		assertEquals(SITE + "comments.php?ref=android&device=android&width=320&posts=5", loaded(wall, R.id.socialWallWebview));

		// Clearing the active network makes the same menu items take their offline paths.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity email = start(select(activity, R.id.menu_suggestions));
		assertEquals(SendEmailActivity.class, email.getClass());
		Intent send = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(app.getString(R.string.suggestion_subject), app.getString(R.string.suggestion_body)),
				Arrays.asList(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));
		assertArrayEquals(new String[] {"suggestions@quotes-app.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Offline, More apps must start nothing (a null intent) and only show the conn_error
		// toast.
		assertNull(select(activity, R.id.menu_masapps));
		assertEquals(app.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
	}

	/** Offers the url to the screen's web view client; the url the browser was opened with, or null when it stays. */
	private static String follow(Activity activity, int webViewId, String url) {
		WebView view = (WebView) activity.findViewById(webViewId);
		boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// The client's return value must agree with whether a browser was started, with the url as
		// the failure message.
		assertEquals(url, handled, browser != null);
		return browser == null ? null : browser.getAction() + " " + browser.getDataString();
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void webViewsKeepTheirOwnPageAndOpenBlankLinksInTheBrowser() {
		app.loadActiveCollection();
		Activity form = Robolectric.buildActivity(SuggestionsFormStandAlone.class).setup().get();
		int formView = R.id.suggestionsFormWebview;
		// Own pages stay in the view, even with blank=true. A foreign page opens in the browser
		// only when it carries blank=true, and without that parameter. Utils.removeParameter turns
		// "faq.php?blank=true&lang=hr" into "faq.php?lang=hr" by replacing "?blank=true&" with
		// "?".
		assertNull(follow(form, formView, SITE + "suggest.php?sent=1&blank=true"));
		assertNull(follow(form, formView, "http://help.example/faq.php"));
		assertEquals("android.intent.action.VIEW http://help.example/faq.php?lang=hr", follow(form, formView, "http://help.example/faq.php?blank=true&lang=hr"));
		assertNull(follow(form, formView, SITE + "suggest.php?back=/q/"));

		Activity wall = Robolectric.buildActivity(SocialWallStandAlone.class).setup().get();
		assertEquals(SITE + "comments.php?ref=android&device=android&width=320&posts=10", loaded(wall, R.id.socialWallWebview));
		assertNull(follow(wall, R.id.socialWallWebview, SITE + "comments.php?page=2"));
		assertNull(follow(wall, R.id.socialWallWebview, SITE + "comments.php?page=2&back=/q/"));
		// Here "&blank=true" is dropped, leaving "post?id=7".
		assertEquals("android.intent.action.VIEW http://help.example/post?id=7", follow(wall, R.id.socialWallWebview, "http://help.example/post?id=7&blank=true"));

		Activity moreApps = Robolectric.buildActivity(MoreAppsStandAlone.class).setup().get();
		assertNull(follow(moreApps, R.id.MoreAppsWebview, MORE_APPS + "?page=2"));
		// The More apps view sends a foreign link to the browser even without blank=true. In
		// "app?blank=true" the "?blank=true" is removed, leaving ".../app".
		assertEquals("android.intent.action.VIEW http://store.example/app?id=9", follow(moreApps, R.id.MoreAppsWebview, "http://store.example/app?id=9"));
		assertEquals("android.intent.action.VIEW http://store.example/app", follow(moreApps, R.id.MoreAppsWebview, "http://store.example/app?blank=true"));
	}
}
