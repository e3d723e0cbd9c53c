/*
 * Robolectric tests of the About screen. Each test opens the screen, uses the time line, frequency
 * list, support line, back or Up, and then checks the notification state, the next scheduled alarm
 * and the started intents. AppTestCase runs tasks in place and resets the singletons after each
 * test, so every idle() delivers pending results and each test starts with no notifications.
 */
package com.syranix.tvojcitatdana;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.tvojcitatdana.model.notifications.Frequency;
import com.syranix.tvojcitatdana.model.notifications.NotifRandomQuotes;
import com.syranix.tvojcitatdana.model.notifications.Notifications;
import com.syranix.tvojcitatdana.screens.AboutStandAlone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestCase {

	/**
	 * setup() runs the lifecycle up to a visible activity, and idle() then delivers anything the
	 * screen posted while starting, before the caller asserts.
	 */
	private AboutStandAlone open() {
		AboutStandAlone about = Robolectric.buildActivity(AboutStandAlone.class).setup().get();
		idle();
		return about;
	}

	private String text(AboutStandAlone about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow of the app's alarm manager, used to read the alarm that leaving the screen
	 * scheduled.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void showsTheSettingsAndLeavingAfterANewTimeRegeneratesTheNotifications() {
		// The collection must be loaded before the screen opens so that regenerating the
		// notifications has articles to draw from. The loop further down checks each drawn id
		// against this collection.
		app.loadActiveCollection();
		AboutStandAlone about = open();
		assertEquals("Tvoj citat dana version 1.0", text(about, R.id.version_number_text));
		assertEquals(app.getString(R.string.notifs_freq_a_veces), text(about, R.id.notifs_actual_freq_text));
		assertEquals(app.getNotifications().actualTimeToString(), text(about, R.id.notifs_time_text));

		// Clicking the time line shows a dialog fragment tagged "about_time_picker"; the test
		// drives the dialog itself through the latest shown dialog.
		about.findViewById(R.id.notifs_time_line).performClick();
		idle();
		assertNotNull(about.getSupportFragmentManager().findFragmentByTag("about_time_picker"));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(9, 5), Arrays.asList(app.getNotifications().getActualHour(), app.getNotifications().getActualMinute()));
		assertEquals("09:05", text(about, R.id.notifs_time_text));

		// Leaving is what regenerates: afterwards seven notifications (last index 6) are expected,
		// the first generic and the other six bound to articles of the active collection.
		about.onBackPressed();
		idle();
		assertTrue(about.isFinishing());
		assertEquals(6, Notifications.getNotifsLastIndex());
		assertEquals(NotifRandomQuotes.NotifType.generic, app.getNotifications().getNotifs().get(0).getType());
		for (NotifRandomQuotes notif : app.getNotifications().getNotifs().subList(1, 7)) {
			assertNotNull(app.getActiveCollection().getArticle(notif.getArticleId()));
		}
		// The alarm must fall aVeces.cantDias days from now at 09:05. Comparing only day of year,
		// hour and minute keeps seconds out of the check.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DATE, Frequency.aVeces.cantDias);
		assertEquals(Arrays.asList(inThreeDays.get(Calendar.DAY_OF_YEAR), 9, 5),
				Arrays.asList(at.get(Calendar.DAY_OF_YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
	}

	@Test
	public void supportLineOpensTheEmailChooserWithTheDeviceLines() {
		AboutStandAlone about = open();
		about.findViewById(R.id.contact_support_line).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(SendEmailActivity.class.getName(), started.getComponent().getClassName());

		SendEmailActivity email = Robolectric.buildActivity(SendEmailActivity.class, started).setup().get();
		Intent chooser = shadowOf(email).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.support_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// The body is its own failure message. It must contain the API level the test runs at (35)
		// plus the device and model lines.
		assertTrue(body, body.contains("OS API Level: 35") && body.contains("Device: ") && body.contains("Model: "));
	}

	@Test
	public void aChosenFrequencyIsSavedAndOffClearsTheStackAndTheAlarmButNoChangeKeepsThem() {
		app.loadActiveCollection();
		AboutStandAlone about = open();
		// A first visit without changes still builds the stack: last index 6, entry 6 without an
		// article id, and an alarm set.
		about.onBackPressed();
		idle();
		assertEquals(6, Notifications.getNotifsLastIndex());
		assertNull(app.getNotifications().getNotifs().get(6).getArticleId());
		assertNotNull(alarms().peekNextScheduledAlarm());

		about = open();
		about.findViewById(R.id.notifs_freq_line).performClick();
		idle();
		ListView list = (ListView) about.getSupportFragmentManager().findFragmentByTag("about_freq_fragment").getView().findViewById(android.R.id.list);
		// Row 0 is expected to be the off frequency. Choosing it saves it, updates the label and
		// removes the fragment.
		list.getChildAt(0).performClick();
		idle();
		assertEquals(Frequency.apagado, app.getNotifications().getActualFrequency());
		assertEquals(app.getString(R.string.notifs_freq_apagado), text(about, R.id.notifs_actual_freq_text));
		assertNull(about.getSupportFragmentManager().findFragmentByTag("about_freq_fragment"));
		about.onBackPressed();
		idle();
		// Leaving with the frequency off must reset the last index to -1, empty the list and
		// cancel the alarm.
		assertEquals(-1, Notifications.getNotifsLastIndex());
		assertTrue(app.getNotifications().getNotifs().isEmpty());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void leavingByTheUpButtonAfterANewTimeRegeneratesTheNotifications() {
		app.loadActiveCollection();
		AboutStandAlone about = open();
		about.findViewById(R.id.notifs_time_line).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The Up item must have the same effect as back: the screen finishes and the alarm is set
		// for the new time.
		shadowOf(about).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(about.isFinishing());
		assertEquals(6, Notifications.getNotifsLastIndex());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(Arrays.asList(9, 5), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
	}
}
