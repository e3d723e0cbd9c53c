/*
 * Drives the share actions of the quotes screen, filtered to one category, through Robolectric.
 * open builds the screen and keeps its pager, and shownBox finds the actions box of the page
 * currently scrolled into view. share taps that box's first image button, picks a row of the
 * seven-row dialog and returns the activity the screen started. startedBy then runs that activity
 * to see where it hands off. The tests check each channel's intent and text, the analytics hits,
 * the gallery download, the offline rules and the answers dialog behind the flip label.
 */
package com.syranix.tvojcitatdana;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.screens.BSideFragment;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.quotes.shared.sharing.TwitterActivity;
import com.syranix.quotes.shared.views.ArticleActionsBoxView;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.sharing.FacebookStandAloneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {

	/**
	 * Both fields are set by open, which every test calls first.
	 */
	private RandomQuotesStandAlone activity;
	private ArticleViewPager pager;

	private void open() {
		app.setCategorySelected("Marko Marulić");
		activity = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
		idle();
		pager = find(activity.getWindow().getDecorView(), ArticleViewPager.class);
	}

	private static <T> T find(View view, Class<T> type) {
		// The search is depth-first and returns the first match. It returns null when nothing
		// matches, and also when view is null, since null is neither an instance nor a ViewGroup.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The actions box of the page the pager shows. */
	private ArticleActionsBoxView shownBox() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager lays its pages side by side, so the shown page is the child whose left
			// edge equals the pager's horizontal scroll.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return find(pager.getChildAt(i), ArticleActionsBoxView.class);
			}
		}
		return null;
	}

	private Intent share(int row) {
		// The share button is taken to be the first ImageButton in the box. The rows are used as 0
		// Facebook, 1 Twitter, 2 WhatsApp, 3 email, 4 SMS, 5 gallery and 6 chooser. The result is
		// null when a row starts no activity.
		find(shownBox(), ImageButton.class).performClick();
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(7, rows.getCount());
		rows.performItemClick(null, row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent startedBy(Class<? extends Activity> type, Intent intent) {
		// The started activity receives the intent it was given, and whatever it starts next shows
		// where that channel hands off.
		Activity started = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return shadowOf(started).getNextStartedActivity();
	}

	private static List<String> actions(Tracker tracker) {
		List<String> actions = new ArrayList<String>();
		for (Map<String, String> hit : tracker.getSentHits()) {
			// Each hit is rendered as "category/action", read from its "&ec" and "&ea" fields.
			actions.add(hit.get("&ec") + "/" + hit.get("&ea"));
		}
		return actions;
	}

	private DownloadManager.Request lastDownload() {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The most recent request is the one queued by the last gallery save.
		return downloads.getRequest(downloads.getRequestCount() - 1);
	}

	@Test
	public void shareButtonSendsTheShownQuoteThroughEachChannel() {
		open();
		// Article 101 is the first page of the category, and its link part is expected in both the
		// tweet and the SMS text.
		String quote = app.getActiveCollection().getArticle("101").getText();
		String link = "1001-tvoj-citat-dana/?quoteId=101";

		Intent facebook = share(0);
		assertEquals(FacebookStandAloneActivity.class.getName(), facebook.getComponent().getClassName());
		// The Facebook data is read back from Communicator's static object, not from intent
		// extras.
		FacebookShare fcShare = (FacebookShare) Communicator.getObjeto();
		assertEquals(Arrays.asList("1001", "101", quote), Arrays.asList(fcShare.getFcShAppId(), fcShare.getFcShQuoteId(), fcShare.getFcShQuote()));
		assertEquals("com.facebook.LoginActivity", startedBy(FacebookStandAloneActivity.class, facebook).getComponent().getClassName());

		Intent twitter = share(1);
		assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
		// With no Twitter app registered, the tweet goes to the web intent page, with the text as
		// a query parameter ending in the hashtag.
		Uri tweet = startedBy(TwitterActivity.class, twitter).getData();
		assertEquals("https://twitter.com/intent/tweet", tweet.toString().split("\\?")[0]);
		String text = tweet.getQueryParameter("text");
		assertTrue(text, text.startsWith(quote) && text.contains(link) && text.endsWith(" #citatdana"));

		Intent whatsapp = share(2);
		assertEquals(Intent.ACTION_SEND + " com.whatsapp", whatsapp.getAction() + " " + whatsapp.getPackage());
		assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + "\n"));

		Intent email = ((Intent) startedBy(SendEmailActivity.class, share(3)).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Tvoj citat dana", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + "\n\nTvoj citat dana\n"));

		Intent sms = share(4);
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith(quote) && sms.getStringExtra("sms_body").contains(link));

		// A gallery save starts no activity. It queues a download of the article's image and shows
		// a confirmation toast.
		assertNull(share(5));
		assertEquals("http://shared.quotes-site.example/posts/1001/101.jpg", shadowOf(lastDownload()).getUri().toString());
		assertEquals(app.getString(R.string.save_img_gallery_confirm), ShadowToast.getTextOfLatestToast());

		Intent generic = share(6);
		assertEquals(Intent.ACTION_CHOOSER, generic.getAction());
		assertTrue(((Intent) generic.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(quote));

		// The hits are split between two trackers: the screen's EasyTracker gets Facebook, mail,
		// SMS, gallery and chooser in that order, while the tweet goes through the app's tracker
		// helper.
		assertEquals(Arrays.asList("Social/Inicio Facebook", "Social/Inicio Mail", "Social/Inicio SMS",
				"Social/Inicio Save to Image gallery (conectado)", "Social/Intent"), actions(EasyTracker.getInstance(activity)));
		assertEquals(Arrays.asList("Social/Inicio Tweet"), actions(app.getTrackerHelper().getTracker()));
	}

	@Test
	public void facebookNeedsAConnectionTwitterPrefersItsAppAndTheGallerySavesTheShownImage() {
		open();
		// Page 2 is article 103, and false turns off smooth scrolling so the page is shown at
		// once. Earlier hits are cleared so that only this test's hits are counted.
		pager.setCurrentItem(2, false);
		idle();
		assertEquals("103", app.getActiveArticle().getId());
		EasyTracker.getInstance(activity).clearSentHits();
		assertNull(share(5));
		assertEquals("http://shared.quotes-site.example/photos/sunrise.jpg", shadowOf(lastDownload()).getUri().toString());

		// Registering an app that resolves this intent makes row 1 send ACTION_SEND straight to
		// that package, with a ref parameter added after the quote id.
		Intent tweet = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.twitter.android");
		ResolveInfo twitterApp = new ResolveInfo();
		twitterApp.activityInfo = new ActivityInfo();
		twitterApp.activityInfo.packageName = "com.twitter.android";
		twitterApp.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(tweet, twitterApp);
		Intent sent = share(1);
		assertEquals(Intent.ACTION_SEND + " com.twitter.android", sent.getAction() + " " + sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("quoteId=103&ref=shareand-twitter #citatdana"));

		// With no active network, the Facebook row starts nothing and shows the connection-error
		// toast. A gallery save still succeeds and is tracked as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(share(0));
		assertEquals(app.getString(R.string.twitter_conn_error), ShadowToast.getTextOfLatestToast());
		assertNull(share(5));
		assertEquals(app.getString(R.string.save_img_gallery_confirm), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Social/Inicio Save to Image gallery (conectado)", "Social/Inicio Save to Image gallery (offline)"),
				actions(EasyTracker.getInstance(activity)));
	}

	@Test
	public void flipLabelOfAQuoteWithAnswersOpensOneOfThemUntilItIsTapped() {
		open();
		// Page 0's box has no TextView, so a quote without answers shows no flip label; article
		// 102 on page 1 does show one.
		assertNull(find(shownBox(), TextView.class));
		pager.setCurrentItem(1, false);
		idle();
		TextView flip = find(shownBox(), TextView.class);
		assertEquals(app.getString(R.string.flip), flip.getText().toString());

		// Tapping the label shows the B-side dialog with one of article 102's answers, chosen in a
		// way not fixed here, hence the contains check, and with an image.
		flip.performClick();
		idle();
		BSideFragment bSide = (BSideFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		List<String> answers = new ArrayList<String>();
		for (Answer answer : app.getActiveCollection().getArticle("102").getAnswers()) {
			answers.add(answer.getText());
		}
		String shown = ((TextView) bSide.getView().findViewById(R.id.b_side_text)).getText().toString();
		assertTrue(shown, answers.contains(shown));
		assertTrue(bSide.getDialog().isShowing());
		assertTrue(((ImageView) bSide.getView().findViewById(R.id.b_side_image)).getDrawable() != null);

		// Tapping the dialog's root dismisses it and removes the fragment from the manager.
		bSide.getView().findViewById(R.id.b_side_root).performClick();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_b_side"));
		assertFalse(bSide.isAdded());
	}
}
