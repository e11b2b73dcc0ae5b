/*
 * Drives MainActivity under Robolectric as a user would, with clicks, pull-down drags and dialog
 * buttons, then checks the dashboard views, the "obrozo" SharedPreferences, the seagull.db tables,
 * the external archive files and the alarm and notification state after each sync. Expected
 * figures come from the band text file named by the seagull.band property: band() reads "key:
 * value" lines and records() counts lines that start with a kind and a space. Every wait goes
 * through until(), which calls Host.run and sleeps in a loop until a condition holds or 30 s of
 * wall-clock time pass. setUp builds a fresh MainActivity for each test, and tearDown writes the
 * saved property back for tests that repoint it.
 */
package com.obrozo.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrozo.Host;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.SlidingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, its menu, pairing, manual and automatic sync, with the example band. */
@RunWith(RobolectricTestRunner.class)
public class DashboardSyncTest {
	/**
	 * Read once, when the class loads; bandLines() always reads this path, so repointing the
	 * property later changes what the app sees but not what band() and records() return.
	 */
	private static final String BAND = System.getProperty("seagull.band");

	/**
	 * Comes from Host.prepare, and all system services, preferences and database paths in these
	 * tests are taken from it; a test that restarts the app replaces it.
	 */
	private Application app;
	/**
	 * Kept so tests can pause, resume or destroy the dashboard around other screens; main is its
	 * activity and is replaced along with it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = Host.prepare();
		// no network: the sync log upload must not leave the machine
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// setup() takes the activity through create, start and resume before any test touches it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.run(100);
	}

	@After
	public void tearDown() {
		System.setProperty("seagull.band", BAND);
	}

	@Test
	public void dashboardShowsTheSyncedFigures() throws Exception {
		pairAndSync();
		// the figures below follow from the example band's today, last night and ECG records
		assertEquals(band("steps"), text(R.id.steps));
		assertEquals(band("calories"), text(R.id.calories));
		// The goal is a fixed text here, not a value from the band file.
		assertEquals("/3000", text(R.id.total_step));
		assertEquals("3.46mi", text(R.id.distance));
		assertEquals("0h55m", text(R.id.tv_avtivitytime));
		assertEquals("6h51m", text(R.id.tv_sleeptime));
		assertEquals("68", text(R.id.tv_hr_left));
		assertEquals("69", text(R.id.tv_hr_right));
		// HRV is only required to be present, not matched to a figure.
		assertFalse(text(R.id.tv_hrv_left).isEmpty());
		assertEquals("× 2", text(R.id.tv_gold_count));
		assertEquals("× 1", text(R.id.tv_silver_count));
		assertEquals("× 1", text(R.id.tv_bronze_count));
		// Compared with the time the app itself stored, so the check does not depend on the clock.
		assertEquals("Last sync " + prefs().getString("tv_synctime", "?"), text(R.id.tv_synctime));
		// assertShows matches by ConstantState, so two drawables count as equal when they were
		// loaded from the same resource.
		assertShows(R.drawable.cardio_1, R.id.ekg_img1);
		assertShows(R.drawable.cardio_3, R.id.ekg_img2);
		assertShows(R.drawable.connection2, R.id.img_battery);
	}

	@Test
	public void sideMenuAndDemoMode() throws Exception {
		SlidingLayout sliding = (SlidingLayout) main.findViewById(R.id.slidingLayout);
		click(R.id.but_menu);
		assertTrue(sliding.isLeftLayoutVisible());
		click(R.id.but_menu);
		assertFalse(sliding.isLeftLayoutVisible());

		click(R.id.but_menu);
		// Choosing demo from the open menu also closes the menu.
		click(R.id.but_demo);
		assertFalse(sliding.isLeftLayoutVisible());
		// VISIBLE is 0 and GONE is 8, so the OR equals VISIBLE only when both rows are VISIBLE
		// (0|8 = 8).
		assertEquals(View.VISIBLE, visibility(R.id.lin_hr_demo) | visibility(R.id.lin_hrv_demo));
		// With visibilities 0, 4 or 8, the AND is 8 only when both are GONE (8&4 = 0, 8&0 = 0).
		assertEquals(View.GONE, visibility(R.id.lin_hr) & visibility(R.id.lin_hrv));
		assertTrue(prefs().getBoolean("is_indemo", false));

		// A second demo click turns demo off and the live rows return.
		click(R.id.but_menu);
		click(R.id.but_demo);
		assertEquals(View.GONE, visibility(R.id.lin_hr_demo) & visibility(R.id.lin_hrv_demo));
		assertEquals(View.VISIBLE, visibility(R.id.lin_hr) | visibility(R.id.lin_hrv));
		assertFalse(prefs().getBoolean("is_indemo", true));
	}

	@Test
	public void pairingListsTheBandChecksItsCodeAndBonds() throws Exception {
		// with no band bonded, pulling the dashboard down pairs first, as but_sync does
		pull(300);
		// The progress header stays hidden: with no bond, the pull starts pairing, not a sync.
		assertEquals(View.GONE, visibility(R.id.lin_head));
		Dialog picker = dialogWith(R.id.list_select);
		ListView list = (ListView) picker.findViewById(R.id.list_select);
		// The band file describes one band, so the picker holds one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(band("name") + "," + band("address"), ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		// Clicking the row closes the picker and brings up the confirm dialog.
		list.performItemClick(row, 0, 0);
		Dialog confirm = dialogWith(R.id.tv_value);
		assertFalse(picker.isShowing());
		assertEquals("Connect to " + band("name") + " (" + band("address") + ")?", text(confirm, R.id.tv_value));
		confirm.findViewById(R.id.img_ok_two).performClick();
		// The address is saved as soon as the connection is confirmed, before the code is checked.
		assertEquals(band("address"), prefs().getString("device_address", ""));

		Dialog check = dialogWith(R.id.msg);
		// The message text is also the assertion message, so a failure shows what the dialog said.
		assertTrue(text(check, R.id.msg), text(check, R.id.msg).endsWith("\n" + band("code")));
		check.findViewById(R.id.img_ok_two).performClick();
		until("the sync after bonding", visible(R.id.img_successfully));
		assertNotNull(TGBleManager.getInstance().getBondToken());
		assertTrue(State.getInstance().isBonedState());
	}

	@Test
	public void noBandFoundTimesOutAndRetriesAndBluetoothOffAsksToTurnItOn() throws Exception {
		// Points the app at a path the test never writes, so the scan finds no band.
		System.setProperty("seagull.band", "target/no-band-here.txt");
		click(R.id.but_sync);
		// The timeout dialog is told apart by its retry button; it has no tv_msg, unlike the
		// failure dialogs found by tv_msg elsewhere.
		Dialog timeout = dialogWith(R.id.but_retry);
		assertNull(timeout.findViewById(R.id.tv_msg));

		// Restored before the retry so the second scan finds the band.
		System.setProperty("seagull.band", BAND);
		timeout.findViewById(R.id.but_retry).performClick();
		Dialog picker = dialogWith(R.id.list_select);
		assertEquals(1, ((ListView) picker.findViewById(R.id.list_select)).getAdapter().getCount());
		// Closes the picker without choosing, leaving the app unbonded for the Bluetooth-off case.
		picker.dismiss();

		shadowOf(adapter()).setEnabled(false);
		click(R.id.but_sync);
		Dialog off = dialogWith(R.id.msg);
		assertEquals(main.getString(R.string.msg_bluetooth_off), text(off, R.id.msg));
		off.findViewById(R.id.img_ok_two).performClick();
		// Confirming the dialog opens the system Bluetooth settings.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void manualSyncStoresTheHistoryAndThePullDownSyncsAgain() throws Exception {
		// Before any sync, the step figure reads 0.
		assertEquals("0", text(R.id.steps));
		// A one-element array, so the anonymous supplier returned by progress() can raise it.
		int[] seen = { 0 };
		// progress() never returns true, so the wait ends on the success image; the sampler only
		// records the header on each poll.
		pairAndSync(progress(seen));
		assertTrue("the progress header moved: " + seen[0], seen[0] > 0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seagull.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(records("ped"), DatabaseUtils.queryNumEntries(db, "ped"));
		assertEquals(records("sleep"), DatabaseUtils.queryNumEntries(db, "sleep"));
		// ECG records are stored in the table named heart.
		assertEquals(records("ekg"), DatabaseUtils.queryNumEntries(db, "heart"));
		db.close();
		File archive = new File(Environment.getExternalStorageDirectory(), "obrozo/Archive");
		// One line per pedometer record, and one file per ECG and per fat record below.
		assertEquals(records("ped"), lines(new File(archive, "PEDData/Pedometer2Data.txt")));
		assertEquals(records("sleep"), lines(new File(archive, "PEDData/SleepLog.txt")));
		assertEquals(records("ekg"), new File(archive, "EKGData").list().length);
		assertEquals(records("fat"), new File(archive, "FATData").list().length);
		SharedPreferences prefs = prefs();
		assertEquals(band("steps"), prefs.getString("step_value", ""));
		assertEquals(band("distance"), prefs.getString("distance_value", ""));
		assertEquals(band("battery"), prefs.getString("battery_level", ""));
		assertEquals(band("fw-version"), prefs.getString("FW_Version", ""));
		assertFalse(prefs.getString("tv_synctime", "").isEmpty());
		assertEquals(band("steps"), text(R.id.steps));
		// the sync service went to the foreground under a notification that shows
		StatusBarNotification[] shown = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications();
		// Exactly one notification, with a nonzero id and a nonzero icon.
		assertEquals(1, shown.length);
		assertNotEquals(0, shown[0].getId());
		assertNotEquals(0, shown[0].getNotification().icon);

		// pulling the dashboard down syncs the bonded band again and redraws it
		((TextView) main.findViewById(R.id.steps)).setText("");
		pull(300);
		// This time a band is bonded, so the pull shows the progress header and starts a sync.
		assertEquals(View.VISIBLE, visibility(R.id.lin_head));
		assertTrue(State.getInstance().isSyncing());
		// Reset so the second check measures only the pulled sync.
		seen[0] = 0;
		// the band, with no new history, answers at once; the header's own ticker runs in real time
		// and creeps on while a band takes its time, as this one does now
		Thread.sleep(1200);
		// or() evaluates both suppliers on every poll, so the header is sampled even on the poll
		// that sees success.
		until("the pulled sync", or(progress(seen), visible(R.id.img_successfully)));
		assertTrue("the progress header moved again: " + seen[0], seen[0] > 0);
		until("the redraw", hidden(R.id.lin_head));
		assertEquals(band("steps"), text(R.id.steps));
	}

	@Test
	public void syncWithStorageUnmountedStillStoresTheHistory() throws Exception {
		// the app starts again on a phone whose storage is not mounted
		controller.pause().stop().destroy();
		app = Host.prepare();
		// Set after Host.prepare and before the activity is built, so the app starts with storage
		// already unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.run(100);
		pairAndSync();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seagull.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(records("ped"), DatabaseUtils.queryNumEntries(db, "ped"));
		assertEquals(records("sleep"), DatabaseUtils.queryNumEntries(db, "sleep"));
		assertEquals(records("ekg"), DatabaseUtils.queryNumEntries(db, "heart"));
		db.close();
		assertEquals(band("steps"), text(R.id.steps));
		// The database still receives the history, but no archive folder is created.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "obrozo/Archive").exists());
	}

	@Test
	public void theProgressTickerStopsWhenTheSyncSucceeds() throws Exception {
		pairAndSync();
		// once the sync is over, the 33 ms progress ticks (MSG_PROGRESS, 0xF00015) stop coming
		Field screen = MainActivity.class.getDeclaredField("handler");
		screen.setAccessible(true);
		Host.run(100);
		// 300 ms of real time spans about nine of the 33 ms ticks, so a running ticker would have
		// queued another.
		Thread.sleep(300);
		assertFalse(((android.os.Handler) screen.get(main)).hasMessages(0xF00015));
	}

	@Test
	public void autoSyncSwitchAndIntervalSetTheAlarmWhichSyncsWithoutDialogs() throws Exception {
		pairAndSync();
		click(R.id.but_setting);
		// The started intent is kept and used to build SettingActivity, as the system would.
		Intent toSetting = shadowOf(main).getNextStartedActivity();
		// The dashboard is paused while the settings screen is in front.
		controller.pause();
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup();
		setting.get().findViewById(R.id.img_auto_sync).performClick();
		Host.run(100);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Switching auto sync on schedules one alarm at a 30-minute default interval (1,800,000
		// ms).
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(30 * 60000L, alarms.getNextScheduledAlarm().interval);

		setting.get().findViewById(R.id.auto_sync_select).performClick();
		Dialog interval = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) interval.findViewById(R.id.timer_pick);
		// 1 h 15 min is 75 minutes, so the interval becomes 4,500,000 ms; the count stays at one,
		// so the new interval replaces the old alarm.
		picker.setHour(1);
		picker.setMinute(15);
		interval.findViewById(R.id.img_ok).performClick();
		Host.run(100);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(75 * 60000L, alarm.interval);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm's PendingIntent carries start_flg "autosync", which marks the sync as
		// automatic.
		assertEquals("autosync", shadowOf(alarm.operation).getSavedIntent().getStringExtra("start_flg"));

		setting.pause().stop().destroy();
		controller.resume();
		((TextView) main.findViewById(R.id.steps)).setText("");
		// The dialog count before the alarm fires; an automatic sync must not add to it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Fires the PendingIntent directly instead of waiting for the alarm time.
		alarm.operation.send();
		until("the auto sync's redraw", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(R.id.steps).equals(band("steps"));
			}
		});
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(View.GONE, visibility(R.id.lin_head));
		// The auto-sync flag is cleared once the sync is over.
		assertFalse(State.getInstance().isAutoSync());
	}

	@Test
	public void aBandThatForgotTheBondIsRefusedWithItsDialogAndStateResets() throws Exception {
		pairAndSync();
		// the screen goes off with the band idle: the link closes
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(100);
		assertTrue(State.getInstance().isInitialized());
		// the band was reset meanwhile: same band, no bond (the stand-in reads a copy as a new band)
		File copy = new File("target/band-without-bond.txt");
		// REPLACE_EXISTING lets the copy be written again on later runs.
		Files.copy(new File(BAND).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("seagull.band", copy.getPath());
		click(R.id.but_sync);
		Dialog refused = dialogWith(R.id.tv_msg);
		assertEquals("Communication Error", text(refused, R.id.tv_msg));
		assertEquals("Band did not receive any token.", text(refused, R.id.tv_value));
		// The state returns to initialized after the refusal.
		Host.run(200);
		assertTrue(State.getInstance().isInitialized());
		assertEquals("TGbondResultErrorBondedNoMatch", StateTracker.getBondResult());
	}

	@Test
	public void bondFailuresTheBandNamesAreExplainedOnTheDashboardAboutAndDeveloper() throws Exception {
		// results the stand-in cannot give: they come as the SDK sends them (111/3), through SyncService
		String[][] results = { { "TGbondResultTokenReleased", "Token Released", "The token has been released." },
				{ "TGbondResultErrorUnSupportedHardware", "Communication Error", "The target is not a supported hardware." },
				{ "TGbondResultErrorTargetHasWrongSN", "Communication Error", "The target has the wrong S/N." },
				{ "TGbondResultErrorPairingRejected", "Pairing Error", "User rejected iOS pairing dialog." },
				{ "TGbondResultErrorSecurityMismatch", "Pairing Error",
						"Please open the Bluetooth settings on your phone, and delete/forget the target band." } };
		// The same failures are checked on the dashboard, then with the About and Developer
		// screens built on top.
		explained(results);
		click(R.id.but_about);
		// Built from the intent the About button started; the dialogs are still found through
		// ShadowDialog.
		Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		explained(results);
		click(R.id.but_develop);
		Robolectric.buildActivity(DeveloperActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		explained(results);
	}

	/** Each bond result, as the band's SDK reports it, brings the failure dialog with its title and text. */
	private void explained(String[][] results) throws Exception {
		// TGBleManager's private field named handler, read by reflection, receives the message as
		// the band's SDK would send it.
		Field sdk = TGBleManager.class.getDeclaredField("handler");
		sdk.setAccessible(true);
		for (String[] result : results) {
			((android.os.Handler) sdk.get(TGBleManager.getInstance())).obtainMessage(111, 3, 0, result[0]).sendToTarget();
			Host.run(100);
			Dialog failed = ShadowDialog.getLatestDialog();
			// The result name is the assertion message, so a failure names the result that brought
			// no dialog.
			assertTrue(result[0], failed != null && failed.isShowing() && failed.findViewById(R.id.tv_msg) != null);
			assertEquals(result[1], text(failed, R.id.tv_msg));
			assertEquals(result[2], text(failed, R.id.tv_value));
			// Cancelling closes the dialog, so a stale one cannot pass the isShowing check on the
			// next result.
			failed.findViewById(R.id.but_cancle).performClick();
		}
	}

	// ---- the user's hands and eyes ----

	private void pairAndSync() throws Exception {
		// Waits only for success and the redraw, with no extra sampler.
		pairAndSync(null);
	}

	/** Pairs through but_sync as a user does; the sync that follows runs until the dashboard is redrawn. */
	private void pairAndSync(final BooleanSupplier watch) throws Exception {
		click(R.id.but_sync);
		Dialog picker = dialogWith(R.id.list_select);
		ListView list = (ListView) picker.findViewById(R.id.list_select);
		// Clicks position 0 with no row view; the band file gives a single band, so that is the
		// one listed.
		list.performItemClick(null, 0, 0);
		// Confirms the connection, then the code dialog, in the order the app shows them.
		dialogWith(R.id.tv_value).findViewById(R.id.img_ok_two).performClick();
		dialogWith(R.id.msg).findViewById(R.id.img_ok_two).performClick();
		// Ends on the success image; a given watch is also polled each time through or().
		until("the sync", watch == null ? visible(R.id.img_successfully) : or(watch, visible(R.id.img_successfully)));
		// The header hides once the dashboard has been redrawn.
		until("the redraw", hidden(R.id.lin_head));
	}

	/** Notes the highest percent the progress header shows; never done. */
	private BooleanSupplier progress(final int[] seen) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				String head = text(R.id.tv_head);
				// Only texts such as "42%" count: the percent sign is cut off, leaving 42, and
				// seen keeps the highest value so far.
				if (head.matches("\\d+%")) {
					seen[0] = Math.max(seen[0], Integer.parseInt(head.substring(0, head.length() - 1)));
				}
				// Always false, so it never ends a wait by itself.
				return false;
			}
		};
	}

	private static BooleanSupplier or(final BooleanSupplier a, final BooleanSupplier b) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Uses a non-short-circuit |, so b runs even when a is already true.
				return a.getAsBoolean() | b.getAsBoolean();
			}
		};
	}

	/** Drags the dashboard down by that many pixels and lets go. */
	private void pull(int distance) {
		View view = main.findViewById(R.id.slidingLayout);
		long t = SystemClock.uptimeMillis();
		// Four points from y = 100 downward; for a distance of 300 they are 100, 120, 250 and 400.
		int[] ys = { 100, 120, 100 + distance / 2, 100 + distance };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are 50 ms apart from the same down time, at x = 150.
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 150, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		Host.run(50);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Gives the app 50 ms of Host.run after each click before the test looks at it.
		Host.run(50);
	}

	/** Waits (the app's timers run in real time) until the latest dialog shown holds that view. */
	private Dialog dialogWith(final int id) throws Exception {
		// The resource entry name makes a timeout message readable.
		until("a dialog with " + app.getResources().getResourceEntryName(id), new BooleanSupplier() {
			public boolean getAsBoolean() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		// Read again after the wait, so the dialog returned is the one that matched.
		return ShadowDialog.getLatestDialog();
	}

	private void until(String what, BooleanSupplier done) throws Exception {
		// A 30-second wall-clock deadline; a wait that overruns fails with "waited for" and what
		// it waited for.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			// Each pass gives the app 20 ms of Host.run plus a 5 ms real sleep, so app timers that
			// run in real time keep moving.
			Host.run(20);
			Thread.sleep(5);
		}
	}

	private BooleanSupplier visible(final int id) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				return visibility(id) == View.VISIBLE;
			}
		};
	}

	private BooleanSupplier hidden(final int id) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				return visibility(id) == View.GONE;
			}
		};
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void assertShows(int drawable, int id) {
		assertEquals(app.getResources().getDrawable(drawable).getConstantState(),
				((ImageView) main.findViewById(id)).getDrawable().getConstantState());
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private SharedPreferences prefs() {
		// The same preferences file the app writes, opened with MODE_MULTI_PROCESS.
		return app.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
	}

	// ---- the band file (seagull.band) ----

	private static String band(String key) {
		// The first matching line wins: for "steps: 1234" the prefix "steps:" is cut off and the
		// rest is trimmed to "1234".
		for (String line : bandLines()) {
			if (line.startsWith(key + ":")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		// A missing key fails the test and names the band file.
		throw new AssertionError("no " + key + " in " + BAND);
	}

	private static long records(String kind) {
		long n = 0;
		for (String line : bandLines()) {
			// The trailing space stops a kind from matching a longer word that starts the same
			// way.
			n += line.startsWith(kind + " ") ? 1 : 0;
		}
		return n;
	}

	private static List<String> bandLines() {
		try {
			// The file is read again on each call, at the path captured in BAND.
			return Files.readAllLines(new File(BAND).toPath(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static long lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size();
	}
}
