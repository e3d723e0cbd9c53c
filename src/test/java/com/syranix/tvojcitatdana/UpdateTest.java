/*
 * Drives the content update end to end against local HTTP servers. Each test writes update JSON to
 * a temporary file and serves it through UpdateServer on a free loopback port. The test points the
 * app's update URL meta-data at that port, then presses the About screen's update button or calls
 * upgradeBBDD directly. It then checks the dialog message, the loaded collection or the table row
 * counts. After each test both servers are stopped and the first saved URL is written back, so URL
 * changes don't carry into other tests.
 */
package com.syranix.tvojcitatdana;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.tvojcitatdana.data.DbRQuotesHelper;
import com.syranix.tvojcitatdana.screens.AboutStandAlone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {

	/**
	 * Application meta-data key holding the update URL; setUrl rewrites it to reach the local
	 * servers.
	 */
	private static final String KEY = "com.syranix.tvojcitatdana.UPDATE_URL";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;
	private HttpServer garbage;
	/**
	 * The value of KEY before any change, captured by the first setUrl call and null in tests that
	 * never change the URL.
	 */
	private String savedUrl;

	@After
	public void stopServers() {
		// This runs after failing tests too; each field is null when the test never started that
		// server.
		if (server != null) server.stop();
		if (garbage != null) garbage.stop(0);
		if (savedUrl != null) metaData().putString(KEY, savedUrl);
	}

	@Test
	public void aboutUpdateButtonReplacesTheContents() throws Exception {
		// Quote 301's text holds single quotes and 302 has one answer, so both the stored text and
		// the quote-to-answer link are checked after the update.
		File content = serve(contents("1001", "Novi citati",
				quote("301", "1001", "Marko Marulić", "Rekao je: 'Tko rano rani.'") + "," + quote("302", "1001", "Tin Ujević", "Druga"),
				answer("5", "302", "Odgovor"),
				background("simple", "http://b/1.jpg")));
		assertEquals(app.getString(R.string.update_ok), pressUpdate());
		Collection collection = app.getActiveCollection();
		assertEquals("Novi citati", collection.getTitle());
		assertEquals(2, collection.getArticles().size());
		assertEquals("Rekao je: 'Tko rano rani.'", collection.getArticle("301").getText());
		assertEquals("Odgovor", collection.getArticle("302").getAnswers().get(0).getText());
		assertEquals(1, collection.getBackgrounds().size());

		// The served file is rewritten in place, and UpdateServer re-reads it on every request, so
		// the second press gets this one-quote collection. The article count dropping from 2 to 1
		// shows that the old quotes are replaced, not merged.
		Files.write(content.toPath(), contents("1001", "Treći", quote("303", "1001", "Ivo Andrić", "Treća"), "", "").getBytes(StandardCharsets.UTF_8));
		assertEquals(app.getString(R.string.update_ok), pressUpdate());
		assertEquals("Treći", app.getActiveCollection().getTitle());
		assertEquals(1, app.getActiveCollection().getArticles().size());
	}

	@Test
	public void unknownAppOrBadJsonShowsUpdateKoAndKeepsTheData() throws Exception {
		// Only app 2002 is in the content, so UpdateServer answers 404 to a request for any other
		// app id.
		serve(contents("2002", "Drugi", quote("301", "2002", "A", "B"), "", ""));
		assertEquals(app.getString(R.string.update_ko), pressUpdate());

		// This second server returns status 200 with a truncated JSON body, so this failure comes
		// from parsing and not from the HTTP status.
		garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		garbage.createContext("/", exchange -> {
			byte[] body = "{\"applications\": [{\"locale\": ".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		garbage.start();
		setUrl(garbage.getAddress().getPort());
		assertEquals(app.getString(R.string.update_ko), pressUpdate());

		// After both failed updates the bundled data must still be intact: its title, 9 articles
		// and 2 backgrounds.
		app.reloadActiveCollection();
		assertEquals("Tvoj citat dana", app.getActiveCollection().getTitle());
		assertEquals(9, app.getActiveCollection().getArticles().size());
		assertEquals(2, app.getActiveCollection().getBackgrounds().size());
	}

	@Test
	public void updateStoresEveryRowInBatchesAndSkipsRowsWithoutIds() throws Exception {
		// Each list opens with a row missing its parent id (app id, quote id or background set).
		// The loop adds 250 quotes and answers, plus one of each with an empty id after row 120.
		// So 252 of each are sent and exactly 250 must be stored.
		StringBuilder quotes = new StringBuilder(quote("400", "", "A", "no app id"));
		StringBuilder answers = new StringBuilder(answer("900", "", "no quote id"));
		StringBuilder backgrounds = new StringBuilder(background("", "http://b/none.jpg"));
		for (int i = 1; i <= 250; i++) {
			quotes.append(",").append(quote(String.valueOf(400 + i), "1001", "A", "Q" + i));
			answers.append(",").append(answer(String.valueOf(900 + i), String.valueOf(400 + i), "A" + i));
			if (i == 120) {
				quotes.append(",").append(quote("", "1001", "A", "no id"));
				answers.append(",").append(answer("", "401", "no id"));
			}
		}
		for (int i = 1; i <= 120; i++) {
			backgrounds.append(",").append(background("simple", "http://b/" + i + ".jpg"));
			if (i == 10) {
				backgrounds.append(",").append(background("", "http://b/none.jpg")).append(",").append(background("simple", "http://b/1.jpg"));
			}
		}
		serve(contents("1001", "Mnogo", quotes.toString(), answers.toString(), backgrounds.toString()));
		// The update is called directly, without the About screen, so the boolean result and the
		// raw table counts are checked without a dialog.
		assertEquals(true, DbRQuotesHelper.getInstance(app).upgradeBBDD("1001"));
		assertEquals(250, count("quotes"));
		assertEquals(250, count("answers"));
		assertEquals(120, count("backgrounds"));
	}

	@Test
	public void emptyNotModifiedOrNotFoundRepliesShowUpdateKo() throws Exception {
		// The code is held in an array so the handler lambda reads its current value; the test
		// switches it from 304 to 404 between the two presses.
		final int[] code = {304};
		garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		garbage.createContext("/", exchange -> {
			// A length of -1 tells HttpServer to send no body, so both replies are empty.
			exchange.sendResponseHeaders(code[0], -1);
			exchange.close();
		});
		garbage.start();
		setUrl(garbage.getAddress().getPort());
		assertEquals(app.getString(R.string.update_ko), pressUpdate());
		code[0] = 404;
		assertEquals(app.getString(R.string.update_ko), pressUpdate());
	}

	@Test
	public void anUpdateThatRunsOutOfSpaceKeepsTheOldQuotes() throws Exception {
		StringBuilder quotes = new StringBuilder();
		for (int i = 1; i <= 150; i++) {
			// Each quote carries 500 copies of "riječ ", which is 7 bytes in UTF-8 because č takes
			// two bytes. That makes about 3.5 KB per quote and roughly 525 KB for the 150 quotes.
			quotes.append(i > 1 ? "," : "").append(quote(String.valueOf(400 + i), "1001", "A", "Q" + i + " " + "riječ ".repeat(500)));
		}
		serve(contents("1001", "Mnogo", quotes.toString(), "", ""));
		// Room for the first batch of long quotes but not for the rest, as on a nearly full phone.
		SQLiteDatabase db = DbRQuotesHelper.getInstance(app).getDatabase();
		// setMaximumSize takes bytes, so the current page count plus 120 free pages is multiplied
		// by the page size.
		db.setMaximumSize((DatabaseUtils.longForQuery(db, "PRAGMA page_count", null) + 120) * db.getPageSize());
		DbRQuotesHelper.getInstance(app).upgradeBBDD("1001");
		// Nine is the bundled quote count, so once a write fails no new quote may remain and no
		// old one may be lost.
		assertEquals(9, count("quotes"));
	}

	@Test
	public void anUpdateThatEndsAfterARotationStillReloadsTheCollection() throws Exception {
		app.loadActiveCollection();
		serve(contents("1001", "Novi citati", quote("301", "1001", "Marko Marulić", "Prva"), "", ""));
		// The click starts the update, and the activity is recreated before idle() lets it
		// complete, so the result arrives after the first About instance is gone.
		ActivityController<AboutStandAlone> controller = Robolectric.buildActivity(AboutStandAlone.class).setup();
		controller.get().findViewById(R.id.update_Btn).performClick();
		controller.recreate();
		idle();
		assertEquals("Novi citati", app.getActiveCollection().getTitle());
		assertEquals(1, app.getActiveCollection().getArticles().size());
	}

	/**
	 * Builds a fresh About screen on each call, clicks update and returns the message of the
	 * latest alert dialog, which the tests compare with update_ok or update_ko.
	 */
	private String pressUpdate() {
		AboutStandAlone about = Robolectric.buildActivity(AboutStandAlone.class).setup().get();
		about.findViewById(R.id.update_Btn).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Each call makes a new temporary file and a new server on a free port (0), and replaces the
	 * server field.
	 */
	private File serve(String json) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		server = new UpdateServer(file, 0);
		server.start();
		setUrl(server.getPort());
		return file;
	}

	private void setUrl(int port) {
		// Only the first value is kept, so repeated calls within a test don't replace it with a
		// local URL.
		if (savedUrl == null) savedUrl = metaData().getString(KEY);
		metaData().putString(KEY, "http://127.0.0.1:" + port + "/q/update.php?ref=updateAndroid&app=@&command=Quotes");
	}

	private Bundle metaData() {
		// This is Robolectric's mutable package info, so a put here changes what the package
		// manager reports for the app.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	private static long count(String table) {
		// Each test that calls this has already called DbRQuotesHelper.getInstance(app)
		// beforehand.
		Cursor cursor = DbRQuotesHelper.getInstance(null).getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}

	/**
	 * Builds the content layout that UpdateServer reads: an object keyed by app id, holding
	 * application, quotes, answers and backgrounds. Values are pasted in unescaped, so they must
	 * not contain double quotes or backslashes.
	 */
	private static String contents(String appId, String title, String quotes, String answers, String backgrounds) {
		return "{\"" + appId + "\":{\"application\":{\"locale\":\"hr_HR\",\"applicationTitle\":\"" + title + "\",\"applicationType\":\"\","
				+ "\"imageLayout\":\"\",\"facebookId\":\"0\",\"canvasurl\":\"c\",\"action\":\"\",\"api_key\":\"\",\"api_secret\":\"\","
				+ "\"hashtag\":\"citatdana\",\"iconSet\":\"\",\"theme\":\"LIGHT\",\"backgroundSet\":\"simple\",\"friendlyUrlName\":\"tvoj-citat-dana\"},"
				+ "\"quotes\":[" + quotes + "],\"answers\":[" + answers + "],\"backgrounds\":[" + backgrounds + "]}}";
	}

	private static String quote(String id, String appId, String author, String text) {
		return "{\"id\":\"" + id + "\",\"applicationId\":\"" + appId + "\",\"author\":\"" + author + "\",\"text\":\"" + text
				+ "\",\"imageUrl\":\"\",\"source\":\"\",\"updateTime\":\"1\",\"type\":\"T\"}";
	}

	private static String answer(String id, String quoteId, String text) {
		return "{\"id\":\"" + id + "\",\"quoteId\":\"" + quoteId + "\",\"text\":\"" + text + "\",\"imageUrl\":\"\",\"author\":\"\",\"source\":\"\"}";
	}

	private static String background(String set, String path) {
		return "{\"setName\":\"" + set + "\",\"path\":\"" + path + "\"}";
	}
}
