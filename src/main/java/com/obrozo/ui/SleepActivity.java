/*
 * Shows one night of sleep results at a time, chosen from the sleep dates that DataManager
 * returns, and lets the user step between nights. For the selected date, DataManager loads raw
 * time and phase samples. addData feeds them into the TGLibEKG sleep analysis. The analysis
 * reports back through dataReceiveCallback: sleepResults fills the summary text views, and
 * sleepSmoothData appends the smoothed samples to the two filter lists. refreshUIValue then draws
 * the time labels and the date range, and builds a stacked bar chart from those filter lists. It
 * shows zero values instead if they are still empty.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.algorithm.TGLibEKGcallback;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SalesStackedBarChart;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SleepActivity extends CommonActivity {

	private ImageView but_back;
	/**
	 * Set by the hardware back key in onKeyDown just before the activity finishes;
	 * imgback_button_isclick below is the same for the on-screen back image.
	 */
	boolean back_button_isclick = false;
	boolean imgback_button_isclick = false;
	ArrayList<String> sleepTimeDateArr;
	private ImageView but_next, but_previs;
	private DataManager dataManager;
	View view;
	/**
	 * Smoothed sample times ("yyyy-MM-dd HH:mm:ss") and their phases, filled only by
	 * sleepSmoothData. Each navigation step recreates both lists before addData, so the chart
	 * shows one night only.
	 */
	ArrayList<String> timeArrayList_filter;
	ArrayList<Integer> phaseArrayList_filter;
	TextView tv_before_sleep, tv_awake, tv_deep_sleep, tv_light_sleep,
			tv_wakeup_count, tv_efficiency, titleTv, tv_first, tv_second,
			tv_third, tv_fourth, date_tv, youTv, zhongTv, zuoTv;
	LinearLayout lin, lin_notice;
	DateFormat df;
	SimpleDateFormat format;
	/**
	 * Position of the displayed night in sleepTimeDateArr; it stays within 0..size-1 because both
	 * navigation buttons check the bounds before moving.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep_view);

		init();

		setLinster();

		dataManager = new DataManager(this);

			// The analysis object is created once and reused for every night; addData resets it
			// with sleepInitAnalysis before adding samples.
			tgLibEKG = new TGLibEKG(50);
			sleepTimeDateArr = new ArrayList<String>();

			sleepTimeDateArr = dataManager.getSleepDBTimeArray();
			Log.e("sleepTimeDateArr", "sleepTimeDateArr = " + sleepTimeDateArr);
			Log.e("sleepTimeDateArr",
					"sleepTimeDateArr.size() = " + sleepTimeDateArr.size());
			// With no stored sleep dates, nothing is loaded and the text views keep their layout
			// values.
			if (sleepTimeDateArr.size() > 0) {
				dataManager.calculateSleepTime(sleepTimeDateArr.get(index),
						null);

				dataManager.getOldTimePhaseSouceArr(sleepTimeDateArr);

				timeArrayList_filter = new ArrayList<String>();
				phaseArrayList_filter = new ArrayList<Integer>();

				// An empty raw sample list skips the analysis and shows zeros. StateTracker also
				// gets "0h0m", which happens only on this path.
				if (dataManager.getSleepTimeArray().size() == 0) {
					lin_notice.setVisibility(View.GONE);
					tv_efficiency.setText("0");
					tv_wakeup_count.setText("0");
					tv_light_sleep.setText("0h0m");
					tv_deep_sleep.setText("0h0m");
					tv_awake.setText("0h0m");
					tv_before_sleep.setText("0h0m");
					StateTracker.setSleep_time("0h0m");
				} else
					addData(dataManager.getSleepTimeArray(),
							dataManager.getSleepPhaseArray());

				// Runs after addData, so any smoothed data the callback has already delivered is
				// drawn.
				refreshUIValue();
			}
	}

	/**
	 * Feeds one night's samples to the analysis and requests results for the DataManager start and
	 * end times. The two lists are parallel: phaseArrayList.get(i) belongs to
	 * timeArrayList.get(i), and a time that fails to parse is skipped together with its phase.
	 */
	public void addData(ArrayList<String> timeArrayList,
			ArrayList<Integer> phaseArrayList) {
		System.out.println("start addData-----");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// If either time fails to parse, it stays null and the stack trace is printed.
		Date startDate = null, endDate = null;
		try {
			startDate = df.parse(dataManager.getSleepStartTime());
			System.out.println("mytab.sleepStartTime:"
					+ dataManager.getSleepStartTime());
			endDate = df.parse(dataManager.getSleepEndTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		System.out.println("startDate:" + startDate + "    endDate:" + endDate);

		Date dates;
		System.out.println("timeArrayList.size():" + timeArrayList.size());
		tgLibEKG.sleepInitAnalysis();

		System.out.println("mytab.beoforeFirstSleepPhase:"
				+ dataManager.getBeoforeFirstSleepPhase());
		// A value other than -1 means DataManager has a phase recorded before the first sample of
		// the night. It is prepended, but only if it is newer than 48 hours before endDate. For an
		// end time of 06:00, a point from two days earlier at 05:00 is dropped, while one at 07:00
		// is kept.
		if (dataManager.getBeoforeFirstSleepPhase() != -1) {
			Log.e("Jordan",
					"没有在app设置sleep time,并且没有把腕带按到sleep mode,使用默认sleep time 10:00pm ~5:00pm");
			try {
				System.out.println("beoforeFirstSleepPhase:"
						+ dataManager.getBeoforeFirstSleepPhase());
				Date d = df.parse(dataManager.getBeoforeFirstSleepTime());
				System.out.println("beoforeFirstSleepTime:" + d);
				// endDate is dereferenced here, so an unparsable end time throws at this point
				// rather than in the catch above.
				Date earlier = new Date(endDate.getTime()
						- TimeUnit.HOURS.toMillis(48));
				System.out.println("earlier:" + earlier);

				if (d.after(earlier))
					tgLibEKG.sleepAddData(d,
							dataManager.getBeoforeFirstSleepPhase());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// On this path the analysis is requested even with no samples, so the prepended point
			// alone can produce results.
			if (timeArrayList.size() != 0) {
				for (int i = 0; i < timeArrayList.size(); i++) {
					try {
						dates = df.parse(timeArrayList.get(i));
						tgLibEKG.sleepAddData(dates, phaseArrayList.get(i));
						System.out.println("datess #########= " + dates
								+ ", sleep phases = "
								+ String.valueOf(phaseArrayList.get(i)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			System.out.println("stop addData-----");
			tgLibEKG.sleepRequestAnalysis(dataReceiveCallback, startDate,
					endDate);
			// The interval call is made with the same callback, right after the request, on both
			// paths that request analysis.
			tgLibEKG.sleepSetInterval(dataReceiveCallback, 0, false);
		} else {
			Log.e("Jordan", "按了band 到sleep mode");
			if (timeArrayList.size() != 0) {
				for (int i = 0; i < timeArrayList.size(); i++) {
					try {
						dates = df.parse(timeArrayList.get(i));
						tgLibEKG.sleepAddData(dates, phaseArrayList.get(i));
						Log.e("Jordan", "dates------ = " + dates
								+ ", sleep phase = "
								+ String.valueOf(phaseArrayList.get(i)));

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				tgLibEKG.sleepRequestAnalysis(dataReceiveCallback, startDate,
						endDate);
				tgLibEKG.sleepSetInterval(dataReceiveCallback, 0, false);
			} else {
				lin_notice.setVisibility(View.GONE);
				tv_efficiency.setText("0");
				tv_wakeup_count.setText("0");
				tv_light_sleep.setText("0h0m");
				tv_deep_sleep.setText("0h0m");
				tv_awake.setText("0h0m");
				tv_before_sleep.setText("0h0m");
			}

		}

	}

	/**
	 * Fills the bottom time axis, the date range and the chart. It reads sleepTimeDateArr at the
	 * current index, so callers must update index before calling it.
	 */
	public void refreshUIValue() {

		DateFormat dfs = new SimpleDateFormat(" HH:mm ", Locale.getDefault());
		// The format omits seconds, but DateFormat.parse(String) ignores trailing text, so stored
		// "HH:mm:ss" strings still parse.
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());

		try {
			Date dateFirst = formats.parse(dataManager.getSleepStartTime());
			String timeFirst = dfs.format(dateFirst);
			zuoTv.setText(timeFirst);

			Date dateLast = formats.parse(dataManager.getSleepEndTime());
			String timeLast = dfs.format(dateLast);
			youTv.setText(timeLast);
			// The middle label is the arithmetic midpoint of the two instants: a 22:00 start and a
			// 06:00 end on the next day give 02:00.
			Date dateMiddle = new Date(
					(dateFirst.getTime() + dateLast.getTime()) / 2);
			String timeMiddle = dfs.format(dateMiddle);
			zhongTv.setText(timeMiddle);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		try {
			Date date = format.parse(sleepTimeDateArr.get(index));
			String dateTo = df.format(date);
			// The range label runs from one day before the selected date up to that date, because
			// a night starts on the previous evening.
			Date date1 = new Date(date.getTime() - 86400000);
			String dateFrom = df.format(date1);
			date_tv.setText(dateFrom + "~" + dateTo);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An empty filter list means sleepSmoothData has not added anything for this night. The
		// notice row is then hidden with INVISIBLE, which keeps its space, and zeros are shown.
		if (timeArrayList_filter.size() != 0) {

			List<ArrayList<Double>> sleepGraphDataSouceArr = dataManager
					.sleepGraphDataSouceArr(timeArrayList_filter,
							phaseArrayList_filter);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			Date startDate = null, endDate = null;
			try {
				startDate = df.parse(timeArrayList_filter.get(0));

				endDate = df.parse(timeArrayList_filter
						.get(timeArrayList_filter.size() - 1));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int count = 0;

			// The chart width is the number of whole minutes between the first and last smoothed
			// sample; 23:00 to 06:30 gives 450. If either end failed to parse, this line throws a
			// NullPointerException.
			count = (int) ((endDate.getTime() - startDate.getTime()) / 60000);

			SalesStackedBarChart chart = new SalesStackedBarChart();
			view = chart.execute2(this, sleepGraphDataSouceArr, count);
			// Each call adds a new chart view, so callers clear lin first; otherwise charts would
			// stack up.
			lin.addView(view);
			lin_notice.setVisibility(View.VISIBLE);
		} else {
			lin_notice.setVisibility(View.INVISIBLE);
			tv_efficiency.setText("0%");
			tv_wakeup_count.setText("0");
			tv_light_sleep.setText("0h0m");
			tv_deep_sleep.setText("0h0m");
			tv_awake.setText("0h0m");
			tv_before_sleep.setText("0h0m");
		}
	}

	public void setLinster() {
		but_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgback_button_isclick = true;
				finish();
			}
		});

		but_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moves toward index 0. At index 0 the click only logs.
				if ((index - 1) < 0) {
					Log.e("", "no laster data----");
				} else {
					// The old chart is removed before reloading. The filter lists are recreated
					// before addData so that the callback appends to empty lists.
					lin.removeAllViews();

					dataManager.calculateSleepTime(
							sleepTimeDateArr.get(index - 1), null);

					dataManager.getOldTimePhaseSouceArr(sleepTimeDateArr);

					timeArrayList_filter = new ArrayList<String>();
					phaseArrayList_filter = new ArrayList<Integer>();

					addData(dataManager.getSleepTimeArray(),
							dataManager.getSleepPhaseArray());

					// The index is changed after addData but before refreshUIValue, which reads
					// the date at the new index.
					index--;
					refreshUIValue();
				}

			}
		});

		but_previs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves toward the end of the date list. At the last index the click only logs.
				if ((index + 1) >= sleepTimeDateArr.size()) {
					Log.e("", "no more previous data----");
				} else {
					lin.removeAllViews();

					dataManager.calculateSleepTime(
							sleepTimeDateArr.get(index + 1), null);

					dataManager.getOldTimePhaseSouceArr(sleepTimeDateArr);

					timeArrayList_filter = new ArrayList<String>();
					phaseArrayList_filter = new ArrayList<Integer>();

					addData(dataManager.getSleepTimeArray(),
							dataManager.getSleepPhaseArray());

					index++;

					refreshUIValue();
					System.out.println("----------");

				}

			}
		});

	}

	public void init() {

		// Loads the font asset once and applies it to every summary and label text view. The time
		// axis labels and buttons are not given the font.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");

		tv_before_sleep = (TextView) findViewById(R.id.tv_before_sleep);
		tv_before_sleep.setTypeface(fontFace);
		tv_awake = (TextView) findViewById(R.id.tv_awake);
		tv_awake.setTypeface(fontFace);
		tv_deep_sleep = (TextView) findViewById(R.id.tv_deep_sleep);
		tv_deep_sleep.setTypeface(fontFace);
		tv_light_sleep = (TextView) findViewById(R.id.tv_light_sleep);
		tv_light_sleep.setTypeface(fontFace);
		tv_wakeup_count = (TextView) findViewById(R.id.tv_wakeup_count);
		tv_wakeup_count.setTypeface(fontFace);
		tv_efficiency = (TextView) findViewById(R.id.tv_efficiency);
		tv_efficiency.setTypeface(fontFace);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setTypeface(fontFace);
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_first.setTypeface(fontFace);
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_second.setTypeface(fontFace);
		tv_third = (TextView) findViewById(R.id.tv_third);
		tv_third.setTypeface(fontFace);
		tv_fourth = (TextView) findViewById(R.id.tv_fourth);
		tv_fourth.setTypeface(fontFace);
		date_tv = (TextView) findViewById(R.id.date_tv);
		date_tv.setTypeface(fontFace);
		lin = (LinearLayout) findViewById(R.id.lin);
		lin_notice = (LinearLayout) findViewById(R.id.lin_notice);

		but_back = (ImageView) findViewById(R.id.but_back);
		zuoTv = (TextView) findViewById(R.id.zuo_tv);
		zhongTv = (TextView) findViewById(R.id.zhong_tv);
		youTv = (TextView) findViewById(R.id.you_tv);
		but_next = (ImageView) findViewById(R.id.but_next);
		but_previs = (ImageView) findViewById(R.id.but_previs);

		// df is the short month-day form used in the range label, and format parses the stored
		// "yyyy-MM-dd" sleep dates.
		df = new SimpleDateFormat(" MMM dd ", Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	}

	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	@Override
	protected void onStop() {
		// The receiver is registered in onStart, so onStop pairs with it. The null check covers a
		// stop that happens without a preceding start.
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lin.removeAllViews();

		// Clears the chart views before leaving and removes this activity from the ExitApplication
		// list.
		System.gc();
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, and only the back key finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_button_isclick = true;
			finish();
		}
		return false;
	}

	/**
	 * Sleep algorithm related functions
	 */

	TGLibEKG tgLibEKG;

	/**
	 * Receives the analysis results. It writes to the text views and appends to the filter lists
	 * owned by the activity.
	 */
	public TGLibEKGcallback dataReceiveCallback = new TGLibEKGcallback() {

		@Override
		public void dataReceived(int errCode, Object arg1) {
		}

		@Override
		public void sleepResults(int errCode, Date startDate, Date endDate,
				int sleepMinutes, int preSleepMinutes, int notSleepMinutes,
				int deepSleepMinutes, int lightSleepMinutes,
				int wakeUpMinutes, int totalSleepMinutes,
				int preWakeUpMinutes, int efficiency) {

			System.out.println("startTime:" + startDate);
			System.out.println("endTime:" + endDate);
			System.out.println("duration:" + sleepMinutes);
			System.out.println("preSleep:" + preSleepMinutes);
			System.out.println("notSleep:" + notSleepMinutes);
			System.out.println("deepSleep:" + deepSleepMinutes);
			System.out.println("lightSleep:" + lightSleepMinutes);
			System.out.println("wakeUpCount:" + wakeUpMinutes);
			System.out.println("totalSleep:" + totalSleepMinutes);
			System.out.println("preWake:" + preWakeUpMinutes);
			System.out.println("efficiency:" + efficiency);

			// Minute counts are split into hours and minutes by integer division: 135 becomes
			// "2h15m". wakeUpMinutes is shown unchanged as the wake-up count.
			tv_efficiency.setText(String.valueOf(efficiency) + "%");
			tv_wakeup_count.setText(String.valueOf(wakeUpMinutes));
			tv_light_sleep.setText(String.valueOf((lightSleepMinutes / 60))
					+ "h" + String.valueOf(lightSleepMinutes % 60) + "m");
			tv_deep_sleep.setText(String.valueOf((deepSleepMinutes / 60))
					+ "h" + String.valueOf(deepSleepMinutes % 60) + "m");
			tv_awake.setText(String.valueOf((notSleepMinutes / 60)) + "h"
					+ String.valueOf(notSleepMinutes % 60) + "m");
			tv_before_sleep.setText(String.valueOf((preSleepMinutes / 60))
					+ "h" + String.valueOf(preSleepMinutes % 60) + "m");
		}

		@Override
		public void sleepSmoothData(int errCode, Date[] times, int[] phases) {
			// Converts each smoothed time back to the "yyyy-MM-dd HH:mm:ss" text that
			// refreshUIValue parses. Times and phases are appended in two separate loops, so the
			// lists stay aligned only when both arrays have the same length.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			String strDate;
			for (int i = 0; i < times.length; i++) {
				strDate = df.format(times[i]);
				timeArrayList_filter.add(strDate);
				System.out.println("strDate:" + strDate);
			}
			for (int i = 0; i < phases.length; i++) {
				phaseArrayList_filter.add(phases[i]);
				System.out.println("phase_filter:" + phases[i]);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is created on every start, listening for system dialog closes, which
		// include the home key, and for the screen turning off.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
