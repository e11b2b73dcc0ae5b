/*
 * Stores a fitness band's step, heart and sleep samples in SQLite tables ped, heart and sleep, and
 * reads them back for charts and daily summaries. Most read queries shift the stored time by the
 * device zone's current offset in hours, using SQLite's datetime modifier, and then match a local
 * day with LIKE 'yyyy-MM-dd%'. The sleep path runs in a set order: calculateSleepTime fills the
 * static sleep window and total, getOldTimePhaseSouceArr reads the samples inside that window, and
 * sleepGraphDataSouceArr expands them into per-minute series. getHourArr likewise resets and
 * refills the static day totals that its getters return. All connection and result state is
 * static, so every instance shares it and the last call wins.
 */
package com.obrozo.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obrozo.entity.HeartDataType;
import com.obrozo.entity.PointCalculateUnit;
import com.obrozo.sqlite.MyDatabaseHelper;
import com.obrozo.util.CommonUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DataManager {

	/**
	 * Table names pasted into the insert statements; the read queries spell the table names out
	 * themselves.
	 */
	private final static String TABLENAMEPED = "ped";
	private final static String TABLENAMEHEART = "heart";
	private final static String TABLENAMESLEEP = "sleep";
	/**
	 * Shared by every instance. Both constructors can replace it, and getInstance reopens it when
	 * it finds it closed.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Set only by the Context constructor. getInstance uses it to reopen the connection, so a
	 * later Context passed to getInstance is ignored once the singleton exists.
	 */
	private static MyDatabaseHelper dbHelper;
	/**
	 * Cached by getInstance only. Calling either constructor directly does not set it.
	 */
	private static DataManager dbOperate = null;
	/**
	 * All four totals are reset to 0 and refilled on each getHourArr call, so the getters below
	 * report the most recent day that was asked for.
	 */
	public static double oneDayTotalStep = 0;// 记录一天step总数，方便求百分比
	public static double oneDayTotalCalories = 0;// 记录一天calories总数，方便求百分比
	public static double oneDayTotalDistance = 0;// 记录一天distance总数，方便求百分比
	public static double maxHourStepInOneDay = 0;// 一天中每小时的最大值

	/**
	 * Opens the connection only when the shared one is missing or closed, so building a second
	 * instance reuses the connection that is already open.
	 */
	public DataManager(Context context) {// 数据库操作类的构造函数
		dbHelper = MyDatabaseHelper.getInstance(context);
		// Screens build their own instance with new DataManager(this): open the shared static
		// connection here as getInstance does.
		if (db == null || !db.isOpen()) {
			// Write-ahead logging is switched on each time a connection is opened, so readers and
			// a writer can use it at once.
			db = dbHelper.getWritableDatabase();
			db.enableWriteAheadLogging();
		}
	}

	/**
	 * Synchronized, so two threads calling at the same moment cannot both create the singleton.
	 */
	public static synchronized DataManager getInstance(Context context) {
		if (dbOperate == null)// 单例创建方法
		{
			dbOperate = new DataManager(context);
		}

		// The check runs on every call, not just the first, so a connection closed elsewhere is
		// reopened before the instance is handed out.
		if (db == null || (db != null && !db.isOpen())) {
			db = dbHelper.getWritableDatabase();
			db.enableWriteAheadLogging();
		}

		return dbOperate;
	}

	/**
	 * Counts every row in ped and prints the number; nothing is returned.
	 */
	public void getAllCount() {
		String sqlStr = "select * from ped";

		Cursor cursor = null;
		cursor = db.rawQuery(sqlStr, null);
		int counts = cursor.getCount();
		cursor.close();
		System.out.println("counts:" + counts);

	}

	// 记录时间间隔的数组记录器
	public static ArrayList<String> sleepTimeArray;// 记录原始的睡眠时间变化的数组
	/**
	 * Phase of each row that getOldTimePhaseSouceArr read, in the same order as sleepTimeArray, so
	 * index i of one matches index i of the other.
	 */
	public static ArrayList<Integer> sleepPhaseArray;// 记录原始的睡眠阶段变化的数组
	/**
	 * Start-of-window sentinel set far in the future. calculateSleepTime compares against this
	 * exact string to tell that no start was found.
	 */
	public static String sleepStartTime = "9999-01-01 01:01:33";
	/**
	 * End-of-window sentinel set far in the past. If no end is found, end minus start comes out
	 * negative, which sends calculateSleepTime to its default window.
	 */
	public static String sleepEndTime = "1970-01-01 01:01:33";
	/**
	 * Stays -1 unless the default-window branch of calculateSleepTime finds a sleep row before the
	 * window's start.
	 */
	public static int beoforeFirstSleepPhase = -1;
	/**
	 * Time of that same earlier row, written alongside beoforeFirstSleepPhase.
	 */
	public static String beoforeFirstSleepTime;
	// 总的睡眠时间长度
	public static int totalEndTime = 0;
	/**
	 * Set true when the scan of the previous day stops at a row whose init_code is not 1. It is
	 * reset at the start of each calculateSleepTime call.
	 */
	public static Boolean jumpOutLoopFlag = false;

	/**
	 * 查询睡眠时间-日期数组
	 */
	public ArrayList<String> getSleepDBTimeArray() {

		// Returns each local day that has sleep rows, newest first; an empty table gives an empty
		// list.
		ArrayList<String> dbTimeArray = new ArrayList<String>();

		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		// The zone's offset now, daylight saving included, in milliseconds. In hours it may have a
		// fraction, e.g. UTC+5:30 gives 5.5, which SQLite's datetime modifier takes; a zone west of
		// UTC yields something like "-5.0 hour".
		double offsetHours = offsetMillis / 3600000.0;
		// 查询所有sleep表中的数据日期
		String dbTimeStrSql = "select  distinct date(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from sleep order by time1 desc;";
		Log.e("Tommy", "select_dbTimeStrSql = " + dbTimeStrSql);
		// The '+0 minute' modifier adds nothing. date() then cuts the shifted time to yyyy-MM-dd,
		// and distinct leaves one row per day.
		Cursor cursor_dbTimeStr = db.rawQuery(dbTimeStrSql, null);
		// browse all
		cursor_dbTimeStr.moveToFirst();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		while (!cursor_dbTimeStr.isAfterLast()) {
			String timeStr = cursor_dbTimeStr.getString(0);
			dbTimeArray.add(timeStr);
			cursor_dbTimeStr.moveToNext();
		}
		cursor_dbTimeStr.close();
		Log.e("dbTimeArray", "dbTimeArray = " + dbTimeArray);
		return dbTimeArray;
	}

	/**
	 * The four per-minute series. sleepGraphDataSouceArr creates them fresh, and insertArray
	 * appends to them, so insertArray must not run before they exist.
	 */
	ArrayList<Double> restlessList;
	ArrayList<Double> lightList;
	ArrayList<Double> deeptList;
	ArrayList<Double> onsetList;
	List<ArrayList<Double>> sleepGraphDataSouceArr;

	/**
	 * Adds exactly one entry to each of the four lists, so they stay the same length and index k
	 * is minute k of the night. Phase 1, 2 or 3 puts its own value in the restless, light or deep
	 * list and 0 in the rest. Phase 4 and any other value go into onset as the value itself: 0
	 * gives a zero in every list, and 5 puts a 5 in onset.
	 */
	public void insertArray(int value) {
		if (value == 1) {
			restlessList.add((double) value);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) 0);

		} else if (value == 2) {
			restlessList.add((double) 0);
			lightList.add((double) value);
			deeptList.add((double) 0);
			onsetList.add((double) 0);

		} else if (value == 3) {
			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) value);
			onsetList.add((double) 0);
		} else if (value == 4) {
			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) value);
		} else {
			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) value);
		}
	}

	/**
	 * 获得睡眠数组
	 */
	public void getOldTimePhaseSouceArr(ArrayList<String> dbTimeArray) {

		// Replaces the static arrays with new lists every call. The bounds come from the static
		// window, so calculateSleepTime must run first; with the sentinels still in place, start
		// sorts after end and no row matches.
		sleepTimeArray = new ArrayList<String>();
		sleepPhaseArray = new ArrayList<Integer>();

		String sleepStartTimeStr =  getSleepStartTime();
		String sleepEndTimeStr =  getSleepEndTime();

		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;
		// 查询睡眠起止时间内的数据
		String quarySleep_local = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,sleep_phase from sleep where time1>=?"
				+ " and  time1<=?  order by time1 asc";

		Log.e("Tommy", "quarySleep_local = " + quarySleep_local);
		// time1 and both bounds use the same "yyyy-MM-dd HH:mm:ss" text form, so comparing them as
		// text follows time order. Both ends are inclusive.
		Cursor cursor_quarySleep_local = db.rawQuery(quarySleep_local, new String[] { sleepStartTimeStr, sleepEndTimeStr });
		// browse all
		cursor_quarySleep_local.moveToFirst();
		while (!cursor_quarySleep_local.isAfterLast()) {
			String timeStr = cursor_quarySleep_local.getString(0);
			int sleepPhase = cursor_quarySleep_local.getInt(1);

			sleepPhaseArray.add(sleepPhase);
			sleepTimeArray.add(timeStr);

			cursor_quarySleep_local.moveToNext();
		}
		cursor_quarySleep_local.close();
	}

	/**
	 * 获得睡眠数据值
	 */
	public List<ArrayList<Double>> sleepGraphDataSouceArr(ArrayList<String> sleepTimeArray, ArrayList<Integer> sleepPhaseArray) {

		// Fresh lists every call, so repeated calls never add to an earlier result.
		sleepGraphDataSouceArr = new ArrayList<ArrayList<Double>>();
		restlessList = new ArrayList<Double>();
		lightList = new ArrayList<Double>();
		deeptList = new ArrayList<Double>();
		onsetList = new ArrayList<Double>();

		Log.e("sleepTimeArray", "sleepTimeArray = " + sleepTimeArray);
		Log.e("sleepPhaseArray", "sleepPhaseArray = " + sleepPhaseArray);

		// 定义时间格式
		DateFormat dateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Each sample's phase is repeated once per whole minute until the next sample starts. For
		// example, phase 2 at 23:00:00 followed by a sample at 23:03:30 gives 210000 ms / 60000 =
		// 3 entries of phase 2. The leftover seconds are dropped.
		for (int i = 1; i < sleepTimeArray.size(); i++) {
			String time1X = sleepTimeArray.get(i - 1);
			String time2X = sleepTimeArray.get(i);
			// 获得两个时间的毫秒时间差异
			Date date1X = null;
			Date date2X = null;
			try {
				date1X = dateF.parse(time1X);
				date2X = dateF.parse(time2X);
			} catch (Exception e) {
				Log.e("Tommy", "date parse error");
			}
			// 相隔分钟数
			long deltaMin = (date2X.getTime() - date1X.getTime()) / 60000;
			// When two samples fall in the same minute, deltaMin is 0 and the earlier sample adds
			// nothing.
			for (int j = 0; j < deltaMin; j++) {
				insertArray(sleepPhaseArray.get(i - 1));
			}
		}
		// 将最后一个时间到睡眠结束时间之间补满
		String sleepEndStr = getSleepEndTime();
		// The tail runs from the last sample to the static sleepEndTime, not to a value passed in.
		// The array must hold at least one entry, because its last element is read here and at
		// 240.
		String lastSampleStr = sleepTimeArray.get(sleepTimeArray.size() - 1);
		System.out.println("time11:" + sleepEndStr + "   time22:"+lastSampleStr);

		Date sleepEndDate = null;
		Date lastSampleDate = null;
		try {
			sleepEndDate = dateF.parse(sleepEndStr);
			lastSampleDate = dateF.parse(lastSampleStr);
		} catch (Exception e) {
			Log.e("Tommy", "\u65f6\u95f4\u8f6c\u5316\u51fa\u9519");
		}
		// An end time before the last sample makes this negative, and the loop at 239 then adds
		// nothing.
		long delta_1 = sleepEndDate.getTime() - lastSampleDate.getTime();
		System.out.println("delta_1:" + delta_1);
		// 相隔分钟数
		long deltaMin_1 = delta_1 / 60000;
		Log.e("Tommy", " deltaMin_1:" + deltaMin_1);
		Log.e("Tommy", " phase_1:" + String.valueOf(sleepPhaseArray.get(sleepTimeArray.size() - 1)));
		// The last sample's phase fills the remaining minutes. For example, a last sample at
		// 05:40:00 with the end at 06:00:00 adds 20 entries.
		for (int j = 0; j < deltaMin_1; j++) {
			insertArray(sleepPhaseArray.get(sleepTimeArray.size() - 1));
		}

		// The result order is fixed: restless, light, deep, onset. All four lists have the same
		// length, which is the total number of minutes filled.
		sleepGraphDataSouceArr.add(restlessList);
		sleepGraphDataSouceArr.add(lightList);
		sleepGraphDataSouceArr.add(deeptList);
		sleepGraphDataSouceArr.add(onsetList);

		return sleepGraphDataSouceArr;
	}

	/**
	 * 计算指定日期的睡眠起止时间和总时长
	 * 
	 * @param sleep_date
	 */
	public void calculateSleepTime(String sleep_date, SQLiteDatabase database) {

		// The database argument is not used; every query goes through the shared connection. The
		// end of the window is the earliest init_code 0 row on sleep_date. The start depends on
		// that date's first row: if it has init_code 1, the start is searched for backwards
		// through the previous day, otherwise it is the earliest init_code 1 row on the date.
		Log.e("Tommy", "testCalcuSleepTime====== start");

		// 分钟总数
		totalEndTime = 0;
		// The statics are reset first, so values from an earlier date cannot leak into this
		// result. An empty sleep_date, or a date with no sleep rows, leaves them at the sentinels
		// and 0.
		jumpOutLoopFlag = false;
		sleepStartTime = "9999-01-01 01:01:33";
		sleepEndTime = "1970-01-01 01:01:33";
		beoforeFirstSleepPhase = -1;
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		// 获得系统时区
		TimeZone tz = TimeZone.getDefault();
		// Built the same way as in the other queries, so the time1 values compared below are in
		// the same local form as sleep_date.
		double timeZone = tz.getOffset(System.currentTimeMillis()) / 3600000.0;
		Log.e("Tommy", "timeZone = " + timeZone);
		// The date is parsed with "yyyy-MM-dd", so this method expects a date in that form.
		if (sleep_date.length() > 0) {
			// 传进来的最新的日期字符串
			String latestDateStr = sleep_date;
			Log.e("Tommy ", "latestDateStr = " + latestDateStr);

			// 计算latestDateStr 的前一天的日期
			Date latestDate = null;
			try {
				latestDate = dateFormatter.parse(latestDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The previous day's date string is found by stepping back 24 hours from local
			// midnight of sleep_date.
			Date yestDate = new Date(latestDate.getTime() - (24 * 60 * 60 * 1000));
			String yestDateStr = dateFormatter.format(yestDate);
			Log.e("Tommy ", "yestDateStr = " + yestDateStr);

			// 今天最早的一条 init_code == 0 的数据
			String sql = "select  distinct datetime(time,'" + timeZone + " hour','+0 minute') as time1,sleep_phase   from sleep where init_code = 0 and time1 like ?"
					+ "  order by time1  asc limit 1 ;";
			// 今天最早的一条数据
			String sql1 = "  select  distinct datetime(time,'" + timeZone + " hour','+0 minute') as time1 ,init_code  from sleep  where time1 like ?"
					+ " order by time1 asc limit 1 ;";
			// 昨天的数据，从晚到早
			String sql2 = "  select  distinct datetime(time,'" + timeZone + " hour','+0 minute') as time1 ,init_code  from sleep  where time1 like ?"
					+ " order by time1 desc  ;";
			// 今天最早的一条 init_code == 1 的数据
			String sql3 = "  select  distinct datetime(time,'" + timeZone + " hour','+0 minute') as time1 ,init_code  from sleep  where time1 like ?"
					+ " and init_code = 1 order by time1 asc limit 1  ;";
			// In a LIKE pattern % matches any text, so "date%%" matches every time on that date.
			String[] latestDateArgs = new String[] { latestDateStr + "%%" };
			Log.e("Tommy ", "sql = " + sql);
			// limit 1 means the loop sets sleepEndTime at most once, to the earliest init_code 0
			// row of the day.
			Cursor cursor = db.rawQuery(sql, latestDateArgs);
			// browse all
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String timeStr = cursor.getString(0);
				Log.e("Tommy ", "\u67e5\u8be2\u4eca\u5929\u6700\u65e9\u7684\u4e00\u4e2a\u6570\u636e init_code == 0 \u7684\u6570\u636e timeStr == " + timeStr);
				sleepEndTime = timeStr;

				cursor.moveToNext();
			}
			cursor.close();

			// This query also has limit 1, so the outer loop runs at most once and every
			// calculation below happens either once or not at all.
			Cursor cursor1 = db.rawQuery(sql1, latestDateArgs);
			Log.e("Tommy ", "sql1 = " + sql1);
			cursor1.moveToFirst();
			while (!cursor1.isAfterLast()) {
				// Only the init_code of the day's first row decides which branch finds the start.
				int firstSleepInitCode = cursor1.getInt(1);
				if (firstSleepInitCode == 1) {
					// 今天最早的一条数据 init_code == 1，睡眠从昨天开始
					Log.e("Tommy ", "sleep before 0:00");

					Log.e("Tommy ", "sql2 = " + sql2);
					// The previous day's rows are read newest first, so the scan walks backwards
					// from midnight.
					Cursor cursor2 = db.rawQuery(sql2, new String[] { yestDateStr + "%%" });
					// browse all
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
						String timeStr2 = cursor2.getString(0);
						int firstSleepInitCode_2 = cursor2.getInt(1);
						// Each init_code 1 row moves the start one row earlier. For example, rows
						// at 23:50 (1), 23:40 (1) and 23:30 (0) give a start of 23:40, and the
						// scan stops at 23:30. If every row has init_code 1, the loop runs out
						// instead and the start is the earliest of them.
						if (firstSleepInitCode_2 == 1) {
							Log.e("Tommy ", "add to sleep arr===");
							sleepStartTime = timeStr2;
							cursor2.moveToNext();
						} else {
							// 昨天没有找到起始点，取今天最早的一个 init_code == 1 的数据
							if (sleepStartTime.equals("9999-01-01 01:01:33")) {
								Log.e("Tommy ", "special situation-----");
								Log.e("Tommy ", "sql3 = " + sql3);
								Cursor cursor3 = db.rawQuery(sql3, latestDateArgs);
								// browse all
								cursor3.moveToFirst();
								while (!cursor3.isAfterLast()) {
									String timeStr3 = cursor3.getString(0);
									int firstSleepInitCode_3 = cursor3.getInt(1);
									Log.e("Tommy", " \u7279\u6b8a\u60c5\u51b5 firstSleepInitCode == " + firstSleepInitCode_3 + " , time = " + timeStr3);
									sleepStartTime = timeStr3;
									cursor3.moveToNext();
								}
								cursor3.close();
							}
							Log.e("Tommy ", " break =====");

							// The break leaves cursor2 open at this point, and it is closed right
							// after the loop.
							jumpOutLoopFlag = true;
							break;
						}
					}
					cursor2.close();

				} else {
					// 查询今天最早的一个 init_code ==1 的睡眠数据，作为起始点
					Log.e("Tommy", "sleep after 0:00");
					// With limit 1 this sets the start to the earliest init_code 1 row of the
					// date. If there is none, the start stays at the sentinel.
					Cursor cursor_sql3 = db.rawQuery(sql3, latestDateArgs);
					// browse all
					cursor_sql3.moveToFirst();
					while (!cursor_sql3.isAfterLast()) {
						String timeStr_sql3 = cursor_sql3.getString(0);
						int firstSleepInitCode_sql3 = cursor_sql3.getInt(1);
						Log.e("Tommy", "firstSleepInitCode_sql3 = " + firstSleepInitCode_sql3 + ", time = " + timeStr_sql3);
						sleepStartTime = timeStr_sql3;
						cursor_sql3.moveToNext();
					}
					cursor_sql3.close();
				}

				Log.e("Tommy", "sleepStartTime = " + sleepStartTime + ",sleepEndTime = " + sleepEndTime);
				// 计算时间差
				DateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date endDate = null;
				Date startDate = null;
				try {
					endDate = dateFor.parse(sleepEndTime);
					startDate = dateFor.parse(sleepStartTime);
				} catch (Exception e) {
					Log.e("Tommy", "date parse error");
				}

				// Negative or zero when the end was not found, the start was not found, or the end
				// comes before the start. Each of these cases goes to the default window.
				long sleepInterval = endDate.getTime() - startDate.getTime();
				Log.e("Tommy", "sleepInterval = " + sleepInterval);
				// 如果时间差不大于0，则默认 22:00:00 - 05:00:00
				if (sleepInterval <= 0) {
					// Default window from 22:00 on the previous day to 05:00 on sleep_date.
					sleepStartTime = yestDateStr + " 22:00:00";
					sleepEndTime = latestDateStr + " 05:00:00";
					Log.e("Tommy", "sleepStartTime = " + sleepStartTime + ",sleepEndTime = " + sleepEndTime);

					// 计算时间差
					Date endDate2 = null;
					Date startDate2 = null;
					try {
						endDate2 = dateFor.parse(sleepEndTime);
						startDate2 = dateFor.parse(sleepStartTime);
					} catch (Exception e) {
						Log.e("Tommy", "Date parse error");
					}
					long sleepInterval2 = endDate2.getTime() - startDate2.getTime();
					Log.e("Tommy", "sleepInterval2 = " + sleepInterval2);
					// 22:00 to 05:00 is 25,200,000 ms, or 420 minutes, which is logged as 7 h 0
					// min.
					totalEndTime = (int) (sleepInterval2 / 60000);

					int hour = (totalEndTime / 60);
					int min = totalEndTime % 60;

					Log.e("Tommy", "" + hour + " h " + min + " min ");

					// 查询睡眠起始时间之前最近的一条sleep数据
					String sql_nearest = "  select  distinct datetime(time,'" + timeZone + " hour','+0 minute') as time1 ,sleep_phase,init_code  from sleep  where  time1<?"
							+ " order by time1 desc limit 1  ;";
					Log.e("Tommy", "\u67e5\u8be2\u4e0a\u4e00\u5929 <10\uff1a00 pm \u4e14\u6700\u9760\u8fd110\uff1a00PM \u7684\u4e00\u6761sleep time  sql_nearest = " + sql_nearest);
					// Looks for the latest row before 22:00 of the previous day on any earlier
					// date. Its time and phase are kept for callers through the getters.
					Cursor cursor_sql_nearest = db.rawQuery(sql_nearest, new String[] { sleepStartTime });
					int count = 0;
					// browse all
					cursor_sql_nearest.moveToFirst();
					while (!cursor_sql_nearest.isAfterLast()) {
						beoforeFirstSleepTime = cursor_sql_nearest.getString(0);
						beoforeFirstSleepPhase = cursor_sql_nearest.getInt(1);
						Log.e("Tommy", "beoforeFirstSleepTime\uff1a" + beoforeFirstSleepTime);
						Log.e("Tommy", "beoforeFirstSleepPhase\uff1a" + beoforeFirstSleepPhase);
						++count;
						cursor_sql_nearest.moveToNext();
					}
					cursor_sql_nearest.close();
					Log.e("Tommy", "sql result has " + count + " records");

					// With no row before the window there is no earlier history, so the default
					// 420 minutes is dropped and the total is 0.
					if (count == 0) {
						Log.e("Tommy", "first time use band,no need to calculate sleep time");
						totalEndTime = 0;
					}
				} else {
					// The millisecond value is cast to int before dividing. For example, 8 h 15
					// min is 29,700,000 ms, which gives 495 minutes and is logged as 8 h 15 min.
					totalEndTime = (int) (sleepInterval) / 60000;
					int hour = (totalEndTime / 60);
					int min = totalEndTime % 60;
					Log.e("Tommy", "" + hour + " h " + min + " min ");
				}
				cursor1.moveToNext();
			}
			cursor1.close();
		}
	}

	/**
	 * -1 unless the default-window branch of calculateSleepTime found an earlier row.
	 */
	public int getBeoforeFirstSleepPhase() {
		return beoforeFirstSleepPhase;
	}

	public String getBeoforeFirstSleepTime() {
		return beoforeFirstSleepTime;
	}

	/**
	 * Returns the static list itself, so a caller sees the contents left by the latest
	 * getOldTimePhaseSouceArr call.
	 */
	public ArrayList<String> getSleepTimeArray() {
		return sleepTimeArray;
	}

	public ArrayList<Integer> getSleepPhaseArray() {
		return sleepPhaseArray;
	}

	public int getTotalEndTime() {
		return totalEndTime;
	}

	public double getMaxHourStepInOneDay() {
		return maxHourStepInOneDay;
	}

	public double getOneDayTotalStep() {
		return oneDayTotalStep;
	}

	public double getOneDayTotalCalories() {
		return oneDayTotalCalories;
	}

	public double getOneDayTotalDistance() {
		return oneDayTotalDistance;
	}

	/**
	 * Holds the sentinel string until calculateSleepTime has found a start or set the default
	 * window.
	 */
	public String getSleepStartTime() {
		return sleepStartTime;
	}

	public String getSleepEndTime() {
		return sleepEndTime;
	}

	/**
	 * Replaces the shared connection for every instance, but sets neither dbHelper nor the
	 * singleton.
	 */
	public DataManager(SQLiteDatabase db) {// 构造函数
		DataManager.db = db;
	}

	// 将采集到的计步存入数据库
	public void insert_ped(String date, int step, int calories, int distance, int mode, float runtime, float walktime) {
		// 先构建sql语句
		String sql = "INSERT INTO " + TABLENAMEPED + "(time,step,calories,distance,mode,runningtime,walkingtime) VALUES (?," + step + "," + calories + "," + distance + "," + mode + "," + runtime
				+ "," + walktime + ")";
		// The time is bound as a parameter, while the numbers are written into the SQL text, with
		// the floats in Java's string form. Any exception is caught and dropped, so the caller
		// gets no sign of whether the row was written.
		try {
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {
		}
	}

	// 将采集到的心率与心率变异性存入数据库
	public void insert_heart(String date, int f_hr, int avge_hr, int avge_hrv, int final_hrv) {
		// Stores the raw time string. The read queries later shift it by the zone offset, so it is
		// expected to be in UTC-style "yyyy-MM-dd HH:mm:ss".
		String sql = "INSERT INTO " + TABLENAMEHEART + "(time,final_hr,avg_hr,avg_hrv,final_hrv) VALUES (?," + f_hr + "," + avge_hr + "," + avge_hrv + "," + final_hrv + ")";
		try {
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {
		}
	}

	// 将采集到的睡眠存入数据库
	public void insert_sleep(String date, int sleep, int initcode) {
		// 先构建sql语句
		String sql = "INSERT INTO " + TABLENAMESLEEP + "(time,sleep_phase,init_code) VALUES (?," + sleep + "," + initcode + ")";
		// calculateSleepTime treats init_code 1 rows as candidate sleep starts and init_code 0
		// rows as candidate ends.
		try {
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {
		}
	}

	// 从心率表中读出最近7天平均心率的数据的数组
	public ArrayList<Double> getHRArrayList() {

		// Returns one average final_hr per day for up to 7 local days that have heart rows, newest
		// day first.
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		ArrayList<Double> HRArray = new ArrayList<Double>();

		// limit 7 counts days that have data, not calendar days, so gaps between days are skipped.
		String sql = "select  distinct date(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart order by time1 desc limit 7";
		Cursor cursor = db.rawQuery(sql, null);
		// browse all
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String date = cursor.getString(0);

			// 查询当天心率和心率变异性的数据
			String sqlStr = "select final_hr,avg_hrv,datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart where time1 like ?";
			Cursor cursorData = db.rawQuery(sqlStr, new String[] { date + "%%" });
			double total = 0;
			int count = 0;
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				// Rows with final_hr 0 are counted in this average, unlike in the range queries
				// further down.
				total += Double.parseDouble(cursorData.getString(0));
				count++;
				cursorData.moveToNext();
			}
			cursorData.close();
			// 如果当天没有数据，则取0
			if (count == 0) {
				// The day comes from this same table, so it normally has rows. The 0.0 is a
				// fallback for a day that matches none.
				HRArray.add(0.0);
			} else {

				HRArray.add(total / count);
			}

			cursor.moveToNext();
		}
		cursor.close();

		return HRArray;
	}

	// 从心率表中读出最近7天平均心率变异性的数据的数组
	public ArrayList<Double> getHRVArrayList() {

		// Same day selection and order as getHRArrayList, but it averages avg_hrv, column 1.
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		ArrayList<Double> HRVArray = new ArrayList<Double>();

		String sql = "select  distinct date(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart order by time1 desc limit 7";
		Cursor cursor = db.rawQuery(sql, null);
		// browse all
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String date = cursor.getString(0);

			// 查询当天心率和心率变异性的数据
			String sqlStr = "select final_hr,avg_hrv,datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart where time1 like ?";
			Cursor cursorData = db.rawQuery(sqlStr, new String[] { date + "%%" });
			double total = 0;
			int count = 0;
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				// Zero avg_hrv values are counted in the average too.
				total += Double.parseDouble(cursorData.getString(1));
				++count;
				cursorData.moveToNext();
			}
			cursorData.close();
			// 如果当天没有数据，则取0
			if (count == 0) {
				HRVArray.add(0.0);

			} else {
				HRVArray.add(total / count);
			}

			cursor.moveToNext();
		}
		cursor.close();
		return HRVArray;
	}

	// 从心率表中读出所有心率的数据的数组
	public ArrayList<Double> getAllHRArrayList() {

		// Returns every final_hr value in time order. The outer query only walks the days in
		// ascending order, and the inner one lists each day's rows.
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		// Days go oldest first, so the whole list runs from the first record to the last.
		String sql = "select  distinct date(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart order by time1 asc";
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<Double> AllHRArray = new ArrayList<Double>();
		// browse all
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String date = cursor.getString(0);

			// 查询当天心率和心率变异性的数据
			String sqlStr = "select final_hr,avg_hrv,datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart where time1 like ? order by time1 asc";
			Cursor cursorData = db.rawQuery(sqlStr, new String[] { date + "%%" });

			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				// Each value goes through getString and Double.parseDouble, so the column must
				// hold text that parses as a number.
				double d = Double.parseDouble(cursorData.getString(0));

				AllHRArray.add(d);
				cursorData.moveToNext();
			}
			cursorData.close();

			cursor.moveToNext();
		}
		cursor.close();

		return AllHRArray;
	}

	// 从心率表中读出所有心率变异性的数据的数组
	public ArrayList<Double> getAllHRVArrayList() {

		// Same walk as getAllHRArrayList, but it collects avg_hrv, column 1.
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		String sql = "select  distinct date(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart order by time1 asc";
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<Double> AllHRVArray = new ArrayList<Double>();
		// browse all
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String date = cursor.getString(0);

			// 查询当天心率和心率变异性的数据
			String sqlStr = "select final_hr,avg_hrv,datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart where time1 like ? order by time1 asc";
			Cursor cursorData = db.rawQuery(sqlStr, new String[] { date + "%%" });

			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				double d = Double.parseDouble(cursorData.getString(1));

				AllHRVArray.add(d);

				cursorData.moveToNext();
			}
			cursorData.close();

			cursor.moveToNext();
		}
		cursor.close();
		return AllHRVArray;
	}

	// 获取心电条数统计
	public int getEkgCount(String date) {
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		// Counts the heart rows whose local time falls on the given date; the date must be in
		// yyyy-MM-dd form.
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		int count;
		String sql = "select datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1  from heart where time1 like ?";
		System.out.println("sql====" + sql);
		// Only getCount is read, so the selected column is never fetched.
		Cursor cursor = db.rawQuery(sql, new String[] { date + "%%" });
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	// 按日期统计睡眠总时间
	public int getSleepDayTotal(String dateStr) {

		// Returns minutes for one local day. When phase 4 rows exist, it measures from the oldest
		// phase 4 time to the newest; otherwise from the day's first row to its last. An empty day
		// gives 0.
		int sleepDayTotal = 0;
		ArrayList<Integer> sleepPhaseArray = new ArrayList<Integer>();
		ArrayList<String> sleepTimeArray = new ArrayList<String>();

		// phase == 4 的时间点
		ArrayList<String> sleepIntervalTimeArr = new ArrayList<String>();

		Calendar now = Calendar.getInstance();
		TimeZone timeZone = now.getTimeZone();

		// 时区查询纠正
		double hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;

		// Rows are read newest first, so each earlier index holds the larger time and each
		// difference below is not negative.
		String sqlStr = "select datetime(datetime(time,'" + hours + " hour','+0 minute'))  as time1,sleep_phase from SLEEP where time1 like ? order by time1 desc";
		Log.e("sqlStr = ", "" + sqlStr);
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		// browse all
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			sleepTimeArray.add(cursor.getString(0));
			sleepPhaseArray.add(cursor.getInt(1));
			cursor.moveToNext();

		}
		cursor.close();

		Log.e("sleepTimeArray = ", "" + sleepTimeArray);
		Log.e("sleepPhaseArray = ", "" + sleepPhaseArray);

		// 遍历一遍sleepPhaseArray
		for (int i = 0; i < sleepPhaseArray.size(); i++) {
			// The Integer is unboxed for the comparison with 4, so values are compared, not
			// references.
			if (sleepPhaseArray.get(i) == 4 ) {
				sleepIntervalTimeArr.add(sleepTimeArray.get(i));
			}

		}
		Log.e("sleepIntervalTimeArr  = ", "" + sleepIntervalTimeArr);
		// The gaps between consecutive phase 4 times add up to newest minus oldest. For example,
		// 06:30, 02:10 and 00:05 give 260 + 125 = 385 minutes. A single phase 4 row gives 0.
		if (sleepIntervalTimeArr.size() > 0) {
			// Characters 11–13 and 14–16 of "yyyy-MM-dd HH:mm:ss" are the hour and the minute.
			// Seconds are ignored.
			for (int i = 0; i < sleepIntervalTimeArr.size() - 1; i++) {
				String bigTime = sleepIntervalTimeArr.get(i);
				String sTime = sleepIntervalTimeArr.get(i + 1);

				// 从bigTime 和 sTime 字符串中截取出小时和分钟
				String bigTimeHour = bigTime.substring(11, 13);

				String bigTimeMin = bigTime.substring(14, 16);
				Log.e("bigTime", "bigTime " + bigTime + "bigTimeHour = " + bigTimeHour + "bigTimeMin = " + bigTimeMin);

				String sTimeHour = sTime.substring(11, 13);
				String sTimeMin = sTime.substring(14, 16);
				// 转化为int型然后累加分钟数，最后统计结果总数分钟数
				int tmpTotalEndTime = (Integer.parseInt(bigTimeHour) - Integer.parseInt(sTimeHour)) * 60 + (Integer.parseInt(bigTimeMin) - Integer.parseInt(sTimeMin));
				// Both times fall on the same date, so no gap crosses midnight.
				sleepDayTotal += tmpTotalEndTime;
			}
		} else {
			// With no phase 4 rows, index 0 is the newest row and the last index is the oldest.
			if(sleepTimeArray.size()>0){
			String bigTime = sleepTimeArray.get(0);
			String sTime = sleepTimeArray.get(sleepTimeArray.size()-1);
			// 从bigTime 和 sTime 字符串中截取出小时和分钟
			String bigTimeHour = bigTime.substring(11, 13);

			String bigTimeMin = bigTime.substring(14, 16);
			Log.e("bigTime", "bigTime " + bigTime + "bigTimeHour = " + bigTimeHour + "bigTimeMin = " + bigTimeMin);

			String sTimeHour = sTime.substring(11, 13);
			String sTimeMin = sTime.substring(14, 16);
			// 转化为int型然后累加分钟数，最后统计结果总数分钟数
			int tmpTotalEndTime = (Integer.parseInt(bigTimeHour) - Integer.parseInt(sTimeHour)) * 60 + (Integer.parseInt(bigTimeMin) - Integer.parseInt(sTimeMin));
			sleepDayTotal += tmpTotalEndTime;
			}
		}
		Log.e("sleepDayTotal", "sleepDayTotal = " + sleepDayTotal);

		return sleepDayTotal;
	}

	// 已知某天的日期，去求该天0-23点的数组,type:calories,distance,step;
	public ArrayList<Double> getHourArr(String dateStr, String type) {

		// Totals are always summed for all three columns. The type argument "step", "calories" or
		// "distance" only chooses which column fills the 24 hourly buckets; any other value leaves
		// every bucket at 0.
		Log.e("get ped from db start ", "get ped from db start------");
		// 每次调用的时候先清零
		oneDayTotalStep = 0;
		oneDayTotalCalories = 0;
		oneDayTotalDistance = 0;
		maxHourStepInOneDay = 0;
		// The result always has 24 entries, hour 0 to 23.
		ArrayList<Double> arr = new ArrayList<Double>();

		Calendar now = Calendar.getInstance();
		TimeZone timeZone = now.getTimeZone();

		double hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;// 时区查询纠正
		// No order is needed, because each row is only added to its hour's bucket.
		String sqlStr = "select datetime(datetime(time,'" + hours + " hour','+0 minute'))  as time1,step,calories,distance from ped where time1 like ? ";
		Log.e("sqlStr", sqlStr);
		Cursor cursor = null;
		cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });

		// 小时补零，如 00、01
		DecimalFormat df = new DecimalFormat();
		// The "00" pattern pads the hour to two digits: 7 becomes "07", matching the hour in the
		// time text.
		String style = "00";
		df.applyPattern(style);

		// One bucket per hour.
		int step0 = 0;
		int step1 = 0;
		int step2 = 0;
		int step3 = 0;
		int step4 = 0;
		int step5 = 0;
		int step6 = 0;
		int step7 = 0;
		int step8 = 0;
		int step9 = 0;
		int step10 = 0;
		int step11 = 0;
		int step12 = 0;
		int step13 = 0;
		int step14 = 0;
		int step15 = 0;
		int step16 = 0;
		int step17 = 0;
		int step18 = 0;
		int step19 = 0;
		int step20 = 0;
		int step21 = 0;
		int step22 = 0;
		int step23 = 0;

		// 获得24个小时的数据，求和
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String timeStr = cursor.getString(0);
			// Keeps "yyyy-MM-dd HH", the date and hour, for comparison with dateStr plus a padded
			// hour.
			String subTimeStr = timeStr.substring(0, 13);
			int temStep = cursor.getInt(1);
			int tempCalories = cursor.getInt(2);
			int tempDistance = cursor.getInt(3);

			int temp = 0;// 初始化
			// 先算里面的总数据
			oneDayTotalStep += temStep;
			oneDayTotalCalories += tempCalories;
			oneDayTotalDistance += tempDistance;

			// Exact string match: a type in another case, such as "Step", chooses nothing.
			if (type.equals("step")) {
				temp = temStep;
			} else if (type.equals("calories")) {
				temp = tempCalories;
			} else if (type.equals("distance")) {
				temp = tempDistance;
			}

			// For example, a row at 07:45 with 120 steps matches only at i = 7, so step7 grows by
			// 120. A dateStr not in yyyy-MM-dd form matches no hour, though the totals above still
			// grow.
			for (int i = 0; i < 24; i++) {
				String dateHourStr = dateStr + " " + df.format(i);
				if (subTimeStr.equals(dateHourStr)) {
					switch (i) {
					case 0:
						step0 += temp;
						break;
					case 1:
						step1 += temp;
						break;
					case 2:
						step2 += temp;
						break;
					case 3:
						step3 += temp;
						break;
					case 4:
						step4 += temp;
						break;
					case 5:
						step5 += temp;
						break;
					case 6:
						step6 += temp;
						break;
					case 7:
						step7 += temp;
						break;
					case 8:
						step8 += temp;
						break;
					case 9:
						step9 += temp;
						break;
					case 10:
						step10 += temp;
						break;
					case 11:
						step11 += temp;
						break;
					case 12:
						step12 += temp;
						break;
					case 13:
						step13 += temp;
						break;
					case 14:
						step14 += temp;
						break;
					case 15:
						step15 += temp;
						break;
					case 16:
						step16 += temp;
						break;
					case 17:
						step17 += temp;
						break;
					case 18:
						step18 += temp;
						break;
					case 19:
						step19 += temp;
						break;
					case 20:
						step20 += temp;
						break;
					case 21:
						step21 += temp;
						break;
					case 22:
						step22 += temp;
						break;
					case 23:
						step23 += temp;
						break;
					}
					;
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		Log.e("oneDayTotalStep = ", "" + oneDayTotalStep);
		Log.e("oneDayTotalCalories = ", "" + oneDayTotalCalories);
		Log.e("oneDayTotalDistance = ", "" + oneDayTotalDistance);
		// The int sums are turned into doubles through their string form.
		arr.add(Double.parseDouble(step0 + ""));
		arr.add(Double.parseDouble(step1 + ""));
		arr.add(Double.parseDouble(step2 + ""));
		arr.add(Double.parseDouble(step3 + ""));
		arr.add(Double.parseDouble(step4 + ""));
		arr.add(Double.parseDouble(step5 + ""));
		arr.add(Double.parseDouble(step6 + ""));
		arr.add(Double.parseDouble(step7 + ""));
		arr.add(Double.parseDouble(step8 + ""));
		arr.add(Double.parseDouble(step9 + ""));
		arr.add(Double.parseDouble(step10 + ""));
		arr.add(Double.parseDouble(step11 + ""));
		arr.add(Double.parseDouble(step12 + ""));
		arr.add(Double.parseDouble(step13 + ""));
		arr.add(Double.parseDouble(step14 + ""));
		arr.add(Double.parseDouble(step15 + ""));
		arr.add(Double.parseDouble(step16 + ""));
		arr.add(Double.parseDouble(step17 + ""));
		arr.add(Double.parseDouble(step18 + ""));
		arr.add(Double.parseDouble(step19 + ""));
		arr.add(Double.parseDouble(step20 + ""));
		arr.add(Double.parseDouble(step21 + ""));
		arr.add(Double.parseDouble(step22 + ""));
		arr.add(Double.parseDouble(step23 + ""));

		// The maximum is taken over the buckets of the chosen type, so for "calories" it holds the
		// largest calorie hour.
		for (int j = 0; j < arr.size(); j++) {
			if (arr.get(j) > maxHourStepInOneDay) {
				maxHourStepInOneDay = arr.get(j);
			}
		}
		Log.e("getHourArr arr", "" + arr);
		Log.e("maxHourStepInOneDay ", "" + maxHourStepInOneDay);
		Log.e("get ped from db end ", "get ped from db end------");
		System.out.println("stop  getHourArr-----");
		return arr;
	}

	/**
	 * 通过给定的时间日期统计这一天每一分钟的活跃状态，每一分钟进行统计一次
	 *
	 * @param dateStr
	 * @return
	 */
	public Map<Integer, Integer> getActiveMinutesArr(String dateStr) {
		// Returns a map from minute of the day (0 to 1439) to the mode of the first ped row in
		// that minute. Minutes with no rows have no key.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();

		// 时区查询纠正
		double hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;

		// 每分钟的活动状态存放的数组
		Map<Integer, Integer> map = new HashMap<>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		// Starts at -1 so that minute 0 (00:00) still counts as a new minute.
		int minuteCount = -1;
		int tempMinuteCount = 0;

		String sqlStr = "select datetime(datetime(time,'" + hours + " hour','+0 minute'))  as time1,mode from ped where time1 like ? order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The shifted text is parsed in the device zone, so HOUR_OF_DAY and MINUTE are the
				// local clock values.
				calendar.setTime(dateFormat.parse(cursor.getString(0)));
				// For example, 13:05 gives 13 * 60 + 5 = 785.
				tempMinuteCount = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
				// Rows are in time order, so only the first row of each minute is stored.
				if (tempMinuteCount != minuteCount) {
					minuteCount = tempMinuteCount;
					map.put(minuteCount, Integer.parseInt(cursor.getString(1)));
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			// A parse failure on any row stops the loop, and the minutes gathered so far are still
			// returned.
			e.printStackTrace();
		}
		cursor.close();
		return map;
	}

	/**
	 * 通过给定的时间计算出活动的时间
	 *
	 * @param dateStr
	 * @return
	 */
	public float calculateActiveTime(String dateStr, String Type) {
		// Returns the sum of one column over a local day's ped rows.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// 时区查询纠正
		double hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;

		float activeTime = 0;

		String sqlStr;
		// "walk" sums walkingtime; any other value sums runningtime.
		if (Type.equals("walk")) {
			sqlStr = "select sum(walkingtime) from ped where datetime(datetime(time,'" + hours + " hour','+0 minute')) like ?";
		} else {
			sqlStr = "select sum(runningtime) from ped where datetime(datetime(time,'" + hours + " hour','+0 minute')) like ?";
		}
		// An aggregate query returns exactly one row. Its value is NULL when no row matches, and
		// then activeTime stays 0.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// getString is null for that NULL sum, which the check skips.
				if (cursor.getString(0) != null) {
					activeTime = Float.parseFloat(cursor.getString(0));
				}
			}
			cursor.close();
		}
		return activeTime;
	}

	/**
	 * Returns each local day that has ped rows, newest first.
	 */
	public ArrayList<String> getDateArr() {// 获取不重复的日期数组
		ArrayList<String> arr = new ArrayList<String>();

		Calendar now = Calendar.getInstance();
		TimeZone timeZone = now.getTimeZone();

		// 时区查询纠正
		double hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;

		String sqlStr = "select  distinct date(datetime(time,'" + hours + " hour','+0 minute'))  as time1 from ped order by time1 desc;";
		Cursor cursor = db.rawQuery(sqlStr, null);
		while (cursor.moveToNext()) {
			arr.add(cursor.getString(0));
		}
		cursor.close();
		Log.e("DateArr", "" + arr);
		return arr;
	}

	/**
	 * 查询截至给定日期的7天内的心率记录时间
	 */
	public ArrayList<String> getHrvTimeArr(String lastDateInOneWeek) {
		// Returns the local times of heart rows with non-zero final_hr over seven days ending at
		// the given date, in time order. getHrvValueArr and getHrValueArr run the same query, so
		// their lists line up index by index with this one.
		ArrayList<String> arr_time = new ArrayList<String>();
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		// 使用SimpleDateFormat对时间Data进行格式化
		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The date has no time part, so the calendar starts at local midnight.
		now.setTime(date);
		// 在原时间上减去6天，得到一周的起始日期
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);
		String firstDateInOneWeek;
		// Calendar is lenient by default, so a day number below 1 rolls into the previous month.
		// For example, the 3rd minus 6 gives day -3, which lands late in the prior month.
		firstDateInOneWeek = sdfLogName.format((now.getTime()));
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		// Both bounds are compared with the shifted time1. A bare "yyyy-MM-dd" sorts before every
		// time on that day, and "yyyy-MM-dd 24:00:00" sorts after all of them, so both end dates
		// fall inside the text range. Rows with final_hr 0 are left out.
		String sqlStr = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1<=?  order by time1 asc";

		// The end bound is the given date with " 24:00:00" appended.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { firstDateInOneWeek, lastDateInOneWeek + " 24:00:00" });

		while (cursor.moveToNext()) {
			arr_time.add(cursor.getString(0));
		}
		System.out.println("arr_time:" + arr_time);
		cursor.close();

		return arr_time;

	}

	/**
	 * 查询截至给定日期的7天内的心率变异性值
	 */
	public ArrayList<String> getHrvValueArr(String lastDateInOneWeek) {
		// Same window and query as getHrvTimeArr; this one collects avg_hrv, column 2.
		ArrayList<String> arr_hrv = new ArrayList<String>();
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		// 使用SimpleDateFormat对时间Data进行格式化
		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);
		// 在原时间上减去6天，得到一周的起始日期
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);
		String firstDateInOneWeek;
		firstDateInOneWeek = sdfLogName.format((now.getTime()));
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1<=?  order by time1 asc";

		Cursor cursor = db.rawQuery(sqlStr, new String[] { firstDateInOneWeek, lastDateInOneWeek + " 24:00:00" });

		while (cursor.moveToNext()) {
			// Values are kept as strings, in the same row order as the times list.
			arr_hrv.add(cursor.getString(2));
		}
		System.out.println("arr_hrv:" + arr_hrv);
		cursor.close();

		return arr_hrv;

	}

	/**
	 * 查询最后一段时间的数据,第一个参数 截止日期，第二个需要查询多少天，第三个选择查询表格中的哪个字段
	 */
	public ArrayList<String> getHrArrByTime(String lastDate, int time, int type) {

		// The window starts `time` days before lastDate and includes both ends, so time = 6 covers
		// 7 days.
		ArrayList<String> arr = new ArrayList<String>();

		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);
		// 在原时间上减去time天，得到起始日期
		now.set(Calendar.DATE, now.get(Calendar.DATE) - time);
		// The Calendar.set call before this line uses the same lenient rollover as in
		// getHrvTimeArr when the day goes below 1.
		String firstDate = sdfLogName.format((now.getTime()));
		System.out.println("firstDate:" + firstDate);
		System.out.println("lastDate:" + lastDate);
		String sqlStr = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1<=?  order by time1 asc";

		Cursor cursor = db.rawQuery(sqlStr, new String[] { firstDate, lastDate + " 24:00:00" });

		// type 1 selects time1, 2 selects final_hr and 3 selects avg_hrv. Any other value reads
		// every row but adds nothing.
		while (cursor.moveToNext()) {
			if (type == 1) {
				arr.add(cursor.getString(0));
			} else if (type == 2) {
				arr.add(cursor.getString(1));
			} else if (type == 3) {
				arr.add(cursor.getString(2));
			}
		}
		System.out.println("arr_time:" + arr);
		cursor.close();

		return arr;

	}

	/**
	 * 获得 n天/周/月的HRV或者Heart Rate的中值
	 *
	 * @param currentDate
	 * @param calculateUnit
	 * @param heartDataType
	 * @return
	 */
	public double getHrAndHrvMedianByPeriod(String currentDate, PointCalculateUnit calculateUnit, HeartDataType heartDataType) {
		// The window starts at currentDate itself and runs forward.
		double hour = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date startCalDate = null;
		try {
			startCalDate = dateFormat.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startCalDate);
		// 根据显示的时间单位获得终止时间
		switch (calculateUnit) {

		// MONTH_UNIT leaves the end on currentDate, SIXMONTH_UNIT adds 6 days and YEAR_UNIT adds
		// 13. A unit not listed also leaves the end on currentDate.
		case MONTH_UNIT:
			calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE)));
			break;
		case SIXMONTH_UNIT:
			calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) + 6));
			break;
		case YEAR_UNIT:
			calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) + 13));
			break;

		}
		// 跨月的时候,calendar自动会做处理 例如：01-31 +1达成 02-01
		String endCalDate = dateFormat.format(calendar.getTime());

		// 按照heart rate 的值排序
		String querySql = "select distinct datetime(datetime(time,'" + hour + " hour','+0 minute')) as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1 <=? order by final_hr asc";
		// Rows with final_hr 0 never reach the list. The end bound gets " 24:00:00" so the whole
		// last day is included.
		Cursor cursor = db.rawQuery(querySql, new String[] { currentDate, endCalDate + " 24:00:00" });
		List<String> tempList = new ArrayList<>();
		while (cursor.moveToNext()) {
			switch (heartDataType) {
			case HR:
				tempList.add(cursor.getString(1));
				break;
			case HRV:
				// For HRV, rows with avg_hrv 0 are skipped as well. The column is parsed as an int
				// here, so it must hold whole-number text.
				if (Integer.parseInt(cursor.getString(2)) != 0) {
					tempList.add(cursor.getString(2));
				}
				break;
			default:
				break;
			}
		}
		cursor.close();
		// For HR the values come sorted ascending by final_hr. The HRV list keeps that same row
		// order.
		return CommonUtil.getMedian(tempList);
	}

	/**
	 * 查询截至给定日期的7天内的心率记录时间
	 */
	public ArrayList<String> getHrTimeArr(String lastDateInOneWeek) {
		// Same window and query as getHrvTimeArr, returning time1 for each matching row.
		ArrayList<String> arr_time = new ArrayList<String>();
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		// 使用SimpleDateFormat对时间Data进行格式化
		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);
		// 在原时间上减去6天，得到一周的起始日期
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);
		String firstDateInOneWeek;
		firstDateInOneWeek = sdfLogName.format((now.getTime()));
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1<=?  order by time1 asc";

		Cursor cursor = db.rawQuery(sqlStr, new String[] { firstDateInOneWeek, lastDateInOneWeek + " 24:00:00" });

		while (cursor.moveToNext()) {
			arr_time.add(cursor.getString(0));
		}
		System.out.println("arr_time:" + arr_time);
		cursor.close();

		return arr_time;

	}

	/**
	 * 查询截至给定日期的7天内的心率值
	 */
	public ArrayList<String> getHrValueArr(String lastDateInOneWeek) {
		// Same query as getHrTimeArr; this one collects final_hr, column 1, in the same row order.
		ArrayList<String> arr_hrv = new ArrayList<String>();
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		// 使用SimpleDateFormat对时间Data进行格式化
		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);
		// 在原时间上减去6天，得到一周的起始日期
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);
		String firstDateInOneWeek;
		firstDateInOneWeek = sdfLogName.format((now.getTime()));
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1,final_hr,avg_hrv from heart where final_hr != 0 and time1 >=?"
				+ " and  time1<=?  order by time1 asc";

		Cursor cursor = db.rawQuery(sqlStr, new String[] { firstDateInOneWeek, lastDateInOneWeek + " 24:00:00" });

		while (cursor.moveToNext()) {
			arr_hrv.add(cursor.getString(1));
		}
		System.out.println("arr_hrv:" + arr_hrv);
		cursor.close();

		return arr_hrv;

	}

	/**
	 * 查询最早一条心率记录的时间
	 */
	public String getFirstDate() {
		// Returns the earliest heart row's local time, or "" when the table is empty.
		String firstDate = "";
		ArrayList<String> arr = new ArrayList<String>();
		// 系统时区
		TimeZone tz = TimeZone.getDefault();
		int offsetMillis = tz.getOffset(System.currentTimeMillis());
		double offsetHours = offsetMillis / 3600000.0;

		String sqlStr = "select datetime(datetime(time,'" + offsetHours + " hour','+0 minute'))  as time1 from heart order by time1 asc limit 1";
		System.out.println("sqlStr:" + sqlStr);

		// limit 1 means the loop sets firstDate at most once.
		Cursor cursor = db.rawQuery(sqlStr, null);
		while (cursor.moveToNext()) {
			arr.add(cursor.getString(0));

			firstDate = cursor.getString(0);
		}
		Log.e("DateArr", "" + arr);
		cursor.close();

		return firstDate;

	}

	/**
	 * 删除一条记录
	 *
	 * @param time
	 * @return
	 */
	public boolean delECGRecord(String time) {
		// Takes a local time in "yyyy_MM_dd_HH_mm_ss" form. Subtracting the zone's current offset
		// turns it back into the stored time. For example, at +8 h, 09:30:00 local becomes
		// 01:30:00 of the same day.
		boolean result = false;
		SimpleDateFormat originDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
		SimpleDateFormat ekgTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			// 传入的时间是本地时间，数据库中的time不含时区偏移，所以要减去时区偏移量
			String ekgTime = ekgTimeFormat.format(new Date(originDateFormat.parse(time).getTime() - TimeZone.getDefault().getOffset(System.currentTimeMillis())));
			// Deletes only on an exact match of the stored time text; a time that matches nothing
			// deletes nothing.
			String sqlStr = "delete from heart where time = '" + ekgTime + "'";
			db.execSQL(sqlStr);
			// true only means that the input parsed and the statement ran, not that a row was
			// removed.
			result = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

}
