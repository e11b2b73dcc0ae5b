/*
 * Writes pedometer, sleep and heart rows through DataManager for today and earlier days, opens
 * each detail screen from its MainActivity tile the way the app starts it, and checks its text
 * views, chart data and slider readout. The charts are inspected through reflection on the chart
 * view's chart field and that field's dataset and renderer. Dates are built from startOfToday()
 * and the default time zone, which setUp sets to UTC so the stored strings and the screens' days
 * line up; hoursAreLocal changes the zone to show that hours are read in local time. Each screen
 * is also saved as a PNG under target/ with native graphics.
 */
package com.obrozo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrozo.Host;
import com.obrozo.seagull.R;
import com.obrozo.util.DataManager;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens, each opened from its tile on the main screen as the app opens it, on
 * rows written through DataManager for today and the days before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone 1080 px wide, on which the screens' pixel geometry (slider 0 to 950 px, bars to 912 px) fits
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetailScreensTest {

	/**
	 * 86,400,000 ms; startOfToday and day() step back in whole days of this length.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void setUp() {
		// Set before any date is built; at() and the screens then agree on where each day starts.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Host.prepare();
	}

	@Test
	public void stepsDay() {
		giveData();
		ActivityStepActivity steps = open(R.id.rel_step, ActivityStepActivity.class);
		picture(steps, "steps");
		assertEquals(label(0), text(steps, R.id.date_tv));
		XYSeries hours = series(chart(steps, R.id.lin), 0);
		assertEquals(24, hours.getItemCount());
		// 500 steps at 08:15 and 300 at 08:40 add up in the 8 o'clock hour: 800.
		assertEquals(800, hours.getY(8), 0);
		assertEquals(1200, hours.getY(17), 0);
		// The Y axis tops out at the largest hour, 1200 at 17:00.
		assertEquals(1200, renderer(chart(steps, R.id.lin)).getYAxisMax(), 0);
		// today: the band's live counts
		assertEquals("2000 Steps", text(steps, R.id.day_total_step));
		// Fits a 3000-step goal: 2000/3000 is 66.7, shown as 66%, and yesterday's 2800 gives 93%.
		assertEquals("66%", text(steps, R.id.step_percent));
		assertEquals(View.VISIBLE, steps.findViewById(R.id.circleImage).getVisibility());
		// Last night ran 22:30 to 06:30, 8 hours.
		assertEquals("8h0m", text(steps, R.id.day_total_sleep));
		assertEquals("800", slide(steps, 8));
		assertEquals("1200", slide(steps, 17));
		assertEquals("0", slide(steps, 3));

		// One day back, yesterday's rows are summed from the database.
		steps.findViewById(R.id.but_previs).performClick();
		assertEquals(label(1), text(steps, R.id.date_tv));
		// 2000 steps at 07:10 plus 800 at 12:30.
		assertEquals("2800 Steps", text(steps, R.id.day_total_step));
		// 80 kcal plus 30 kcal.
		assertEquals("110kcal", text(steps, R.id.day_total_calo));
		// 1700 m plus 600 m is 2300 m, and 2300/1609.344 = 1.429, shown as 1.43mi.
		assertEquals("1.43mi", text(steps, R.id.day_total_dist));
		assertEquals("0h23m", text(steps, R.id.day_total_active));
		// the night that ended on the day shown, 23:00 to 06:00
		assertEquals("7h0m", text(steps, R.id.day_total_sleep));
		assertEquals("93%", text(steps, R.id.step_percent));
		assertEquals("2000", slide(steps, 7));
		steps.findViewById(R.id.but_next).performClick();
		assertEquals(label(0), text(steps, R.id.date_tv));
		// Moving forward again redraws today's chart.
		assertEquals(800, series(chart(steps, R.id.lin), 0).getY(8), 0);

		tab(steps, R.id.img_carlories, ActivityCaloriesActivity.class);
	}

	@Test
	public void caloriesDay() {
		giveData();
		ActivityCaloriesActivity calories = open(R.id.rel_calories, ActivityCaloriesActivity.class);
		picture(calories, "calories");
		XYSeries hours = series(chart(calories, R.id.lin), 0);
		// 20 + 12 kcal in hour 8; 60 kcal in hour 17.
		assertEquals(32, hours.getY(8), 0);
		assertEquals(60, hours.getY(17), 0);
		assertEquals("92kcal", text(calories, R.id.day_total_calo));
		assertEquals("4%", text(calories, R.id.calories_percent));
		assertEquals("32", slide(calories, 8));
		calories.findViewById(R.id.but_previs).performClick();
		assertEquals(label(1), text(calories, R.id.date_tv));
		assertEquals("110kcal", text(calories, R.id.day_total_calo));
		assertEquals("5%", text(calories, R.id.calories_percent));
		assertEquals("7h0m", text(calories, R.id.day_total_sleep));
		assertEquals("80", slide(calories, 7));
		tab(calories, R.id.img_distance, ActivityDistanceActivity.class);
	}

	@Test
	public void distanceDayInMetres() {
		// isunits false selects metres and kilometres.
		prefs().edit().putBoolean("isunits", false).commit();
		giveData();
		ActivityDistanceActivity distance = open(R.id.relat1, ActivityDistanceActivity.class);
		picture(distance, "distance");
		XYSeries hours = series(chart(distance, R.id.lin), 0);
		// 400 + 250 m in hour 8.
		assertEquals(650, hours.getY(8), 0);
		assertEquals(1500, hours.getY(17), 0);
		// 2150 m becomes 2.15km.
		assertEquals("2.15km", text(distance, R.id.day_total_dist));
		assertEquals("97%", text(distance, R.id.distance_percent));
		assertEquals("1500", slide(distance, 17));
		distance.findViewById(R.id.but_previs).performClick();
		assertEquals("2.30km", text(distance, R.id.day_total_dist));
		assertEquals("7h0m", text(distance, R.id.day_total_sleep));
		assertEquals("1700", slide(distance, 7));
		distance.findViewById(R.id.but_previs).performClick();
		assertEquals(label(2), text(distance, R.id.date_tv));
		// Two days back, 80 m stays in metres.
		assertEquals("80m", text(distance, R.id.day_total_dist));
		tab(distance, R.id.img_activity_time, ActiveTimeActivity.class);
	}

	@Test
	public void activeTimeDay() {
		giveData();
		ActiveTimeActivity active = open(R.id.relat2, ActiveTimeActivity.class);
		picture(active, "activetime");
		XYSeries minutes = series(chart(active, R.id.ll_activetime_content), 0);
		// One point per minute of the day.
		assertEquals(1440, minutes.getItemCount());
		// 08:15 is minute 495; the per-minute values 1, 1 and 2 match the fifth insert_ped
		// argument of today's three rows, so the sum is 4.
		assertEquals(1, minutes.getY(8 * 60 + 15), 0);
		assertEquals(1, minutes.getY(8 * 60 + 40), 0);
		assertEquals(2, minutes.getY(17 * 60 + 5), 0);
		assertEquals(4, sum(minutes), 0);
		assertEquals(label(0), text(active, R.id.tv_date));
		active.findViewById(R.id.but_previs).performClick();
		assertEquals(label(1), text(active, R.id.tv_date));
		minutes = series(chart(active, R.id.ll_activetime_content), 0);
		// Yesterday's two rows give 2 at 07:10 and 1 at 12:30, a sum of 3.
		assertEquals(2, minutes.getY(7 * 60 + 10), 0);
		assertEquals(1, minutes.getY(12 * 60 + 30), 0);
		assertEquals(3, sum(minutes), 0);
		assertEquals("2800 Steps", text(active, R.id.day_total_step));
		assertEquals("110kcal", text(active, R.id.day_total_calo));
		assertEquals("7h0m", text(active, R.id.day_total_sleep));
		tab(active, R.id.img_sleep, SleepActivity.class);
	}

	@Test
	public void sleepNights() {
		giveData();
		SleepActivity sleep = open(R.id.relat3, SleepActivity.class);
		picture(sleep, "sleep");
		assertEquals(label(1) + "~" + label(0), text(sleep, R.id.date_tv));
		// The night's start and end times are padded with spaces.
		assertEquals(" 22:30 ", text(sleep, R.id.zuo_tv));
		assertEquals(" 06:30 ", text(sleep, R.id.you_tv));
		assertNight(sleep, "89%", "1", "3h40m", "3h30m", "0h20m", "0h30m");
		View chart = chart(sleep, R.id.lin);
		// minute by minute over the whole night: 30 onset, 30 light, 90 deep, 20 restless, ... 90 light
		assertEquals(480, series(chart, 0).getItemCount());
		// The X axis ends half a minute past the last index, 479.
		assertEquals(479.5, renderer(chart).getXAxisMax(), 0);
		// Each series holds one stage value: onset 4 at minute 0, light 2 at minute 30 (23:00),
		// deep 3 at minute 60 (23:30), restless 1 at minute 150 (01:00), and light still 2 at
		// minute 479 (06:29, after the 05:00 light sample).
		assertEquals(2, series(chart, 1).getY(479), 0);
		assertEquals(4, series(chart, 3).getY(0), 0);
		assertEquals(2, series(chart, 1).getY(30), 0);
		assertEquals(3, series(chart, 2).getY(60), 0);
		assertEquals(1, series(chart, 0).getY(150), 0);

		sleep.findViewById(R.id.but_previs).performClick();
		assertEquals(label(2) + "~" + label(1), text(sleep, R.id.date_tv));
		// The night before: light from 23:00 to 02:00 is 3h, deep from 02:00 to 06:00 is 4h.
		assertNight(sleep, "100%", "0", "3h0m", "4h0m", "0h0m", "0h0m");
		// the oldest night holds no sample in its window
		sleep.findViewById(R.id.but_previs).performClick();
		assertEquals(label(3) + "~" + label(2), text(sleep, R.id.date_tv));
		assertNight(sleep, "0%", "0", "0h0m", "0h0m", "0h0m", "0h0m");
		// An empty night adds no chart to its container.
		assertEquals(0, ((ViewGroup) sleep.findViewById(R.id.lin)).getChildCount());
		sleep.findViewById(R.id.but_next).performClick();
		assertNight(sleep, "100%", "0", "3h0m", "4h0m", "0h0m", "0h0m");
	}

	@Test
	public void heartRateTrend() {
		giveData();
		HrActivity hr = open(R.id.rel_heart, HrActivity.class);
		picture(hr, "hr");
		// The labels run from tv_x1, 29 days back, to tv_x5, today.
		assertEquals(day("MM/dd", 0), text(hr, R.id.tv_x5));
		assertEquals(day("MM/dd", 7), text(hr, R.id.tv_x4));
		assertEquals(day("MM/dd", 29), text(hr, R.id.tv_x1));
		// daily medians 66 (3 days ago), 72 (yesterday), 75 (today), averaged over the last five days
		XYSeries month = series(chart(hr, R.id.lin_trend), 0);
		// 28 daily points; index 27 is today and index 24 is three days back.
		assertEquals(28, month.getItemCount());
		assertEquals(0, month.getY(23), 0);
		// Index 25 (two days back) averages only the 66; index 26 is (66 + 72)/2 = 69; index 27 is
		// (66 + 72 + 75)/3 = 71, with today's 75 the median of 70 and 80.
		assertEquals(66, month.getY(24), 0);
		assertEquals(66, month.getY(25), 0);
		assertEquals(69, month.getY(26), 0);
		assertEquals(71, month.getY(27), 0);

		// Dragging from left to right moves to the 28 days before, so the window now ends 28 days
		// back.
		swipe(hr, 100, 600);
		assertEquals(day("MM/dd", 28), text(hr, R.id.tv_x5));
		month = series(chart(hr, R.id.lin_trend), 0);
		assertEquals(0, month.getY(14), 0);
		// Index 15 is 40 days back, the day of the 90 reading; index 20 is 35 days back, more than
		// five days after it, so 0.
		assertEquals(90, month.getY(15), 0);
		assertEquals(0, month.getY(20), 0);
		swipe(hr, 600, 100);
		assertEquals(day("MM/dd", 0), text(hr, R.id.tv_x5));
		assertEquals(71, series(chart(hr, R.id.lin_trend), 0).getY(27), 0);
		// the window already ends today: a swipe to later days moves nothing
		swipe(hr, 600, 100);
		assertEquals(day("MM/dd", 0), text(hr, R.id.tv_x5));
		// a period button shows the window ending today, and the next swipe moves from there
		swipe(hr, 100, 600);
		// The month button brings the window back to today.
		hr.findViewById(R.id.but_month).performClick();
		assertEquals(day("MM/dd", 0), text(hr, R.id.tv_x5));
		swipe(hr, 100, 600);
		assertEquals(day("MM/dd", 28), text(hr, R.id.tv_x5));
	}

	@Test
	public void hrvTrend() {
		giveData();
		HrvActivity hrv = open(R.id.rel_heart1, HrvActivity.class);
		picture(hrv, "hrv");
		XYSeries month = series(chart(hrv, R.id.lin_trend), 0);
		assertEquals(28, month.getItemCount());
		// Three days back the HRV is 0, and that day stays at 0 in the trend.
		assertEquals(0, month.getY(24), 0);
		assertEquals(45, month.getY(26), 0);
		// Today's median HRV is 50 (from 40 and 60), and (45 + 50)/2 = 47.5.
		assertEquals(47.5, month.getY(27), 0);

		// The six-month view has 24 weekly points.
		hrv.findViewById(R.id.but_six_month).performClick();
		assertEquals(day("MM/dd", 44), text(hrv, R.id.tv_x4));
		XYSeries weeks = series(chart(hrv, R.id.lin_trend), 0);
		assertEquals(24, weeks.getItemCount());
		assertEquals(0, weeks.getY(17), 0);
		assertEquals(30, weeks.getY(18), 0);
		assertEquals(30, weeks.getY(22), 0);
		assertEquals(45, weeks.getY(23), 0);

		// The year view has 24 fortnightly points.
		hrv.findViewById(R.id.but_year).performClick();
		assertEquals(day("MM/dd", 89), text(hrv, R.id.tv_x4));
		XYSeries fortnights = series(chart(hrv, R.id.lin_trend), 0);
		assertEquals(24, fortnights.getItemCount());
		assertEquals(30, fortnights.getY(21), 0);
		assertEquals(37.5, fortnights.getY(23), 0);
		swipe(hrv, 100, 600);
		// A swipe moves a whole window, 24 × 14 = 336 days.
		assertEquals(day("MM/dd", 336), text(hrv, R.id.tv_x5));
		// a period button shows the window ending today, and the next swipe moves from there
		hrv.findViewById(R.id.but_month).performClick();
		swipe(hrv, 100, 600);
		assertEquals(day("MM/dd", 28), text(hrv, R.id.tv_x5));
	}

	@Test
	public void heartAndBodyPages() {
		// No rows are written for these pages; their chart sizes and first body value do not
		// depend on stored data.
		HeartActivity heart = open(R.id.rel_heart2, HeartActivity.class);
		picture(heart, "heart");
		assertEquals(7, series(chart(heart, R.id.lin), 0).getItemCount());
		assertEquals(12, series(chart(heart, R.id.lin1), 0).getItemCount());
		assertEquals(7, series(chart(heart, R.id.lin2), 0).getItemCount());
		// Both body tiles open BodyActivity.
		for (int tile : new int[] { R.id.rel_body1, R.id.rel_body2 }) {
			BodyActivity body = open(tile, BodyActivity.class);
			assertEquals(12, series(chart(body, R.id.lin), 0).getItemCount());
			assertEquals(24.4, series(chart(body, R.id.lin1), 0).getY(0), 0);
			picture(body, "body");
		}
	}

	/** Yards below 1610 m, miles from there; the slider reads the hour in yards. */
	@Test
	public void distanceInYardsAndMiles() {
		// isunits is not set here, and the screen shows miles and yards.
		giveData();
		ActivityDistanceActivity distance = open(R.id.relat1, ActivityDistanceActivity.class);
		// 2150/1609.344 = 1.336, shown as 1.34mi.
		assertEquals("1.34mi", text(distance, R.id.day_total_dist));
		// 1500 m in hour 17 is 1640.4 yd, shown as 1640.
		assertEquals("1640", slide(distance, 17));
		distance.findViewById(R.id.but_previs).performClick();
		distance.findViewById(R.id.but_previs).performClick();
		// 80 m is 87.5 yd, shown as 87.
		assertEquals("87yd", text(distance, R.id.day_total_dist));
		assertEquals("87", slide(distance, 10));
	}

	/** The database keeps UTC; a day and its hours are the phone's local ones. */
	@Test
	public void hoursAreLocal() {
		// UTC+8; the rows are still written as UTC strings.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Local midnight, from the new default zone.
		long midnight = startOfToday();
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// 00:30 local today, 07:05 local today, and 23:30 local yesterday.
		data.insert_ped(utc.format(new Date(midnight + 30 * 60000L)), 40, 2, 30, 1, 0, 60);
		data.insert_ped(utc.format(new Date(midnight + 7 * 3600000L + 5 * 60000L)), 700, 30, 500, 1, 0, 300);
		data.insert_ped(utc.format(new Date(midnight - 30 * 60000L)), 90, 4, 70, 1, 0, 60);
		ActivityStepActivity steps = open(R.id.rel_step, ActivityStepActivity.class);
		assertEquals(label(0), text(steps, R.id.date_tv));
		XYSeries hours = series(chart(steps, R.id.lin), 0);
		assertEquals(40, hours.getY(0), 0);
		assertEquals(700, hours.getY(7), 0);
		// 40 + 700; the 90 steps before midnight belong to yesterday's hour 23.
		assertEquals(740, sum(hours), 0);
		steps.findViewById(R.id.but_previs).performClick();
		assertEquals(label(1), text(steps, R.id.date_tv));
		assertEquals(90, series(chart(steps, R.id.lin), 0).getY(23), 0);
	}

	// ---- the data and the screens -------------------------------------------------------------------------------

	/**
	 * Steps, sleep and heart rows for today and the days before, as a sync stores them, and the band's live
	 * counts for today.
	 */
	private static void giveData() {
		// Rows go straight into the database, with no sync.
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// today: 2000 steps, 92 kcal, 2150 m; yesterday: 2800 steps, 110 kcal, 2300 m, 23 active minutes
		data.insert_ped(at(0, "08:15:00"), 500, 20, 400, 1, 0, 300);
		data.insert_ped(at(0, "08:40:00"), 300, 12, 250, 1, 0, 240);
		data.insert_ped(at(0, "17:05:00"), 1200, 60, 1500, 2, 600, 0);
		data.insert_ped(at(1, "07:10:00"), 2000, 80, 1700, 2, 900, 0);
		data.insert_ped(at(1, "12:30:00"), 800, 30, 600, 1, 0, 480);
		data.insert_ped(at(2, "10:00:00"), 100, 5, 80, 1, 0, 60);
		prefs().edit().putString("step_value", "2000").putString("calories_value", "92")
				.putString("distance_value", "2150").commit();
		// last night 22:30 to 06:30: onset, light, deep, restless, light, deep, light, awake
		int[][] night = { { 1, 2230, 4 }, { 1, 2300, 2 }, { 1, 2330, 3 }, { 0, 100, 1 }, { 0, 120, 2 },
				{ 0, 300, 3 }, { 0, 500, 2 }, { 0, 630, 1 } };
		for (int[] s : night) {
			// Hour and minute come from the packed number: 2230 gives "22:30:00".
			data.insert_sleep(at(s[0], String.format(Locale.US, "%02d:%02d:00", s[1] / 100, s[1] % 100)), s[2],
					s[0] == 0 && s[1] == 630 ? 0 : 1);
		}
		// the night before, 23:00 to 06:00: light, deep, awake; two nights ago only a late sample
		data.insert_sleep(at(2, "23:00:00"), 2, 1);
		data.insert_sleep(at(1, "02:00:00"), 3, 1);
		data.insert_sleep(at(1, "06:00:00"), 1, 0);
		// heart: medians HR 75 today, 72 yesterday, 66 three days ago, 90 forty days ago; HRV 50, 45, none, 30
		data.insert_heart(at(0, "09:00:00"), 70, 70, 40, 40);
		data.insert_heart(at(0, "20:00:00"), 80, 80, 60, 60);
		data.insert_heart(at(1, "09:00:00"), 72, 72, 45, 45);
		data.insert_heart(at(3, "09:00:00"), 66, 66, 0, 0);
		data.insert_heart(at(40, "09:00:00"), 90, 90, 30, 30);
	}

	/** Opens the main screen, clicks the tile and opens the screen it starts. */
	private static <T extends Activity> T open(int tile, Class<T> screen) {
		// Each call builds a fresh dashboard to click from.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(100);
		main.findViewById(tile).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The tile must start exactly the expected screen class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent the tile started, so it sees the extras the app
		// passes.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A tab button starts the other screen in place of this one. */
	private static void tab(Activity from, int button, Class<? extends Activity> to) {
		from.findViewById(button).performClick();
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		// The tab finishes this screen as it starts the next one.
		assertTrue(from.isFinishing());
		Robolectric.buildActivity(to).setup();
	}

	/** Drags the slider over the bar of the given hour and gives its readout. */
	private static String slide(Activity screen, int hour) {
		View slider = screen.findViewById(R.id.rel);
		// The drag starts where the slider currently sits.
		int from = ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		// The x for an hour is 20 + 38 × hour; hour 17 gives 666 px.
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20 + 38 * hour, 10, 0));
		return text(screen, R.id.tv_info);
	}

	private static void swipe(Activity screen, float fromX, float toX) {
		View area = screen.findViewById(R.id.lin_touch);
		// Down and then up 100 ms later at the same height, with no move in between; only x
		// differs.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static void assertNight(Activity sleep, String efficiency, String wakeUps, String light, String deep,
			String awake, String beforeSleep) {
		assertEquals(efficiency, text(sleep, R.id.tv_efficiency));
		assertEquals(wakeUps, text(sleep, R.id.tv_wakeup_count));
		assertEquals(light, text(sleep, R.id.tv_light_sleep));
		assertEquals(deep, text(sleep, R.id.tv_deep_sleep));
		assertEquals(awake, text(sleep, R.id.tv_awake));
		assertEquals(beforeSleep, text(sleep, R.id.tv_before_sleep));
	}

	/** The one chart view the screen put into the given container. */
	private static View chart(Activity screen, int container) {
		ViewGroup group = (ViewGroup) screen.findViewById(container);
		// Exactly one child, so a redraw that stacks charts fails here.
		assertEquals(1, group.getChildCount());
		return group.getChildAt(0);
	}

	private static XYSeries series(View chart, int index) {
		// The chart view's chart field holds the dataset; a screen's series order decides the
		// index.
		XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "chart"),
				"dataset");
		return dataset.getSeriesAt(index);
	}

	private static XYMultipleSeriesRenderer renderer(View chart) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "chart"), "renderer");
	}

	private static double sum(XYSeries series) {
		double sum = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			sum += series.getY(i);
		}
		return sum;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("obrozo", Context.MODE_PRIVATE);
	}

	private static long startOfToday() {
		long now = System.currentTimeMillis();
		// Subtracts the time since local midnight, using the zone's raw offset: at 01:00 in UTC+8
		// the remainder is one hour, so midnight follows; daylight saving is not counted.
		return now - (now + TimeZone.getDefault().getRawOffset()) % DAY;
	}

	/** The time of day on the day the given number of days back, as the database keeps it (UTC here). */
	private static String at(int daysBack, String time) {
		return day("yyyy-MM-dd", daysBack) + " " + time;
	}

	private static String day(String pattern, int daysBack) {
		// Formats in the default locale and time zone, from local midnight minus whole days.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(startOfToday() - daysBack * DAY));
	}

	/** The date label of the screens for the day the given number of days back. */
	private static String label(int daysBack) {
		// The screens' date text carries a space on each side.
		return day(" MMM dd ", daysBack);
	}

	/** Saves a picture of the screen as target/detail-NAME.png. */
	private static void picture(Activity screen, String name) {
		View view = screen.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream(new File("target/detail-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			// A failed write fails the test.
			throw new IllegalStateException(e);
		}
	}
}
