/*
 * Drives the band settings screens under Robolectric and checks what each one hands to the band.
 * Most tests build MainActivity, open SettingActivity from its side menu, then build the alarm,
 * profile or goal screen from the intent that a tap started. After Host.pair or Host.run, the test
 * reads the values the app gave the band by reflection from private fields of the TGBleManager
 * singleton. It also checks the "obrozo" shared preferences, the latest toast and dialog,
 * on-screen text and on/off drawables. The last group of tests calls validation, conversion and
 * repeat-code logic directly on single screens built with no intent.
 */
package com.obrozo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrozo.Host;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The band settings reached from the dashboard's Setting entry (alarm, countdown timer, switches,
 * profile, goals), with the band stand-in answering; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

	/**
	 * The same "obrozo" preference file the screens write, read back after each action to see what
	 * they stored.
	 */
	private SharedPreferences prefs;
	/**
	 * Kept across helpers so the goals test can bring the dashboard back after openSettings paused
	 * and stopped it.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void freshPhone() throws Exception {
		// Host.prepare supplies the application context the preferences are opened from before
		// every test.
		Context app = Host.prepare();
		prefs = app.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
	}

	@Test
	public void alarmChosenGoesToTheBandAndIsStoredShownAndSwitched() throws Exception {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.alarm_select).performClick();
		// The tap only records an intent for AlarmActivity, so the test captures it and builds
		// that screen itself, then answers the request with it.
		Intent request = shadowOf(setting).getNextStartedActivity();
		// setup() takes the screen through create, start and resume, so its views exist before the
		// picker is set.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, request).setup().get();
		TimePicker time = (TimePicker) alarm.findViewById(R.id.timer);
		time.setCurrentHour(7);
		time.setCurrentMinute(45);
		alarm.findViewById(R.id.check_monday).performClick();
		alarm.findViewById(R.id.check_friday).performClick();
		alarm.findViewById(R.id.img_set).performClick();
		assertTrue(alarm.isFinishing());
		// Delivers the alarm screen's result code and intent back to the settings screen, standing
		// in for the screen's return.
		shadowOf(setting).receiveResult(request, shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
		Host.pair();

		// Monday and Friday: every bit but theirs
		assertEquals(7, band("alarmHour"));
		assertEquals(45, band("alarmMinute"));
		// 0xDD is 0xFF with two bits cleared, one for each chosen day; the stored "value" below
		// holds the same code.
		assertEquals(0xDD, band("alarmRepeat"));
		assertEquals("Set Alarm completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("07:45", text(setting, R.id.tv_alarm));
		assertTrue(isOn(setting, R.id.img_alarm));
		assertTrue(prefs.getBoolean("alarm_isopen", false));
		// Hour and minute are kept as two-digit strings under "hour" and "minite", not as ints.
		assertEquals("07", prefs.getString("hour", ""));
		assertEquals("45", prefs.getString("minite", ""));
		assertEquals(0xDD, prefs.getInt("value", 0));

		// the switch: off is an hour the band cannot ring at, on sends the stored alarm again
		setting.findViewById(R.id.img_alarm).performClick();
		// The switch's command reaches the band only after the looper runs, so the field is read
		// after Host.run.
		Host.run(300);
		assertEquals(25, band("alarmHour"));
		assertFalse(isOn(setting, R.id.img_alarm));
		assertFalse(prefs.getBoolean("alarm_isopen", true));
		setting.findViewById(R.id.img_alarm).performClick();
		Host.run(300);
		assertEquals(7, band("alarmHour"));
		assertEquals(0xDD, band("alarmRepeat"));
		assertTrue(prefs.getBoolean("alarm_isopen", false));
	}

	@Test
	public void countdownTimerRunsOnTheBandFromNowForTheChosenTime() throws Exception {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.timer_select).performClick();
		// The timer choice opens a dialog on the settings screen rather than a new activity, so
		// its picker is found through the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timer_pick);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		dialog.findViewById(R.id.img_ok).performClick();
		assertEquals("01:30", text(setting, R.id.tv_timer));
		assertEquals("01", prefs.getString("timer_hour", ""));
		assertEquals("30", prefs.getString("time_minite", ""));
		// Picking a duration alone leaves the timer switched off; only the switch below sends it.
		assertFalse(prefs.getBoolean("timer_isopen", true));

		// the phone's clock, as the app reads it
		Time now = new Time();
		now.setToNow();
		setting.findViewById(R.id.img_timer).performClick();
		Host.pair();

		// the band gets the time of day it ends: now + 1:30
		int end = prefs.getInt("hours", -1) * 60 + prefs.getInt("minites", -1);
		int start = now.hour * 60 + now.minute;
		// Adding 1440 before the modulo wraps past midnight: now 23:10 (1390) and end 00:40 (40)
		// give (40 - 1390 + 1440) % 1440 = 90. The delta of 1 allows a minute to tick between
		// reading now and the tap.
		assertEquals(90, (end - start + 1440) % 1440, 1);
		// The band's goal duration fields carry the end time of day, matching what was stored.
		assertEquals(prefs.getInt("hours", -1), band("goalDurationHour"));
		assertEquals(prefs.getInt("minites", -1), band("goalDurationMinute"));
		assertEquals(prefs.getInt("seconds", -1), band("goalDurationSecond"));
		assertEquals("Set Timer completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(prefs.getBoolean("timer_isopen", false));
		assertTrue(isOn(setting, R.id.img_timer));

		setting.findViewById(R.id.img_timer).performClick();
		Host.run(300);
		// Switching off sends hour 25, as with the alarm, rather than clearing the timer.
		assertEquals(25, band("goalDurationHour"));
		assertFalse(prefs.getBoolean("timer_isopen", true));
		assertFalse(isOn(setting, R.id.img_timer));
	}

	@Test
	public void aOnceAlarmAndATimerSetLateStayOnUntilTheyRingNextDay() throws Exception {
		// the phone's clock says 23:00
		Time evening = new Time();
		// Time.set takes second, minute, hour, then day, month and year; only the 23:00 hour
		// matters here.
		evening.set(0, 0, 23, 1, 0, 2025);
		// Robolectric's clock is moved so the app's own reading of now gives 23:00.
		SystemClock.setCurrentTimeMillis(evening.toMillis(false));
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.alarm_select).performClick();
		Intent request = shadowOf(setting).getNextStartedActivity();
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, request).setup().get();
		((TimePicker) alarm.findViewById(R.id.timer)).setCurrentHour(7);
		((TimePicker) alarm.findViewById(R.id.timer)).setCurrentMinute(45);
		alarm.findViewById(R.id.img_set).performClick();
		shadowOf(setting).receiveResult(request, shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
		Host.pair();
		setting.findViewById(R.id.timer_select).performClick();
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timer_pick);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_ok).performClick();
		setting.findViewById(R.id.img_timer).performClick();
		Host.run(300);
		// No day boxes tapped makes a once alarm, repeat code 0.
		assertEquals(0, prefs.getInt("value", -1));
		// 23:00 plus 1:30 ends at 00:30, so the stored end hour wraps to 0.
		assertEquals(0, prefs.getInt("hours", -1));

		// reopened at 23:05, the alarm (07:45) and the timer (ends 00:30) have not rung yet
		SystemClock.setCurrentTimeMillis(evening.toMillis(false) + 5 * 60000);
		// A fresh settings screen decides its switches from the prefs and the clock on creation.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(isOn(setting, R.id.img_alarm) && prefs.getBoolean("alarm_isopen", false));
		assertTrue(isOn(setting, R.id.img_timer) && prefs.getBoolean("timer_isopen", false));

		// reopened at 07:46 the next morning, both are over
		SystemClock.setCurrentTimeMillis(evening.toMillis(false) + (8 * 60 + 46) * 60000);
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Negated OR: both the drawable and the pref must be off.
		assertFalse(isOn(setting, R.id.img_alarm) || prefs.getBoolean("alarm_isopen", true));
		assertFalse(isOn(setting, R.id.img_timer) || prefs.getBoolean("timer_isopen", true));
	}

	@Test
	public void wifiOnlyAndSoundSwitchesChangeTheirPrefsAndPlaybackBeeps() {
		SettingActivity setting = openSettings();
		// Wi-Fi only starts on with nothing stored; sound starts off.
		assertTrue(isOn(setting, R.id.img_wifi_only));
		setting.findViewById(R.id.img_wifi_only).performClick();
		assertFalse(prefs.getBoolean("wifi_isonly", true));
		assertFalse(isOn(setting, R.id.img_wifi_only));
		setting.findViewById(R.id.img_sound).performClick();
		assertTrue(prefs.getBoolean("sound_isopen", false));
		assertTrue(isOn(setting, R.id.img_sound));

		// the playback screen loads the heartbeat beep now that sound is on (the phone can play it)
		Context app = RuntimeEnvironment.getApplication();
		// Registers the raw heartbeep resource URI with a 400 ms duration and no preparation
		// delay; without it the player cannot load the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.heartbeep),
				new ShadowMediaPlayer.MediaInfo(400, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created from here on, so the count below covers
		// only the playback screen.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// The extras name a realtime record file for the screen to open.
		Robolectric.buildActivity(PlayBackActivity.class, new Intent(app, PlayBackActivity.class)
				.putExtra("file_name", "20150301_101010.txt").putExtra("file_type", "realtime")).setup();
		// Exactly one player, loaded with the heartbeep resource, is created because sound is on.
		assertEquals(1, players.size());
		assertEquals(R.raw.heartbeep, players.get(0).getSourceResId());
	}

	@Test
	public void profileIsCheckedSentStoredAndReloaded() throws Exception {
		SettingActivity setting = openSettings();
		ProfileActivity profile = open(setting, R.id.img_profile, ProfileActivity.class);
		// nothing stored yet: the imperial defaults
		assertEquals("1987/01/01", text(profile, R.id.tv_birth));
		assertEquals("5", text(profile, R.id.edt_height_foot));
		assertEquals("8", text(profile, R.id.edt_height_inch));
		assertEquals("145", text(profile, R.id.edt_weight));

		type(profile, R.id.edt_weight, "1400");
		profile.findViewById(R.id.img_set).performClick();
		// 1400 exceeds the 1300.0 upper bound, so the form stops at the check.
		assertEquals("weight  should be between 10.0  and 1300.0.", ShadowToast.getTextOfLatestToast());
		// No service was started, so nothing went toward the band.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		type(profile, R.id.edt_weight, "180.5");
		type(profile, R.id.edt_height_foot, "6");
		type(profile, R.id.edt_height_inch, "1");
		profile.findViewById(R.id.but_gender_right).performClick();
		profile.findViewById(R.id.img_set).performClick();
		Host.pair();

		// 6 ft = 183 cm and 1 in = 3 cm; the weight's whole pounds
		assertEquals(186, band("height"));
		// 180.5 is cut to 180, not rounded.
		assertEquals(180, band("weight"));
		// The right gender button sets female; the stored "gender" pref below is false for it.
		assertEquals(true, band("female"));
		assertEquals(true, band("imperialUnits"));
		assertEquals(1987, band("birthYear"));
		assertEquals("Set Profile completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(186, prefs.getInt("height", 0));
		assertEquals(6, prefs.getInt("height_foot", 0));
		assertEquals(1, prefs.getInt("height_inch", 0));
		// The weight is stored as the typed string, decimal included.
		assertEquals("180.5", prefs.getString("weights", ""));
		assertFalse(prefs.getBoolean("gender", true));

		// Closing and reopening makes the screen load from the saved prefs.
		profile.findViewById(R.id.img_back).performClick();
		profile = open(setting, R.id.img_profile, ProfileActivity.class);
		assertEquals("6", text(profile, R.id.edt_height_foot));
		assertEquals("1", text(profile, R.id.edt_height_inch));
		assertEquals("180.5", text(profile, R.id.edt_weight));
		// unchanged, it has nothing to send: the saved centimetres are loaded with the feet and inches
		profile.findViewById(R.id.img_set).performClick();
		assertEquals("Profile Nothing Changed,There's No Need To Set.", ShadowToast.getTextOfLatestToast());

		// to metric: the centimetre field with its default replaces feet and inches; the band, still
		// bonded, takes it at once
		profile.findViewById(R.id.img_isunits).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.edt_height).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.height_imperial).getVisibility());
		// Metric shows its own defaults, 168 cm and 65 kg, not the converted imperial values.
		assertEquals("168", text(profile, R.id.edt_height));
		assertEquals("65", text(profile, R.id.edt_weight));
		profile.findViewById(R.id.img_set).performClick();
		Host.run(300);
		assertEquals(168, band("height"));
		assertEquals(65, band("weight"));
		assertEquals(false, band("imperialUnits"));
		assertFalse(prefs.getBoolean("isunits", true));
		assertEquals(168, prefs.getInt("height", 0));
	}

	@Test
	public void goalsAreCheckedSentStoredAndShownOnTheDashboardAndStepDetail() throws Exception {
		SettingActivity setting = openSettings();
		GoalActivity goal = open(setting, R.id.img_goal, GoalActivity.class);
		// The step goal field defaults to 3000 with nothing stored.
		assertEquals("3000", text(goal, R.id.edt_step));
		type(goal, R.id.edt_sleep, "7.5");
		type(goal, R.id.edt_step, "10000");
		type(goal, R.id.edt_calories, "2500");
		type(goal, R.id.edt_distance, "5000");
		type(goal, R.id.edt_activetime, "2");
		goal.findViewById(R.id.img_set).performClick();
		Host.pair();

		assertEquals(10000, band("goalSteps"));
		assertEquals("Set Goal completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Each goal is stored as the typed string, decimals kept.
		assertEquals("7.5", prefs.getString("total_sleep", ""));
		assertEquals("10000", prefs.getString("total_step", ""));
		assertEquals("2500", prefs.getString("total_calories", ""));
		assertEquals("5000", prefs.getString("total_distance", ""));
		assertEquals("2", prefs.getString("total_activeTime", ""));

		// back on the dashboard, the menu closes and the rings are drawn against the new goals
		goal.findViewById(R.id.img_back).performClick();
		setting.findViewById(R.id.img_back).performClick();
		// openSettings left the dashboard paused and stopped; this brings it back so it reads the
		// new goals.
		main.restart().start().resume();
		// The menu was left open from openSettings; this tap closes it.
		main.get().findViewById(R.id.but_menu).performClick();
		Host.run(100);
		assertEquals("/10000", text(main.get(), R.id.total_step));
		assertEquals("/2500", text(main.get(), R.id.total_calories));

		// after a sync, today's 6777 steps are 67% of the new goal on the step detail
		main.get().findViewById(R.id.but_sync).performClick();
		// Gives the sync time to finish before the step detail is opened.
		Host.run(4000);
		main.get().findViewById(R.id.rel_step).performClick();
		Activity steps = Robolectric.buildActivity(ActivityStepActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// 6777 / 10000 is 67.77%, shown as 67%: truncated, not rounded.
		assertEquals("67%", text(steps, R.id.step_percent));
	}

	@Test
	public void goalsClosedDuringAScanLeaveNoTimeoutBehind() throws Exception {
		// no band in reach: the scan's 15 s timeout is pending when the screen goes (turned, or closed
		// by the system)
		String band = System.getProperty("seagull.band");
		// Points the property at a file that does not exist, so the scan finds no band.
		System.setProperty("seagull.band", "target/no-band-here.txt");
		try {
			SettingActivity setting = openSettings();
			setting.findViewById(R.id.img_goal).performClick();
			ActivityController<GoalActivity> goal = Robolectric.buildActivity(GoalActivity.class,
					shadowOf(setting).getNextStartedActivity()).setup();
			type(goal.get(), R.id.edt_step, "10000");
			goal.get().findViewById(R.id.img_set).performClick();
			Host.run(300);
			// Destroys the goal screen while the scan's timeout is still pending.
			goal.pause().stop().destroy();
			// Dialogs shown so far; the timeout must add none after destruction.
			int shown = ShadowDialog.getShownDialogs().size();
			// A real 16 s wait passes the 15 s timeout before the looper is run again.
			Thread.sleep(16000);
			Host.run(300);
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			System.setProperty("seagull.band", band);
		}
	}

	/************************* the rules the jobs rest on ****************************/

	@Test
	public void formChecksHoldTheirBounds() {
		// Built with no intent and no stored profile, so it opens in imperial units.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Switches to metric so the centimetre height field is checked.
		profile.findViewById(R.id.img_isunits).performClick();
		// metric: height 25-250 cm, weight 10.0-1300.0 with one decimal at most, manual step length 1-255
		String[][] metric = { { "24", "65", "" }, { "25", "65", "ok" }, { "250", "65", "ok" }, { "251", "65", "" },
				{ "170", "9.9", "" }, { "170", "10", "ok" }, { "170", "1300.0", "ok" }, { "170", "1300.1", "" },
				{ "170", "65.55", "" }, { "170x", "65", "" } };
		// Each row holds height, weight and "ok" when the pair must pass; the message names the
		// failing case.
		for (String[] c : metric) {
			type(profile, R.id.edt_height, c[0]);
			type(profile, R.id.edt_weight, c[1]);
			assertEquals(c[0] + " cm " + c[1] + " kg", !c[2].isEmpty(), profile.checkItems());
		}
		type(profile, R.id.edt_height, "170");
		profile.findViewById(R.id.but_manual_walk).performClick();
		// Manual step length must be 1 to 255 with a valid 170 cm height.
		for (String[] c : new String[][] { { "0", "" }, { "1", "ok" }, { "255", "ok" }, { "256", "" } }) {
			type(profile, R.id.edt_walk_length, c[0]);
			assertEquals("walk " + c[0], !c[1].isEmpty(), profile.checkItems());
		}
		// Back to imperial; the walk length is set valid so only the inch field can fail.
		profile.findViewById(R.id.img_isunits).performClick();
		type(profile, R.id.edt_walk_length, "70");
		type(profile, R.id.edt_height_inch, "12");
		assertFalse(profile.checkItems());
		assertEquals("The inch must be less than 12.", ShadowToast.getTextOfLatestToast());

		// goals: sleep and active time 0.1-24.0, steps and calories 1-65535, distance 1-38999
		GoalActivity goal = Robolectric.buildActivity(GoalActivity.class).setup().get();
		int[] fields = { R.id.edt_sleep, R.id.edt_activetime, R.id.edt_step, R.id.edt_calories, R.id.edt_distance };
		// Each row lists below minimum, minimum, maximum, above maximum; only indexes 1 and 2 may
		// pass.
		String[][] bounds = { { "0", "0.1", "24.0", "24.1" }, { "0", "0.1", "24", "24.1" }, { "0", "1", "65535", "65536" },
				{ "0", "1", "65535", "65536" }, { "0", "1", "38999", "39000" } };
		String[] good = { "8", "1", "3000", "2000", "2200" };
		for (int f = 0; f < fields.length; f++) {
			for (int b = 0; b < 4; b++) {
				type(goal, fields[f], bounds[f][b]);
				assertEquals(bounds[f][b], b == 1 || b == 2, goal.checkItem());
			}
			// Restores a valid value so the next field is checked alone.
			type(goal, fields[f], good[f]);
		}
		// Two decimals fail even inside the sleep range.
		type(goal, R.id.edt_sleep, "7.25");
		assertFalse(goal.checkItem());
		assertEquals("This Sleep is invalid, please check and try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrOverLongNumbersGetTheFormsRangeMessage() {
		// a step goal past what an int holds is out of range like 65536
		GoalActivity goal = Robolectric.buildActivity(GoalActivity.class).setup().get();
		// 3000000000 exceeds Integer.MAX_VALUE (2147483647), yet it gets the ordinary range
		// message.
		type(goal, R.id.edt_step, "3000000000");
		assertFalse(goal.checkItem());
		assertEquals("This Step should be between 1 and 65535", ShadowToast.getTextOfLatestToast());

		// an empty or over-long feet field is no height; so is an over-long height in centimetres
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		for (String feet : new String[] { "", "99999999999" }) {
			type(profile, R.id.edt_height_foot, feet);
			assertFalse(profile.checkItems());
			// An empty feet field and an over-long one give the same height message.
			assertEquals("height should be between 25  and 250.", ShadowToast.getTextOfLatestToast());
		}
		profile.findViewById(R.id.img_isunits).performClick();
		type(profile, R.id.edt_height, "99999999999");
		assertFalse(profile.checkItems());
		assertEquals("height should be between 25  and 250.", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.edt_height, "170");
		profile.findViewById(R.id.but_manual_walk).performClick();
		type(profile, R.id.edt_walk_length, "99999999999");
		assertFalse(profile.checkItems());
		// An over-long walk length gets the walk-length range message, which reads 0 to 255.
		assertEquals("walking length  should be between 0  and 255.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imperialProfileReachesTheBandInCentimetresAndWholePounds() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// feet and inches, each rounded to whole centimetres
		String[][] heights = { { "6", "0", "183" }, { "5", "11", "180" }, { "4", "0", "122" }, { "7", "11", "241" } };
		for (String[] h : heights) {
			type(profile, R.id.edt_height_foot, h[0]);
			type(profile, R.id.edt_height_inch, h[1]);
			type(profile, R.id.edt_weight, "199.9");
			assertTrue(profile.checkItems());
			// setNewProfile puts the converted profile into StateTracker, where it is read back.
			profile.setNewProfile();
			assertEquals(h[0] + " ft " + h[1] + " in", Integer.parseInt(h[2]), StateTracker.getProfile().getHeight());
			// 199.9 lb is cut to 199.
			assertEquals(199, StateTracker.getProfile().getWeight());
			assertTrue(StateTracker.getProfile().isImperialUnits());
		}
	}

	@Test
	public void alarmRepeatCodesTellTheBandItsDays() {
		// once, a day taken back (once again), all seven days, every day, a single day (every bit but its
		// own); each opening starts from the choice saved before
		assertEquals(0, repeatCode());
		// Tapping Tuesday twice unchecks it, leaving a once alarm again.
		assertEquals(0, repeatCode(R.id.check_tuesday, R.id.check_tuesday));
		assertEquals(1, repeatCode(R.id.check_monday, R.id.check_tuesday, R.id.check_wednesday, R.id.check_thursday,
				R.id.check_friday, R.id.check_saturday, R.id.check_sunday));
		// Every day, by the everyday box or by all seven days, is code 1, not a bit mask.
		assertEquals(1, repeatCode(R.id.check_everyday));
		// Sunday alone is 0xFF with its bit cleared: 0x7F.
		assertEquals(0x7F, repeatCode(R.id.check_sunday));
	}

	/************************* helpers ****************************/

	/** The dashboard as the app starts it; its Setting entry in the side menu opens the settings. */
	private SettingActivity openSettings() {
		// setup() runs create, start and resume on the dashboard.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the dashboard's startup work run before the menu is tapped.
		Host.run(100);
		main.get().findViewById(R.id.but_menu).performClick();
		main.get().findViewById(R.id.but_setting).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The dashboard is paused and stopped as when another screen covers it; the goals test
		// resumes it.
		main.pause().stop();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		// Builds the screen from the intent the tap started, so it gets the same extras as in the
		// app.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The repeat code the alarm screen returns after the given boxes are tapped. */
	private static int repeatCode(int... boxes) {
		// Built with no intent, it loads the choice saved by the previous opening.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		for (int box : boxes) {
			alarm.findViewById(box).performClick();
		}
		alarm.findViewById(R.id.img_set).performClick();
		// The code is the "value" extra of the result intent; -1 means it was missing.
		return shadowOf(alarm).getResultIntent().getIntExtra("value", -1);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static boolean isOn(Activity screen, int id) {
		// A switch counts as on only when its image was created from R.drawable.on.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.on;
	}

	/** What the band holds: a value the app set on the stand-in. */
	private static Object band(String name) throws Exception {
		// The band's private field is read by reflection; a renamed field throws
		// NoSuchFieldException.
		Field field = TGBleManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(TGBleManager.getInstance());
	}
}
