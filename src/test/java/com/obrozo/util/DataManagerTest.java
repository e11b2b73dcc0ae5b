/*
 * Checks DataManager's queries against rows put in by its own insert methods, with the default
 * zone at UTC+8 so rows near midnight have different local and stored dates. setUp builds an
 * in-memory database, creates the schema through MyDatabaseHelper.onCreate and hands the database
 * to a new DataManager. utc() turns a local time into its stored UTC text. Some reads depend on an
 * earlier call: the sleep start, end and total come after calculateSleepTime, and the time and
 * phase lists after getOldTimePhaseSouceArr.
 */
package com.obrozo.util;

import android.database.sqlite.SQLiteDatabase;

import com.obrozo.Host;
import com.obrozo.entity.HeartDataType;
import com.obrozo.entity.PointCalculateUnit;
import com.obrozo.sqlite.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DataManager reads back what its own inserts stored. The band stores UTC times; the reads shift them by the
 * phone's offset, here UTC+8, so each case has rows whose UTC date differs from their local date.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private DataManager dm;

	@Before
	public void setUp() {
		android.app.Application app = Host.prepare();
		// Set before any insert, so utc() and DataManager's reads use the same offset.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// a fresh database for each test: DataManager's connection is static
		SQLiteDatabase db = SQLiteDatabase.create(null);
		MyDatabaseHelper.getInstance(app).onCreate(db);
		dm = new DataManager(db);
	}

	/** The stored (UTC) text of a local time. */
	static String utc(String local) {
		// Parses in the default zone and formats in UTC. At UTC+8, local 09:10 becomes 01:10, and
		// local 00:20 becomes 16:20 on the previous date. Unparseable text becomes an
		// IllegalArgumentException carrying that text.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			java.util.Date d = f.parse(local);
			// The zone is switched after parsing, which is what shifts the output.
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.format(d);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(local);
		}
	}

	@Test
	public void hourBucketsDayTotalsAndDates() {
		dm.insert_ped(utc("2024-03-10 09:10:00"), 100, 10, 70, 1, 0, 0);
		dm.insert_ped(utc("2024-03-10 09:50:00"), 50, 5, 30, 1, 0, 0);
		dm.insert_ped(utc("2024-03-10 00:20:00"), 30, 3, 20, 1, 0, 0); // stored on 03-09
		dm.insert_ped(utc("2024-03-11 00:05:00"), 999, 9, 9, 1, 0, 0); // stored on 03-10, 16:05

		// Buckets are local hours. Hour 9 sums 100 + 50 = 150. Hour 0 holds 30 although that row
		// is stored on the previous date. Hour 16 is 0 because the 999-step row belongs to the
		// next local day even though it is stored on this date.
		ArrayList<Double> steps = dm.getHourArr("2024-03-10", "step");
		assertEquals(24, steps.size());
		assertEquals(150, steps.get(9), 0);
		assertEquals(30, steps.get(0), 0);
		assertEquals(0, steps.get(16), 0);
		// These take no date; they run after getHourArr for the day. Steps total 100 + 50 + 30 =
		// 180, distance 70 + 30 + 20 = 120, and the busiest hour is 150.
		assertEquals(180, dm.getOneDayTotalStep(), 0);
		assertEquals(120, dm.getOneDayTotalDistance(), 0);
		assertEquals(150, dm.getMaxHourStepInOneDay(), 0);

		assertEquals(15, dm.getHourArr("2024-03-10", "calories").get(9), 0);
		// Local dates, newest first; the local 00:05 row adds the next day.
		assertEquals(Arrays.asList("2024-03-11", "2024-03-10"), dm.getDateArr());
	}

	@Test
	public void activeMinutesAndTime() {
		dm.insert_ped(utc("2024-03-10 08:00:10"), 10, 1, 1, 1, 0, 60);
		dm.insert_ped(utc("2024-03-10 08:00:40"), 10, 1, 1, 2, 10, 30); // same minute: not its mode
		dm.insert_ped(utc("2024-03-10 08:01:00"), 10, 1, 1, 7, 0, 0);
		dm.insert_ped(utc("2024-03-11 00:30:00"), 10, 1, 1, 2, 400, 500); // next local day

		// Keys are minutes from local midnight: 08:00 is 480 and 08:01 is 481. Of the two rows in
		// minute 480, the mode kept is 1, not 2.
		Map<Integer, Integer> minutes = dm.getActiveMinutesArr("2024-03-10");
		assertEquals(2, minutes.size());
		assertEquals(1, (int) minutes.get(480));
		assertEquals(7, (int) minutes.get(481));

		// Walk time sums the last insert argument (60 + 30 = 90) and run time the one before it (0
		// + 10 = 10). The next local day's 400 and 500 are left out, and a day with no rows gives
		// 0.
		assertEquals(90, dm.calculateActiveTime("2024-03-10", "walk"), 0);
		assertEquals(10, dm.calculateActiveTime("2024-03-10", "run"), 0);
		assertEquals(0, dm.calculateActiveTime("2024-03-12", "walk"), 0);
	}

	@Test
	public void sleepWindowFromTheEveningBeforeAndItsPhases() {
		dm.insert_sleep(utc("2024-03-09 21:00:00"), 2, 0); // awake: ends the run of the evening
		dm.insert_sleep(utc("2024-03-09 23:00:00"), 4, 1);
		dm.insert_sleep(utc("2024-03-09 23:30:00"), 2, 1);
		dm.insert_sleep(utc("2024-03-10 00:30:00"), 3, 1);
		dm.insert_sleep(utc("2024-03-10 06:00:00"), 1, 0); // first wake-up of the day: the end
		dm.insert_sleep(utc("2024-03-10 07:00:00"), 1, 0);

		// Local dates, newest first, even though every one of these rows is stored on the same UTC
		// date.
		assertEquals(Arrays.asList("2024-03-10", "2024-03-09"), dm.getSleepDBTimeArray());
		// The window starts at the first asleep row after the evening's last awake row (23:00) and
		// ends at the day's first awake row (06:00), which is 420 minutes.
		dm.calculateSleepTime("2024-03-10", null);
		assertEquals("2024-03-09 23:00:00", dm.getSleepStartTime());
		assertEquals("2024-03-10 06:00:00", dm.getSleepEndTime());
		assertEquals(420, dm.getTotalEndTime());

		dm.getOldTimePhaseSouceArr(null);
		assertEquals(Arrays.asList("2024-03-09 23:00:00", "2024-03-09 23:30:00", "2024-03-10 00:30:00",
				"2024-03-10 06:00:00"), dm.getSleepTimeArray());
		// Phases in window order, the closing wake-up's 1 included.
		assertEquals(Arrays.asList(4, 2, 3, 1), dm.getSleepPhaseArray());
		// minutes per series: 0 restless, 1 light, 2 deep, 3 onset
		List<ArrayList<Double>> series = dm.sleepGraphDataSouceArr(dm.getSleepTimeArray(), dm.getSleepPhaseArray());
		// Each series has one entry per minute of the window. Phase 4 fills 23:00 to 23:30 (30
		// onset minutes), phase 2 fills 60 light minutes, and phase 3 fills 00:30 to 06:00 (330
		// deep minutes). A series counts its non-zero entries.
		int[] expected = { 0, 60, 330, 30 };
		for (int i = 0; i < 4; i++) {
			assertEquals(420, series.get(i).size());
			assertEquals(expected[i], series.get(i).size() - Collections.frequency(series.get(i), 0.0));
		}
	}

	@Test
	public void sleepWithoutStartTakesTheDefaultWindowAndTheLastPhaseBefore() {
		dm.insert_sleep(utc("2024-03-19 20:00:00"), 2, 1);
		dm.insert_sleep(utc("2024-03-20 07:00:00"), 1, 0); // the day has a wake-up but no sleep

		// No asleep row falls in the evening, so the window falls back to 22:00 to 05:00, still
		// 420 minutes. The last phase before it, 2 at 20:00, is kept.
		dm.calculateSleepTime("2024-03-20", null);
		assertEquals("2024-03-19 22:00:00", dm.getSleepStartTime());
		assertEquals("2024-03-20 05:00:00", dm.getSleepEndTime());
		assertEquals(420, dm.getTotalEndTime());
		assertEquals(2, dm.getBeoforeFirstSleepPhase());
		assertEquals("2024-03-19 20:00:00", dm.getBeoforeFirstSleepTime());
	}

	@Test
	public void mediansByPeriod() {
		dm.insert_heart(utc("2024-03-10 02:00:00"), 60, 0, 30, 0); // stored on 03-09
		dm.insert_heart(utc("2024-03-10 12:00:00"), 90, 0, 0, 0); // HRV 0 is left out
		dm.insert_heart(utc("2024-03-10 18:00:00"), 70, 0, 50, 0);
		dm.insert_heart(utc("2024-03-10 20:00:00"), 0, 0, 99, 0); // no HR: left out
		dm.insert_heart(utc("2024-03-16 12:00:00"), 200, 0, 40, 0);
		dm.insert_heart(utc("2024-03-17 00:30:00"), 300, 0, 40, 0); // stored on 03-16
		dm.insert_heart(utc("2024-03-23 12:00:00"), 100, 0, 40, 0);

		// HR over the day: 60, 90 and 70 give a median of 70, and the HR-0 row is dropped. HRV: 30
		// and 50 give 40, after dropping 90's HRV of 0 and the 99 from the HR-0 row. SIXMONTH
		// covers seven local days: 60, 70, 90 and 200 give (70 + 90) / 2 = 80, while the 300 falls
		// on the eighth local day. YEAR covers fourteen days: adding 300 and 100 gives (90 + 100)
		// / 2 = 95.
		assertEquals(70, dm.getHrAndHrvMedianByPeriod("2024-03-10", PointCalculateUnit.MONTH_UNIT, HeartDataType.HR), 0);
		assertEquals(40, dm.getHrAndHrvMedianByPeriod("2024-03-10", PointCalculateUnit.MONTH_UNIT, HeartDataType.HRV), 0);
		// a week: 03-10 .. 03-16
		assertEquals(80, dm.getHrAndHrvMedianByPeriod("2024-03-10", PointCalculateUnit.SIXMONTH_UNIT, HeartDataType.HR), 0);
		// two weeks: 03-10 .. 03-23
		assertEquals(95, dm.getHrAndHrvMedianByPeriod("2024-03-10", PointCalculateUnit.YEAR_UNIT, HeartDataType.HR), 0);
		// A day with no rows gives 0.
		assertEquals(0, dm.getHrAndHrvMedianByPeriod("2024-03-11", PointCalculateUnit.MONTH_UNIT, HeartDataType.HR), 0);
	}

	@Test
	public void localDaysTakeTheZonesWholeOffsetAndAWeekStartsAtItsFirstLocalDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
		// At UTC+5:30 a local 00:15 is stored as 18:45 on the previous date. It still reads back
		// on its local date, so the half hour is part of the shift.
		dm.insert_sleep(utc("2024-03-10 00:15:00"), 3, 1); // stored on 03-09, 18:45
		assertEquals(Arrays.asList("2024-03-10"), dm.getSleepDBTimeArray());

		dm.insert_heart(utc("2024-03-04 03:00:00"), 60, 0, 30, 0); // the week's first local day, stored on 03-03
		dm.insert_heart(utc("2024-03-10 23:00:00"), 70, 0, 40, 0);
		dm.insert_heart(utc("2024-03-11 00:10:00"), 80, 0, 50, 0); // the next week
		// The week holding the date runs over local days. The row at local 03:00 on its first day,
		// stored on the date before, is in; local 00:10 after its last day is out. Times come back
		// in local form.
		assertEquals(Arrays.asList("2024-03-04 03:00:00", "2024-03-10 23:00:00"), dm.getHrvTimeArr("2024-03-10"));
		assertEquals(Arrays.asList("60", "70"), dm.getHrValueArr("2024-03-10"));
	}

	@Test
	public void anUpgradeKeepsAPedTableThatHasItsTimesAlready() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// A version-3 file with only a ped table holding one row. Opening it through the helper
		// must upgrade it to version 4, keep the row and add an empty heart table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("seagull.db"), null);
		old.execSQL("CREATE TABLE ped (time DATE PRIMARY KEY,step INTEGER,calories INTEGER,distance INTEGER,speed INTEGER,"
				+ "bmp INTEGER,energy INTEGER,mode INTEGER,sleep INTEGER,runningtime FLOAT,walkingtime FLOAT)");
		old.execSQL("INSERT INTO ped (time,step) VALUES ('2024-03-10 01:00:00',42)");
		old.setVersion(3);
		old.close();

		SQLiteDatabase db = MyDatabaseHelper.getInstance(app).getWritableDatabase();
		assertEquals(4, db.getVersion());
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "ped"));
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "heart"));
	}

	@Test
	public void ecgCountAndDelete() {
		dm.insert_heart(utc("2024-03-10 02:00:00"), 60, 60, 30, 30);
		dm.insert_heart(utc("2024-03-10 18:00:00"), 70, 70, 40, 40);
		dm.insert_heart(utc("2024-03-11 01:00:00"), 80, 80, 50, 50); // stored on 03-10

		// Counts are per local day: the local 02:00 and 18:00 rows here. The row stored on this
		// date but local the next day counts on its own day.
		assertEquals(2, dm.getEkgCount("2024-03-10"));
		// the record list names a record by its local time
		assertTrue(dm.delECGRecord("2024_03_10_02_00_00"));
		assertEquals(1, dm.getEkgCount("2024-03-10"));
		assertEquals(1, dm.getEkgCount("2024-03-11"));
		// Text that does not parse as a time deletes nothing and returns false.
		assertFalse(dm.delECGRecord("not a time"));
	}
}
