/*
 * Replays a recorded EKG text file through the TGLibEKG analysis and shows its results as though
 * they arrived live. onCreate opens the file into the shared fr and br fields. A Timer then feeds
 * eight lines every 31 ms to parseData, which turns each line into a 16-bit sample for
 * requestEkgAnalysis_s. The library answers through dataReceiveCallback, and each result is posted
 * to the UI thread as an outputData runnable that updates text views, the mood marker, the cardio
 * zone image and the wave view. One Handler serves every animation timer (pulse level, mood fade,
 * HRV count down). onDestroy clears isrun and cancels the timers so reading stops.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.algorithm.TGLibEKGcallback;
import com.obrozo.ble.TGBleManager;
import com.obrozo.seagull.R;
import com.obrozo.util.CircleView;
import com.obrozo.util.DrawWaveView;
import com.obrozo.util.EKGFilter;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Plays back recorded EKG data from a file instead of a live Bluetooth
 * connection and shows the analysis results.
 */
@SuppressLint("HandlerLeak")
public class PlayBackActivity extends CommonActivity {

	/**
	 * Name of the private SharedPreferences file; onCreate reads the sound_isopen flag from it,
	 * defaulting to false.
	 */
	private static final String FILENAME = "obrozo";
	public static final int MSG_RAW_DATA = 0x75BCD15;

	/**
	 * Last HRV result text, set by outputData for key 207 and shown again by the Handler when the
	 * count down reaches zero or on message 999; null until the first HRV result arrives.
	 */
	String HRV_value;
	/**
	 * Reader pair opened by ParseFileThreadTest and consumed by the read timer; br stays null when
	 * the file cannot be opened, which makes the timer task cancel itself on its first run.
	 */
	BufferedReader br;
	/**
	 * Closed at end of file, on either back action and in onDestroy, so more than one of these
	 * paths can close it.
	 */
	FileReader fr;

	/**
	 * Set by each R-R interval result; while set, raw samples are counted in count until 305, when
	 * the pulse and beep fire and both are reset.
	 */
	private boolean start_count = false;
	private int count = 0;

	private ImageView iv_image;

	private ImageView img_cardiozone;

	private TextView tv_HR, tv_R2R, tv_htlevel, tv_countDown, tv_HRV,
			tv_Chilled, tv_Wired;
	private LinearLayout lin, lin_countDown, lin_HRV;
	private ImageView but_back;
	private ImageView but_state_connect;

	private RelativeLayout rel;
	private CircleView but_mood;
	/**
	 * ClipDrawable taken from iv_image; its level (0 to 10000 for a ClipDrawable) is raised and
	 * lowered by the pulse messages.
	 */
	private ClipDrawable drawable;
	/**
	 * Recreated by each showPulse, ticks every 5 ms and is cancelled by the Handler once the level
	 * falls back to 0.
	 */
	private Timer timerPulse;

	boolean countDown_isstart = false;
	boolean hrv_isstart = false;

	/**
	 * Left margin in pixels from the cardioplot_Rel_marginLeft dimension, used as the base X
	 * position of the mood marker in showMood.
	 */
	float moodEdge;
	float moodPerPix;

	private Timer timerChangeColor;

	/**
	 * Fade direction and current alpha (0 to 255) of the mood circle, stepped by 15 on each 30 ms
	 * tick through messages 333 and 444.
	 */
	private boolean ischangeup = true;
	private int alpha = 0;

	/**
	 * Created only when the sound_isopen preference is true and null otherwise, so each use is
	 * guarded by sound_isopens or a null check.
	 */
	private MediaPlayer heartBeep;

	private SharedPreferences share;
	/**
	 * A new receiver is created on each onStart and unregistered in onStop, so registration
	 * follows the visible lifetime.
	 */
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	int[] xv = new int[512];
	int[] yv = new int[512];

	int test_count;
	
	public TGBleManager tgbleManager1;
	/**
	 * Runs on the main thread and handles every timer tick by message code, because TimerTask
	 * threads may not touch views. 1111 and 222 raise and lower the pulse level. 333 and 444 fade
	 * the mood circle. 888 steps the HRV count down, and 999 redraws the HRV text.
	 */
	private final Handler handlerForFakeData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222:
				// go down min=0
				if (drawable.getLevel() <= 0) {
					if (timerPulse != null) {
						timerPulse.cancel();
					}
				} else {
					// Falls by 200 per 5 ms tick; for example, a level of 9200 takes 46 ticks,
					// about 230 ms, to reach 0, and the next tick cancels the timer.
					drawable.setLevel(drawable.getLevel() - 200);
				}
				break;

			case 1111:
				// A new random peak between 8000 and 9999 is drawn on every tick, and the rise
				// stops at the first tick whose level reaches that tick's peak; at 400 per tick
				// this takes 20 to 25 ticks.
				int peak = (int) (Math.random() * 2000) + 8000;
				if (drawable.getLevel() >= peak) {
					isup = false;
				} else {
					drawable.setLevel(drawable.getLevel() + 400);
				}
				break;
			case 333:
				// Fading up from 0 in steps of 15 reaches 255 after 17 ticks, about 510 ms, and
				// the next tick flips the direction; fading down mirrors this and flips back at 0.
				if (alpha >= 254) {
					ischangeup = false;
				} else {
					alpha += 15;
					but_mood.setAlpha((float)((double) alpha / 255));
					but_mood.invalidate();
				}

				break;
			case 444:
				if (alpha <= 1) {
					ischangeup = true;
				} else {
					alpha -= 15;
					but_mood.setAlpha((float)((double) alpha / 255));
					but_mood.invalidate();
				}
				break;
			case 888:
				// One 888 message is sent per R-R result, so the HRV panel replaces the count down
				// after the 30th result; the switch happens only when the count is exactly zero,
				// and later messages keep counting below zero.
				countDown--;
				if (countDown == 0) {
					lin_countDown.setVisibility(View.INVISIBLE);
					lin_HRV.setVisibility(View.VISIBLE);
					tv_HRV.setText(HRV_value);
					hrv_isstart = true;
				}
				tv_countDown.setText(countDown + "");
				break;
			case 999:
				tv_HRV.setText(HRV_value);
				break;
			default:
				break;
			}
		}

	};

	Thread thread;
	Timer timer_readFile;
	private Context context;
	private GraphicalView chart;

	private XYSeries series;
	private String title = "";
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer renderer;

	/**
	 * Number of R-R results left before the HRV value is revealed.
	 */
	int countDown = 30;
	/**
	 * Cleared in onDestroy; the read timer and the ParseFileThread loop both check it before
	 * parsing more lines.
	 */
	boolean isrun = true;

	/**
	 * Must be created before the read timer starts, since parseData uses it for every line.
	 */
	TGLibEKG libECG;

	int MSG_CARDIOZONE_HEARTRATE = 0xc9;
	int MSG_CARDIOZONE_HEARTRATE_TS = 0xca;
	int MSG_CARDIOZONE_HRV = 0xcb;
	int MSG_CARDIOZONE_HRV_TS = 0xcc;
	int MSG_EKG_RRINT = 0xdb;
	int MSG_EKG_RRINT_TS = 0xdc;

	/**
	 * Cancels the previous pulse timer after the first call so two timers never tick at once, then
	 * resets the clip level to 0 and starts a new rise on a fresh Timer.
	 */
	public void showPulse() {
		isup = true;
		if (!isfirst) {
			if (timerPulse != null)
				timerPulse.cancel();
		}
		// 实例化
		timerPulse = new Timer();
		isfirst = false;
		drawable.setLevel(0);
		animPulse();
	}

	public void animPulse() {
		// Posts 1111 while isup and 222 afterwards, every 5 ms; the Handler flips isup when the
		// peak is reached.
		timerPulse.schedule(new TimerTask() {
			@Override
			public void run() {
				// 消息发送
				Message message = new Message();
				if (isup) {
					message.what = 1111;
				} else {
					message.what = 222;
				}
				handlerForFakeData.sendMessage(message);
			}
		}, 0, 5);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs the new orientation to standard output.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("横屏");
		} else {
			System.out.println("竖屏");
		}
	}

	/**
	 * Opens the file into the shared fr and br fields without reading it; the caller's timer does
	 * the reading. A realtime file is looked up under obrozo/RTData on external storage and any
	 * other type under obrozo/Data.
	 */
	public void ParseFileThreadTest(final String filetype, String fileName) {

		File fakeDataFile = null;
		if ("realtime".equals(filetype)) {
			fakeDataFile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/obrozo/RTData/" + fileName);
		} else {
			fakeDataFile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/obrozo/Data/" + fileName);
		}

		try {
			fr = new FileReader(fakeDataFile);
			br = new BufferedReader(fr);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Reads the whole file on a new background thread and passes each line to parseData until end
	 * of file or until isrun is cleared. It uses its own local readers, not the fields.
	 */
	public void ParseFileThread(final String filetype, final String fileName) {

		// 创建一个线程
		new Thread() {
			public void run() {
				// 在这个线程启动的时候执行读取文件操作

				File fakeDataFile = null;
				if ("realtime".equals(filetype)) {
					fakeDataFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/obrozo/RTData/" + fileName);
				} else {
					fakeDataFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/obrozo/Data/" + fileName);
				}

				// 如果文件中的数据量是巨量的话，增加一个缓存加快读取速度
				try {
					FileReader fr = new FileReader(fakeDataFile);
					BufferedReader br = new BufferedReader(fr);

					String s = "";
					// readLine runs before isrun is tested, so one more line is read but not
					// parsed once stopping is requested.
					while ((s = br.readLine()) != null && isrun) {
						System.out.println("s:" + s);
						parseData(s);
					}

					fr.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();
		// 把while循环放在线程中运行，防止锁定UI线程。
	}

	EKGFilter filter = new EKGFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		setContentView(R.layout.cardioplot);
		System.out.println("oncreate");
		// Dimensions and views must be looked up first because setUpDrawWaveView, setLinster and
		// changeColor use lin, but_back and but_mood.
		getMoodDimens();
		init();
		ExitApplication.getInstance().addActivity(this);
		setUpDrawWaveView();
		setLinster();
		changeColor();
		but_mood.paint.setColor(Color.rgb(255, 0, 255));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		share = super.getSharedPreferences(FILENAME, MODE_PRIVATE);
		String files = getIntent().getStringExtra("file_name").toString();
		// The file_name extra holds the name, two spaces and further text, and only the part
		// before the first double space is used; for example, "rec1.txt  x" gives "rec1.txt".
		String[] split = files.split("  ");
		String fileName = split[0];
		System.out.println("name:" + fileName);

		String type = getIntent().getStringExtra("file_type");

		libECG = new TGLibEKG(50);
		System.out.println("type:" + type);
		// Realtime recordings start the analysis with 2 as the third argument and other files with
		// 0; both pass 256 as the second.
		if ("realtime".equals(type)) {
			libECG.initEkgAnalysis(new Date(), 256, 2);
		} else {
			libECG.initEkgAnalysis(new Date(), 256, 0);
		}

		tgbleManager1 = TGBleManager.getInstance();
		System.out.println("tgbleManager1.getAge()==="+tgbleManager1.getAge()
				+"    tgbleManager1.getFemale()="+tgbleManager1.getFemale()
				+"    tgbleManager1.getBandOnRight()=="+tgbleManager1.getBandOnRight());
		// Sets the stored age, female flag and band side on the analysis before any sample is
		// sent.
		libECG.setUserProfile(tgbleManager1.getAge(),
				tgbleManager1.getFemale(), tgbleManager1.getBandOnRight());

		Toast.makeText(this, "Please wait", Toast.LENGTH_LONG).show();
		// The file must be opened before the timer is scheduled with zero delay, because the first
		// tick already reads br.
		ParseFileThreadTest(type, fileName);
		timer_readFile = new Timer();
		TimerTask task_readFile = new TimerTask() {
			@Override
			public void run() {
				try {
					if (br == null) {
						timer_readFile.cancel();
						return;
					}
					if (isrun) {
						// Eight lines per 31 ms tick is about 258 lines per second. End of file
						// closes the reader and cancels the timer from inside its own task.
						for (int i = 0; i < 8; i++) {
							String readLine = br.readLine();
							if (readLine == null) {
								fr.close();
								timer_readFile.cancel();
								return;
							}

							parseData(readLine);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};
		// 8 samples every 31 ms
		long time = 31;
		System.out.println("time:" + time);
		timer_readFile.schedule(task_readFile, 0, time);

		// Sound is off unless the preference is set; the completion listener rewinds the clip so
		// the next start plays it from the beginning.
		sound_isopens = share.getBoolean("sound_isopen", false);
		if (sound_isopens) {
			heartBeep = MediaPlayer.create(PlayBackActivity.this,
					R.raw.heartbeep);
			heartBeep
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {
							mp.seekTo(0);
						}
					});

		}

	}

	public void getMoodDimens() {

		moodEdge = getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft);

	}

	public void changeColor() {
		// Ticks every 30 ms for the life of the activity, until onDestroy cancels it, posting 333
		// or 444 by the current fade direction.
		timerChangeColor = new Timer();
		timerChangeColor.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				if (ischangeup) {
					message.what = 333;
				} else {
					message.what = 444;
				}
				handlerForFakeData.sendMessage(message);

			}
		}, 0, 30);

	}

	public void setLinster() {
		// Stops the read timer and closes the file before finishing. The flag is set after
		// finish(), which only requests destruction, so onDestroy still sees it and clears it.
		but_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer_readFile != null) {
					timer_readFile.cancel();
					try {
						if (fr != null) {
							fr.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
				imgback_button_isclick = true;
			}
		});

	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		// Pairs with the registration made in onStart.
		if (mHomeKeyBroadcastReceiver != null) {
			this.unregisterReceiver(mHomeKeyBroadcastReceiver);
		}

		super.onStop();
	}

	/**
	 * Moves the mood marker to moodEdge plus 14.5 px per mood point, so mood 40 sits 580 px to the
	 * right of the edge, and recolours it.
	 */
	public void showMood(int mood) {

		setColor(mood);
		rel.setX((float) (moodEdge + mood * 14.5));

	}

	/**
	 * Maps mood 1 to 100 onto a colour ramp: magenta below 7, then magenta to blue, blue to cyan,
	 * cyan to green, green to yellow and yellow to red. The 7 to 14 and 13 to 29 ranges overlap,
	 * and for 13 and 14 the later block wins, so 13 gives rgb(0,0,255). Mood 10 gives rcolor 0.375
	 * and rgb(159,0,255). Moods outside 1 to 100 keep the previous colour.
	 */
	public void setColor(int mood) {
		if (mood < 7 && 1 <= mood) {
			but_mood.paint.setColor(Color.rgb(255, 0, 255));
		}
		if (mood < 15 && 7 <= mood) {
			double rcolor = (double) (mood - 7) / 8;
			int red = (int) ((1 - rcolor) * 255);
			but_mood.paint.setColor(Color.rgb(red, 0, 255));
		}
		if (mood < 30 && 13 <= mood) {
			double rcolor = (double) (mood - 13) / 17;
			int green = (int) (rcolor * 255);
			but_mood.paint.setColor(Color.rgb(0, green, 255));
		}
		if (mood < 45 && 30 <= mood) {
			double rcolor = (double) (mood - 30) / 15;
			int blue = (int) ((1 - rcolor) * 255);
			but_mood.paint.setColor(Color.rgb(0, 255, blue));
		}
		if (mood < 65 && 45 <= mood) {
			double rcolor = (double) (mood - 45) / 20;
			int red = (int) (rcolor * 255);
			but_mood.paint.setColor(Color.rgb(red, 255, 0));
		}
		if (mood < 101 && 65 <= mood) {
			double rcolor = (double) (mood - 65) / 36;
			int green = (int) ((1 - rcolor) * 255);
			but_mood.paint.setColor(Color.rgb(255, green, 0));
		}

		but_mood.invalidate();

	};

	/**
	 * Slides the mood view horizontally with a translate animation.
	 * 
	 * @param fromXDelta
	 * @param toXDelta
	 */
	public void slideview(float fromXDelta, float toXDelta) {

		// A TranslateAnimation moves only the drawing, not the layout bounds, so when it ends the
		// view is cleared and laid out at its old left plus toXDelta to stay where the animation
		// left it.
		TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, 0,
				0);
		anim.setDuration(300);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				int left = rel.getLeft() + (int) toXDelta;
				int top = rel.getTop();
				int width = rel.getWidth();
				int height = rel.getHeight();
				rel.clearAnimation();
				rel.layout(left, top, left + width, top + height);
			}
		});

		rel.startAnimation(anim);
	}

	private boolean isfirst = true;
	private boolean isup = true;

	/**
	 * Builds an achartengine line chart over one empty series, with x from 0 to 1792 and y from
	 * -3500 to 3500, and fills lin with it.
	 */
	public void setEKG() {

		context = getApplicationContext();

		// title
		series = new XYSeries(title);

		// 创建一个数据集的实例，这个数据集将被用来创建图表
		mDataset = new XYMultipleSeriesDataset();

		mDataset.addSeries(series);

		renderer = buildRenderer(Color.GREEN, PointStyle.CIRCLE, true);

		setChartSettings(renderer, "", "", 0, 1792, -3500, 3500,Color.WHITE, Color.WHITE);

		// 用ChartFactory创建线性图对象
		chart = ChartFactory.getLineChartView(context, mDataset, renderer);
		lin.addView(this.chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	protected XYMultipleSeriesRenderer buildRenderer(int color,
			PointStyle style, boolean fill) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 设置图表中曲线本身的样式，包括颜色、点的大小以及线的粗细等
		XYSeriesRenderer r = new XYSeriesRenderer();

		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		r.setLineWidth(3);

		renderer.addSeriesRenderer(r);
		return renderer;

	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {

		// 有关对图表的渲染可参看api文档
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Axes get colour value 0, which is fully transparent, margins are transparent white and
		// zero label counts hide the tick labels, so only the curve is drawn; panning and zoom are
		// turned off.
		renderer.setAxesColor(Color.alpha(0));
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setLabelsColor(labelsColor);
		renderer.setShowGrid(false);
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setPointSize(2);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);

	}

	public void init() {
		// Finds every view and applies the asset font to the text views; iv_image's drawable must
		// be a ClipDrawable or the cast throws.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");

		iv_image = (ImageView) this.findViewById(R.id.iv_image);
		img_cardiozone = (ImageView) this.findViewById(R.id.img_cardiozone);
		drawable = (ClipDrawable) iv_image.getDrawable();

		
		but_back = (ImageView) this.findViewById(R.id.but_back);

		but_state_connect = (ImageView) this
				.findViewById(R.id.but_state_connect);
		but_state_connect.setVisibility(View.INVISIBLE);

		rel = (RelativeLayout) this.findViewById(R.id.Rel);
		but_mood = (CircleView) this.findViewById(R.id.but_mood);

		lin = (LinearLayout) this.findViewById(R.id.lin);

		tv_HR = (TextView) this.findViewById(R.id.tv_HR);
		tv_HR.setTypeface(typeface);

		tv_R2R = (TextView) this.findViewById(R.id.tv_R2R);
		tv_R2R.setTypeface(typeface);

		tv_htlevel = (TextView) this.findViewById(R.id.tv_htlevel);
		tv_htlevel.setTypeface(typeface);

		tv_countDown = (TextView) this.findViewById(R.id.tv_countDown);
		tv_countDown.setTypeface(typeface);

		tv_HRV = (TextView) this.findViewById(R.id.tv_HRV);
		tv_HRV.setTypeface(typeface);

		tv_Chilled = (TextView) this.findViewById(R.id.tv_Chilled);
		tv_Chilled.setTypeface(typeface);

		tv_Wired = (TextView) this.findViewById(R.id.tv_Wired);
		tv_Wired.setTypeface(typeface);

		lin_countDown = (LinearLayout) this.findViewById(R.id.lin_countDown);
		lin_HRV = (LinearLayout) this.findViewById(R.id.lin_HRV);

	}

	/**
	 * Parses the whole file on the caller's thread and returns true only when end of file was
	 * reached; a missing file or a read error returns false.
	 */
	public boolean readFile(String fileName, String filetype) {

		boolean isreaded = false;
		File fakeDataFile = null;
		if ("realtime".equals(filetype)) {
			fakeDataFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/obrozo/RTData/" + fileName);
		} else {
			fakeDataFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/obrozo/Data/" + fileName);
		}

		// 如果文件中的数据量是巨量的话，增加一个缓存加快读取速度
		try {
			FileReader fr = new FileReader(fakeDataFile);
			BufferedReader br = new BufferedReader(fr);

			String s = "";
			while ((s = br.readLine()) != null) {
				parseData(s);
			}

			fr.close();
			isreaded = true;
			return isreaded;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isreaded;

	}

	private String raw = "0";
	/**
	 * Called from the timer thread or a read thread. A null line makes trim throw, so raw falls
	 * back to "0" and a zero sample is still sent.
	 */
	private void parseData(String data) {
		try {
			raw = data.trim();
		} catch (Exception e) {
			raw = "0";
		} finally {
			// An empty or non-numeric line holds no sample and is skipped. The short cast keeps
			// only the low 16 bits, so 40000 becomes -25536.
			try {
				Short rawData = (short) Integer.parseInt(raw);
				libECG.requestEkgAnalysis_s(rawData, dataReceiveCallback);
			} catch (NumberFormatException e) {
				// no sample on this line
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.err.println("onDestroy--------------playback");
		// Stops the read timer and the background read loop, and closes the file.
		isrun = false;
		if (timer_readFile != null)
			timer_readFile.cancel();
		try {
			if (fr != null)
				fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (timerChangeColor != null)
			timerChangeColor.cancel();

		if (imgback_button_isclick) {
			imgback_button_isclick = false;
		}
		if (back_button_isclick) {
			back_button_isclick = false;
		}
		// heartBeep exists only when sound was on at creation, so its release is gated on the same
		// flag.
		if (sound_isopens) {
			if (heartBeep != null) {
				heartBeep.release();
			}
		}
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	boolean back_button_isclick = false;
	boolean imgback_button_isclick = false;

	private boolean sound_isopens = false;

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		if (keycode == KeyEvent.KEYCODE_BACK) {
			back_button_isclick = true;

			if (timer_readFile != null) {
				timer_readFile.cancel();
				try {
					if (fr != null) {
						fr.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.finish();

		}
		return false;
	} 
 
	DrawWaveView waveView = null;

	public void setUpDrawWaveView() {
		waveView = new DrawWaveView(this.getApplicationContext());
		lin.addView(waveView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		waveView.setValue(3072,4000,-4000);

	}

	/**
	 * Must run on the UI thread; outputData calls it from there for each raw sample.
	 */
	public void updateWaveView(int value) {
		if (waveView != null) {
			waveView.updateData(value);
		}
	}

	// ekg dataCallback
	public TGLibEKGcallback dataReceiveCallback = new TGLibEKGcallback() {
		public void sleepResults(int num, Date start, Date end, int asleep,
				int rem, int awake, int baseHr, int desc, int lightSleep,
				int length, int totalHr, int unknown) {
		};

		@Override
		public void sleepSmoothData(int arg0, Date[] arg1, int[] arg2) {

		};

		@Override
		public void dataReceived(int type, Object value) {
			// run ui thread
			runOnUiThread(new outputData(type, value));

		};
	};

	// ekg result;
	public class outputData implements java.lang.Runnable {

		int key;
		Object data;

		public outputData(int _key, Object _data) {
			key = _key;
			data = _data;
		}

		@Override
		public void run() {

			if (key == 207) { // HRV result
				HRV_value=data.toString();
				tv_HRV.setText(HRV_value);
			}

			if (key == 205) { // heart rate
				tv_HR.setText(data.toString());
			}

			if (key == 203) { // R-R interval, starts the HRV count down
				start_count = true;
				tv_R2R.setText(data.toString());
				Message message = new Message();
				message.what = 888;
				handlerForFakeData.sendMessage(message);
			}

			if (key == 209) { // mood index
				int mood_value = Integer.parseInt(data.toString());
				showMood(mood_value);
			}

			if (key == 211) { // cardio zone
				int val = Integer.parseInt(data.toString());
				// Values other than 0, 1 and 2 leave the image as it was.
				if (val == 0){
					img_cardiozone.setVisibility(View.INVISIBLE);
				}else if (val == 1) {
					img_cardiozone.setVisibility(View.VISIBLE);
					img_cardiozone.setImageResource(R.drawable.fat_burn);
				} else if (val == 2) {
					img_cardiozone.setVisibility(View.VISIBLE);
					img_cardiozone.setImageResource(R.drawable.burn_warning);
				}
			}

			if (key == 213) {// 压力百分比
				tv_htlevel.setText(data.toString()+"%");
			}

			if (key == 201) { // raw sample
				// after an R-R interval, count samples before showing the pulse
				if (start_count) {
					count++;
					if (count == 305) {
						count = 0;
						start_count = false;
						
						showPulse();
						if (sound_isopens && heartBeep != null) {
							if (!heartBeep.isPlaying()) {
								heartBeep.start();
							}

						}
					}
				}
				int raw_data = Integer.parseInt(data.toString());
				updateWaveView(raw_data);

			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS and screen off while the activity is started.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
