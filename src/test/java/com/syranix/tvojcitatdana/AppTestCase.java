package com.syranix.tvojcitatdana;

import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.data.DbRQuotesHelper;
import com.syranix.tvojcitatdana.data.StandAloneDataAccessLayer;
import com.syranix.tvojcitatdana.model.notifications.Notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app that Robolectric started from the manifest, tasks run in place (their
 * results come on the next idle of the main looper), and the app's singletons dropped after each
 * test so the next one starts as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StandAloneApp app;

	@Before
	public void setUpApp() throws Exception {
		waitForBackgroundTasks();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		app = (StandAloneApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void dropSingletons() throws Exception {
		waitForBackgroundTasks();
		Communicator.setObjeto(null);
		Session.setActiveSession(null);
		setStatic(StandAloneApp.class, "myNotifications", null);
		setStatic(Notifications.class, "randomQuotesNotifs", null);
		setStatic(Notifications.class, "notifsLastIndex", -1);
		DbRQuotesHelper helper = (DbRQuotesHelper) getStatic(DbRQuotesHelper.class, "instance");
		if (helper != null) {
			helper.close();
		}
		setStatic(DbRQuotesHelper.class, "instance", null);
		setStatic(DbRQuotesHelper.class, "myDataBase", null);
		setStatic(DbRQuotesHelper.class, "just_copied", false);
		setStatic(DbRQuotesHelper.class, "pass_onCreate", false);
		setStatic(DbRQuotesHelper.class, "pass_onUpgrade", false);
		setStatic(StandAloneDataAccessLayer.class, "myStandAloneDataAccessLayer", null);
		setStatic(StandAloneDataAccessLayer.class, "myDbHelper", null);
		app.getTrackerHelper().getTracker().clearSentHits();
		EasyTracker.getInstance(app).clearSentHits();
	}

	/** Runs what the main looper has queued, the results of finished tasks included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the tasks queued on AsyncTask's own threads (the one of the app's start): they run in order. */
	private static void waitForBackgroundTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		idle();
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
