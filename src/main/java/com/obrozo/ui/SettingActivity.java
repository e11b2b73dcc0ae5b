/*
 * Settings screen that keeps alarm, timer, auto-sync, sound and Wi-Fi-only choices in the shared
 * "obrozo" preferences and sends alarm and timer settings to a band over Bluetooth LE through
 * SyncService. onCreate builds a Handler, and onStart hands it to SyncService. Scan, connect, bond
 * and write results arrive there as messages and drive the dialogs. A tap on the alarm or timer
 * switch stores the function name in StateTracker and calls start_operator. If state reports a
 * bonded band, start_operator sends the setting at once; otherwise it scans, connects and bonds
 * first, and setAlarmGoalTimer sends the data once handler message 107 arrives. The alarm and
 * timer preferences change only when message 113 confirms the write, using the *_isset_success
 * flag raised when the data was sent, while a 15-second Timer posts timeout messages back into the
 * same Handler.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SyncService;
import com.obrozo.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * InflateParams covers the dialogs and list rows inflated with a null parent; HandlerLeak covers
 * the anonymous Handler subclass created in onCreate, which holds a reference to this activity.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SettingActivity extends CommonActivity {

	static final String TAG = "SettingActivity";

	// Bluetooth-----------------------------------
	Dialog Select_dialog;
	// Holds whichever message dialog is current. Each place that builds a new one dismisses the
	// previous one first, so only one of these is on screen at a time.
	Dialog msg_dialog;
	// Null when the platform has no Bluetooth adapter; onResume then closes the screen.
	private BluetoothAdapter mBluetoothAdapter;
	// Rebuilt for every scan in start_operator, so it is null until the first scan has begun.
	private LeDeviceListAdapter mLeDeviceListAdapter;
	// Shared progress dialog for connecting, bonding and writing a setting. init builds it once
	// and each step only changes its message text. It cannot be cancelled, so only code (handler
	// cases, timeouts, dialogs) hides it.
	private ProgressDialog mProgress;
	// Created fresh for each scan in start_operator. It is null before the first scan, which
	// dismissDialog accepts.
	private ProgressDialog mProgress_searching;
	// Backing list for LeDeviceListAdapter. The adapter's constructor replaces it with an empty
	// list, and list clicks index into it by position.
	private ArrayList<BluetoothDevice> mLeDevices;
	// The band picked from the scan list; its address is saved as device_address before
	// connecting.
	private BluetoothDevice device;

	// Views bound by init from setting_view. Each img_* switch shows the on or off drawable that
	// matches its preference flag.
	ImageView img_auto_sync;
	ImageView auto_sync_select;
	TextView tv_auto_sync;
	ImageView img_timer;
	ImageView timer_select;
	TextView tv_timer;
	TextView tv_alarm;
	ImageView img_alarm;
	private ImageView alarm_select;
	ImageView img_goal;
	private ImageView img_wifi_only;
	private ImageView img_sound;
	private ImageView img_profile;
	ImageView img_back;
	ImageView img_set;
	// Order matters here: share, editor and handler must exist before init, setLinster and
	// setValue run. setValue reads preferences into views that init binds, and setLinster attaches
	// a listener to Select_dialog, which init creates.
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		// With MODE_MULTI_PROCESS the platform reloads the file when another process has written
		// it.
		share = super.getSharedPreferences("obrozo",
				Context.MODE_MULTI_PROCESS);
		editor = share.edit();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on hardware without Bluetooth, a case that onResume checks.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		tgbleManager = TGBleManager.getInstance();
		// Built on the main thread, so it runs there. Messages posted from the Timer thread and
		// from SyncService are handled where dialogs may be touched.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Closes every scan-related dialog and stops the scan. It then offers Retry, which
				// calls start_operator again (another scan when no token is held), or Cancel.
				case AppConstants.DEVICE_SCAN_TIMEOUT:// scan 超时
					dismissDialog(mProgress_searching);
					dismissDialog(Select_dialog);
					dismissDialog(msg_dialog);
					tgbleManager.candidateStopScan();
					View timeoutView = LayoutInflater.from(SettingActivity.this)
							.inflate(R.layout.scan_timeout, null);
					msg_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(timeoutView);
					msg_dialog.show();
					ImageView timeoutRetry = (ImageView) timeoutView
							.findViewById(R.id.but_retry);
					ImageView timeoutCancel = (ImageView) timeoutView
							.findViewById(R.id.but_cancle);
					timeoutRetry.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismissDialog(msg_dialog);
							start_operator();
						}
					});
					timeoutCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismissDialog(msg_dialog);
						}
					});
					break;
				case AppConstants.DEVICE_CONNECT_TIMEOUT:// connect 超时
					// Clears the failure count kept by StateTracker, so start_operator's "more
					// than 3" check starts again from zero.
					StateTracker.reSetConnFailedCount();
					dismissDialog(mProgress);
					// With no bond token, the failure dialog offers Retry, Another and Cancel;
					// with a token, only Retry and Cancel. Either way, the link is dropped right
					// after.
					if (tgbleManager.getBondToken() == null) {
						msg_dialog = createNoTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else {
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					}
					tgbleManager.disconnect();
					break;
				case AppConstants.DEVICE_BOND_TIMEOUT:// bond 超时
					StateTracker.reSetConnFailedCount();
					dismissDialog(mProgress);
					if (tgbleManager.getBondToken() == null) {
						msg_dialog = createNoTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					} else {
						msg_dialog = createHasTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					}
					tgbleManager.disconnect();
					break;
				// Each device reported during a scan shows the list dialog, closes the searching
				// spinner and cancels the scan timeout. It then adds the device held by
				// StateTracker; addDevice ignores a device already listed.
				case 5:// one device found while scanning
					Select_dialog.show();
					dismissDialog(mProgress_searching);
					cancelTimer();
					mLeDeviceListAdapter.addDevice(StateTracker
							.getBluetoothDevice());
					mLeDeviceListAdapter.notifyDataSetChanged();
					break;
				// Replaces the running connect timeout with a 15-second bond timeout and relabels
				// the shared progress dialog.
				case 1:// bonding started
					cancelTimer();
					mProgress.setMessage("Bonding");
					exeTimerTask("bond");
					break;
				// Always cancels the timeout and closes msg_dialog. The failure dialog appears
				// only when state.isCommunicating() is true; otherwise a lost link is otherwise
				// silent.
				case 3:// connection lost
					System.out.println("BLE_STATE_CONNECTED_LOST");
					cancelTimer();
					dismissDialog(msg_dialog);
					if (state.isCommunicating()) {
						dismissDialog(mProgress);
						if (tgbleManager.getBondToken() == null) {
							msg_dialog = createNoTokenDialog("Connection lost",
									"Connection lost from band");
							msg_dialog.show();
						} else {
							msg_dialog = createHasTokenDialog("Connection lost",
									"Connection lost from band");
							msg_dialog.show();
						}
					}
					break;
				case 111:// bond event
					// Bond events carry their kind in arg1: 2 asks the user to compare codes, 3
					// delivers the result string through StateTracker, and 4 only logs the token.
					switch (msg.arg1) {
					case 2:
						Log.i(TAG, "Bond device name: " + msg.obj);
						cancelTimer();
						dismissDialog(msg_dialog);
						View view = LayoutInflater.from(SettingActivity.this)
								.inflate(R.layout.dialog_bond, null);
						msg_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(view);
						msg_dialog.show();
						dismissDialog(mProgress);
						ImageView but_ok = (ImageView) view
								.findViewById(R.id.img_ok_two);
						ImageView but_cancle = (ImageView) view
								.findViewById(R.id.img_cancle_two);
						TextView msg1 = (TextView) view.findViewById(R.id.msg);
						// The user compares the code on the band with
						// StateTracker.getDeviceCode(). OK calls takeBond, shows progress and arms
						// a bond timeout; Cancel disconnects.
						msg1.setText("Look on your band display.  Do you see the numbers "
								+ StateTracker.getDeviceCode());
						but_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dismissDialog(msg_dialog);
								tgbleManager.disconnect();
							}
						});
						but_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								tgbleManager.takeBond();
								mProgress.show();
								exeTimerTask("bond");
							}
						});
						break;
					case 3:
						cancelTimer();
						dismissDialog(msg_dialog);
						// Any result other than TGbondResultTokenAccepted is a failure: the link
						// is dropped, state is reset and the result string is mapped to a title
						// and text. An unlisted result leaves both strings empty. On acceptance,
						// only the timer and msg_dialog are cleared and mProgress stays up.
						if (!StateTracker.getBondResult().equals(
								"TGbondResultTokenAccepted")) {
							dismissDialog(mProgress);
							tgbleManager.disconnect();
							state.resetState();
							String title = "";
							String value = "";
							if ("TGbondResultErrorBondedNoMatch"
									.equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "Band did not receive any token.";
							} else if ("TGbondResultErrorBadTokenFormat"
									.equals(StateTracker.getBondResult())) {
								title = "Bond Rejected";
								value = "App token rejected by band.";
							} else if ("TGbondResultErrorTimeOut"
									.equals(StateTracker.getBondResult())) {
								title = "Bonding Error #4";
								value = "Timed out. Please try again. ";
							} else if ("TGbondResultErrorNoConnection"
									.equals(StateTracker.getBondResult())) {
								title = "Bonding Error #5";
								value = "No connection. Please try again. ";
							} else if ("TGbondResultErrorReadTimeOut"
									.equals(StateTracker.getBondResult())) {
								title = "Bonding Error #6";
								value = "Read timeout. Please try again.";
							} else if ("TGbondResultErrorReadBackTimeOut"
									.equals(StateTracker.getBondResult())) {
								title = "Bonding Error #7";
								value = "ReadBack timeout. Please try again. ";
							} else if ("TGbondResultErrorWriteFail"
									.equals(StateTracker.getBondResult())) {
								title = "Bonding Error #8";
								value = "Write failed.  Please try again. ";
							} else if ("TGbondResultErrorTargetIsAlreadyBonded"
									.equals(StateTracker.getBondResult())) {
								title = "Bond Rejected";
								value = "The target is already bonded. It must be cleared to connect to it.";
							} else if ("TGbondAppErrorNoPotentialBondDelegate"
									.equals(StateTracker.getBondResult())) {
								title = "Bond App Error";
								value = "No potential bond delegate.";
							} else if ("TGbondResultTokenReleased"
									.equals(StateTracker.getBondResult())) {
								title = "Token Released";
								value = "The token has been released.";
							} else if ("TGbondResultErrorUnSupportedHardware"
									.equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "The target is not a supported hardware.";
							} else if ("TGbondResultErrorTargetHasWrongSN"
									.equals(StateTracker.getBondResult())) {
								title = "Communication Error";
								value = "The target has the wrong S/N.";
							} else if ("TGbondResultErrorPairingRejected"
									.equals(StateTracker.getBondResult())) {
								title = "Pairing Error";
								value = "User rejected iOS pairing dialog.";
							} else if ("TGbondResultErrorSecurityMismatch"
									.equals(StateTracker.getBondResult())) {
								title = "Pairing Error";
								value = "Please open the Bluetooth settings on your phone, and delete/forget the target band.";
							}
							if (tgbleManager.getBondToken() == null) {
								msg_dialog = createNoTokenDialog(title, value);
								msg_dialog.show();
							} else {
								msg_dialog = createHasTokenDialog(title, value);
								msg_dialog.show();
							}
						}
						break;
					case 4:
						Log.i(TAG, "Bond token: " + msg.obj);
						break;
					}
					break;
				case 6:// error
					Log.i(TAG, "Error: " + msg.obj);
					break;
				// Confirms a write to the band. The flags are checked in the order alarm, goal,
				// timer, and the first one found set is handled and cleared. setAlarmGoalTimer
				// raises only one flag per call.
				case 113:
					Log.i(TAG, "alarm_isset_success: " + msg.obj);
					dismissDialog(mProgress);
					if (alarm_isset_success) {
						Log.i(TAG, "alarm_isset_success: " + msg.obj);
						alarm_isset_success = false;
						// alarm_isopen true means the request was the switch-off, so success turns
						// the switch off. Otherwise the new time, its value and the next ring
						// moment from nextMillis are saved and the switch turns on.
						if (alarm_isopen) {
							img_alarm.setImageDrawable(getResources()
									.getDrawable(R.drawable.off));
							editor.putBoolean("alarm_isopen", false);
						} else {
							if ("".equals(hour) && "".equals(minite)) {
								tv_alarm.setText("");
							} else {
								tv_alarm.setText(new StringBuilder().append(hour)
										.append(":").append(minite).toString());
							}
							img_alarm.setImageDrawable(getResources()
									.getDrawable(R.drawable.on));
							editor.putBoolean("alarm_isopen", true);
							editor.putInt("value", value);
							editor.putString("hour", hour);
							editor.putString("minite", minite);
							editor.putLong("alarm_ring", nextMillis(Integer.parseInt(hour),
									Integer.parseInt(minite), 0));
						}
						editor.commit();
						Toast.makeText(SettingActivity.this,
								"Set Alarm completed.", Toast.LENGTH_LONG)
								.show();
						StateTracker.reSetConnFailedCount();
					} else if (goal_isset_success) {
						Log.i(TAG, "goal_isset_success: " + msg.obj);
						goal_isset_success = false;
						editor.putString("total_sleep", sleep);
						editor.putString("total_step", step);
						editor.putString("total_calories", calories);
						editor.putString("total_distance", distance);
						editor.commit();
					} else if (timer_isset_success) {
						Log.i(TAG, "timer_isset_success: " + msg.obj);
						// The first confirmed timer write clears is_app_first, both in the field
						// and in preferences.
						is_app_first = false;
						editor.putBoolean("is_app_first", false);
						editor.commit();
						timer_isset_success = false;
						// timer_isopen true means the request stopped the timer. Otherwise
						// hours:minites:seconds, the end time that setAlarmGoalTimer computed, is
						// saved together with the moment it falls on.
						if (timer_isopen) {
							img_timer.setImageDrawable(getResources()
									.getDrawable(R.drawable.off));
							editor.putBoolean("timer_isopen", false);
							System.out.println("setTimer closed successed");
						} else {
							img_timer.setImageDrawable(getResources()
									.getDrawable(R.drawable.on));
							editor.putBoolean("timer_isopen", true);
							editor.putInt("hours", hours);
							editor.putInt("minites", minites);
							editor.putInt("seconds", seconds);
							editor.putLong("timer_end", nextMillis(hours, minites, seconds));
							System.out.println("setTimer open successed");
						}
						editor.commit();
						Toast.makeText(SettingActivity.this,
								"Set Timer completed.", Toast.LENGTH_LONG)
								.show();
						StateTracker.reSetConnFailedCount();
					}
					break;
				// After state.syncBand, sends whichever function StateTracker holds (alarm, goal
				// or timer) through setAlarmGoalTimer, which raises the flag that case 113 reads.
				case 107:// battery level
					System.out.println("MSG_BATTERY_LEVEL");
					state.syncBand();
					setAlarmGoalTimer();
					break;
				case 123:
					System.out.println("in settings============");
					break;
				default:
					break;
				}
			}
		};
		init();
		ExitApplication.getInstance().addActivity(this);
		setLinster();
		setValue();

	}

	// Arms a single 15-second timeout. The type string chooses the message: "connect", "scan" or
	// "bond". Any other string posts a message whose what is 0, which the handler ignores. The
	// task runs on the Timer's own thread, so it only posts to handler.
	private void exeTimerTask(final String type) {
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				if (type.equals("connect")) {
					message.what = AppConstants.DEVICE_CONNECT_TIMEOUT;
				} else if (type.equals("scan")) {
					message.what = AppConstants.DEVICE_SCAN_TIMEOUT;
				} else if (type.equals("bond")) {
					message.what = AppConstants.DEVICE_BOND_TIMEOUT;
				}
				handler.sendMessage(message);
			}
		};
		// A new Timer replaces the field. An earlier one keeps running unless cancelTimer ran
		// first, as in the bond steps.
		timer = new Timer();
		timer.schedule(timerTask, 15000);
	}

	// Accepts null and dialogs that are not showing, so it can be called before a dialog was ever
	// created.
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// The moment the clock next shows hour:minute:second, today or else tomorrow: when the band
	// rings an alarm or ends a timer it has just taken.
	private static long nextMillis(int hour, int minute, int second) {
		Time now = new Time();
		now.setToNow();
		Time next = new Time();
		next.set(second, minute, hour, now.monthDay, now.month, now.year);
		// An equal time counts as passed: asking at exactly 07:30:00 for 07:30:00 gives tomorrow's
		// 07:30:00.
		if (next.toMillis(false) <= now.toMillis(false)) {
			next.monthDay++;
		}
		// normalize carries an overflowing day into the next month, so day 32 of January becomes 1
		// February. It returns the moment in milliseconds.
		return next.normalize(false);
	}

	// Timer.cancel drops any pending task and ends the timer thread. The field keeps the cancelled
	// Timer, and a later cancel on it has no effect.
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	// 获取设置信息
	public void setValue() {
		// Loads each stored choice into the fields and paints the switches and labels. An alarm
		// never chosen has empty hour and minite and a value of 0.
		value = share.getInt("value", 0);// day
		hour = share.getString("hour", "");// hour
		minite = share.getString("minite", "");// Minite
		alarm_isopen = share.getBoolean("alarm_isopen", false);// 闹钟

		if (alarm_isopen) {
			img_alarm.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			img_alarm
					.setImageDrawable(getResources().getDrawable(R.drawable.off));
		}
		// Both strings empty means no alarm was chosen. The label stays blank, and the alarm
		// switch ignores taps while it is blank.
		if ("".equals(hour) && "".equals(minite)) {
			tv_alarm.setText("");
		} else {
			tv_alarm.setText(new StringBuilder().append(hour).append(":")
					.append(minite).toString());
		}
		// A saved alarm with value 0 is switched off in preferences once the moment it rings has
		// passed. That moment (alarm_ring) was saved when the band took the alarm: an alarm at
		// 07:30 set at 22:00 rings at 07:30 the next morning, and stays on until then.
		if ((!"".equals(hour) || !"".equals(minite)) && value == 0) {
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			if (t.toMillis(false) >= share.getLong("alarm_ring", 0)) {
				img_alarm.setImageDrawable(getResources().getDrawable(
						R.drawable.off));
				editor.putBoolean("alarm_isopen", false);
				editor.commit();
			}
		}
		timer_hour = share.getString("timer_hour", "");// 计时器小时
		time_minite = share.getString("time_minite", "");// 计时器分钟
		// With these defaults, a fresh install shows an auto-sync time of 00:30.
		sync_hour = share.getString("sync_hour", "0");// 自动同步小时
		sync_minite = share.getString("sync_minite", "30");// 自动同步分钟
		sync_isopen = share.getBoolean("sync_isopen", false);// 同步是否打开
		timer_isopen = share.getBoolean("timer_isopen", false);// 计时器是否打开
		sound_isopen = share.getBoolean("sound_isopen", false);// 声音是否打开
		wifi_isonly = share.getBoolean("wifi_isonly", true);// 是否仅WiFi

		// 00 is simply zero. These three ints are the saved timer end time of day.
		hours = share.getInt("hours", 00);// 取得hours
		minites = share.getInt("minites", 00);// 取得minites
		seconds = share.getInt("seconds", 00);// 取得seconds

		System.out.println("hours:" + hours + "  minites:" + minites + "  seconds:"
				+ seconds);

		if (timer_isopen) {
			img_timer.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			img_timer
					.setImageDrawable(getResources().getDrawable(R.drawable.off));
		}
		if (wifi_isonly) {
			img_wifi_only.setImageDrawable(getResources().getDrawable(
					R.drawable.on));
		} else {
			img_wifi_only.setImageDrawable(getResources().getDrawable(
					R.drawable.off));
		}
		if (sync_isopen) {
			img_auto_sync.setImageDrawable(getResources().getDrawable(
					R.drawable.on));
		} else {
			img_auto_sync.setImageDrawable(getResources().getDrawable(
					R.drawable.off));
		}
		if (sound_isopen) {
			img_sound.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			img_sound.setImageDrawable(getResources()
					.getDrawable(R.drawable.off));
		}
		// Both sync strings are empty only if empty strings were stored, since the defaults are
		// "0" and "30". The "00" pattern pads each part to two digits, so 7 and 5 show as 07:05.
		if ("".equals(sync_hour) && "".equals(sync_minite)) {
			tv_auto_sync.setText("00:30");
		} else {
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00");
			int h = Integer.parseInt(sync_hour);
			int m = Integer.parseInt(sync_minite);
			sync_minite = df.format(m);
			sync_hour = df.format(h);
			tv_auto_sync
					.setText(new StringBuilder().append(sync_hour).append(":")
							.append(sync_minite).toString());
		}

		// An unset timer keeps a blank label, and img_timer ignores taps while it is blank.
		if ("".equals(timer_hour) && "".equals(time_minite)) {
			tv_timer.setText("");
		} else {
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00"); // 若要显示0的话，请填个0进去
			int h = Integer.parseInt(timer_hour);
			int m = Integer.parseInt(time_minite);
			time_minite = df.format(m);
			timer_hour = df.format(h);
			tv_timer.setText(new StringBuilder().append(timer_hour).append(":")
					.append(time_minite).toString());
		}
		// hours:minites:seconds is the timer's end time of day, and timer_end the moment it ends,
		// both saved when it was started. Once the clock reaches that moment, the stored flag is
		// cleared. For example, a timer started at 23:50:12 for 00:25 ends at 00:15:12 the next
		// day, and stays on until then.
		if (!"".equals(timer_hour) || !"".equals(time_minite)) {
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			if (t.toMillis(false) >= share.getLong("timer_end", 0)) {
				img_timer.setImageDrawable(getResources().getDrawable(
						R.drawable.off));
				editor.putBoolean("timer_isopen", false);
				editor.commit();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// With no Bluetooth adapter the band cannot be reached, so the screen closes.
		if (mBluetoothAdapter == null) {
			finish();
		}
	}

	// 各种监听方法
	public void setLinster() {
		// Closing the device list in any way, including a tap outside it, stops the scan.
		Select_dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						tgbleManager.candidateStopScan();
					}
				});
		// 返回
		img_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// 闹钟
		img_alarm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Ignored while no alarm time is shown. It reloads the saved alarm so the toggle
				// starts from stored state. start_operator then sends a switch-off if the alarm is
				// on, or the stored time if it is off.
				if (!tv_alarm.getText().toString().equals("")) {
					StateTracker.setFunction("alarm");
					alarm_isopen = share.getBoolean("alarm_isopen", false);
					value = share.getInt("value", 0);// day
					hour = share.getString("hour", "");// hour
					minite = share.getString("minite", "");// Minite
					start_operator();
				}
			}
		});
		// 计时器
		img_timer.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Ignored while no timer duration is shown. The saved on flag decides whether
				// setAlarmGoalTimer stops the timer or starts it.
				if (!tv_timer.getText().toString().equals("")) {
					StateTracker.setFunction("timer");
					timer_isopen = share.getBoolean("timer_isopen", false);
					start_operator();
				}
			}
		});
		// 自动同步开关
		img_auto_sync.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				System.out.println("tv_auto_sync:" + tv_auto_sync.getText());
				// Ignored while the label is blank or 00:00. Turning auto-sync on also starts
				// SyncService with start_flg "setting_autotimer"; turning it off only saves the
				// flag.
				if (!"".equals(tv_auto_sync.getText().toString())
						&& !"00:00".equals(tv_auto_sync.getText().toString())) {
					sync_isopen = share.getBoolean("sync_isopen", false);
					if (sync_isopen) {
						img_auto_sync.setImageDrawable(getResources()
								.getDrawable(R.drawable.off));
						sync_isopen = false;
						editor.putBoolean("sync_isopen", false);
						editor.commit();
					} else {
						img_auto_sync.setImageDrawable(getResources()
								.getDrawable(R.drawable.on));
						sync_isopen = true;
						editor.putBoolean("sync_isopen", true);
						editor.commit();
						startService(new Intent(SettingActivity.this,
								SyncService.class).putExtra("start_flg",
								"setting_autotimer"));
					}
				}
			}
		});
		img_wifi_only.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// wifiOnly holds the wifi_isonly flag. It defaults to true, as in setValue.
				boolean wifiOnly = share.getBoolean("wifi_isonly", true);
				if (wifiOnly) {
					img_wifi_only.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					editor.putBoolean("wifi_isonly", false);
					editor.commit();
				} else {
					img_wifi_only.setImageDrawable(getResources().getDrawable(
							R.drawable.on));
					editor.putBoolean("wifi_isonly", true);
					editor.commit();
				}
			}
		});
		img_sound.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The saved flag, not the field, decides the new state, so the switch always
				// follows preferences.
				boolean sound_isopens = share.getBoolean("sound_isopen", false);
				if (sound_isopens) {
					img_sound.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					editor.putBoolean("sound_isopen", false);
					editor.commit();
				} else {
					img_sound.setImageDrawable(getResources().getDrawable(
							R.drawable.on));
					editor.putBoolean("sound_isopen", true);
					editor.commit();
				}
				System.out.println("sound_isopens:"
						+ share.getBoolean("sound_isopen", false));
			}
		});
		// 到个人设置
		img_profile.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,
						ProfileActivity.class);
				startActivity(intent);
			}
		});
		// 到闹钟设置
		alarm_select.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,
						AlarmActivity.class);
				// Request code 1; the chosen alarm comes back through onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		// 到目标设置
		img_goal.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,
						GoalActivity.class);
				startActivity(intent);
			}
		});
		// 设置计时器
		timer_select.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A 24-hour TimePicker used as a duration of hours and minutes from now. It starts
				// from the saved value, or 00:01 when none is stored.
				dismissDialog(msg_dialog);
				View view = LayoutInflater.from(SettingActivity.this).inflate(
						R.layout.dialog_auto_sync, null);
				msg_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.show();
				ImageView img_ok = (ImageView) view.findViewById(R.id.img_ok);
				TimePicker timePicker = (TimePicker) view
						.findViewById(R.id.timer_pick);
				timePicker.setIs24HourView(true);
				timer_hour = share.getString("timer_hour", "0");
				time_minite = share.getString("time_minite", "1");
				System.out.println("timer_hour:" + timer_hour
						+ "    time_minite:" + time_minite);
				if ("".equals(timer_hour)) {
					timer_hour = "0";
				}
				if ("".equals(time_minite)) {
					time_minite = "1";
				}
				int h = Integer.parseInt(timer_hour);
				int m = Integer.parseInt(time_minite);
				DecimalFormat df = new DecimalFormat();
				df.applyPattern("00"); // 若要显示0的话，请填个0进去
				time_minite = df.format(m);
				timer_hour = df.format(h);
				timePicker.setCurrentHour(h);
				timePicker.setCurrentMinute(m);
				// OK saves the picked duration and turns the timer switch off, both in preferences
				// and on screen. The user must then tap the switch to send it to the band.
				img_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (msg_dialog != null && msg_dialog.isShowing()) {
							msg_dialog.dismiss();
						}
						tv_timer.setText(new StringBuilder().append(timer_hour)
								.append(":").append(time_minite).toString());
						is_app_first = share.getBoolean("is_app_first", true);
						editor.putBoolean("timer_isopen", false);
						editor.commit();
						img_timer.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						editor.putString("timer_hour", timer_hour);
						editor.putString("time_minite", time_minite);
						editor.commit();
					}

				});
				timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
						// A pick of 00:00 is ignored, so the last non-zero value is kept; for
						// example, moving from 00:05 to 00:00 still saves 00:05.
						if (arg1 == 0 && arg2 == 0) {
							System.out.println("arg1:" + arg1 + "arg2:" + arg2);
						} else {
							msg_dialog.setTitle("Set Timer");
							DecimalFormat df = new DecimalFormat();
							df.applyPattern("00"); // 若要显示0的话，请填个0进去
							time_minite = df.format(arg2);
							timer_hour = df.format(arg1);
						}
					}
				});
			}
		});
		// 设置自动同步时间
		auto_sync_select.setOnClickListener(new OnClickListener() {
			// Works like the timer picker but starts from 00:30. Saving also turns auto-sync on
			// and starts SyncService with the auto-timer flag.
			public void onClick(View arg0) {
				if (msg_dialog != null && msg_dialog.isShowing()) {
					msg_dialog.dismiss();
				}
				sync_hour = share.getString("sync_hour", "0");
				sync_minite = share.getString("sync_minite", "30");
				View view = LayoutInflater.from(SettingActivity.this).inflate(
						R.layout.dialog_auto_sync, null);
				msg_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.show();
				ImageView img_ok = (ImageView) view.findViewById(R.id.img_ok);
				TimePicker timePicker = (TimePicker) view
						.findViewById(R.id.timer_pick);
				timePicker.setIs24HourView(true);
				sync_hour = share.getString("sync_hour", "0");
				sync_minite = share.getString("sync_minite", "30");
				System.out.println("sync_hour:" + sync_hour + "    sync_minite:"
						+ sync_minite);
				if ("".equals(sync_hour)) {
					sync_hour = "0";
				}
				if ("".equals(sync_minite)) {
					sync_minite = "30";
				}
				int h = Integer.parseInt(sync_hour);
				int m = Integer.parseInt(sync_minite);
				DecimalFormat df = new DecimalFormat();
				df.applyPattern("00"); // 若要显示0的话，请填个0进去
				sync_minite = df.format(m);
				sync_hour = df.format(h);
				timePicker.setCurrentHour(h);
				timePicker.setCurrentMinute(m);
				img_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissDialog(msg_dialog);
						tv_auto_sync.setText(new StringBuilder().append(sync_hour)
								.append(":").append(sync_minite).toString());
						editor.putBoolean("sync_isopen", true);
						editor.commit();
						img_auto_sync.setImageDrawable(getResources()
								.getDrawable(R.drawable.on));
						editor.putString("sync_minite", sync_minite);
						editor.putString("sync_hour", sync_hour);
						editor.commit();
						startService(new Intent(SettingActivity.this,
								SyncService.class).putExtra("start_flg",
								"setting_autotimer"));
					}

				});
				timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
						// With the hour at 0, minutes under 30 snap up to 30: picking 00:10 moves
						// the picker and the saved value to 00:30.
						if (arg1 == 0) {
							if (arg2 < 30) {
								arg0.setCurrentMinute(30);
								arg1 = 0;
								arg2 = 30;
							}
						}
						if (arg1 == 0 && arg2 == 0) {
							System.out.println("arg1:" + arg1 + "arg2:" + arg2);
						} else {
							DecimalFormat df = new DecimalFormat();
							df.applyPattern("00"); // 若要显示0的话，请填个0进去
							sync_minite = df.format(arg2);
							sync_hour = df.format(arg1);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is handled as a new alarm: value, hour and minite come from the extras.
		// alarm_isopen is forced false so that start_operator sends the time, not a switch-off.
		switch (resultCode) {
		case Activity.RESULT_OK:
			StateTracker.setFunction("alarm");
			alarm_isopen = false;
			value = data.getIntExtra("value", 0);
			hour = data.getStringExtra("hour");
			minite = data.getStringExtra("minite");
			start_operator();
			break;
		default:
			break;
		}
	}

	// 初始化
	public void init() {
		// Loads the font from the app's assets for the screen title.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");
		img_profile = (ImageView) findViewById(R.id.img_profile);
		img_goal = (ImageView) findViewById(R.id.img_goal);
		alarm_select = (ImageView) findViewById(R.id.alarm_select);
		img_alarm = (ImageView) findViewById(R.id.img_alarm);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		img_wifi_only = (ImageView) findViewById(R.id.img_wifi_only);
		img_timer = (ImageView) findViewById(R.id.img_timer);
		timer_select = (ImageView) findViewById(R.id.timer_select);
		auto_sync_select = (ImageView) findViewById(R.id.auto_sync_select);
		img_auto_sync = (ImageView) findViewById(R.id.img_auto_sync);
		img_set = (ImageView) findViewById(R.id.img_set);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_alarm = (TextView) findViewById(R.id.tv_alarm);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_auto_sync = (TextView) findViewById(R.id.tv_auto_sync);
		settingTv = (TextView) findViewById(R.id.setting_title_tv);
		settingTv.setTypeface(fontFace);
		// 扫描完成的dialog
		View view = LayoutInflater.from(SettingActivity.this).inflate(
				R.layout.dialog_select, null);
		// Select_dialog and its list are built once here and reused for every scan. start_operator
		// gives the list a new adapter each time.
		list_select = (ListView) view.findViewById(R.id.list_select);
		Select_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
		Select_dialog.setContentView(view);
		mProgress = new ProgressDialog(this, R.style.dialog);
		mProgress.setMessage("Connecting");
		mProgress.setCancelable(false);
	}

	private void start_operator() {
		// Checks run in this order. A running auto-sync blocks the action with a toast. A bonded
		// band gets the setting sent at once. With Bluetooth off, the user is offered the system
		// Bluetooth settings. More than 3 failed connections, for example 4, shows a notice and
		// resets the count, so the next tap connects. Otherwise a connection starts.
		if (state.isAutoSync()) {
			Toast.makeText(SettingActivity.this, "in auto syncing",
					Toast.LENGTH_LONG).show();
		} else {
			if (state.isBonedState()) {
				state.syncBand();
				setAlarmGoalTimer();
			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					dismissDialog(msg_dialog);
					View view = LayoutInflater.from(SettingActivity.this).inflate(
							R.layout.dialog_bond, null);
					msg_dialog = new Dialog(SettingActivity.this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(view);
					msg_dialog.show();
					dismissDialog(mProgress);
					TextView msg1 = (TextView) view.findViewById(R.id.msg);
					msg1.setText(getString(R.string.msg_bluetooth_off));
					ImageView but_ok = (ImageView) view
							.findViewById(R.id.img_ok_two);
					ImageView but_cancle = (ImageView) view
							.findViewById(R.id.img_cancle_two);
					but_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismissDialog(msg_dialog);
						}
					});
					but_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
							Intent intent = new Intent();
							intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivity(intent);
						}
					});
				} else {
					if (StateTracker.getConnFailedCount() > 3) {
						msg_dialog = createDialog(
								getString(R.string.msg_failed_connect_manytimes), "");
						msg_dialog.show();
						StateTracker.reSetConnFailedCount();
					} else {
						mProgress.setMessage(getString(R.string.msg_connecting));
						// With no bond token, isretry decides: true (set by a Retry button)
						// reconnects straight away, and false scans for bands. With a token held,
						// it always reconnects without scanning.
						if (tgbleManager.getBondToken() == null) {
							if (isretry) {
								isretry = false;
								state.connAndBond();
								startSyncService();
								mProgress.show();
								exeTimerTask("connect");
							} else {
								mProgress_searching = new ProgressDialog(this,
										R.style.dialog);
								mProgress_searching
										.setMessage(getString(R.string.msg_searching_bonds));
								mProgress_searching.setCancelable(false);
								mProgress_searching.show();
								// The scan timeout is armed before the scan starts. The first
								// device found cancels it in handler case 5.
								exeTimerTask("scan");
								state.scanBand();
								startSyncService();
								// A new adapter also replaces mLeDevices with an empty list, so
								// each scan starts with no devices listed.
								mLeDeviceListAdapter = new LeDeviceListAdapter();
								list_select.setAdapter(mLeDeviceListAdapter);
								list_select
										.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> arg0, View arg1,
													int arg2, long arg3) {
												// arg2 is the tapped row, which is the same index in
												// mLeDevices.
												device = mLeDevices.get(arg2);
												dismissDialog(msg_dialog);
												View view = LayoutInflater.from(
														SettingActivity.this)
														.inflate(
																R.layout.dialog_two_button,
																null);
												msg_dialog = new Dialog(
														SettingActivity.this,
														R.style.dialog1);
												msg_dialog.setCancelable(false);
												msg_dialog.setContentView(view);
												msg_dialog.show();
												dismissDialog(Select_dialog);
												TextView tv = (TextView) view
														.findViewById(R.id.tv_value);
												ImageView ok = (ImageView) view
														.findViewById(R.id.img_ok_two);
												ImageView cancle = (ImageView) view
														.findViewById(R.id.img_cancle_two);
												tv.setText("Are you sure you would like to connect to "
														+ device.getName()
														+ " "
														+ device.getAddress() + " ?");
												ok.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// The chosen address is stored under device_address.
														// The manager is then closed, and connect and bond
														// start under a 15-second connect timeout.
														editor.putString(
																"device_address",
																device.getAddress());
														editor.commit();
														dismissDialog(msg_dialog);
														tgbleManager.close();
														state.connAndBond();
														startSyncService();
														mProgress.show();
														exeTimerTask("connect");
													}
												});
												cancle.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dismissDialog(Select_dialog);
														dismissDialog(msg_dialog);
													}
												});
											}
										});
							}
						} else {
							// A held token skips scanning and clears isretry before reconnecting.
							isretry = false;
							state.connAndBond();
							startSyncService();
							mProgress.show();
							exeTimerTask("connect");
						}
					}
				}
			}
		}

	}

	private void startSyncService() {
		// Plain start with no extras; setAlarmGoalTimer uses the overload below to pass its data.
		Intent intent = new Intent(SettingActivity.this, SyncService.class);
		startService(intent);
	}

	private void startSyncService(Intent intent) {
		startService(intent);
	}

	private void setAlarmGoalTimer() {
		// Sends the function that StateTracker holds as SyncService extras. For alarm, goal and
		// timer it raises the success flag that handler case 113 reads. Any other function name
		// sends nothing.
		if (StateTracker.getFunction().equals("alarm")) {
			mProgress.setMessage(getString(R.string.msg_set_alarm));
			mProgress.show();
			int[] alarmParas;
			// alarm_isopen true sends this fixed triple, which case 113 then treats as the
			// switch-off. Otherwise it sends the parsed hour, minute and value.
			if (alarm_isopen) {
				alarmParas = new int[] { 25, 11, 1213 };
			} else {
				alarmParas = new int[] { Integer.parseInt(hour),
						Integer.parseInt(minite), value };
			}
			Bundle bundle = new Bundle();
			bundle.putIntArray("alarm", alarmParas);
			Intent intent = new Intent(SettingActivity.this, SyncService.class);
			intent.putExtras(bundle);
			startSyncService(intent);
			alarm_isset_success = true;
		} else if (StateTracker.getFunction().equals("goal")) {
			mProgress.setMessage(getString(R.string.msg_set_goal));
			mProgress.show();
			goal_isset_success = true;
			Intent intent = new Intent(SettingActivity.this, SyncService.class);
			// step is sent as an int under the "step" extra.
			intent.putExtra("step", Integer.parseInt(step));
			startSyncService(intent);
		} else if (StateTracker.getFunction().equals("timer")) {
			mProgress.setMessage(getString(R.string.msg_set_timer));
			mProgress.show();
			int[] alarmParas;
			// timer_isopen true sends this fixed triple to stop the timer; otherwise the end time
			// of day is computed from the duration.
			if (timer_isopen) {
				System.out.println("stop timer");
				alarmParas = new int[] { 25, 66, 77 };
				timer_isset_success = true;
			} else {
				timer_isset_success = true;
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				int h = t.hour; // 0-23
				int m = t.minute;
				int s = t.second;
				// Adds the duration to the current clock time and keeps the seconds. For example,
				// 14:50:20 plus 01:25 gives 15:75, which carries to 16:15:20, and 23:40 plus 00:30
				// gives 23:70, then 24:10, then 00:10. Picker hours are 0–23, so hours is at most
				// 47 and one subtraction is enough.
				hours = Integer.parseInt(timer_hour) + h;
				minites = Integer.parseInt(time_minite) + m;
				seconds = s;
				if (minites >= 60) {
					hours = hours + 1;
					minites = minites - 60;
				}
				if (hours >= 24) {
					hours = hours - 24;
				}
				System.out.println("hours:" + hours + "    minites:" + minites);
				System.out.println("start timer");
				alarmParas = new int[] { hours, minites, seconds };
			}
			Bundle bundle = new Bundle();
			bundle.putIntArray("timer", alarmParas);
			Intent intent = new Intent(SettingActivity.this, SyncService.class);
			intent.putExtras(bundle);
			startSyncService(intent);
		}
	}

	// Arguments are the message, then the title; an empty title hides the title view. Unlike the
	// two builders below, it does not show the dialog, so the caller must call show.
	public Dialog createDialog(String value, String title) {
		dismissDialog(msg_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setContentView(view);
		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		ImageView img = (ImageView) view.findViewById(R.id.img_ok);
		tv.setText(value);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if ("".equals(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		msg_dialog.setCancelable(false);
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});
		return msg_dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hands this screen's handler to SyncService each time the screen becomes visible, so
		// service messages reach these dialogs.
		SyncService.setClientHandler(handler);
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(
		Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		// Each onStart registers a new receiver, so this unregisters the one registered by the
		// matching onStart.
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy--------------setting_before");
		ExitApplication.getInstance().removeActivity(this);
		// A pending timeout would otherwise show its dialog on this finished screen.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	// Already showing when returned, so a caller's extra show() has no further effect. Retry sets
	// isretry, so start_operator reconnects without scanning.
	public Dialog createHasTokenDialog(String title, String value) {
		dismissDialog(msg_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_unbond_fail, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view);
		msg_dialog.show();
		ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
		ImageView but_cancle = (ImageView) view.findViewById(R.id.but_cancle);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		tv_msg.setText(title);
		tv_value.setText(value);
		but_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isretry = true;
				dismissDialog(msg_dialog);
				start_operator();
			}
		});
		but_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
			}
		});
		return msg_dialog;
	}

	// Already showing when returned. Retry sets isretry to reconnect directly. Another leaves
	// isretry as it is, which with no token and isretry false starts a fresh scan.
	public Dialog createNoTokenDialog(String title, String value) {
		dismissDialog(msg_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_bondfailed, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view);
		msg_dialog.show();
		ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
		ImageView but_another = (ImageView) view.findViewById(R.id.but_another);
		ImageView but_cancle = (ImageView) view.findViewById(R.id.but_cancle);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		tv_msg.setText(title);
		tv_value.setText(value);
		but_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
			}
		});
		but_another.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
				start_operator();
			}
		});
		but_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isretry = true;
				dismissDialog(msg_dialog);
				start_operator();
			}
		});
		return msg_dialog;
	}

	// Lists scanned bands from the outer mLeDevices list, which the select dialog's ListView
	// shows.
	private class LeDeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = SettingActivity.this.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device) {
			// A band reported more than once during a scan gets only one row.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row caches its views in a ViewHolder tag, and a reused row
			// reads them back.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) view.findViewById(R.id.img1);
				viewHolder.img2 = (ImageView) view.findViewById(R.id.img2);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			BluetoothDevice device = mLeDevices.get(i);
			String deviceName = device.getName();
			String deviceAddress = device.getAddress();
			// img2 is hidden on every row.
			viewHolder.img2.setVisibility(View.GONE);
			// A device without a name gets a blank row that still responds to taps.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName + "," + deviceAddress);
			} else
				viewHolder.deviceName.setText("");

			return view;
		}
	}

	String level_value;
	// For alarm and timer, these hold the state before the requested toggle. setAlarmGoalTimer and
	// case 113 read them to choose between switching off and sending a new time.
	boolean alarm_isopen = false;
	boolean timer_isopen = false;
	boolean sync_isopen = false;
	boolean sound_isopen = false;
	boolean wifi_isonly = true;
	// Sent as the alarm's third number and saved under "value". setValue expires only alarms whose
	// value is 0.
	int value;
	String hour;
	String minite;
	String sync_hour;
	String sync_minite;
	String timer_hour;
	String time_minite;
	// 闹钟，目标，计时器 是否成功
	boolean alarm_isset_success = false;
	boolean goal_isset_success = false;
	boolean timer_isset_success = false;
	// Set only by the Retry buttons. start_operator reads it and clears it on the next connect
	// attempt.
	boolean isretry = false;
	// Timer end time of day, computed in setAlarmGoalTimer and saved by case 113.
	int hours;
	int minites;
	int seconds;
	boolean is_app_first = true;
	// 目标值
	String sleep;
	// step is parsed as an int when a goal is sent; all four are saved on confirmation.
	String step;
	String calories;
	String distance;
	// Bluetooth-----------------------------------
	public TGBleManager tgbleManager;
	private Handler handler;
	WifiManager wifiManager;
	private ListView list_select;
	TextView settingTv;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	// One timeout at a time: only the Timer last stored here can be cancelled by cancelTimer.
	private Timer timer;
	private TimerTask timerTask;

}
