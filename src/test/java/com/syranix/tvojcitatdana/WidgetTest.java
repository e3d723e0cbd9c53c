/*
 * Exercises the home-screen quote widget under Robolectric. A widget is created for the
 * RQuotesWidget provider and its layout, and then its buttons are clicked. The resulting
 * broadcasts are handed by hand to their manifest receiver, and the started activities are built
 * from their intents. The tests then check the stored widget quote, the text shown in the layout,
 * the share intents and what deletion resets.
 */
package com.syranix.tvojcitatdana;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.sharing.FacebookActivity;
import com.syranix.tvojcitatdana.data.DbRQuotesHelper;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.sharing.FacebookWidgetActivity;
import com.syranix.tvojcitatdana.sharing.SendWidgetEmailActivity;
import com.syranix.tvojcitatdana.sharing.TwitterWidgetActivity;
import com.syranix.tvojcitatdana.widget.RQuotesWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestCase {

	/**
	 * Set by addWidget; every helper reads the views of this one widget.
	 */
	private ShadowAppWidgetManager manager;
	private int widgetId;

	@Test
	public void widgetShowsStepsSharesOpensAndForgetsItsQuote() throws Exception {
		app.loadActiveCollection();
		addWidget();
		assertBundledQuoteShown();
		for (int button : new int[] {R.id.btnNext, R.id.btnPrevious}) {
			// With no stored quote (id 0 and empty text), both Next and Previous must still land
			// on a quote of the collection and show its text.
			app.setWidget_QuoteId("0");
			app.setWidget_Quote("");
			control(button);
			assertBundledQuoteShown();
		}
		// Clicks Next until the widget leaves quote 101, up to 100 times, so the quote shared
		// below is not the first bundled one.
		for (int i = 0; i < 100 && "101".equals(app.getWidget_QuoteId()); i++) {
			control(R.id.btnNext);
		}
		String quote = app.getWidget_Quote();
		String quoteId = app.getWidget_QuoteId();

		Intent chooser = shadowOf(open(R.id.btnEmail, SendWidgetEmailActivity.class)).getNextStartedActivity();
		// The email activity starts a chooser, and the mail intent itself is wrapped in the
		// chooser's EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Tvoj citat dana", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// For example, quote id 102 ends the text with "?quoteId=102&ref=shareand-email".
		assertEquals(quote + "\n\nTvoj citat dana\nhttp://applications.quotesapp.example/1001-tvoj-citat-dana/?quoteId="
				+ quoteId + "&ref=shareand-email", email.getStringExtra(Intent.EXTRA_TEXT));
		Uri tweet = shadowOf(open(R.id.btnTwitter, TwitterWidgetActivity.class)).getNextStartedActivity().getData();
		assertTrue(tweet.getQueryParameter("text").startsWith(quote + " "));
		assertTrue(tweet.getQueryParameter("text").endsWith(" #citatdana"));
		FacebookWidgetActivity facebook = open(R.id.btnFacebook, FacebookWidgetActivity.class);
		// Facebook sharing starts LoginActivity for a result, while the quote text and id are
		// already held in the share object.
		assertEquals(LoginActivity.class.getName(), shadowOf(facebook).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(quote, facebookShare(facebook).getFcShQuote());
		assertEquals(quoteId, facebookShare(facebook).getFcShQuoteId());

		// Tapping the quote area opens the random-quotes screen, which must put the widget's quote
		// first in the active collection.
		open(R.id.RelativeLayout02, RandomQuotesStandAlone.class);
		idle();
		assertEquals(quoteId, app.getActiveCollection().getArticles().get(0).getId());

		// The deletion broadcast goes straight to a new provider instance, and afterwards the
		// stored quote, quote id and app id read "", "0" and "0".
		new RQuotesWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		assertEquals("", app.getWidget_Quote());
		assertEquals("0", app.getWidget_QuoteId());
		assertEquals("0", app.getWidget_AppId());
	}

	@Test
	public void shownTextJoinsBlankLinesEmptyQuoteShowsAnAnswerAndSharingNeedsAWidgetId() throws Exception {
		SQLiteDatabase db = DbRQuotesHelper.getInstance(app).getDatabase();
		// Keeps only quote 101 and gives it CRLF breaks. A blank line (two CRLFs) is shown as a
		// space and a single CRLF as a newline, so "a\r\n\r\nb\r\nc" shows as "a b\nc". The stored
		// quote keeps the raw text.
		db.execSQL("DELETE FROM quotes WHERE id <> ?", new Object[] {101});
		db.execSQL("UPDATE quotes SET quote = ? WHERE id = ?", new Object[] {"a\r\n\r\nb\r\nc", 101});
		addWidget();
		assertEquals("a b\nc", shown());
		assertEquals("a\r\n\r\nb\r\nc", app.getWidget_Quote());

		// Renumbers the only quote to 102 with empty text; after Next the widget shows one of
		// quote 102's two answers instead.
		db.execSQL("UPDATE quotes SET id = ?, quote = ? WHERE id = ?", new Object[] {102, "", 101});
		control(R.id.btnNext);
		assertEquals("102", app.getWidget_QuoteId());
		assertTrue(shown(), Arrays.asList("A kad ne zna, neka sluša.", "Šutnja je često najbolji odgovor.").contains(shown()));

		// These are built without the widget's intent, so they carry no widget id, and each must
		// finish at once and start nothing.
		for (Class<? extends Activity> type : Arrays.asList(SendWidgetEmailActivity.class, TwitterWidgetActivity.class)) {
			Activity activity = Robolectric.buildActivity(type).setup().get();
			assertTrue(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// With no active Facebook session, the Facebook activity also finishes and prepares no
		// share object.
		Session.setActiveSession(null);
		FacebookWidgetActivity facebook = Robolectric.buildActivity(FacebookWidgetActivity.class).setup().get();
		assertTrue(facebook.isFinishing());
		assertNull(facebookShare(facebook));
	}

	private void addWidget() {
		manager = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = manager.createWidget(RQuotesWidget.class, R.layout.widget_word);
	}

	private String shown() {
		return ((TextView) manager.getViewFor(widgetId).findViewById(R.id.word_type)).getText().toString();
	}

	private void assertBundledQuoteShown() {
		Article article = app.getActiveCollection().getArticle(app.getWidget_QuoteId());
		assertEquals(article.getText(), app.getWidget_Quote());
		assertEquals(article.getText(), shown());
		assertEquals("1001", app.getWidget_AppId());
	}

	/** Clicks a control button; its broadcast goes to the receiver that the manifest resolves, as the system sends it. */
	private void control(int button) throws Exception {
		manager.getViewFor(widgetId).findViewById(button).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent intent = sent.get(sent.size() - 1);
		// The last broadcast is the one this click sent, and its first resolved receiver is
		// instantiated and called directly.
		String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, intent);
		idle();
	}

	private <T extends Activity> T open(int button, Class<T> type) {
		manager.getViewFor(widgetId).findViewById(button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the very intent the click produced, so it receives that
		// intent's extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static FacebookShare facebookShare(FacebookActivity activity) throws Exception {
		// fcShare is private in FacebookActivity, so it is read by reflection; null means no share
		// was prepared.
		Field field = FacebookActivity.class.getDeclaredField("fcShare");
		field.setAccessible(true);
		return (FacebookShare) field.get(activity);
	}
}
