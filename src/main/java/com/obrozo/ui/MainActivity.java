/*
 * Main dashboard screen of the band app. It reads today's values and goals from shared preferences
 * and a DataManager, then draws step and calorie rings, distance, active-time and sleep bars,
 * medal counts, HR/HRV bubble charts and trend lines. It also drives scanning, connecting, bonding
 * and syncing with the band: SyncService, the sliding layout and this activity's own Timers all
 * post messages to one Handler, and that Handler moves the dialogs, timeouts and the progress bar
 * along. onCreate must find the views before initComponents wires the handler into them, and
 * draws() needs the preferences and the DataManager that initComponents creates. Shared fields
 * such as percent, fake_percent, msg_dialog and timer carry state between the handler cases, the
 * dialogs and sync().
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.algorithm.TGLibEKGcallback;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.AverageTemperatureChart;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.LeDeviceListAdapter;
import com.obrozo.util.LogcatFileManager;
import com.obrozo.util.PaserUtil;
import com.obrozo.util.ProjectStatusBubbleChart;
import com.obrozo.util.SlidingLayout;
import com.obrozo.util.SyncManager;
import com.obrozo.util.SyncService;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.achartengine.model.XYValueSeries;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MainActivity extends CommonActivity {

	// Source of the HR and HRV lists, the EKG count per day, active time and the sleep records
	// used to draw the dashboard.
	private DataManager dataManager;
	// Device picker built once in initUIComponents. The APP_BAND_APPEARED case shows it, and any
	// dismissal stops the candidate scan through the listener set in setListener.
	private Dialog Select_dialog;
	private BluetoothAdapter mBluetoothAdapter;

	private ImageView but_cardioplot;
	private ImageView but_playback;
	// Devices found during a scan and backing the picker list. The handler adds each device only
	// once, and sync() clears the list before a new scan.
	private ArrayList<BluetoothDevice> mLeDevices;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private ListView list_select;
	// Non-cancelable dialog reused for both the connecting and the bonding phase. Its message text
	// is switched between the two as the phase changes.
	private ProgressDialog mProgress;
	// Searching dialog. sync() creates a new one for each scan, and the APP_BAND_APPEARED or
	// MSG_SCAN_TIMEOUT case closes it.
	private ProgressDialog mProgress_searching;

	// Preferences holding goals, today's step, calorie and distance values, the demo flag, the
	// last sync time, the battery level and the chosen device address.
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	// The one slot for the current message dialog. Each builder dismisses the dialog held here
	// before storing its replacement, so only the latest one can be closed later.
	private Dialog msg_dialog;
	private BluetoothDevice device;
	// The timer most recently created by exeTimerTask. Each call creates a new Timer and
	// overwrites this field, so cancelTimer can only stop the latest one.
	private Timer timer;
	private TimerTask timerTask;
	// Set by the retry buttons so that the next sync() skips scanning and reconnects directly. The
	// direct-connect branch clears it again.
	private boolean isretry;

	// Ring pieces for the step ring: the decoded source image, the arc-clipped copy, the
	// end-marker layer and the composed result.
	private Bitmap sourceBitmapLeft;
	private Bitmap targetBitmapLeft;
	private Bitmap endBitmapLeft;
	private Bitmap ringBitmapLeft;

	// Same four bitmaps for the calorie ring.
	private Bitmap sourceBitmapRight;
	private Bitmap targetBitmapRight;
	private Bitmap endBitmapRight;
	private Bitmap ringBitmapRight;

	private TextView tv_total_step;
	private TextView tv_total_calories;

	// Goal values read from preferences as strings, each parsed as a number when it is used.
	private String total_step;
	private String total_calories;
	private String total_activeTime;
	private String total_sleep;
	private String total_distance;

	private String step_value;
	private String calories_value;
	private String distance_value;
	private TextView tv_activity;
	private TextView tv_head;
	private TextView tv_awards;
	private TextView tv_synctime;
	private TextView tv_STEP;
	private TextView tv_CALORIES;
	private TextView tv_avtivitytime;
	private TextView tv_sleeptime;
	private TextView tv_hr_left;
	private TextView tv_hr_left_demo;
	private TextView tv_hr_right;
	private TextView tv_hr_right_demo;
	private TextView tv_hrv_left;
	private TextView tv_hrv_left_demo;
	private TextView tv_hrv_right_demo;
	private TextView tv_stress_left;
	private TextView tv_stress_right;
	private TextView tv_body;
	private TextView tv_respiratory;
	private TextView tv_weiht_left;
	private TextView tv_weiht_right;
	private TextView tv_heart;
	private TextView tv_gold_count;
	private TextView tv_silver_count;
	private TextView tv_bronze_count;
	private TextView tv_hrv_right;
	private LinearLayout lin_head;
	private RelativeLayout rel3;
	// Step and calorie ratios to their goals, capped at 1 in draws(). They are the targets that
	// the animated ring values climb toward.
	private float left_f;
	private float right_f;
	// Animated ring ratios. They start at 0 in sync() and rise by 0.01 on each 33 ms timer tick
	// until they reach right_f or left_f.
	private float calories_f_current;
	private float step_f_current;
	private View view1;
	private View view2;
	private TextView tv_state;
	private RelativeLayout rel_step;
	private RelativeLayout rel_calories;
	private RelativeLayout rel_body1;
	private RelativeLayout rel_body2;
	private RelativeLayout rel_heart;
	private RelativeLayout rel_heart1;
	private RelativeLayout rel_heart2;
	private RelativeLayout rel1;
	private RelativeLayout rel2;

	private RelativeLayout rel_progress;

	private ImageView img_successfully;
	private ImageView img_battery;
	private ImageView img_step_medal;
	private ImageView img_caloris_medal;
	private ImageView img_distance_medal;
	private ImageView img_activeTime_medal;
	private ImageView img_sleep_medal;

	// Active hours divided by the active-time goal, not capped. It decides the active-time medal
	// and the middle bar level.
	private float activeTime_f;
	// Hours of sleep as a fraction of hours, set by sleepResults; 6h40m becomes 6.667.
	private float sleep_values;
	private ImageView img_demo;
	private TextView demo_tv;
	private TextView step;
	private TextView calories;
	private TextView distance;

	private LinearLayout lin_hr;
	private LinearLayout lin_hr_trand;
	private LinearLayout lin_hrv_trand;
	private LinearLayout lin_hrv;
	private LinearLayout lin_hrv_demo;
	private LinearLayout lin_hr_demo;
	private View view_hr_trend;
	private View view_hrv_trend;

	private ScrollView scrollView;
	private LinearLayout but_setting;
	private LinearLayout but_about;
	private LinearLayout but_help;
	private LinearLayout but_demo;
	private LinearLayout but_develop;
	private LinearLayout but_sync;
	private TextView syncTv;
	private TextView settingTv;
	private TextView aboutTv;
	private TextView helpTv;
	private TextView developTv;
	private ImageView circleImageLeft;
	private ImageView circleImageRight;
	// Medal tallies. draws() zeroes them and adds one per metric tier; sleepResults may add the
	// sleep medal later and then rewrites the three labels.
	private int gold_count;
	private int silver_count;
	private int bronze_count;
	private Handler handler;
	private ImageView iv_image_left;
	private ImageView iv_image_middle;
	private ImageView iv_image_right;
	// Distance divided by the distance goal. It feeds the distance medal and the left bar level,
	// and the sleep callback reuses it when it redraws the bars.
	private float distance_f;

	static final String TAG = "MainActivity";
	// Clip drawable of the header progress image, handed to slidingLayout in initComponents.
	private ClipDrawable drawable;
	private ImageView ekg_img1;
	private ImageView ekg_img2;
	private ImageView ekg_img3;
	private ImageView menuButton;
	private ImageView progress_image;
	// Ring animation timers. draws() restarts them at a 33 ms period, and
	// drawCircleLeft/drawCircleRight cancel them once a ring reaches its target.
	private Timer timer_step_percent;
	private Timer timer_calories_percent;
	private TimerTask task_step_percent;
	private TimerTask task_calories_percent;

	// Latest real sync percent from MSG_TGBLE_PENCNT. A value of 0 means no real percent has
	// arrived yet, so MSG_PROGRESS keeps creeping with fake_percent instead.
	private int percent = 0;
	// Percent shown before any real progress arrives. It rises by 1 for every 30 progress ticks.
	private int fake_percent = 0;
	// Counts progress ticks toward the next fake percent step. It wraps at 30, so one step takes
	// about 30 × 33 ms ≈ 1 s.
	private int askcurrent_progress_count_before_10 = 0;
	// Percent currently drawn in the header. It moves by at most 1 per tick toward the wanted
	// value.
	private int current_percent = 0;

	private ImageView img_retry;

	// Shared band manager singleton. It is static so other screens can reach the same instance
	// through this class.
	public static TGBleManager tgbleManager;
	private SyncManager syncManager;
	private SlidingLayout slidingLayout;
	// Sleep goal in hours, parsed from total_sleep in draws() before addData can start the
	// analysis whose callback divides by it.
	float total_sleep_values;
	// Sleep analysis engine; addData feeds it phase samples and it reports results through
	// dataReceiveCallback.
	TGLibEKG tgLibEKG;

	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	// Receives the sleep analysis output. Only sleepResults does any work; the other two callbacks
	// ignore their data.
	public TGLibEKGcallback dataReceiveCallback = new TGLibEKGcallback() {
		public void sleepSmoothData(int phaseCompatibility, Date[] time, int[] sleepphase) {
		};

		@Override
		public void dataReceived(int data_type, Object sample) {

		}

		// Turns the analysed deep and light sleep minutes into the sleep label, the sleep medal
		// and the right bar level, then rewrites the medal totals.
		@Override
		public void sleepResults(int phaseCompatibility, Date sleepStart, Date sleepEnd, int totalSleepTime,
				int preSleepTime, int notSleepTime, int deepSleepTime, int lightSleepTime, int durationAwakeTime,
				int awakeTime, int preAwakeTime, int sleepQualityPoints) {
			// Only deep plus light sleep counts. For example, 300 + 100 = 400 minutes gives h = 6,
			// min = 40, shown as "6h40m".
			int times = deepSleepTime + lightSleepTime;
			int h = times / 60;
			int min = times % 60;
			tv_sleeptime.setText(h + "h" + min + "m");
			StateTracker.setSleep_time(h + "h" + min + "m");
			// min / 60.0 keeps the fraction, so 6h40m becomes 6.667 hours. With an 8-hour goal the
			// ratio is 0.833, which takes bronze.
			sleep_values = (float) (h + min / 60.0);
			// A goal of 0 makes this ratio Infinity, which takes gold, or NaN when no sleep was
			// counted, which fails every test and hides the medal.
			float sleep_f = sleep_values / total_sleep_values;
			if (sleep_f >= 0.8 && sleep_f < 0.9) {
				img_sleep_medal.setVisibility(View.VISIBLE);
				img_sleep_medal.setImageDrawable(getResources().getDrawable(R.drawable.bronze_medal));
				bronze_count = bronze_count + 1;
			} else if (sleep_f >= 0.9 && sleep_f < 1.0) {
				img_sleep_medal.setVisibility(View.VISIBLE);
				img_sleep_medal.setImageDrawable(getResources().getDrawable(R.drawable.silver_medal));
				silver_count = silver_count + 1;
			} else if (sleep_f >= 1.0) {
				img_sleep_medal.setVisibility(View.VISIBLE);
				img_sleep_medal.setImageDrawable(getResources().getDrawable(R.drawable.gold_medal));
				gold_count = gold_count + 1;
			} else {
				img_sleep_medal.setVisibility(View.INVISIBLE);
			}
			Log.w("MainActivity" + "sleepResults", String.valueOf(gold_count));
			// Redraws all three bars, this time with the real sleep ratio; draws() drew the sleep
			// bar with 0 when it could not wait for this result.
			drawZX(distance_f, activeTime_f, sleep_f);
			// The counts already hold the medals draws() gave for distance, steps, calories and
			// active time, so these labels show the totals with sleep included.
			tv_gold_count.setText("× " + gold_count);
			tv_silver_count.setText("× " + silver_count);
			tv_bronze_count.setText("× " + bronze_count);
		}
		
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// Keeps the screen on while this activity is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		// Order matters: views must be found first, because initComponents hands slidingLayout,
		// scrollView, lin_head, drawable and tv_head to the layout. draws() then needs the
		// preferences, DataManager and handler that initComponents creates.
		initUIComponents();
		initComponents();

		startLogcatManager();

		Log.w(TAG, "onCreate----draws()---");
		draws();
	}

	// Starts the 33 ms MSG_PROGRESS ticker and shows the header progress area with the receiving
	// text. It also hides the retry and success marks left over from an earlier attempt.
	public void resetProgress() {
		exeTimerTask("progress");
		tv_state.setVisibility(View.VISIBLE);
		tv_state.setText(getString(R.string.msg_receive_current_count));
		slidingLayout.headView.setVisibility(View.VISIBLE);
		rel_progress.setVisibility(View.VISIBLE);
		img_retry.setVisibility(View.GONE);
		img_successfully.setVisibility(View.GONE);
	}

	// Starts or re-signals SyncService and then shows the progress area that its percent messages
	// will fill.
	public void startSync() {
		startSyncService();
		resetProgress();
	}

	// Clears every progress counter so the next MSG_PROGRESS run starts again from 0% in
	// fake-creep mode.
	public void resetPercent() {
		fake_percent = 0;
		askcurrent_progress_count_before_10 = 0;
		current_percent = 0;
		percent = 0;
	}

	// Draws the HRV bubble chart and both HRV labels from all stored values. The left label shows
	// the latest value, the right label shows the truncated mean, and a trend line is added when
	// there are at least two points. For example, 40, 50, 60 gives left 60, right 50, min 40 and
	// max 60.
	public void drawAllHRV() {
		ArrayList<Double> allHRVArrayList = dataManager.getAllHRVArrayList();
		double value;
		double min = 0;
		double max = 0;
		XYValueSeries newTicketSeries = new XYValueSeries("");
		double total = 0.0f;
		int count = 0;
		double[] hrv_y = new double[allHRVArrayList.size()];
		double[] hrv_x = new double[allHRVArrayList.size()];
		for (int i = 0; i < allHRVArrayList.size(); i++) {
			value = allHRVArrayList.get(i);
			hrv_y[i] = value;
			hrv_x[i] = i;
			Log.i(TAG, "HRV_VALUE:" + value);

			total = total + value;
			count++;
			if (i == allHRVArrayList.size() - 1) {
				// The point's x value is its index; the last point gets bubble size 6 and all
				// others size 2, so the newest reading stands out.
				newTicketSeries.add(Double.parseDouble(i + ""), value, 6);
				tv_hrv_left.setText((int) value + "");
			} else {
				newTicketSeries.add(Double.parseDouble(i + ""), value, 2);
			}

			// The first value seeds both bounds, so min and max are always real data values and
			// not the 0 they started at.
			if (i == 0) {
				min = max = value;
			} else {
				if (value > max) {
					max = value;
				}
				if (value < min) {
					min = value;
				}
			}
		}
		Log.i(TAG, "min:" + min + "  max:" + max);
		// count always equals the list size, so for an empty list both labels end up blank through
		// this branch and the one below.
		if (count == 0) {
			tv_hrv_right.setText("");
		} else {
			tv_hrv_right.setText((int) (total / count) + "");
		}
		if (allHRVArrayList.size() == 0) {
			tv_hrv_left.setText("");
			tv_hrv_right.setText("");
		}

		lin_hrv.removeAllViews();
		// For an empty list the chart gets -1 as the last index and 0 for both bounds.
		view2 = new ProjectStatusBubbleChart().execute2(this, newTicketSeries, allHRVArrayList.size() - 1, min, max);
		lin_hrv.addView(view2);
		// A regression over fewer than two points would divide by a zero spread of x, so the trend
		// chart is only redrawn from two points up.
		if (count != 0 && count != 1) {
			GetHRVTrendAB(hrv_x, hrv_y);
		}
	}

	// Same steps as drawAllHRV, applied to heart rate. It fills lin_hr, tv_hr_left (latest value)
	// and tv_hr_right (truncated mean), and fits a trend line when two or more values exist.
	public void drawAllHR() {

		ArrayList<Double> allHRArrayList = dataManager.getAllHRArrayList();
		double value;
		double min = 0;
		double max = 0;
		XYValueSeries newTicketSeries = new XYValueSeries("");
		double total = 0.0f;
		int count = 0;
		double[] hr_y = new double[allHRArrayList.size()];
		double[] hr_x = new double[allHRArrayList.size()];
		for (int i = 0; i < allHRArrayList.size(); i++) {
			value = allHRArrayList.get(i);
			hr_y[i] = value;
			hr_x[i] = i;
			Log.i(TAG, "HR_VALUE:" + value);

			total = total + value;
			count++;
			if (i == allHRArrayList.size() - 1) {
				newTicketSeries.add(Double.parseDouble(i + ""), value, 6);// value心率值, 6代表该点比其他点都大
				tv_hr_left.setText((int) value + "");

			} else {
				newTicketSeries.add(Double.parseDouble(i + ""), value, 2);
			}

			if (i == 0) {
				min = max = value;
			} else {
				if (value > max)
					max = value;
				if (value < min)
					min = value;
			}
		}

		Log.i(TAG, "min:" + min + "  max:" + max);
		if (count == 0) {
			tv_hr_right.setText("");
		} else {
			tv_hr_right.setText((int) (total / count) + "");
		}

		if (allHRArrayList.size() == 0) {
			tv_hr_left.setText("");
			tv_hr_right.setText("");
		}
		lin_hr.removeAllViews();
		view1 = new ProjectStatusBubbleChart().execute2(this, newTicketSeries, allHRArrayList.size() - 1, min, max);
		lin_hr.addView(view1);
		if (count != 0 && count != 1) {
			GetHRTrendAB(hr_x, hr_y);
		}
	}

	// Least-squares line through the points: the slope is Σ(x−x̄)(y−ȳ)/Σ(x−x̄)² and the intercept
	// is ȳ−slope·x̄. Only the line's values at x = 0 and x = 1 are charted, which shows its
	// direction. For example, y = 60, 62, 67 gives a slope of 3.5 and an intercept of 59.5, so the
	// chart shows 59.5 and 63.
	public void GetHRTrendAB(double[] X, double[] Y) {

		float sum_xt = 0, sum_x = 0, sum_y = 0, sum_xy = 0;

		float xAvg = 0;
		float yAvg = 0;

		// The sums are kept in float, so very long series lose precision before the result is
		// widened to double.
		for (int i = 0; i < X.length; i++) {
			sum_x += X[i];
			sum_y += Y[i];
		}

		xAvg = sum_x / X.length;
		yAvg = sum_y / Y.length;
		for (int i = 0; i < X.length; i++) {
			sum_xt += (X[i] - xAvg) * (X[i] - xAvg);
			sum_xy += (X[i] - xAvg) * (Y[i] - yAvg);
		}

		double a1 = sum_xy / sum_xt;// 求斜率a1
		double a2 = yAvg - xAvg * a1;// 求b,a2=b
		System.out.println("a====" + a1 + "   b===" + a2);
		lin_hr_trand.removeAllViews();
		ArrayList<Double> trendValues = new ArrayList<Double>();
		trendValues.add(a2);
		trendValues.add(a1 + a2);

		double min;
		double max;
		// The two charted values are ordered into min and max so the chart's range fits a falling
		// line as well as a rising one.
		if (a2 >= a1 + a2) {
			min = a1 + a2;
			max = a2;
		} else {
			min = a2;
			max = a1 + a2;
		}

		view_hr_trend = new AverageTemperatureChart().execute2(this, trendValues, min, max);
		lin_hr_trand.addView(view_hr_trend);
	}

	// Identical fit for the HRV series; it draws into lin_hrv_trand and keeps the chart in
	// view_hrv_trend.
	public void GetHRVTrendAB(double[] X, double[] Y) {

		float sum_xt = 0, sum_x = 0, sum_y = 0, sum_xy = 0;

		float xAvg = 0;
		float yAvg = 0;

		for (int i = 0; i < X.length; i++) {
			sum_x += X[i];
			sum_y += Y[i];
		}

		xAvg = sum_x / X.length;
		yAvg = sum_y / Y.length;
		for (int i = 0; i < X.length; i++) {
			sum_xt += (X[i] - xAvg) * (X[i] - xAvg);
			sum_xy += (X[i] - xAvg) * (Y[i] - yAvg);
		}

		double a1 = sum_xy / sum_xt;// 求斜率a1
		double a2 = yAvg - xAvg * a1;// 求b,a2=b

		lin_hrv_trand.removeAllViews();
		ArrayList<Double> trendValues = new ArrayList<Double>();
		trendValues.add(a2);
		trendValues.add(a1 + a2);

		double min;
		double max;
		if (a2 >= a1 + a2) {
			min = a1 + a2;
			max = a2;
		} else {
			min = a2;
			max = a1 + a2;
		}

		view_hrv_trend = new AverageTemperatureChart().execute2(this, trendValues, min, max);
		lin_hrv_trand.addView(view_hrv_trend);
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale", "UseValueOf" })
	public synchronized void draws() {
		// The ring timers from the previous refresh are stopped first; otherwise the old and new
		// animations would both tick the same rings.
		if (timer_calories_percent != null)
			timer_calories_percent.cancel();
		if (timer_step_percent != null)
			timer_step_percent.cancel();
		Log.i(TAG, "start draws");
		drawAllHR();
		drawAllHRV();

		// An empty stored sync time hides the label instead of showing "Last sync " with nothing
		// after it.
		String syncTime = share.getString("tv_synctime", "");
		if ("".equals(syncTime)) {
			tv_synctime.setVisibility(View.INVISIBLE);
		} else {
			tv_synctime.setVisibility(View.VISIBLE);
			tv_synctime.setText("Last sync " + syncTime);
		}
		// The stored demo flag decides which HR/HRV panels appear: demo panels and labels, or live
		// charts and labels. drawDemoMode flips these same views when it changes the flag.
		if (share.getBoolean("is_indemo", false)) {
			img_demo.setImageResource(R.drawable.stop);
			demo_tv.setTextColor(0xff9806ec);
			but_demo.setBackgroundColor(0xfffdd5ff);
			lin_hr_demo.setVisibility(View.VISIBLE);
			lin_hrv_demo.setVisibility(View.VISIBLE);

			lin_hr.setVisibility(View.GONE);
			lin_hr_trand.setVisibility(View.GONE);
			lin_hrv.setVisibility(View.GONE);
			lin_hrv_trand.setVisibility(View.GONE);

			tv_hr_right_demo.setVisibility(View.VISIBLE);
			tv_hr_left_demo.setVisibility(View.VISIBLE);
			tv_hrv_right_demo.setVisibility(View.VISIBLE);
			tv_hrv_left_demo.setVisibility(View.VISIBLE);

			tv_hr_right.setVisibility(View.GONE);
			tv_hr_left.setVisibility(View.GONE);
			tv_hrv_right.setVisibility(View.GONE);
			tv_hrv_left.setVisibility(View.GONE);
		} else {
			img_demo.setImageResource(R.drawable.start);
			demo_tv.setTextColor(0xff929292);
			but_demo.setBackgroundColor(Color.WHITE);
			lin_hr_demo.setVisibility(View.GONE);
			lin_hrv_demo.setVisibility(View.GONE);

			lin_hr.setVisibility(View.VISIBLE);
			lin_hr_trand.setVisibility(View.VISIBLE);
			lin_hrv.setVisibility(View.VISIBLE);
			lin_hrv_trand.setVisibility(View.VISIBLE);

			tv_hr_right_demo.setVisibility(View.GONE);
			tv_hr_left_demo.setVisibility(View.GONE);
			tv_hrv_right_demo.setVisibility(View.GONE);
			tv_hrv_left_demo.setVisibility(View.GONE);

			tv_hr_right.setVisibility(View.VISIBLE);
			tv_hr_left.setVisibility(View.VISIBLE);
			tv_hrv_right.setVisibility(View.VISIBLE);
			tv_hrv_left.setVisibility(View.VISIBLE);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());// 设置日期格式
		String time = sdf.format(new Date());
		// Today's EKG recording count, with the date formatted like the key used above, fills up
		// to three indicator images; three or more fills all of them.
		int ekgCount = dataManager.getEkgCount(time);
		Log.i(TAG, "ekgCount:" + ekgCount);
		if (ekgCount == 0) {
			ekg_img1.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
			ekg_img2.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
			ekg_img3.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
		} else if (ekgCount == 1) {
			ekg_img1.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
			ekg_img2.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
			ekg_img3.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
		} else if (ekgCount == 2) {
			ekg_img1.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
			ekg_img2.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
			ekg_img3.setImageDrawable(getResources().getDrawable(R.drawable.cardio_3));
		} else if (ekgCount >= 3) {
			ekg_img1.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
			ekg_img2.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
			ekg_img3.setImageDrawable(getResources().getDrawable(R.drawable.cardio_1));
		}

		// The tallies restart at zero because each metric below, and later the sleep callback,
		// adds its medal again.
		gold_count = 0;
		bronze_count = 0;
		silver_count = 0;

		total_sleep = share.getString("total_sleep", "8");
		distance_value = share.getString("distance_value", "0");

		// With imperial units, values under 1610 are shown in yards and larger ones in miles; with
		// metric, values under 1000 are shown in metres and larger ones in km. Integer.parseInt
		// throws if the stored distance is not a whole number.
		if (share.getBoolean("isunits", true)) {// 英里
			if (Integer.parseInt(distance_value) < 1610) {
				distance.setText(PaserUtil.convertToDisplayUnit("yd", distance_value) + "yd");
			} else {
				distance.setText(PaserUtil.convertToDisplayUnit("mi", distance_value) + "mi");
			}
		} else {// 公里
			if (Integer.parseInt(distance_value) < 1000) {
				distance.setText(distance_value + "m");
			} else {
				distance.setText(PaserUtil.convertToDisplayUnit("km", distance_value) + "km");
			}

		}

		total_distance = share.getString("total_distance", "2200");
		// Medal tiers, used for every metric, are [0.8, 0.9) bronze, [0.9, 1) silver and 1 or more
		// gold. For example, 1800 / 2200 ≈ 0.82 earns bronze.
		distance_f = Float.valueOf(distance_value) / Float.valueOf(total_distance);
		if (distance_f >= 0.8 && distance_f < 0.9) {
			img_distance_medal.setVisibility(View.VISIBLE);
			img_distance_medal.setImageDrawable(getResources().getDrawable(R.drawable.bronze_medal));
			bronze_count = bronze_count + 1;
		} else if (distance_f >= 0.9 && distance_f < 1) {
			img_distance_medal.setVisibility(View.VISIBLE);
			img_distance_medal.setImageDrawable(getResources().getDrawable(R.drawable.silver_medal));
			silver_count = silver_count + 1;
		} else if (distance_f >= 1) {
			img_distance_medal.setVisibility(View.VISIBLE);
			img_distance_medal.setImageDrawable(getResources().getDrawable(R.drawable.gold_medal));
			Log.w(TAG + "distance_f", String.valueOf(gold_count));
			Log.w(TAG + "distance_f", String.valueOf(distance_f));
			gold_count = gold_count + 1;
		} else {
			img_distance_medal.setVisibility(View.INVISIBLE);
		}

		total_step = share.getString("total_step", "3000");
		total_calories = share.getString("total_calories", "2000");

		step_value = share.getString("step_value", "0");
		calories_value = share.getString("calories_value", "0");

		calories.setText(calories_value);
		step.setText(step_value);
		System.out.println("left_f:" + left_f + "   right_f:" + right_f);
		// A step goal of 3000 with 2700 steps gives 0.9, which earns silver; a goal of 0 would
		// make the ratio Infinity before the cap below.
		left_f = Float.valueOf(step_value) / Float.valueOf(total_step);
		right_f = Float.valueOf(calories_value) / Float.valueOf(total_calories);

		// The cap keeps each ring at most one full turn; a capped value of exactly 1 still counts
		// as gold below.
		left_f = left_f > 1 ? 1f : left_f;
		right_f = right_f > 1 ? 1f : right_f;
		System.out.println("left_f:" + left_f + "   right_f:" + right_f);

		// 总步数
		int t_step = Integer.parseInt(total_step);
		tv_total_step.setText("/" + t_step);

		// 总热量
		int t_calories = Integer.parseInt(total_calories);
		tv_total_calories.setText("/" + t_calories);

		if (left_f >= 0.8 && left_f < 0.9) {
			img_step_medal.setVisibility(View.VISIBLE);
			img_step_medal.setImageDrawable(getResources().getDrawable(R.drawable.bronze_medal));
			bronze_count = bronze_count + 1;
		} else if (left_f >= 0.9 && left_f < 1) {
			img_step_medal.setVisibility(View.VISIBLE);
			img_step_medal.setImageDrawable(getResources().getDrawable(R.drawable.silver_medal));
			silver_count = silver_count + 1;
		} else if (left_f >= 1) {
			img_step_medal.setVisibility(View.VISIBLE);
			img_step_medal.setImageDrawable(getResources().getDrawable(R.drawable.gold_medal));
			Log.w(TAG + "left_f", String.valueOf(gold_count));
			Log.w(TAG + "left_f", String.valueOf(left_f));
			gold_count = gold_count + 1;
		} else {
			img_step_medal.setVisibility(View.GONE);
		}
		if (right_f >= 0.8 && right_f < 0.9) {
			img_caloris_medal.setVisibility(View.VISIBLE);
			img_caloris_medal.setImageDrawable(getResources().getDrawable(R.drawable.bronze_medal));
			bronze_count = bronze_count + 1;
		} else if (right_f >= 0.9 && right_f < 1) {
			img_caloris_medal.setVisibility(View.VISIBLE);
			img_caloris_medal.setImageDrawable(getResources().getDrawable(R.drawable.silver_medal));
			silver_count = silver_count + 1;
		} else if (right_f >= 1) {
			img_caloris_medal.setVisibility(View.VISIBLE);
			img_caloris_medal.setImageDrawable(getResources().getDrawable(R.drawable.gold_medal));
			Log.w(TAG + "right_f", String.valueOf(gold_count));
			Log.w(TAG + "right_f", String.valueOf(right_f));
			gold_count = gold_count + 1;
		} else {
			img_caloris_medal.setVisibility(View.GONE);
		}

		// 活动时间
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); // 定义时间格式
		String dateStr = dateFormat.format(new Date());
		// Each activity time gets +0.5 before the sum is split into hours and minutes. For
		// example, 5400 + 1800 becomes 7201, shown as "2h0m". The same text is saved under
		// active_time.
		float walkTime = (float) (dataManager.calculateActiveTime(dateStr, "walk") + 0.5); // 精确到秒
		float runtime = (float) (dataManager.calculateActiveTime(dateStr, "run") + 0.5); // 精确到秒
		tv_avtivitytime
				.setText(new StringBuilder(String.valueOf((int) (walkTime + runtime) / 3600 + "h" + (int) ((walkTime + runtime) % 3600) / 60)).append("m").toString());
		editor.putString("active_time", new StringBuilder(String.valueOf((int) (walkTime + runtime) / 3600 + "h" + (int) ((walkTime + runtime) % 3600) / 60)).append("m").toString());
		editor.commit();
		total_activeTime = share.getString("total_activeTime", "1");
		// 倍为单位
		activeTime_f = ((walkTime + runtime) / 3600) / Float.valueOf(total_activeTime);
		if (activeTime_f >= 0.8 && activeTime_f < 0.9) {
			img_activeTime_medal.setVisibility(View.VISIBLE);
			img_activeTime_medal.setImageDrawable(getResources().getDrawable(R.drawable.bronze_medal));
			bronze_count = bronze_count + 1;
		} else if (activeTime_f >= 0.9 && activeTime_f < 1) {
			img_activeTime_medal.setVisibility(View.VISIBLE);
			img_activeTime_medal.setImageDrawable(getResources().getDrawable(R.drawable.silver_medal));
			silver_count = silver_count + 1;
		} else if (activeTime_f >= 1) {
			img_activeTime_medal.setVisibility(View.VISIBLE);
			img_activeTime_medal.setImageDrawable(getResources().getDrawable(R.drawable.gold_medal));
			gold_count = gold_count + 1;
		} else {
			img_activeTime_medal.setVisibility(View.INVISIBLE);
		}
		// Both rings animate by having a timer post a message every 33 ms; each message moves a
		// ring forward 0.01, so a full ring takes about 100 ticks, or 3.3 s.
		task_step_percent = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_SETP;
				handler.sendMessage(message);
			}
		};
		timer_step_percent = new Timer();
		timer_step_percent.schedule(task_step_percent, 0, 33);

		task_calories_percent = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_CALORIES;
				handler.sendMessage(message);
			}
		};
		timer_calories_percent = new Timer();
		timer_calories_percent.schedule(task_calories_percent, 0, 33);

		// Must be set before addData runs, because the sleep callback divides by this goal.
		total_sleep_values = Float.parseFloat(total_sleep);
		// 睡眠时间
		ArrayList<String> sleepTimeDateArr = dataManager.getSleepDBTimeArray();
		// With no sleep records, the bars and medal labels are finished here using a sleep ratio
		// of 0, since no analysis callback will come.
		if (sleepTimeDateArr.size() == 0) {
			tv_sleeptime.setText("0h0m");
			StateTracker.setSleep_time("0h0m");
			img_sleep_medal.setVisibility(View.INVISIBLE);
			drawZX(distance_f, activeTime_f, 0f);
			Log.w(TAG + "sleepTimeDateArr.size()", String.valueOf(gold_count));
			tv_gold_count.setText("× " + gold_count);
			tv_silver_count.setText("× " + silver_count);
			tv_bronze_count.setText("× " + bronze_count);

		} else {
			// Sleep time is recalculated from the first record before the time and phase arrays
			// below are read.
			dataManager.calculateSleepTime(sleepTimeDateArr.get(0),null);
			dataManager.getOldTimePhaseSouceArr(sleepTimeDateArr);
			// The records may still yield no sleep samples, in which case the screen is finished
			// the same way as with no records.
			if (dataManager.getSleepTimeArray().size() == 0) {
				tv_sleeptime.setText("0h0m");
				StateTracker.setSleep_time("0h0m");
				drawZX(distance_f, activeTime_f, 0f);
				tv_gold_count.setText("× " + gold_count);
				tv_silver_count.setText("× " + silver_count);
				tv_bronze_count.setText("× " + bronze_count);
			} else {
				// The analysis reports back through dataReceiveCallback.sleepResults, which adds
				// the sleep medal and completes the bars and counts.
				addData(dataManager.getSleepTimeArray(), dataManager.getSleepPhaseArray());
			}
		}
	}

	@SuppressLint("NewApi")
	public void drawZX(float distance_f, float activeTime_f, float sleep_f) {

		Log.i(TAG, "Start drawZX");
		System.out.println("sleep_f:" + sleep_f);
		ClipDrawable leftdra = (ClipDrawable) iv_image_left.getDrawable();
		leftdra.setLevel((int) (distance_f * 10000));

		ClipDrawable middledra = (ClipDrawable) iv_image_middle.getDrawable();
		middledra.setLevel((int) (activeTime_f * 10000));

		ClipDrawable rightdra = (ClipDrawable) iv_image_right.getDrawable();
		rightdra.setLevel((int) (sleep_f * 10000));

	}

	// Builds each ring in one step, as arc-clipped image plus rotated end marker, and hides a ring
	// whose ratio is 0. The timer-driven drawCircleLeft/drawCircleRight reach the same final image
	// gradually.
	public void drawCircle(float left_f, float right_f) {
		Log.i(TAG, "Start drawCircle");

		sourceBitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.steps_progress_rate);
		targetBitmapLeft = getImageArc(sourceBitmapLeft, left_f);
		endBitmapLeft = getImageEnd(sourceBitmapLeft, left_f);
		ringBitmapLeft = addImage(targetBitmapLeft, endBitmapLeft);
		if (left_f == 0) {
			circleImageLeft.setVisibility(View.GONE);
		} else {
			circleImageLeft.setImageBitmap(ringBitmapLeft);
			circleImageLeft.setVisibility(View.VISIBLE);
		}

		sourceBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.calories_progress_rate);
		targetBitmapRight = getImageArc(sourceBitmapRight, right_f);
		endBitmapRight = getImageEnd(sourceBitmapRight, right_f);
		ringBitmapRight = addImage(targetBitmapRight, endBitmapRight);
		if (right_f == 0) {
			circleImageRight.setVisibility(View.GONE);
		} else {
			circleImageRight.setImageBitmap(ringBitmapRight);
			circleImageRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart(){
		// Listens for the close-system-dialogs and screen-off broadcasts while the activity is
		// started; onStop unregisters the receiver, so each registration is paired.
		super.onStart();
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		intentFilter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onStop() {
		// Unregistering before super.onStop matches the registration made in onStart.
		unRegReceivers();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Removes this activity from the app-wide list that ExitApplication uses to close every
		// screen.
		ExitApplication.getInstance().removeActivity(this);
		stopLogcatManager();
		// A pending timeout or the progress ticker would otherwise keep posting to this finished
		// screen.
		cancelTimer();
		super.onDestroy();
	}

	// Skips the call when onStart never created a receiver.
	private void unRegReceivers(){
		if(mHomeKeyBroadcastReceiver != null){
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
    }
	
	@SuppressLint("NewApi")
	public void initUIComponents() {
		Typeface font_type = Typeface.createFromAsset(getAssets(), "fonts/steelfishrg.ttf");

		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		menuButton = (ImageView) findViewById(R.id.but_menu);

		ekg_img1 = (ImageView) findViewById(R.id.ekg_img1);
		ekg_img2 = (ImageView) findViewById(R.id.ekg_img2);
		ekg_img3 = (ImageView) findViewById(R.id.ekg_img3);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		lin_head = (LinearLayout) findViewById(R.id.lin_head);
		lin_hr = (LinearLayout) findViewById(R.id.lin_hr);
		lin_hr_trand = (LinearLayout) findViewById(R.id.lin_hr_trand);
		lin_hrv_trand = (LinearLayout) findViewById(R.id.lin_hrv_trand);
		lin_hrv = (LinearLayout) findViewById(R.id.lin_hrv);
		lin_hrv_demo = (LinearLayout) findViewById(R.id.lin_hrv_demo);
		lin_hr_demo = (LinearLayout) findViewById(R.id.lin_hr_demo);

		circleImageLeft = (ImageView) findViewById(R.id.image_left);
		circleImageRight = (ImageView) findViewById(R.id.image_right);

		iv_image_left = (ImageView) findViewById(R.id.iv_image_left);
		iv_image_middle = (ImageView) findViewById(R.id.iv_image_middle);
		iv_image_right = (ImageView) findViewById(R.id.iv_image_right);

		but_cardioplot = (ImageView) findViewById(R.id.but_cardioplot);
		but_playback = (ImageView) findViewById(R.id.but_playback);
		img_demo = (ImageView) findViewById(R.id.img_demo);

		progress_image = (ImageView) findViewById(R.id.progress_image);
		drawable = (ClipDrawable) progress_image.getDrawable();

		rel_step = (RelativeLayout) findViewById(R.id.rel_step);
		rel_calories = (RelativeLayout) findViewById(R.id.rel_calories);
		rel_body1 = (RelativeLayout) findViewById(R.id.rel_body1);
		rel_body2 = (RelativeLayout) findViewById(R.id.rel_body2);
		rel_heart = (RelativeLayout) findViewById(R.id.rel_heart);
		rel_heart1 = (RelativeLayout) findViewById(R.id.rel_heart1);
		rel_heart2 = (RelativeLayout) findViewById(R.id.rel_heart2);
		rel1 = (RelativeLayout) findViewById(R.id.relat1);
		rel2 = (RelativeLayout) findViewById(R.id.relat2);
		rel3 = (RelativeLayout) findViewById(R.id.relat3);

		rel_progress = (RelativeLayout) findViewById(R.id.rel_progress);
		img_successfully = (ImageView) findViewById(R.id.img_successfully);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		img_retry = (ImageView) findViewById(R.id.img_retry);

		img_step_medal = (ImageView) findViewById(R.id.img_step_medal);
		img_caloris_medal = (ImageView) findViewById(R.id.img_caloris_medal);
		img_distance_medal = (ImageView) findViewById(R.id.img_distance_medal);
		img_activeTime_medal = (ImageView) findViewById(R.id.img_activeTime_medal);
		img_sleep_medal = (ImageView) findViewById(R.id.img_sleep_medal);

		but_sync = (LinearLayout) findViewById(R.id.but_sync);
		but_setting = (LinearLayout) findViewById(R.id.but_setting);
		but_about = (LinearLayout) findViewById(R.id.but_about);
		but_help = (LinearLayout) findViewById(R.id.but_help);
		but_develop = (LinearLayout) findViewById(R.id.but_develop);
		but_demo = (LinearLayout) findViewById(R.id.but_demo);

		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_head.setTypeface(font_type);
		tv_total_step = (TextView) findViewById(R.id.total_step);
		tv_total_step.setTypeface(font_type);
		tv_total_calories = (TextView) findViewById(R.id.total_calories);
		tv_total_calories.setTypeface(font_type);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_activity.setTypeface(font_type);
		tv_awards = (TextView) findViewById(R.id.tv_awards);
		tv_awards.setTypeface(font_type);
		tv_synctime = (TextView) findViewById(R.id.tv_synctime);
		tv_synctime.setTypeface(font_type);
		tv_STEP = (TextView) findViewById(R.id.tv_STEP);
		tv_STEP.setTypeface(font_type);
		tv_CALORIES = (TextView) findViewById(R.id.tv_CALORIES);
		tv_CALORIES.setTypeface(font_type);
		tv_avtivitytime = (TextView) findViewById(R.id.tv_avtivitytime);
		tv_avtivitytime.setTypeface(font_type);
		tv_sleeptime = (TextView) findViewById(R.id.tv_sleeptime);
		tv_sleeptime.setTypeface(font_type);
		tv_hr_left = (TextView) findViewById(R.id.tv_hr_left);
		tv_hr_left.setTypeface(font_type);
		tv_hr_left_demo = (TextView) findViewById(R.id.tv_hr_left_demo);
		tv_hr_left_demo.setTypeface(font_type);
		tv_hr_right = (TextView) findViewById(R.id.tv_hr_right);
		tv_hr_right.setTypeface(font_type);
		tv_hr_right_demo = (TextView) findViewById(R.id.tv_hr_right_demo);
		tv_hr_right_demo.setTypeface(font_type);
		tv_hrv_left = (TextView) findViewById(R.id.tv_hrv_left);
		tv_hrv_left.setTypeface(font_type);
		tv_hrv_left_demo = (TextView) findViewById(R.id.tv_hrv_left_demo);
		tv_hrv_left_demo.setTypeface(font_type);
		tv_hrv_right = (TextView) findViewById(R.id.tv_hrv_right);
		tv_hrv_right.setTypeface(font_type);
		tv_hrv_right_demo = (TextView) findViewById(R.id.tv_hrv_right_demo);
		tv_hrv_right_demo.setTypeface(font_type);
		tv_stress_left = (TextView) findViewById(R.id.tv_stress_left);
		tv_stress_left.setTypeface(font_type);
		tv_stress_right = (TextView) findViewById(R.id.tv_stress_right);
		tv_stress_right.setTypeface(font_type);
		tv_body = (TextView) findViewById(R.id.tv_body);
		tv_body.setTypeface(font_type);
		tv_respiratory = (TextView) findViewById(R.id.tv_respiratory);
		tv_respiratory.setTypeface(font_type);
		tv_weiht_left = (TextView) findViewById(R.id.tv_weiht_left);
		tv_weiht_left.setTypeface(font_type);
		tv_weiht_right = (TextView) findViewById(R.id.tv_weiht_right);
		tv_weiht_right.setTypeface(font_type);
		tv_heart = (TextView) findViewById(R.id.tv_heart);
		tv_heart.setTypeface(font_type);
		tv_gold_count = (TextView) findViewById(R.id.tv_gold_count);
		tv_gold_count.setTypeface(font_type);
		tv_silver_count = (TextView) findViewById(R.id.tv_silver_count);
		tv_silver_count.setTypeface(font_type);
		tv_bronze_count = (TextView) findViewById(R.id.tv_bronze_count);
		tv_bronze_count.setTypeface(font_type);
		demo_tv = (TextView) findViewById(R.id.demo_tv);
		demo_tv.setTypeface(font_type);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state.setTypeface(font_type);
		step = (TextView) findViewById(R.id.steps);
		step.setTypeface(font_type);
		calories = (TextView) findViewById(R.id.calories);
		calories.setTypeface(font_type);
		distance = (TextView) findViewById(R.id.distance);
		distance.setTextColor(Color.rgb(40, 190, 30));
		distance.setTypeface(font_type);
		syncTv = (TextView) findViewById(R.id.sync_tv);
		syncTv.setTypeface(font_type);
		settingTv = (TextView) findViewById(R.id.setting_tv);
		settingTv.setTypeface(font_type);
		aboutTv = (TextView) findViewById(R.id.about_tv);
		aboutTv.setTypeface(font_type);
		helpTv = (TextView) findViewById(R.id.help_tv);
		helpTv.setTypeface(font_type);
		developTv = (TextView) findViewById(R.id.develop_tv);
		developTv.setTypeface(font_type);

		// The picker dialog is built once and reused; sync() only swaps its list contents and
		// click handler.
		View select_view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
		list_select = (ListView) select_view.findViewById(R.id.list_select);
		Select_dialog = new Dialog(this, R.style.dialog1);
		Select_dialog.setContentView(select_view);

		mProgress = new ProgressDialog(this, R.style.dialog);
		mProgress.setMessage(getString(R.string.msg_connecting));
		// disable dialog interception
		mProgress.setCancelable(false);

		setListener();

		// Screen size is stored in StateTracker for use elsewhere.
		getScreenSize();
	}

	@SuppressLint("NewApi")
	private void initComponents() {
		ExitApplication.getInstance().addActivity(this);

		// Opened in multi-process mode so that reads see values written by other processes using
		// the same file.
		share = getSharedPreferences("obrozo", MODE_MULTI_PROCESS);

		editor = share.edit();

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// On hardware without Bluetooth the adapter is null, and onResume finishes the activity in
		// that case.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		mLeDevices = new ArrayList<BluetoothDevice>();
		mLeDeviceListAdapter = new LeDeviceListAdapter(this, mLeDevices);

		sourceBitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.steps_progress_rate);
		sourceBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.calories_progress_rate);

		tgLibEKG = new TGLibEKG(50);

		State.getInstance();
		// The service is started early; later sync(), startSync() and the picker call startService
		// again to hand it each new state.
		startSyncService();

		dataManager = new DataManager(this);

		// The handler must exist before slidingLayout.setMainHandler receives it below.
		createHandler();

		tgbleManager = TGBleManager.getInstance();

		syncManager = SyncManager.getInstance(getApplicationContext(), share, tgbleManager);
		// Sets up the periodic automatic sync; while it runs, state.isAutoSync() makes sync()
		// refuse manual requests.
		syncManager.initAutoSync();

		slidingLayout.setMainHandler(handler);
		slidingLayout.setScrollEvent(scrollView, lin_head, drawable, tv_head);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// Message codes handled in handleMessage. The 0xF000xx codes include the timeout, tick and
	// success messages that exeTimerTask and draws schedule from this class, and the values passed
	// to scrollMenu.
	private static final int APP_BOND_STATE = 1;
	private static final int APP_RESET_STATE = 2;
	private static final int APP_BLE_CONNECT_LOST = 3;
	private static final int APP_BAND_APPEARED = 5;
	private static final int APP_BAND_APP_ERROR = 6;
	private static final int APP_TGBLE_STATE_COMMUNICATING = 107;
	private static final int APP_TGBLE_BONDRESULT = 111;
	private static final int APP_TGBLE_SYNC_RESULT = 114;
	private static final int MSG_TGBLE_PENCNT = 0x73;
	private static final int USER_REQUEST_SYNC_SUCCESSFUL = 128;

	private static final int MSG_CONNECT_TIMEOUT = 0xF00002;
	private static final int MSG_BOND_TIMEOUT = 0xF00003;
	private static final int MSG_SCAN_TIMEOUT = 0xF00001;

	private static final int MSG_SUCCESSFUL_HIDDEN = 0xF00006;
	private static final int MSG_SYNC = 0xF00014;
	private static final int MSG_PROGRESS = 0xF00015;
	private static final int MSG_SCROLL_MENU = 0xF00016;
	private static final int MSG_BATTERY_CHANGED = 0xF00017;
	private static final int MSG_SETP = 0xF00018;
	private static final int MSG_CALORIES = 0xF00019;
	private static final int MSG_AUTO_SYNC = 0xF00023;
	private static final int MSG_BATTERY_LEVEL = 0xF00025;
	// Creates the handler that moves the sync and connect flow along. onResume registers it with
	// SyncService, and the timers and the sliding layout post to it.
	public void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Connected and now bonding: the connect timeout is replaced with a 15 s bond
				// timeout.
				case APP_BOND_STATE:
					cancelTimer();
					exeTimerTask("bond");
					mProgress.setMessage(getString(R.string.msg_bonding));
					break;

				case APP_RESET_STATE:
					state.resetState();
					break;

				case APP_BLE_CONNECT_LOST:
					lostConnected();
					break;

				// A scanned band was reported. The scan timeout stops, the searching dialog is
				// swapped for the picker, and the device from StateTracker is appended once.
				case APP_BAND_APPEARED:
					cancelTimer();
					dismissDialog(mProgress_searching);
					Select_dialog.show();
					if (!mLeDevices.contains(StateTracker.getBluetoothDevice())) {
						mLeDevices.add(StateTracker.getBluetoothDevice());
					}
					mLeDeviceListAdapter.notifyDataSetChanged();
					break;

				// Errors count only after sync has reported a real percent; earlier ones are
				// ignored here.
				case APP_BAND_APP_ERROR:
					if (percent != 0) {
						dismissDialog(mProgress);
						cancelTimer();
						state.resetState();
						showRetryView();
					}
					break;

				case MSG_TGBLE_PENCNT:
					// sync progress percent in arg1
					Log.w(TAG, String.valueOf(msg.arg1));
					System.out.println("pencnt in activity:" + String.valueOf(msg.arg1));
					// MSG_PROGRESS moves the bar toward this value instead of jumping to it.
					percent = Integer.valueOf(msg.arg1);
					tv_state.setText(getString(R.string.msg_receive_sync_data));
					break;

				case APP_TGBLE_SYNC_RESULT:
					switch (msg.arg1) {
					// Result 8 is the erase step. Its msg.obj must not be null, because its text
					// is compared. Any text other than TGsyncResultNormal ends in the retry view,
					// but only once sync progress had started.
					case 8:
						// erase data success, or failed.
						if (msg.obj.toString().equals("TGsyncResultNormal")) {
							tv_state.setText(getString(R.string.msg_receive_erase_data));
						} else {
							if (percent != 0) {
								cancelTimer();
								showRetryView();
							}
						}
						break;
					}
					break;

				case APP_TGBLE_BONDRESULT:
					/**
					 * bond result
					 */
					switch (msg.arg1) {
					// Result 2 asks the user to confirm the device code shown by StateTracker. OK
					// starts takeBond under a new 15 s bond timeout and shows the progress dialog;
					// Cancel disconnects.
					case 2:
						cancelTimer();
						dismissDialog(msg_dialog);

						LayoutInflater takePinNumberInflater = LayoutInflater.from(MainActivity.this);
						View takePinNumberLayout = takePinNumberInflater.inflate(R.layout.dialog_bond, null);
						msg_dialog = new Dialog(MainActivity.this, R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(takePinNumberLayout);
						msg_dialog.show();

						TextView msg1 = (TextView) takePinNumberLayout.findViewById(R.id.msg);
						msg1.setText(String.format(getString(R.string.msg_check_numbers), StateTracker.getDeviceCode()));
						ImageView but_ok = (ImageView) takePinNumberLayout.findViewById(R.id.img_ok_two);
						ImageView but_cancle = (ImageView) takePinNumberLayout.findViewById(R.id.img_cancle_two);

						but_cancle.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								dismissDialog(mProgress);
								cancelTimer();
								tgbleManager.disconnect();
							}
						});

						but_ok.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								exeTimerTask("bond");
								tgbleManager.takeBond();
								mProgress.show();
							}
						});
						break;
					// Result 3 is the final bond outcome. Any result other than
					// TGbondResultTokenAccepted disconnects and maps the result string to a title
					// and message.
					case 3:
						cancelTimer();
						dismissDialog(msg_dialog);

						// BOND failed.
						if (!StateTracker.getBondResult().equals("TGbondResultTokenAccepted")) {
							tgbleManager.disconnect();
							String title = "";
							String value = "";
							if ("TGbondResultErrorBondedNoMatch".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "Band did not receive any token.";
							} else if ("TGbondResultErrorBadTokenFormat".equals(StateTracker.getBondResult())) {
								title = "Bond Rejected";
								value = "App token rejected by band.";
							} else if ("TGbondResultErrorTimeOut".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "Timed out. (TryBond returned 4) ";
							} else if ("TGbondResultErrorNoConnection".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "No connection. (TryBond returned 5) ";
							} else if ("TGbondResultErrorReadTimeOut".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "Read timeout. (TryBond returned 6)";
							} else if ("TGbondResultErrorReadBackTimeOut".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "ReadBack timeout. (TryBond returned 7) ";
							} else if ("TGbondResultErrorWriteFail".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "Write failed.  Timeout?  (TryBond returned 8) ";
							} else if ("TGbondResultErrorTargetIsAlreadyBonded".equals(StateTracker.getBondResult())) {
								title = "Bond Rejected";
								value = "The target is already bonded. It must be cleared to connect to it.";
							} else if ("TGbondAppErrorNoPotentialBondDelegate".equals(StateTracker.getBondResult())) {
								title = "Bond App Error";
								value = "No potential bond delegate.";
							} else if ("TGbondResultTokenReleased".equals(StateTracker.getBondResult())) {
								title = "Token Released";
								value = "The token has been released.";
							} else if ("TGbondResultErrorUnSupportedHardware".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "The target is not a supported hardware.";
							} else if ("TGbondResultErrorTargetHasWrongSN".equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "The target has the wrong S/N.";
							} else if ("TGbondResultErrorPairingRejected".equals(StateTracker.getBondResult())) {
								title = "Pairing Error";
								value = "User rejected iOS pairing dialog.";
							} else if ("TGbondResultErrorSecurityMismatch".equals(StateTracker.getBondResult())) {
								title = "Pairing Error";
								value = "Please open the Bluetooth settings on your phone, and delete/forget the target band.";
							}

							// Result strings not listed above leave title and value empty, so the
							// band is disconnected without any dialog.
							if (!title.equals("") && !value.equals("")) {
								// Without a stored token the dialog offers another device; with
								// one it offers to retry the known band.
								if (tgbleManager.getBondToken() == null) {
									Log.i(TAG, "has no token");
									msg_dialog = createNoTokenDialog(title, value);
									msg_dialog.show();
								} else {
									Log.i(TAG, "has token");
									msg_dialog = createHasTokenDialog(title, value);
									msg_dialog.show();
								}
							}
						}
						break;
					}
					break;

				/**
				 * Communication with the band can be started.
				 */
				case APP_TGBLE_STATE_COMMUNICATING:
					// The link is ready. For "sync", an open menu is scrolled closed with MSG_SYNC
					// so that the sync starts after the menu closes; otherwise it starts now. For
					// "realtime", the live cardio screen opens.
					state.syncBand();

					if (StateTracker.getFunction().equals("sync")) {// sync
						cancelTimer();
						dismissDialog(mProgress);
						if (slidingLayout.isLeftLayoutVisible()) {
							slidingLayout.scrollMenu(MSG_SYNC);
						} else {
							startSync();
						}
					} else if (StateTracker.getFunction().equals("realtime")) {//real time
						dismissDialog(mProgress);
						Log.w(TAG, "---APP_BAND_REALTIME---oncreate---");
						Intent intent = new Intent(MainActivity.this, CardioActivity.class);
						startActivity(intent);
					}
					break;

				// Fired 15 s after a scan starts. It stops scanning, closes the picker, offers
				// retry or cancel, and disconnects.
				case MSG_SCAN_TIMEOUT:
					dismissDialog(mProgress_searching);
					dismissDialog(Select_dialog);
					dismissDialog(msg_dialog);
					tgbleManager.candidateStopScan();

					LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
					View msg_view = inflater.inflate(R.layout.scan_timeout, null);
					msg_dialog = new Dialog(MainActivity.this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(msg_view);
					msg_dialog.show();

					ImageView but_retry = (ImageView) msg_view.findViewById(R.id.but_retry);
					ImageView but_cancle = (ImageView) msg_view.findViewById(R.id.but_cancle);

					but_retry.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
							sync();
						}
					});

					but_cancle.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
						}
					});
					tgbleManager.disconnect();
					break;

				// Each connect or bond timeout adds to the failure count; once it exceeds 3,
				// sync() shows a single warning and resets the count instead of trying again.
				case MSG_CONNECT_TIMEOUT:
					StateTracker.addConnFailedCount();
					if (tgbleManager.getBondToken() == null) {
						msg_dialog = createNoTokenDialog(getString(R.string.msg_title_connect_timeout), getString(R.string.msg_connect_timeout));
					} else {
						Log.i(TAG, "has token");
						msg_dialog = createHasTokenDialog(getString(R.string.msg_title_connect_timeout), getString(R.string.msg_connect_timeout));
					}
					msg_dialog.show();
					tgbleManager.disconnect();
					break;

				case MSG_BOND_TIMEOUT:
					StateTracker.addConnFailedCount();
					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG, "has no token");
						msg_dialog = createNoTokenDialog(getString(R.string.msg_title_bond_timeout), getString(R.string.msg_bond_timeout));
					} else {
						Log.i(TAG, "has token");
						msg_dialog = createHasTokenDialog(getString(R.string.msg_title_bond_timeout), getString(R.string.msg_bond_timeout));
					}
					msg_dialog.show();
					tgbleManager.disconnect();
					break;

				// Posted by the syncSucc timer. It hides the header progress and redraws the
				// dashboard with the freshly synced data.
				case MSG_SUCCESSFUL_HIDDEN:
					cancelTimer();
					slidingLayout.headView.setVisibility(View.GONE);
					Log.w(TAG, "---MSG_SUCCESSFUL_HIDDEN---");
					draws();
					break;

				// When the function is "demo", the demo flag is toggled before the full redraw.
				case MSG_SCROLL_MENU:
					if (StateTracker.getFunction().equals("demo")) {
						drawDemoMode();
					} else {
						Log.w(TAG, "---MSG_SCROLL_MENU---");
					}
					draws();
					break;

				case MSG_SYNC:
					startSync();
					break;

				// If the menu is open, it closes with a refresh request; otherwise the dashboard
				// is redrawn straight away.
				case MSG_AUTO_SYNC:
					if (slidingLayout.isLeftLayoutVisible()) {
						StateTracker.setFunction("");
						StateTracker.setNeedRefreshDraws(true);
						slidingLayout.scrollMenu(-1);
					} else {
						Log.w(TAG, "---MSG_AUTO_SYNC_SUC---");
						draws();
					}
					break;

				case MSG_PROGRESS:
					// before the first percent arrives, creep forward slowly
					if (percent == 0) {
						// Before any real percent arrives, every 30 ticks (about 1 s) adds 1 to
						// the fake percent. At 60, after about a minute, the attempt is abandoned
						// and the retry view shown.
						askcurrent_progress_count_before_10++;
						if (askcurrent_progress_count_before_10 == 30) {
							askcurrent_progress_count_before_10 = 0;
							fake_percent++;
							current_percent = fake_percent;
							slidingLayout.drawable.setLevel(current_percent * 100);
							slidingLayout.tv_head.setText(String.valueOf(current_percent) + "%");
							if (current_percent >= 60) {
								cancelTimer();
								dismissDialog(mProgress);
								state.resetState();
								showRetryView();
							}
						}
					} else {
						// Once a real percent arrives, it is scaled into the space above the fake
						// percent. For example, fake 10 and real 50 give 10 + 90 × 0.5 = 55, and
						// the bar climbs one step per tick until it reaches 55.
						int want_percent = (int) (fake_percent + (100 - fake_percent) * ((double) percent / 100));
						System.out.println("want_percent:" + want_percent + "   current_percent:" + current_percent);
						if (want_percent > current_percent) {
							current_percent++;
							// Reaching 100 fills the clip drawable (level 10000) and stops the
							// ticker, which then waits for the success message.
							if (current_percent >= 100) {
								slidingLayout.drawable.setLevel(10000);
								slidingLayout.tv_head.setText("100%");
								cancelTimer();
							} else {
								slidingLayout.drawable.setLevel(current_percent * 100);
								slidingLayout.tv_head.setText(String.valueOf(current_percent) + "%");
							}
						}
					}
					break;

				case USER_REQUEST_SYNC_SUCCESSFUL:
					// The bar is reset to 0% and the success mark shown; the "syncSucc" timer
					// hides it after 400 ms. It replaces the progress ticker, which is cancelled
					// first, since cancelTimer only reaches the latest timer.
					tv_state.setVisibility(View.INVISIBLE);
					slidingLayout.drawable.setLevel(0);
					slidingLayout.tv_head.setText("0%");
					rel_progress.setVisibility(View.GONE);
					img_retry.setVisibility(View.GONE);
					img_successfully.setVisibility(View.VISIBLE);
					tv_synctime.setVisibility(View.VISIBLE);
					cancelTimer();
					exeTimerTask("syncSucc");
					break;

				// Updates the battery icon and starts the progress display; sync() passes this
				// code to scrollMenu when the menu was open.
				case MSG_BATTERY_CHANGED:
					setBatteryLevel(share.getString("battery_level", "100"));
					resetProgress();
					break;

				case MSG_BATTERY_LEVEL:
					setBatteryLevel(share.getString("battery_level", "100"));
					break;

				// One animation step for each ring per timer tick.
				case MSG_CALORIES:
					Log.w(TAG, "---MSG_CALORIES---");
					drawCircleRight(calories_f_current);
					break;

				case MSG_SETP:
					Log.w(TAG, "---MSG_SETP---");
					drawCircleLeft(step_f_current);
					break;
				}
			}
		};
		
	}

	// Attaches every click handler. Most navigation is ignored while the band is communicating
	// (canButtonClick); help, developer, playback and demo work at any time.
	public void setListener() {

		rel_heart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, HrActivity.class);
					startActivity(intent);
				}

			}
		});

		rel_heart1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, HrvActivity.class);
					startActivity(intent);
				}
			}
		});

		rel_heart2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, HeartActivity.class);
					startActivity(intent);
				}
			}
		});

		rel_body1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, BodyActivity.class);
					startActivity(intent);
				}
			}
		});

		rel_body2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, BodyActivity.class);
					startActivity(intent);
				}
			}
		});

		rel_step.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, ActivityStepActivity.class);
					startActivity(intent);
				}
			}
		});

		rel_calories.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, ActivityCaloriesActivity.class);
					startActivity(intent);
				}
			}
		});
		rel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, ActivityDistanceActivity.class);
					startActivity(intent);
				}

			}
		});

		rel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, ActiveTimeActivity.class);
					startActivity(intent);
				}

			}
		});

		rel3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, SleepActivity.class);
					startActivity(intent);
				}
			}
		});

		but_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}
		});

		but_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Intent intent = new Intent(MainActivity.this, AboutActivity.class);
					startActivity(intent);
				}
			}
		});

		but_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		// Demo only sets the function and closes or opens the menu; drawDemoMode performs the
		// actual toggle when MSG_SCROLL_MENU arrives with function "demo".
		but_demo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StateTracker.setFunction("demo");
				StateTracker.setNeedRefreshDraws(true);
				slidingLayout.scrollMenu(-1);
			}
		});

		but_develop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, DeveloperActivity.class);
				startActivity(intent);
			}
		});

		// retry
		img_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					Log.i(TAG, "Image_retry button clicked---");
					// isretry makes sync() skip scanning and reconnect directly.
					isretry = true;
					sync();
				}
			}
		});

		// cardio plot button
		but_cardioplot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canButtonClick()) {
					// With function "realtime", a bonded band opens the cardio screen at once;
					// otherwise the connection is made first, and the COMMUNICATING case opens the
					// screen.
					StateTracker.setFunction("realtime");
					sync();
				}
			}
		});

		// playback button
		but_playback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, PlaybackListActivity.class);
				startActivity(intent);
			}
		});

		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "menu button clicked---");
				if (canButtonClick()) {
					slidingLayout.scrollMenu(-1);
				}
			}
		});

		but_sync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "sync button clicked---");
				if (canButtonClick()) {
					StateTracker.setFunction("sync");
					sync();
				}
			}
		});

		// Runs on every dismissal, whether by selection, timeout or cancel, so the scan never
		// outlives the picker.
		Select_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				tgbleManager.candidateStopScan();
				Log.i(TAG, "device select dialog dismiss");
			}
		});
	}

	// Tears down dialogs and the pending timer after the link drops. The retry view is shown, and
	// the SyncManager save closed, only when the drop happened during connect/bond or sync; the
	// state is reset in every case.
	private void lostConnected() {
		dismissDialog(msg_dialog);
		dismissDialog(mProgress);
		cancelTimer();
		Log.w(TAG, "BLE_STATE_CONNECTED_LOST1");
		if (state.isConnOrBonding() || state.isSyncing()) {
			showRetryView();
			syncManager.closeSave();
		}
		state.resetState();
	}

	// Shows the error state and resets the bar and every progress counter, so the next attempt
	// starts cleanly at 0%.
	private void showRetryView() {
		rel_progress.setVisibility(View.GONE);
		img_retry.setVisibility(View.VISIBLE);
		img_successfully.setVisibility(View.GONE);
		tv_state.setText(getString(R.string.msg_sync_error));
		slidingLayout.drawable.setLevel(0);
		slidingLayout.tv_head.setText("0%");
		resetPercent();
	}

	// Flips the stored demo flag together with the same view sets that draws() applies. The commit
	// matters because draws() runs next and reads the flag back from preferences.
	private void drawDemoMode() {
		if (share.getBoolean("is_indemo", false)) {
			img_demo.setImageResource(R.drawable.start);
			demo_tv.setTextColor(0xff929292);
			but_demo.setBackgroundColor(Color.WHITE);
			editor.putBoolean("is_indemo", false);

			lin_hr_demo.setVisibility(View.GONE);
			lin_hrv_demo.setVisibility(View.GONE);

			lin_hr.setVisibility(View.VISIBLE);
			lin_hr_trand.setVisibility(View.VISIBLE);
			lin_hrv.setVisibility(View.VISIBLE);
			lin_hrv_trand.setVisibility(View.VISIBLE);

			tv_hr_right_demo.setVisibility(View.GONE);
			tv_hr_left_demo.setVisibility(View.GONE);
			tv_hrv_right_demo.setVisibility(View.GONE);
			tv_hrv_left_demo.setVisibility(View.GONE);

			tv_hr_right.setVisibility(View.VISIBLE);
			tv_hr_left.setVisibility(View.VISIBLE);
			tv_hrv_right.setVisibility(View.VISIBLE);
			tv_hrv_left.setVisibility(View.VISIBLE);
		} else {
			img_demo.setImageResource(R.drawable.stop);
			demo_tv.setTextColor(0xff9806ec);
			but_demo.setBackgroundColor(0xfffdd5ff);
			editor.putBoolean("is_indemo", true);

			lin_hr_demo.setVisibility(View.VISIBLE);
			lin_hrv_demo.setVisibility(View.VISIBLE);
			lin_hr.setVisibility(View.GONE);
			lin_hr_trand.setVisibility(View.GONE);
			lin_hrv.setVisibility(View.GONE);
			lin_hrv_trand.setVisibility(View.GONE);

			tv_hr_right_demo.setVisibility(View.VISIBLE);
			tv_hr_left_demo.setVisibility(View.VISIBLE);
			tv_hrv_right_demo.setVisibility(View.VISIBLE);
			tv_hrv_left_demo.setVisibility(View.VISIBLE);

			tv_hr_right.setVisibility(View.GONE);
			tv_hr_left.setVisibility(View.GONE);
			tv_hrv_right.setVisibility(View.GONE);
			tv_hrv_left.setVisibility(View.GONE);

		}
		editor.commit();
	}

	@Override
	protected void onResume() {
		Log.w(TAG, "---onResume()---");
		// Registered on every resume so SyncService posts to this handler.
		SyncService.setClientHandler(handler);
		// Without a Bluetooth adapter the screen cannot work, so it finishes.
		if (mBluetoothAdapter == null) {
			finish();
			return;
		}
		// An automatic sync that finished while this screen was hidden is reported once through
		// MSG_AUTO_SYNC, then the flag is cleared.
		if(!state.isAutoSync()){
			if(StateTracker.isAutoSyncSuc()){
				handler.sendEmptyMessage(MSG_AUTO_SYNC);
				StateTracker.setAutoSyncSuc(false);
			}
		}
		// Other screens can request a chart refresh; the flag is consumed here so the redraw
		// happens once.
		if(StateTracker.isRefreshHrAndHrvTrend()){
			drawAllHR();
			drawAllHRV();
			StateTracker.setRefreshHrAndHrvTrend(false);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult-------");
		// Cancelling the Bluetooth enable request closes the whole app through ExitApplication.
		if (requestCode == AppConstants.REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    // Draws a filled pie starting at 12 o'clock (270°) and sweeping 360 × ratio degrees clockwise.
    // SRC_IN then keeps the source image only inside that pie, so a ratio of 0.25 shows the
    // top-right quarter.
    public Bitmap getImageArc(Bitmap bitmap, float ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = null;
        Log.i(TAG, "start getImageArc");
        output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rectT = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rectT);
        canvas.drawArc(rectF, 270, 360 * ratio, true, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    // Rotates the end-marker bitmap about the source image's centre by 360 × ratio − 1 degrees.
    // SRC_ATOP then paints the source colours only where the marker has pixels, so the marker
    // takes the ring's colour at the arc's end.
    public Bitmap getImageEnd(Bitmap bitmap, float ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = null;
        Log.i(TAG, "start getImageEnd");
        output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dd);
        Matrix localMatrix = new Matrix();
        localMatrix.setRotate(360 * ratio - 1, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);
        canvas.drawBitmap(bmp, localMatrix, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    // Draws the overlay first and then uses DST_OVER to slide the base underneath, so the end
    // marker sits on top of the arc. The output has the base bitmap's size.
    public Bitmap addImage(Bitmap bitmap, Bitmap overlay) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = null;
        Log.i(TAG, "start addImage");
        output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        canvas.drawBitmap(overlay, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

	// Builds a one-button message dialog and stores it in msg_dialog without showing it; an empty
	// title hides the title view.
	public Dialog createDialog(String message, String title) {
		dismissDialog(msg_dialog);
		dismissDialog(mProgress);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);
		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView img = (ImageView) view.findViewById(R.id.img_ok);

		tv.setText(message);
		if ("".equals(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}

		img.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});
		return msg_dialog;
	}

	// Entry point for every manual sync, live-view or retry request. It refuses while an automatic
	// sync runs. A bonded band syncs or opens the live view directly. Otherwise it shows a
	// Bluetooth-off prompt, a too-many-failures warning, a scan for a new band (no token and not a
	// retry), or a direct connect, in that order of checks.
	private void sync() {
		if (state.isAutoSync()) {
			Toast.makeText(this, "in auto syncing", Toast.LENGTH_LONG).show();
		} else {
			// Ring animation values and progress counters restart so the next refresh and progress
			// bar begin from zero.
			step_f_current = calories_f_current = 0;
			resetPercent();
			if (state.isBonedState()) {
				if (StateTracker.getFunction().equals("sync")) {
					state.syncBand();
					startSyncService();
					// An open menu is closed with MSG_BATTERY_CHANGED, whose handler case updates
					// the battery icon and starts the progress display.
					if (slidingLayout.isLeftLayoutVisible()) {
						slidingLayout.scrollMenu(MSG_BATTERY_CHANGED);
					}
				} else if (StateTracker.getFunction().equals("realtime")) {
					Intent intent = new Intent(MainActivity.this, CardioActivity.class);
					startActivity(intent);
				}
			} else {
				Log.i(TAG, "need connect");
				// With Bluetooth off, the user is offered the system Bluetooth settings; nothing
				// else starts.
				if (!mBluetoothAdapter.isEnabled()) {
					dismissDialog(msg_dialog);
					dismissDialog(mProgress);

					View msg_view = LayoutInflater.from(this).inflate(R.layout.dialog_bond, null);

					msg_dialog = new Dialog(this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(msg_view);
					msg_dialog.show();

					TextView msg1 = (TextView) msg_view.findViewById(R.id.msg);
					msg1.setText(getString(R.string.msg_bluetooth_off));
					ImageView but_ok = (ImageView) msg_view.findViewById(R.id.img_ok_two);
					ImageView but_cancle = (ImageView) msg_view.findViewById(R.id.img_cancle_two);

					but_cancle.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
						}
					});

					but_ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
							Intent intent = new Intent();
							intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS); // "android.settings.BLUETOOTH_SETTINGS"
							MainActivity.this.startActivity(intent);
						}
					});
				} else if (StateTracker.getConnFailedCount() > 3) {
					msg_dialog = createDialog(getString(R.string.msg_failed_connect_manytimes), "");
					msg_dialog.show();
					StateTracker.reSetConnFailedCount();
				} else if (tgbleManager.getBondToken() == null && !isretry) {
					Log.i(TAG, "Called SDK candidateScan method***");

					mProgress_searching = new ProgressDialog(this, R.style.dialog);
					mProgress_searching.setMessage(getString(R.string.msg_searching_bonds));
					// disable dialog interception
					mProgress_searching.setCancelable(false);
					mProgress_searching.show();

					state.scanBand();
					startSyncService();
					exeTimerTask("scan");

					mLeDevices.clear();
					list_select.setAdapter(mLeDeviceListAdapter);
					list_select.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							tgbleManager.candidateStopScan();
							device = mLeDevices.get(position);
							dismissDialog(msg_dialog);
							dismissDialog(Select_dialog);
							msg_dialog = new Dialog(MainActivity.this, R.style.dialog1);
							msg_dialog.setCancelable(false);
							View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_two_button,
									null);
							msg_dialog.setContentView(view);
							msg_dialog.show();

							TextView tv = (TextView) view.findViewById(R.id.tv_value);
							ImageView ok = (ImageView) view.findViewById(R.id.img_ok_two);
							ImageView cancle = (ImageView) view.findViewById(R.id.img_cancle_two);

							if (device.getName() == null || device.getName().isEmpty()) {
								tv.setText(getString(R.string.msg_connect_bonds2).replace("%1$s", device.getAddress()));
							} else {
								tv.setText(getString(R.string.msg_connect_bonds).replace("%1$s", device.getName())
										.replace("%2$s", device.getAddress()));
							}
							ok.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The chosen address is saved before connecting; then connect
									// and bond start under a 15 s connect timeout.
									editor.putString("device_address", device.getAddress());
									editor.commit();
									dismissDialog(msg_dialog);

									state.connAndBond();
									startSyncService();
									exeTimerTask("connect");
									mProgress.show();
								}
							});
							cancle.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDialog(Select_dialog);
									dismissDialog(msg_dialog);
									dismissDialog(mProgress);
									cancelTimer();
								}
							});
						}
					});
				} else {
					// Direct reconnect to the known band, used for retries or when a token exists.
					// isretry is cleared so a later plain sync can scan again.
					mProgress.setMessage(getString(R.string.msg_connecting));
					isretry = false;
					state.connAndBond();
					startSyncService();
					exeTimerTask("connect");
					mProgress.show();
				}
			}
		}
	}

	// Calls startService each time; a service that is already running receives the new start
	// request instead of a second copy.
	private void startSyncService() {
		Intent intent = new Intent(this, SyncService.class);
		startService(intent);
	}

	// Schedules the message for the given type: "progress" repeats every 33 ms, "syncSucc" fires
	// once after AppConstants.SYNC_SUCCESS_DUR, and "connect", "scan" and "bond" fire once after
	// 15 s. Each call replaces the timer field, so callers cancel the previous timer first when it
	// should not fire.
	private void exeTimerTask(final String type) {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (type.equals("connect")) {
					message.what = MSG_CONNECT_TIMEOUT;
				} else if (type.equals("scan")) {
					message.what = MSG_SCAN_TIMEOUT;
				} else if (type.equals("bond")) {
					message.what = MSG_BOND_TIMEOUT;
				} else if (type.equals("progress")) {
					message.what = MSG_PROGRESS;
				} else if (type.equals("syncSucc")) {
					message.what = MSG_SUCCESSFUL_HIDDEN;
				}
				handler.sendMessage(message);
			}
		};
		timer = new Timer();
		if (type.equals("progress")) {
			timer.schedule(timerTask, 33, 33);
		} else if (type.equals("syncSucc")) {
			timer.schedule(timerTask, AppConstants.SYNC_SUCCESS_DUR);
		} else {
			timer.schedule(timerTask, 15000);
		}
	}

	// Tolerates null and already-closed dialogs, so callers can dismiss any slot without checks.
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// Timer.cancel may be called repeatedly. The field stays set, so a later call cancels the
	// same, already stopped timer again.
	private void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}

	// Creates the folder and any missing parents; the catch only logs.
	public void check_exists(String path) {
		File floder = new File(path);
		if (!floder.exists()) {
			try {
				floder.mkdirs();
				Log.e("TAG", "mkdirs success !");
			} catch (Exception e) {
				Log.e("TAG", "mkdirs failed !");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("========");
			dismissDialog(msg_dialog);
			dismissDialog(mProgress);

			View msg_view = LayoutInflater.from(this).inflate(R.layout.dialog_bond, null);
			msg_dialog = new Dialog(this, R.style.dialog1);
			msg_dialog.setCancelable(false);
			msg_dialog.setContentView(msg_view);
			msg_dialog.show();

			TextView msg1 = (TextView) msg_view.findViewById(R.id.msg);
			msg1.setText(getString(R.string.msg_confirm_exit));
			ImageView but_ok = (ImageView) msg_view.findViewById(R.id.img_ok_two);
			ImageView but_cancle = (ImageView) msg_view.findViewById(R.id.img_cancle_two);

			but_cancle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(msg_dialog);
				}
			});

			but_ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(msg_dialog);
					ExitApplication.getInstance().exit();
				}
			});
		}
		return false;
	}

	// Failure dialog for a band that already has a bond token. Retry sets isretry so sync()
	// reconnects directly, and it is ignored while a sync is running. The dialog is shown here and
	// also returned.
	public Dialog createHasTokenDialog(String title, String value) {
		dismissDialog(msg_dialog);

		View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_unbond_fail, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);
		msg_dialog.show();

		dismissDialog(mProgress);

		ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
		ImageView but_cancle = (ImageView) view1.findViewById(R.id.but_cancle);

		TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);

		tv_msg.setText(title);
		tv_value.setText(value);
		but_retry.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!state.isSyncing()) {
					isretry = true;
					dismissDialog(msg_dialog);
					sync();
				}
			}
		});
		but_cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});
		return msg_dialog;
	}

	// Failure dialog for a band without a token. "Another" calls sync() without isretry, so a new
	// scan starts; Retry sets isretry to reconnect directly. Both are ignored while a sync is
	// running.
	public Dialog createNoTokenDialog(String title, String value) {
		dismissDialog(msg_dialog);

		View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_bondfailed, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);
		msg_dialog.show();

		dismissDialog(mProgress);

		ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
		ImageView but_another = (ImageView) view1.findViewById(R.id.but_another);
		ImageView but_cancle1 = (ImageView) view1.findViewById(R.id.but_cancle);

		TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);

		tv_msg.setText(title);
		tv_value.setText(value);
		but_cancle1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});
		but_another.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!state.isSyncing()) {
					dismissDialog(msg_dialog);
					sync();
				}
			}
		});

		// try again
		but_retry.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!state.isSyncing()) {
					isretry = true;
					dismissDialog(msg_dialog);
					sync();
				}
			}
		});
		return msg_dialog;
	}

	// Blocks navigation while the band is communicating, so screens cannot open mid-transfer.
	private boolean canButtonClick() {
		if (state.isCommunicating()) {
			return false;
		}
		return true;
	}

	// One animation tick. While the animated value is below the target, it draws a bare arc at the
	// current value and then advances 0.01. At the target, it draws the final ring with its end
	// marker and stops the timer. For example, a target of 0.5 takes 50 arc ticks plus a final
	// one, about 1.7 s. A target of 0 hides the ring on the first tick.
	private void drawCircleLeft(float left_fs){
		if(left_fs < left_f){
			step_f_current +=0.01f;
			targetBitmapLeft = getImageArcLeft(sourceBitmapLeft, left_fs);
			circleImageLeft.setImageBitmap(targetBitmapLeft);
		}else{
			targetBitmapLeft = getImageArcLeft(sourceBitmapLeft, left_f);
			endBitmapLeft = getImageEnd(sourceBitmapLeft, left_f);
			ringBitmapLeft = addImage(targetBitmapLeft, endBitmapLeft);
			if(left_fs==0){
				circleImageLeft.setVisibility(View.GONE);
			}else{
				circleImageLeft.setImageBitmap(ringBitmapLeft);
				circleImageLeft.setVisibility(View.VISIBLE);
			}
			Log.w(TAG, "---drawCircleLeft---");
			if (timer_step_percent != null) 
			{
				Log.w(TAG, "---timer_step_percent---cancel---");
				timer_step_percent.cancel();
			}
		}
	}

	// Same pie-clip as getImageArc, without the log line.
	private Bitmap getImageArcLeft(Bitmap bitmap, float ratio) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap output = null;

		output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rectT = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rectT);
		canvas.drawArc(rectF, 270, 360 * ratio, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	// Calorie ring counterpart of drawCircleLeft, driven by calories_f_current toward right_f and
	// stopping timer_calories_percent.
	private void drawCircleRight(float right_fs){
		if(right_fs<right_f){
			calories_f_current = calories_f_current + 0.01f;
			targetBitmapRight = getImageArcRight(sourceBitmapRight, right_fs);
			circleImageRight.setImageBitmap(targetBitmapRight);
		}else{
			targetBitmapRight = getImageArcRight(sourceBitmapRight, right_f);
			endBitmapRight = getImageEnd(sourceBitmapRight, right_f);
			ringBitmapRight = addImage(targetBitmapRight, endBitmapRight);
			if(right_fs==0){
				circleImageRight.setVisibility(View.GONE);
			}else{
				circleImageRight.setImageBitmap(ringBitmapRight);
				circleImageRight.setVisibility(View.VISIBLE);
			}
			if (timer_calories_percent != null)
			{
				Log.w(TAG, "---timer_calories_percent---cancel---");
				timer_calories_percent.cancel();
			}
		}
	}
	// Same pie-clip as getImageArc, used for the calorie ring.
	private Bitmap getImageArcRight(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap output = null;

		output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rectT = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rectT);
		canvas.drawArc(rectF, 270, 360 * ratio, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
	
	/** 添加数据 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	public void addData(ArrayList<String> timeArrayList, ArrayList<Integer> phaseArrayList) {
		System.out.println("start addData-----");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = df.parse(dataManager.getSleepStartTime());
			endDate = df.parse(dataManager.getSleepEndTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("startDate:" + startDate + "    endDate:" + endDate);
		System.out.println("timeArrayList.size():" + timeArrayList.size());

		// The engine is reset before each run so samples from an earlier refresh are not analysed
		// again.
		tgLibEKG.sleepInitAnalysis();

		// -1 means no phase was recorded before the first sample. In that case an empty list just
		// shows 0h0m and no analysis is requested.
		if (dataManager.getBeoforeFirstSleepPhase() == -1) {
			if (timeArrayList.size() != 0) {
				for (int i = 0; i < timeArrayList.size(); i++) {
					try {
						// An entry whose time fails to parse is skipped; the others are still fed.
						Date dates = df.parse(timeArrayList.get(i));
						tgLibEKG.sleepAddData(dates, phaseArrayList.get(i));
						Log.e("Robin", "dates------ = " + dates + ", sleep phase = " + phaseArrayList.get(i));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				tgLibEKG.sleepRequestAnalysis(dataReceiveCallback, startDate, endDate);
				tgLibEKG.sleepSetInterval(dataReceiveCallback, 0,false);
			}else{
				tv_sleeptime.setText("0h0m");
				StateTracker.setSleep_time("0h0m");
			}
		} else {
			try {
				Date beoforeFirstSleepTime = df.parse(dataManager.getBeoforeFirstSleepTime());
				System.out.println("beoforeFirstSleepTime:" + beoforeFirstSleepTime);

				// The earlier phase counts only if it lies within 48 hours before the window end.
				Date earlier = new Date(endDate.getTime() - TimeUnit.HOURS.toMillis(48));
				System.out.println("earlier:" + earlier);

				if (beoforeFirstSleepTime.after(earlier)) {
					tgLibEKG.sleepAddData(beoforeFirstSleepTime, dataManager.getBeoforeFirstSleepPhase());
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (timeArrayList.size() != 0) {
				for (int i = 0; i < timeArrayList.size(); i++) {
					try {
						Date dates = df.parse(timeArrayList.get(i));
						tgLibEKG.sleepAddData(dates, phaseArrayList.get(i));
						System.out.println("datess #########= " + dates + ", sleep phases = "
								+ String.valueOf(phaseArrayList.get(i)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			System.out.println("stop addData-----");
			// In this branch the analysis is requested even when the list is empty, since the
			// earlier phase may still supply data.
			tgLibEKG.sleepRequestAnalysis(dataReceiveCallback, startDate, endDate);
			tgLibEKG.sleepSetInterval(dataReceiveCallback, 0,false);
		}

	}

	// Stores the display size in StateTracker.
	public void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point dimensions = new Point();
		display.getSize(dimensions);
		int width = dimensions.x;
		int height = dimensions.y;
		StateTracker.setScreen_height(height);
		StateTracker.setScreen_width(width);
		System.out.println("width:" + width + "  height: " + height);
	}

	// Maps the stored level to an icon: 0–19, 20–39, 40–59, 60–79, and everything else (80 and up,
	// or negative). For example, "45" picks connection3. parseInt throws on non-numeric text.
	private void setBatteryLevel(String batteryLevel) {
		Log.w(TAG, "---batteryLevel---" + batteryLevel);
		int level = 100;
		if (batteryLevel != null && batteryLevel != "") {
			level = Integer.parseInt(batteryLevel);
		}
		int iconRes = level >= 0 && level < 20 ? R.drawable.disconnect5
				: level >= 20 && level < 40 ? R.drawable.connection4
						: level >= 40 && level < 60 ? R.drawable.connection3 : level >= 60 && level < 80 ? R.drawable.connection2
								: R.drawable.connection1;
		img_battery.setImageResource(iconRes);
	}

	// Writes the log into a folder on external storage when it is mounted and in the app's files
	// directory otherwise; onDestroy stops the logger.
	private void startLogcatManager() {
		String folderPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LifeBeatLog";
		} else {
			folderPath = this.getFilesDir().getAbsolutePath() + File.separator + "LifeBeatLog";
		}
		LogcatFileManager.getInstance().start(folderPath);
	}

	private void stopLogcatManager() {
		LogcatFileManager.getInstance().stop();
	}
}
