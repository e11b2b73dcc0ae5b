/*
 * Runs the live EKG screen, which shows a scrolling wave, heart rate, R-R interval, HRV, stress,
 * heart level, cardio zone and mood from messages sent to a single Handler that onStart hands to
 * SyncService, and animates a pulse and a fading mood circle. Background threads and timers never
 * touch views; they post message codes to that main-thread Handler, and the Handler does all the
 * drawing. Two worker threads cooperate through volatile flags: the zero thread paints a flat wave
 * while no sample arrives, and the state thread restarts it once samples stop for over 800 ms.
 * Leaving goes through backStopRealtime, which asks the band to stop and arms a fallback that
 * finishes the screen.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.seagull.R;
import com.obrozo.util.CircleView;
import com.obrozo.util.DrawWaveView;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SaveRTDataForS3Writer;
import com.obrozo.util.SaveRTDataWriter;
import com.obrozo.util.SyncService;
import com.obrozo.util.TGDeviceData;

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

@SuppressLint("InflateParams")
@SuppressWarnings("HandlerLeak")
public class CardioActivity extends CommonActivity {

	// log tag
	static final String TAG_CARDIOPLOT = "CardioActivity";

    //View 
	private ImageView but_back, iv_image,but_state_connect;
	/**
	 * lin holds both the chart and the wave view; lin_countDown and lin_HRV swap visibility when
	 * the HRV countdown reaches zero.
	 */
	private LinearLayout lin , lin_countDown, lin_HRV;
	private CircleView but_mood;
	private RelativeLayout rel;
	private ImageView img_cardiozone;
	/**
	 * The ClipDrawable of iv_image, whose level (0 to 10000 on the platform) is stepped up and
	 * down to draw the pulse.
	 */
	private ClipDrawable drawable;
	private TextView tv_HR, tv_R2R, tv_Wired, tv_Chilled, tv_htlevel, tv_stress, tv_HRV, tv_countDown;

	//communication with the band
	private TGBleManager tgbleManager;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog mProgress;
    /**
     * Created on the main thread in onCreate, so every message posted by threads or timers is
     * handled there and may touch views. Stays null when the device has no Bluetooth adapter.
     */
    private Handler handler;
    boolean isCardioFirst;  // Cardio Proceed DialogView
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    private Thread zeroThread, stateThread;
    //chart view
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer renderer;
	private XYSeries series;
	private GraphicalView chart;
	// the pulse animation's, the mood circle's fade and the fallback after back
	private Timer timer, timerChangeColor, timerStop;
	private TimerTask timerTask;
	private Context context;
	private int addY;
	//animation
	private int alpha = 0;
	private String title = "";
	float moodPerPix, moodEdge;
	/**
	 * X position of the next chart point. It starts at -1, so the first point lands just left of
	 * the 0..1792 axis window, and it is reset to 0 each time the series is cleared.
	 */
	private int addX = -1;
	/**
	 * Set by an R-R interval message. While set, count rises on each wave sample, and at 305 the
	 * pulse fires and counting stops until the next R-R message.
	 */
	private boolean start_count = false;
	private int count = 0;
	/**
	 * Shared by the UI thread and both worker threads, hence volatile. True keeps the zero thread
	 * looping; a wave sample clears it, and the state thread sets it again before starting a new
	 * zero thread.
	 */
	private volatile boolean iszeroThread = true;
	private volatile boolean isstateThread = true;
	/**
	 * Set only in onDestroy; both worker loops check it on every pass and exit.
	 */
	private volatile boolean isdestory = false;
	Dialog msg_dialog;

	boolean is_countdown = false;
	/**
	 * Lowered by one for each R-R interval message, so the HRV panel replaces the countdown on the
	 * thirtieth.
	 */
	int countDown = 30;
	boolean countDown_isstart = false;
	boolean hrv_isstart = false;
	String HRV_value;
	String level_value;
	/**
	 * Running count and sum of heart-rate readings, reset at the EKG comment stage and averaged
	 * when data stops.
	 */
	int hr_count;
	int total_hr;
	/**
	 * Time of the last wave sample, written on the UI thread and read by the state thread.
	 */
	volatile long rel_date;
	boolean hasData = false;

	/**
	 * Read once in onCreate. heartBeep is created only when this is true, so every use checks
	 * both.
	 */
	private boolean sound_isopens = false;
    private MediaPlayer heartBeep;
	// screen home key listen
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	// wave
	DrawWaveView waveView = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// screen awaken
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cardioplot);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Log.i( TAG_CARDIOPLOT , "Oncreate" ) ;

		// init must run before setUpDrawWaveView and setListener, which use lin and the button
		// views it looks up.
		init();

        //setup drawwaveview
        setUpDrawWaveView();
		
		// Paired with removeActivity in onDestroy.
		ExitApplication.getInstance().addActivity(this);  

		setListener();

		getMoodDimens();

		// get SharedPreferences
		share = super.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
		editor = share.edit();
		// get the bluetooth adapter
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// progress dialog
		mProgress = new ProgressDialog(this , R.style.dialog);
        mProgress.setMessage(getString(R.string.msg_touch_sensor));
        mProgress.setCancelable(false);
        // Without an adapter the screen finishes at once, and handler, tgbleManager and the timers
        // are never set up.
        if (mBluetoothAdapter == null) {
			finish();
		} else {

			// handler message
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Stops the pulse animation when the connection drops.
					case 3:
						state.resetState();
						cancelTimer();
						Log.i(TAG_CARDIOPLOT , "BLE_STATE_CONNECTED_LOST");
						break;

					case TGDeviceData.MSG_RAW:

						updateChart(msg.arg1);

						break;

					// 122 carries the EKG stage in arg1: 2 resets the heart-rate average and
					// changes the progress text, 3 only logs, and 4 carries a termination result
					// string in obj.
					case 122:
						switch (msg.arg1) {
						case 2:
							Log.w(TAG_CARDIOPLOT , "MSG_REALTIME_EKG_COMMENT");
                            total_hr = 0;
                            hr_count = 0;
                            mProgress.setMessage(getString(R.string.msg_realtime_filter_data));

                            break;
						case 3:
                            Log.w(TAG_CARDIOPLOT , "MSG_REALTIME_EKG_SAMPLE");

                            break;
						case 4:
							String result = msg.obj.toString();
							Log.i(TAG_CARDIOPLOT, "result:" + result);
							
							// Each known failure result closes the progress dialog and shows a
							// one-button dialog whose OK finishes the screen.
							if ("TGekgTerminatedNoData".equals(result)) {
								dismissDialog(mProgress);
								msg_dialog = createDialog(
										getString(R.string.msg_realtime_nodata), getString(R.string.msg_realtime_error));
								msg_dialog.show();
							}
							if ("TGekgTerminatedDataStopped".equals(result)) {
								
								// Integer average of the heart rates seen since the comment stage;
								// for example, readings of 70, 72 and 75 give 217 / 3 = 72. With
								// no readings the guard keeps it at 0, so HR:0 is written.
								int avge_hr = 0;
								if(hr_count !=0)
									avge_hr = total_hr / hr_count ;
	                            SaveRTDataForS3Writer.write("HR:"+avge_hr);
								SaveRTDataForS3Writer.write("HRV:"+tgbleManager.getFinalHRV());
								
								dismissDialog(mProgress);
								msg_dialog = createDialog(
										getString(R.string.msg_realtime_stop), getString(R.string.msg_realtime_nomoredata));
								msg_dialog.show();
							}
							if ("TGekgTerminatedLostConnection".equals(result)) {
								dismissDialog(mProgress);
								msg_dialog = createDialog(
										getString(R.string.msg_realtime_connection_lost), getString(R.string.msg_realtime_disconnect));
								msg_dialog.show();
								state.resetState();
							}
							// Cancels the pulse timer and the fallback armed by backStopRealtime
							// before finishing, so MSG_REALTIME_STOP is not delivered afterwards.
							if ("TGekgTerminatedNormally".equals(result)) {
	                            mProgress.dismiss();
	                            cancelTimer();
	                            if (timerStop != null)
	                                timerStop.cancel();
	                            finish();
							}
							break;
						}
						break;

					// 201 is a wave sample. Any sample closes the progress dialog, stops the zero
					// thread, stamps rel_date for the state thread and feeds the wave view.
					case 201:
						dismissDialog(mProgress);
						
						if (start_count) {
							count++;
							// The 305th sample after an R-R message triggers the pulse and, with
							// sound on, a beep unless one is still playing.
							if (count == 305) {
								count = 0;
								start_count = false;
								showPulse();
								if(sound_isopens)
								if(heartBeep!=null){
                                    if(!heartBeep.isPlaying()){
                                        heartBeep.start();
                                    }
                                }
							}
						}
						iszeroThread = false;
                        rel_date = System.currentTimeMillis();
                        hasData = true;


                        //udateHRwave
                        updateWaveView(msg.arg1);

						break;

					// 203 is an R-R interval: it queues one countdown step, shows the value and
					// starts the sample count toward the next pulse.
					case 203:
						Message message = new Message();
						message.what = AppConstants.MSG_HRV_COUNT;
						handler.sendMessage(message);

						tv_R2R.setText(msg.arg1 + "");
						start_count = true;

						break;

					case 205: // Heart Rate
						tv_HR.setText(msg.arg1 + "");
                        total_hr += msg.arg1;
                        hr_count++;

						break;
					case 207: // HRV value

						HRV_value = msg.arg1 + "";
						tv_HRV.setText(HRV_value);
						break;
					case 209: // mood value
						// arg1 is turned into a String and parsed back, which gives the same int.
						showMood(Integer.parseInt(msg.arg1 + ""));
						break;
					case 211: // cardio zone

						// 0 hides the zone icon, 1 shows the fat-burn image and 2 the warning
						// image; any other value leaves the icon as it was.
						int cardioZoneValue = msg.arg1;
						if (cardioZoneValue == 0) {
							img_cardiozone.setVisibility(View.INVISIBLE);
						} else if (cardioZoneValue == 1) {
							img_cardiozone.setVisibility(View.VISIBLE);
							img_cardiozone.setImageResource(R.drawable.fat_burn);
						} else if (cardioZoneValue == 2) {
							img_cardiozone.setVisibility(View.VISIBLE);
							img_cardiozone.setImageResource(R.drawable.burn_warning);
						}

						break;
					case 213: // heart level
						
						System.out.println("MSG_HEART_LEVEL:" + msg.arg1);
						tv_htlevel.setText(msg.arg1 + "%");
						break;

					case 225: // stress value
						tv_stress.setText(msg.arg1 + "");
						break;

					// Posted by the fallback timer that backStopRealtime arms.
					case AppConstants.MSG_REALTIME_STOP:
						
						dismissDialog(mProgress);
                        finish();
                        tgbleManager.disconnect();

						break;
					case AppConstants.MSG_PULSE_UP:
						// A fresh peak from 8000 to 9999 is drawn on each tick, so the rise stops
						// at a varying height. At 400 per 5 ms tick, the level passes 8000 after
						// 20 ticks (about 100 ms), and at most it reaches 10000, which is at or
						// above every possible peak.
						int peak = (int) (Math.random() * 2000) + 8000;
						if (drawable.getLevel() >= peak) {
							isup = false;
						} else {
                            drawable.setLevel(drawable.getLevel() + (4*100));
						}

						break;
					case AppConstants.MSG_COLOR_ALPHA_HIGH:
						// Alpha goes 0, 15, ..., 255 in 17 steps. The tick after 255 only flips
						// the direction, as does the tick after 0, so one fade cycle takes 36
						// ticks of 30 ms, about 1.08 s.
						if (alpha >= 254) {
							ischangeup = false;
						} else {
							alpha += 15;
							but_mood.setAlpha((float) (alpha / 255.0));
							but_mood.invalidate();
						}
						break;
					case AppConstants.MSG_COLOR_ALPHA_LOW:
						if (alpha <= 1) {
							ischangeup = true;
						} else {
							alpha -= 15;
							but_mood.setAlpha((float) (alpha / 255.0));
							but_mood.invalidate();
						}
						break;
					case AppConstants.MSG_PULSE_DOWN:
						// The fall runs at half the rise speed (200 per tick), so 8000 takes 40
						// ticks. At zero the pulse timer is cancelled, which ends this animation.
						if (drawable.getLevel() <= 0) {
							cancelTimer();
						} else {
						    drawable.setLevel(drawable.getLevel() - (2*100));
						}
						break;

					case AppConstants.MSG_WAVE_UPDATE:

						updateWaveView(0);
						break;

					case AppConstants.MSG_HRV_COUNT:

						countDown--;
						// Only an exact zero swaps the panels and shows the latest HRV value; the
						// countdown text is refreshed on every step.
						if(countDown == 0 ){

							lin_countDown.setVisibility(View.INVISIBLE);
							lin_HRV.setVisibility(View.VISIBLE);
							tv_HRV.setText(HRV_value);
							hrv_isstart = true;
						}
						tv_countDown.setText(countDown+"");
						
						break;

					// All three battery messages re-read the stored level; arg1 is only logged.
					case 107: // battery level, relayed by InteractTask
					case AppConstants.MSG_SYNC_BATTERY_FRESH: // battery level, from SyncService
					case AppConstants.MSG_BATTERY_FRESH:
						Log.i(TAG_CARDIOPLOT, "LEVEL: " + String.valueOf(msg.arg1));
						setLevel(share.getString("battery_level", ""));
						break;

					default:
						break;
					}
				};
			};

			tgbleManager = TGBleManager.getInstance();

			// On the first run the proceed dialog is shown instead. Its yes button runs the same
			// start-up as the else branch, and its no button ends the screen.
			isCardioFirst = share.getBoolean("isCardioFirst", true);
			Log.i(TAG_CARDIOPLOT, "isCardioFirst:" + String.valueOf(isCardioFirst));
			if (isCardioFirst) {
				createProceedDlg();
			} else {
                state.syncBand();
                startSyncService();
                mProgress.show();
                // Both the "100" default here and the empty default in the dialog path end at the
                // full-battery icon.
                level_value =  share.getString("battery_level", "100");
                setLevel(level_value);
                zero_thread();
                state_thread();
			}
			// sound
            sound_isopens = share.getBoolean("sound_isopen", false) ;
			if(sound_isopens)
			{
				heartBeep = MediaPlayer.create(this,R.raw.heartbeep);
				heartBeep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Rewinds after each beep so the next pulse plays it from the start.
                        mediaPlayer.seekTo(0);
                    }
                });
			}
			
			// Starts the colour timer that fades the mood circle for the life of the screen.
			changeColor();

		}
	}
	/**
	 * Checks for null and for showing first, so it can be called for dialogs never created or
	 * already closed.
	 */
	private void dismissDialog(Dialog dialog) {
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Acts only on the pulse timer; the colour and fallback timers have their own fields and are
	 * cancelled in onDestroy or backStopRealtime.
	 */
	private void cancelTimer() {
		
		if(timer != null){
			timer.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Declining the Bluetooth enable request asks ExitApplication to exit the app, not just
		// this screen.
		if(requestCode == AppConstants.REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED){
				ExitApplication.getInstance().exit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Proceed dialog
	 */
	private void createProceedDlg() {

		// launch ProceedDlg
		LayoutInflater mInflater = LayoutInflater.from(this);
		View dlg_confirm = mInflater.inflate(R.layout.dialog_cardioplot, null);
		// msg_dialog holds only one dialog at a time, so any open one is dismissed before it is
		// replaced.
		dismissDialog(msg_dialog);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(dlg_confirm);
		msg_dialog.show();

		TextView msg = (TextView) dlg_confirm.findViewById(R.id.msg);
		TextView msg1 = (TextView) dlg_confirm.findViewById(R.id.msg1);
		msg.setText(getString(R.string.msg_realtime_proceed));
		msg1.setText(getString(R.string.msg_realtime_notice));
		ImageView img_yes = (ImageView) dlg_confirm.findViewById(R.id.img_yes);
		ImageView img_no = (ImageView) dlg_confirm.findViewById(R.id.img_no);
		// no button
		img_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG_CARDIOPLOT, "no button clicked---");
                state.finishBonding();
				dismissDialog(msg_dialog);
				finish();
			}
		});
		// yes button
		img_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG_CARDIOPLOT, "yes button clicked---");
				Log.i(TAG_CARDIOPLOT, "call SDK startRealTimeEKG method***");
                Log.w(TAG_CARDIOPLOT , new Date().toString());

                state.syncBand();

				// display progress dialog
                dismissDialog(msg_dialog);
                    startSyncService();
                    mProgress.show();
                    setLevel(share.getString("battery_level", ""));

                    zero_thread();
                    state_thread();
                    // Stored only after yes, so a run ended through no shows this dialog again
                    // next time.
                    editor.putBoolean("isCardioFirst",false);
                    editor.commit();
                
			}
		});

	}
	
	private void startSyncService(){
		
		Intent intent = new Intent(this, SyncService.class) ;
		startService(intent) ;
	}


	// pick the battery icon for the given level
	private void setLevel(String text) {
		Log.i(TAG_CARDIOPLOT, "start setLevel:" + text);

		// Empty or null text counts as 100. Values of 0 or less, or above 100, match no branch and
		// keep the current icon; for example, "45" picks connection3. Non-numeric text makes
		// parseInt throw NumberFormatException.
		int num = 100;
		if (text != null && !text.equals("")) {
			num = Integer.parseInt(text);
		}

		if (num > 0 && num < 20) {
			but_state_connect.setImageResource(R.drawable.disconnect5);
		} else if (num >= 20 && num < 40) {
			but_state_connect.setImageResource(R.drawable.connection4);
		} else if (num >= 40 && num < 60) {
			but_state_connect.setImageResource(R.drawable.connection3);
		} else if (num >= 60 && num < 80) {
			but_state_connect.setImageResource(R.drawable.connection2);
		} else if (num >= 80 && num <= 100) {
			but_state_connect.setImageResource(R.drawable.connection1);
		}

	}

	/**
	 * Builds an achartengine line chart over x 0..1792 and y -3500..3500 and adds it to lin.
	 * updateChart relies on the series, mDataset and chart created here.
	 */
	public void setEKG() {
		context = getApplicationContext();
		series = new XYSeries(title);
		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(series);
		int color = Color.GREEN;
		PointStyle style = PointStyle.CIRCLE;
		renderer = buildRenderer(color, style, true);
		setChartSettings(renderer, "", "", 0, 1792, -3500, 3500, Color.WHITE,Color.WHITE);
		chart = ChartFactory.getLineChartView(context, mDataset, renderer);
		lin.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		
		Log.i(TAG_CARDIOPLOT, "start onResume");
        mProgress.setMessage(getString(R.string.msg_touch_sensor));

		waveView.invalidate();
		super.onResume();
	}

	private boolean isup = true;
	private boolean isfirst = true;

	/**
	 * Watches for the data stream going quiet and restarts the zero thread.
	 */
	private void state_thread() {
		
		stateThread = new Thread(){
            @Override
            public void run() {
                super.run();
                while(isstateThread){

                    if(isdestory)
                        break;
                    try {
                        sleep(2);
                        long curTime = System.currentTimeMillis();
                        // Polls every 2 ms. Once more than 800 ms pass without a sample and the
                        // zero thread is stopped, the state thread restarts it so the wave falls
                        // flat. Before the first sample iszeroThread is still true, so the zero
                        // initial rel_date restarts nothing.
                        if((curTime - rel_date)> 800 ){
                            if(!iszeroThread){
                                countDown_isstart = false;
                                // The flag is set before the new thread starts so that the thread
                                // loops and the next poll does not start a second one.
                                iszeroThread = true;
                                zero_thread();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        stateThread.start();
	}
	/**
	 * Feeds zeros to the wave view while no data arrives.
	 */
	private void zero_thread() {
		zeroThread = new Thread() {
			public void run() {
				// Posts a wave update every 4 ms until a sample clears iszeroThread or the screen
				// is destroyed; each update draws a 0 into the wave view.
				while (iszeroThread) {
					
					if(isdestory)
						break;
					try {
						sleep(4);
						Message message = new Message();
						message.what = AppConstants.MSG_WAVE_UPDATE;
						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};

		zeroThread.start();
	}

	/**
	 * Replaces the pulse timer. The previous pulse's task stops with it.
	 */
	public void showPulse() {
		// A cancelled Timer cannot be reused, so each pulse gets a new one. isfirst skips the
		// cancel on the very first pulse, and the level reset makes each pulse start from empty.
		isup = true;
		if (!isfirst) {
			if(timer != null )
				timer.cancel();
		}
		timer = new Timer();
		isfirst = false;
		drawable.setLevel(0);
		animPulse();
	}

	/**
	 * @param mood
	 */
	public void showMood(int mood) {
		setColors(mood);

		// The circle's container moves 14.5 px per mood point from the left-margin dimension; for
		// example, mood 40 sits 580 px right of moodEdge.
		rel.setX((float) (moodEdge + mood * 14.5));

	}

	public void getMoodDimens() {
		moodEdge = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft);
	}

	public void setListener() {
		but_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backStopRealtime();
			}
		});
		
		but_state_connect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
			}
		});
	}

	/**
	 * Asks the band to stop, then arms a 15 s fallback on its own timer, which the pulse animation
	 * leaves alone. If a normal-termination result arrives first, it drops the fallback and the
	 * screen finishes there instead.
	 */
	private void backStopRealtime() {
		// The progress dialog shows the waiting message while the stop is pending.
		tgbleManager.stopRealTimeEKG();
		mProgress.setMessage(getString(R.string.msg_waiting));
		mProgress.show();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = AppConstants.MSG_REALTIME_STOP;
				handler.sendMessage(message);
			}
		};
		// An earlier fallback is cancelled so that repeated back presses leave only one pending
		// stop.
		if (timerStop != null)
			timerStop.cancel();
		timerStop = new Timer();
		timerStop.schedule(timerTask, AppConstants.TIMERTASK_DURATION);
		
	}

	public void init() {

		Typeface face = Typeface.createFromAsset(CardioActivity.this.getAssets(),  
                "fonts/steelfishrg.ttf");  
		iv_image = (ImageView) findViewById(R.id.iv_image);
		// The image in the layout must be a ClipDrawable, or this cast throws.
		drawable = (ClipDrawable) iv_image.getDrawable();
		but_back = (ImageView) findViewById(R.id.but_back);
		but_state_connect = (ImageView) findViewById(R.id.but_state_connect);
		rel = (RelativeLayout) findViewById(R.id.Rel);
		but_mood = (CircleView) findViewById(R.id.but_mood);
		// The magenta start colour matches what setColors uses for moods 1 to 6.
		but_mood.paint.setColor(Color.rgb(255, 0, 255));
		lin = (LinearLayout) findViewById(R.id.lin);
		tv_HR = (TextView) findViewById(R.id.tv_HR);
		tv_HR.setTypeface(face);
		tv_R2R = (TextView) findViewById(R.id.tv_R2R);
		tv_R2R.setTypeface(face);
		tv_htlevel = (TextView) findViewById(R.id.tv_htlevel);
		tv_htlevel.setTypeface(face);
		tv_stress = (TextView) findViewById(R.id.tv_stress);
		tv_stress.setTypeface(face);
		tv_countDown = (TextView) findViewById(R.id.tv_countDown);
		tv_countDown.setTypeface(face);
		tv_HRV = (TextView) findViewById(R.id.tv_HRV);
		tv_HRV.setTypeface(face);
		tv_Chilled = (TextView) findViewById(R.id.tv_Chilled);
		tv_Chilled.setTypeface(face);
		tv_Wired = (TextView) findViewById(R.id.tv_Wired);
		tv_Wired.setTypeface(face);
		lin_countDown = (LinearLayout) findViewById(R.id.lin_countDown);
		lin_HRV = (LinearLayout) findViewById(R.id.lin_HRV);
		img_cardiozone= (ImageView) findViewById(R.id.img_cardiozone);

	}

	/**
	 * Runs on the timer created in showPulse, every 5 ms with no delay. isup chooses a rising or
	 * falling step, and the handler applies it to the drawable.
	 */
	public void animPulse() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (isup) {
					message.what = AppConstants.MSG_PULSE_UP;
				} else {
					message.what = AppConstants.MSG_PULSE_DOWN;
				}
				handler.sendMessage(message);
			}

		}, 0, 5);

	}

	private boolean ischangeup = true;

	/**
	 * Cancels any earlier task first and starts a 30 ms tick that drives the mood circle's fade in
	 * and out, on its own timer until the screen is destroyed.
	 */
	public void changeColor() {
		// cancelTimer acts on the pulse timer field; timerChangeColor itself is replaced here
		// without being cancelled.
		cancelTimer();
		timerChangeColor = new Timer();
		timerChangeColor.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (ischangeup) {
					message.what = AppConstants.MSG_COLOR_ALPHA_HIGH;
				} else {
					message.what = AppConstants.MSG_COLOR_ALPHA_LOW;
				}
				handler.sendMessage(message);
			}

		}, 0, 30);

	}

	/**
	 * 
	 * @param state
	 */
	public void setColors(int state) {
		// Bands sweep the colour: magenta below 7, then red fading toward blue, blue gaining
		// green, green losing blue, green gaining red, and red losing green up to 100. Through the
		// else-if chain, 13 and 14 fall in the 7..14 band; for example, 11 gives 255 * (1 - 4/8) =
		// 127, the colour (127, 0, 255). Values below 1 or above 100 keep the old colour.
		if ( 7 > state  && state >= 1) {
			but_mood.paint.setColor(Color.rgb(255,0,255));
		} 
		else if (15 > state  && state >= 7) {
			int i = (int) (255 * ((1.0 - (((double)state - 7.0)/ 8.0)) ));
			but_mood.paint.setColor(Color.rgb(i, 0, 255));
		} 
		else if (30 > state  && state >= 13) {
			int i = (int) (255 * ((((double)state - 13.0) / 17.0)) );
			but_mood.paint.setColor(Color.rgb(0, i, 255));
		} 
		else if (45 > state  && state >= 30) {
			int i = (int) (255 * (1.0 - ((((double)state - 30.0) / 15.0)) ));
			but_mood.paint.setColor(Color.rgb(0, 255, i));
		} 
		else if (65 > state  && state >= 45) {
			int i = (int) (255 * ( (((double)state - 45.0) / 20.0 )) );
			but_mood.paint.setColor(Color.rgb(i, 255, 0));
		} 
		if (101 > state  && state >= 65) {
			int i = (int) (255 * (1.0 - (((double)state - 65.0) /36.0)));
			but_mood.paint.setColor(Color.rgb(255, i, 0));
		} 
		
		but_mood.invalidate();
	}

	/**
	 * 
	 * @param fromXDelta
	 * @param toXDelta
	 */
	public void slideview(float fromXDelta, final float toXDelta) {

		TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, 0,0);// 创建TranslateAnimation
		anim.setDuration(300);// 设置动画持续时间

		anim.setAnimationListener(new Animation.AnimationListener()

		{
			@Override
			public void onAnimationStart(Animation animation)

			{

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation)

			{

				// A TranslateAnimation moves only the drawing, so once it ends the view is laid
				// out at the shifted left edge to keep its new position.
				int left = rel.getLeft() + (int) toXDelta;

				int top = rel.getTop();// 获取初始的top

				int width = rel.getWidth();

				int height = rel.getHeight();

				rel.clearAnimation();// 清除动画

				rel.layout(left, top, left + width, top + height);// 重新设置位置

			}

		});
		rel.startAnimation(anim);// start the animation on rel

	}

	/**
	 * 
	 * @param color
	 * @param style
	 * @param fill
	 * @return
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color,
			PointStyle style, boolean fill) {
		// One series renderer with a 3 px line, to match the single series in mDataset.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		r.setLineWidth(3);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	/**
	 * 
	 * @param renderer
	 * @param xTitle
	 * @param yTitle
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 * @param labelsColor
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Axes, grid, labels and legend are hidden, and pan and zoom are off, so the chart always
		// shows the same fixed window.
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

	/**
	 * 
	 * @param rawdata
	 */
	private void updateChart(int rawdata) {
        
		addY = rawdata;
		// remove any existing series
		mDataset.removeSeries(series);
		// Once more than 1792 points are held (the 1793rd), the series is cleared and x restarts
		// at 0, so the trace wraps within the fixed 0..1792 window.
		if (series.getItemCount() > 1792) {
			series.clear();
			addX = 0;
		}
		// add new series data
		series.add(addX++, addY);
		// add our series
		mDataset.addSeries(series);
		// repaint the chart such as the newly added point
		chart.invalidate();
	}

	/**
	 * The loop flags and isdestory end both background threads on their next pass, and the timers
	 * of the pulse, the mood circle and the fallback stop.
	 */
	@Override
	protected void onDestroy() {
		
		// The S3 writer closed here is the one that received the HR and HRV summary when data
		// stopped.
		SaveRTDataWriter.close();
        SaveRTDataForS3Writer.close();


		// stop the background threads and timer
		isstateThread = false;
		iszeroThread = false;
        isdestory = true;
        cancelTimer();
        if (timerChangeColor != null)
            timerChangeColor.cancel();
        if (timerStop != null)
            timerStop.cancel();
		// heartBeep exists only when sound was on at creation, so both checks guard the release.
		if(sound_isopens)
            if(heartBeep != null){
                heartBeep.release();
            }
		ExitApplication.getInstance().removeActivity(CardioActivity.this);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The handler is registered with SyncService on every start, so battery and band messages
		// reach this screen.
		SyncService.setClientHandler(handler);
		// 加载Home键的监听
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered here and unregistered in onStop, which keeps the two paired over each visible
		// period.
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		unRegReceivers();
		super.onStop();
	}
	
	private void unRegReceivers() {
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
	}

	/**
	 * create a one-button dialog
	 * 
	 * @param msg message text
	 * @param msg1 title, hidden when empty
	 * @return
	 */
	public Dialog createDialog(String msg , String msg1) {
		Log.i(TAG_CARDIOPLOT, "createDialog");
		// The previous dialog is dismissed so that msg_dialog tracks only the newest; OK in the
		// new dialog closes it and finishes the screen.
		dismissDialog(msg_dialog);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View dlg = mInflater.inflate(R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setContentView(dlg);
		msg_dialog.setCancelable(false);

		TextView tv = (TextView) dlg.findViewById(R.id.tv_value);
		ImageView img = (ImageView) dlg.findViewById(R.id.img_ok);
		tv.setText(msg);
		TextView tv_title = (TextView) dlg.findViewById(R.id.tv_title);
		// Only an empty string hides the title; any other text is shown.
		if("".equals(msg1)){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(msg1);
		}
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
		         finish();
			}
		});
		return msg_dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hardware back runs the same stop sequence as the on-screen back button. super is not
		// called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backStopRealtime();
		}
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		
		super.onUserLeaveHint();
	}

    public void setUpDrawWaveView(){
        // The wave view is added to lin, the same container that setEKG uses for the chart.
        waveView = new DrawWaveView(getApplicationContext());
        lin.addView(waveView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waveView.setValue(3072, 4000,-4000);
    }

    public void updateWaveView(int data){

        // The null check covers samples that arrive before setUpDrawWaveView has run.
        if(waveView!=null){
            waveView.updateData(data);
        }
    }


}
