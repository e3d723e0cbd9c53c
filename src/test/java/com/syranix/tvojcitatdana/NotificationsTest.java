/*
 * Exercises the notification stack and its alarm under Robolectric. Helpers seed a stack of quote
 * notifications in the app's preferences, fire the alert receiver directly, and read back both the
 * posted notification and the next alarm the shadow alarm manager holds. The tests check what each
 * alarm posts and where its tap leads, and how the stack shrinks until the last entry removes the
 * alarm. They also cover boot rescheduling, the preference keys the stack is stored under, and the
 * time and frequency rules. Every helper works on the shared app from AppTestCase and on the
 * static last-index counter of Notifications, so each test seeds its own state first.
 */
package com.syranix.tvojcitatdana;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syranix.tvojcitatdana.broadcastreceivers.NotifsAlertReceiver;
import com.syranix.tvojcitatdana.model.notifications.Frequency;
import com.syranix.tvojcitatdana.model.notifications.NotifRandomQuotes;
import com.syranix.tvojcitatdana.model.notifications.NotifRandomQuotes.NotifType;
import com.syranix.tvojcitatdana.model.notifications.Notifications;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.screens.SplashScreenStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

	/**
	 * The shadow lets a test inspect and clear what the app scheduled, with no real alarm having
	 * to fire.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification receive(String action) {
		// cancelAll comes first so that a null result means this delivery posted nothing, rather
		// than showing a notification left by an earlier call.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// A null action stands for a plain alarm delivery; ACTION_BOOT_COMPLETED stands for a
		// device restart.
		new NotifsAlertReceiver().onReceive(app, new Intent(action, null, app, NotifsAlertReceiver.class));
		return shadowOf(manager).getNotification(Constants.NOTIFICATION_ID);
	}

	private Notifications stackOf(String... articleIds) {
		app.loadActiveCollection();
		Notifications notifs = app.getNotifications();
		// The stack is rebuilt from preferences first. The given articles are then written over it
		// from index 6 downward, so the first argument is the entry the next alarm shows. For
		// example, stackOf("103") puts article 103 at index 6, and one alarm later the last index
		// is expected to be 5.
		notifs.regenerateNotifs(app.getPreferences());
		for (int i = 0; i < articleIds.length; i++) {
			new NotifRandomQuotes(app.getActiveCollection().getArticle(articleIds[i]), app.getAppResIconId()).saveNotif(app.getPreferences(), 6 - i);
		}
		// Clearing the scheduled alarms means that any alarm a test later sees was set by the code
		// under test.
		alarms().getScheduledAlarms().clear();
		return notifs;
	}

	private Calendar nextAlarm() {
		Calendar at = Calendar.getInstance();
		// peekNextScheduledAlarm returns null when nothing is scheduled, so this throws; callers
		// use it only where an alarm is expected.
		at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
		return at;
	}

	private void assertAlarmInDays(int days, int hour, int minute) {
		Calendar at = nextAlarm();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// Only the day of year and the minutes since midnight are compared, so seconds and
		// milliseconds cannot fail the check. For days 3, hour 9 and minute 5, it expects three
		// days from today at minute 545.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	@Test
	public void anAlarmPostsTheTopQuoteAndItsTapOpensTheQuotesWithItFirst() {
		stackOf("103");
		Notification notif = receive(null);
		// A quote with a picture is expected to use the big-picture template, with the app name as
		// title and the quote as text.
		assertEquals("android.app.Notification$BigPictureStyle", notif.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(notif.extras.get(Notification.EXTRA_PICTURE));
		assertEquals("Tvoj citat dana", notif.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getActiveCollection().getArticle("103").getText(), notif.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(5, Notifications.getNotifsLastIndex());
		// With the stored frequency, the following alarm is expected three days out, at the stored
		// hour and minute.
		assertAlarmInDays(3, app.getNotifications().getActualHour(), app.getNotifications().getActualMinute());

		Intent tap = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(RandomQuotesStandAlone.class.getName(), tap.getComponent().getClassName());
		// Article 103 sits at position 2 before the tap. Once the screen handles the intent it
		// moves to position 0. A new intent carrying another articleId then moves that article
		// first as well.
		assertEquals("103", app.getActiveCollection().getArticles().get(2).getId());
		ActivityController<RandomQuotesStandAlone> quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class, tap).setup();
		idle();
		assertEquals("103", app.getActiveCollection().getArticles().get(0).getId());
		quotes.newIntent(new Intent(tap).putExtra("articleId", "108"));
		assertEquals("108", app.getActiveCollection().getArticles().get(0).getId());
	}

	@Test
	public void textQuotesUseBigTextTheGenericOpensTheSplashAndTheLastOneDeletesTheAlarm() {
		Notifications notifs = stackOf("104");
		Notification notif = receive(null);
		// A text-only quote uses the big-text template, and its full text is in the expanded
		// extra.
		assertEquals("android.app.Notification$BigTextStyle", notif.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals(app.getActiveCollection().getArticle("104").getText(), notif.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Five more alarms pop indices 5 down to 1 and leave index 0, which still has an alarm
		// scheduled for it.
		for (int i = 5; i > 0; i--) {
			receive(null);
		}
		assertEquals(0, Notifications.getNotifsLastIndex());
		assertNotNull(alarms().peekNextScheduledAlarm());

		// Showing the last entry empties the stack and cancels the alarm. That entry is the
		// generic one, and its tap opens the splash screen without an article id.
		notif = receive(null);
		assertEquals(app.getString(R.string.notifs_syranix_chekcout_text), notif.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(SplashScreenStandAlone.class.getName(), tap.getComponent().getClassName());
		assertFalse(tap.hasExtra("articleId"));
		assertFalse(notifs.hasNotifsToShow());
		assertNull(alarms().peekNextScheduledAlarm());

		// With an empty stack, neither a plain alarm nor a boot event posts anything or schedules
		// a new alarm.
		assertNull(receive(null));
		assertNull(receive(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void bootCompletedSetsTheAlarmAgainForTheDaysThatRemain() {
		Notifications notifs = stackOf();
		// A boot event posts nothing; it only sets the alarm again, here three days ahead.
		assertNull(receive(Intent.ACTION_BOOT_COMPLETED));
		assertAlarmInDays(3, notifs.getActualHour(), notifs.getActualMinute());

		// After switching to daily at midnight, each boot event schedules the next midnight, one
		// day ahead. No entry is consumed, so the last index stays at 6.
		notifs.saveActualFrequency(app.getPreferences(), Frequency.diario);
		notifs.saveActualTime(app.getPreferences(), 0, 0);
		notifs.regenerateNotifs(app.getPreferences());
		for (int i = 0; i < 2; i++) {
			assertNull(receive(Intent.ACTION_BOOT_COMPLETED));
			assertAlarmInDays(1, 0, 0);
		}
		assertEquals(6, Notifications.getNotifsLastIndex());
	}

	@Test
	public void theStackIsSavedLoadedPoppedAndDeletedInThePreferences() {
		SharedPreferences prefs = app.getPreferences();
		Notifications notifs = app.getNotifications();
		notifs.deleteNotifs(prefs);
		NotifRandomQuotes generic = new NotifRandomQuotes(null, 7, null, "title", "text", null, NotifType.generic);
		NotifRandomQuotes quote = new NotifRandomQuotes("1001", 8, "105", "Tvoj", "quote", "img_x", NotifType.collection);
		// Saving two entries sets the last index to 1, which is the index of the top entry.
		notifs.saveNotifs(prefs, new ArrayList<NotifRandomQuotes>(Arrays.asList(generic, quote)));
		assertEquals(1, Notifications.getNotifsLastIndex());
		// Resetting the static index to -1 before loading shows that loadNotifsLastIndex reads the
		// value back from preferences.
		Notifications.setNotifsLastIndex(-1);
		Notifications.loadNotifsLastIndex(prefs);
		notifs.loadNotifs(prefs);
		assertEquals(2, notifs.getNotifs().size());
		// The entry at the last index is returned, which is the quote saved second, with all seven
		// fields restored.
		NotifRandomQuotes top = notifs.getNotifToShow(prefs);
		assertEquals(Arrays.asList("1001", 8, "105", "Tvoj", "quote", "img_x", NotifType.collection),
				Arrays.asList(top.getAppId(), top.getResIconId(), top.getArticleId(), top.getTitle(), top.getText(), top.getMediaResName(), top.getType()));
		assertEquals(NotifType.generic, notifs.getNotifs().get(0).getType());

		// Popping the top entry lowers the index to 0 and removes that entry's keys, such as the
		// text key with suffix _1.
		notifs.deleteNotifShown(prefs);
		assertEquals(0, Notifications.getNotifsLastIndex());
		assertEquals(1, notifs.getNotifs().size());
		assertEquals("text", notifs.getNotifToShow(prefs).getText());
		assertFalse(prefs.contains(app.getPackageName() + "_NOTIF_TEXT_1"));

		// Deleting the stack removes every preference key that contains "_NOTIF_".
		notifs.deleteNotifs(prefs);
		assertFalse(notifs.hasNotifsToShow());
		assertTrue(notifs.getNotifs().isEmpty());
		for (String key : prefs.getAll().keySet()) {
			assertFalse(key, key.contains("_NOTIF_"));
		}
	}

	@Test
	public void timeAndFrequencyRules() {
		SharedPreferences prefs = app.getPreferences();
		Notifications notifs = app.getNotifications();
		notifs.saveActualTime(prefs, 9, 5);
		// Hour and minute are each formatted as two digits, so 9 and 5 become "09:05".
		assertEquals("09:05", notifs.actualTimeToString());

		notifs.saveActualFrequency(prefs, Frequency.diario);
		// Clearing the in-memory frequency before loading shows that the value comes back from
		// preferences.
		notifs.setActualFrequency(null);
		notifs.loadActualFrequency(prefs);
		assertEquals(Frequency.diario, notifs.getActualFrequency());
		// Ids 1 to 3 map to the three frequencies, and id 4 has no frequency, so it gives null.
		assertEquals(Arrays.asList(Frequency.apagado, Frequency.aVeces, Frequency.diario, null),
				Arrays.asList(Frequency.getFreqById(1), Frequency.getFreqById(2), Frequency.getFreqById(3), Frequency.getFreqById(4)));

		// Both ends of the day are tried, whether or not that time has already passed today. Each
		// time, regenerating must schedule an alarm later than now and at most 24 hours away, at
		// the stored hour.
		for (int[] time : new int[][] { { 0, 0 }, { 23, 59 } }) {
			notifs.saveActualTime(prefs, time[0], time[1]);
			notifs.regenerateNotifs(prefs);
			long wait = alarms().peekNextScheduledAlarm().triggerAtTime - Calendar.getInstance().getTimeInMillis();
			assertTrue(time[0] + ":" + wait, wait > 0 && wait <= 24 * 60 * 60 * 1000L);
			assertEquals(time[0], nextAlarm().get(Calendar.HOUR_OF_DAY));
		}
	}
}
