/*
 * Lets the user edit a fitness band profile (birth date, gender, wrist, 24-hour clock, units,
 * height, weight, walk and run stride lengths) and sends it to a band over Bluetooth LE. setValue
 * loads each stored preference into a stored field and a matching "_change" field, the listeners
 * change only the "_change" fields, and the set button runs checkItems and then start_operator.
 * start_operator scans, connects and bonds, or sends the profile, depending on bond state, retry
 * flag and failure count. SyncService posts progress messages to the handler registered in
 * onStart, which moves the flow on and arms 15-second timeouts through exeTimerTask. Only when the
 * band reports success are the edited values committed to preferences and copied into the stored
 * fields.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.Profile;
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
 * Most settings live in two fields: the value last confirmed by the band and saved, and a
 * "_change" twin holding the user's pending edit. checkItems and the success branch of the handler
 * compare and reconcile the two.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ProfileActivity extends CommonActivity {
	static final String TAG = "ProfileActivity";

	// True until a date is picked on this screen; the birth picker reads it to choose where its
	// start date comes from.
	private boolean isfirst = true;
	private ImageView img_back, img_birth, img_set,img_is24,img_isunits;
	private TextView tv_birth;
	private Handler handler;
	private ListView list_select;
	private Button but_gender_left, but_gender_right, but_wrist_left,
			but_wrist_right;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	// Feet and inches as typed, filled by checkItems in imperial mode and saved only after the
	// band accepts the profile.
	private int height_foot_change, height_inch_change;
	private BluetoothDevice device;
	// Set by the retry buttons of the timeout dialogs so that start_operator reconnects to the
	// saved band instead of scanning again; cleared when the connect branch runs.
	boolean isretry = false;
	private String  weight, user_name, user_name_change,
			birth, birth_change, weight_change;
	// isImperialUnit follows the units toggle rather than the saved setting, and decides which
	// height inputs are shown and how checkItems reads height.
	private Boolean gender_change, wrist_change, is24_change,isunits_change,isImperialUnit;
	
	  private Button but_auto_walk, but_manual_walk, but_auto_run, but_manual_run;
	 private EditText edt_height, edt_weight, edt_username,
      		edt_walk_length, edt_run_length;
	  private Boolean  gender, wrist, is24,isunits;
	  InputMethodManager manager;
	 private BluetoothAdapter mBluetoothAdapter;
	 // Cleared at the start of every attempt and set when the band's profile response arrives.
	 boolean setProfile_success=false;
	 public TGBleManager tgbleManager;
	 // Saved auto or manual stride modes; when a mode is auto, the matching length sent and saved
	 // is 0.
	 boolean walk_is_auto=true;
	 boolean run_is_auto=true;
	 private Boolean walk_is_auto_change,run_is_auto_change;
	 // walk_length_manual and run_length_manual only fill the edit fields, so the last manual
	 // stride stays visible after auto has been chosen.
	 private int height, height_change, walk_length, walk_length_change,
	            run_length, run_length_change,walk_length_manual,run_length_manual,height_foot,height_inch;
	 // True after setNewProfile and false after setOldProfile; the success branch reads it to
	 // decide whether the pending or the stored values get persisted.
	 boolean setprofile_isnew=false;
	 private EditText edt_height_foot,edt_height_inch;
	 private LinearLayout ll_imperialUnit;
	/**
	 * Broadcast Receiver To received the HOME Key Event When Pressed current
	 * Application Goes to Back Ground
	 **/
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	// The searching dialog is built anew for each scan, while mProgress is built once in init and
	// reused with changing messages.
	private ProgressDialog mProgress_searching;
	private ProgressDialog mProgress;
	WifiManager wifiManager;
	int count_test=0;
	Dialog Select_dialog;
	TextView profileTv;
	// Schedules a one-shot 15000 ms task that posts a timeout code chosen by type ("connect",
	// "scan", "bond" or "profile") to the handler. Any incoming band message that advances the
	// flow must call cancelTimer first, or this timeout fires on top of it.
	private void exeTimerTask(final String type) {
		// The task runs on the Timer's own thread, so it only posts a Message and leaves all view
		// work to the handler on the main thread.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (type.equals("connect"))
					message.what = AppConstants.DEVICE_CONNECT_TIMEOUT;
				else if (type.equals("scan"))
					message.what = AppConstants.DEVICE_SCAN_TIMEOUT;
				else if (type.equals("bond"))
					message.what = AppConstants.DEVICE_BOND_TIMEOUT;
				else if (type.equals("profile"))
					message.what = AppConstants.MSG_PROFILE_SET_TIMEOUT;
				handler.sendMessage(message);
			}
		};

		// A cancelled Timer cannot schedule again, so each call creates a new one; the field keeps
		// only the most recent, which is the one cancelTimer stops.
		timer = new Timer();
		timer.schedule(timerTask, 15000);
	}

	private TimerTask timerTask;
	private Timer timer;

	// Accepts null and hidden dialogs, so callers can dismiss dialogs that may never have been
	// created, such as the searching dialog before the first scan.
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	// Timer.cancel drops the pending task; if it has not fired yet, no timeout message is posted.
	private void cancelTimer()
	{
		if (timer != null)
			timer.cancel();
	}
	// A single slot for the message, confirm or date dialog on screen; each builder dismisses the
	// old one before storing its replacement, so only one is shown at a time.
	static Dialog msg_dialog;

	// The device list is owned by the activity so the item click listener can index it; each new
	// adapter replaces it with an empty list.
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private ArrayList<BluetoothDevice> mLeDevices;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before setLinster and setValue, because both use the views and
		// Select_dialog it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_view);
		init();
		// Restarts the connection failure count each time the screen opens; start_operator stops
		// trying once it passes 3.
		StateTracker.reSetConnFailedCount();
		ExitApplication.getInstance().addActivity(this);
		setLinster();
		wifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		// share must be assigned before setValue reads it; the multi-process mode makes the
		// "obrozo" file reload changes written from another process.
		share = super.getSharedPreferences("obrozo", Activity.MODE_MULTI_PROCESS);
		editor = share.edit();
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	     // getAdapter returns null on a device without Bluetooth; onResume closes the screen in
	     // that case.
	     mBluetoothAdapter = bluetoothManager.getAdapter();
	        tgbleManager = TGBleManager.getInstance();
	         setValue();
		// Created on the main thread, so every message SyncService sends through it is handled on
		// the UI thread where dialogs can be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A candidate band was reported during a scan: the device list dialog is shown,
				// the searching dialog and scan timeout are dropped, and the device held by
				// StateTracker is added; the adapter skips duplicates.
				case 5:
					Log.i(TAG, "MSG_CANDIDATE_FOUND");
					Select_dialog.show();
					dismissDialog(mProgress_searching);
					cancelTimer();
					mLeDeviceListAdapter.addDevice(StateTracker
							.getBluetoothDevice());
					mLeDeviceListAdapter.notifyDataSetChanged();
					break;
				// Connected: the connect timeout is replaced by a bond timeout while the progress
				// dialog switches to "Bonding".
				case 1:
					Log.i(TAG, "BLE_STATE_CONNECTED");
					cancelTimer();
			         mProgress.setMessage("Bonding");
			          Log.i(TAG, "call SDK trybond method***");
					exeTimerTask("bond");
					break;
				// Bond progress is split by arg1: 2 asks the user to confirm a code, 3 carries the
				// final bond result, and 4 only logs the token.
				case 111:
					Log.i(TAG, "POTENTIAL_BOND");
					switch (msg.arg1) {
					// The band shows a code; the user confirms it here. OK calls takeBond and
					// rearms the bond timeout; cancel disconnects from the band.
					case 2:
						cancelTimer();
						dismissDialog(msg_dialog);
						View view = LayoutInflater.from(ProfileActivity.this)
								.inflate(R.layout.dialog_bond, null);
						// Not cancelable, so the dialog can only be closed through one of its two
						// buttons.
						msg_dialog = new Dialog(ProfileActivity.this, R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(view);
						msg_dialog.show();
						dismissDialog(mProgress);
						TextView msg1 = (TextView) view.findViewById(R.id.msg);
						msg1.setText("Look on your band display.  Do you see the numbers "
								+ StateTracker.getDeviceCode());
						ImageView but_ok = (ImageView) view
								.findViewById(R.id.img_ok_two);
						ImageView but_cancle = (ImageView) view
								.findViewById(R.id.img_cancle_two);
						but_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								tgbleManager.disconnect();
							}
						});
						but_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								Log.i(TAG, "call SDK takeBond method***");
								tgbleManager.takeBond();
								mProgress.show();
								Log.i(TAG, "ok button clicked---");
								exeTimerTask("bond");
							}
						});
						break;
					// On an accepted token the pending edits are loaded into the shared Profile
					// via setNewProfile; any other result disconnects and maps the result string
					// to a title and message. A result matching none of the branches leaves both
					// strings empty.
					case 3:
						Log.i(TAG, "Bond finish: " + msg.obj);
						cancelTimer();
						if (StateTracker.getBondResult().equals(
								"TGbondResultTokenAccepted")) {
							setNewProfile();
						} else {
							dismissDialog(mProgress);
							tgbleManager.disconnect();
							Log.i(TAG, "bond fail");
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
							// Without a bond token the failure dialog also offers to try another
							// band; with a token it offers only retry and cancel.
							if (tgbleManager.getBondToken() == null) {
								msg_dialog = createNoTokenDialog(title, value);
								msg_dialog.show();
							} else {
								Log.i(TAG, "has token");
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
				// Each connect timeout counts toward the failure limit checked by start_operator
				// before the link is dropped.
				case AppConstants.DEVICE_CONNECT_TIMEOUT:
					StateTracker.addConnFailedCount();
					dismissDialog(mProgress);
					tgbleManager.disconnect();
					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG, "has no token");
						msg_dialog = createNoTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else {
						Log.i(TAG, "has token");
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					}
					break;
				// Scan timed out with nothing chosen: the scan is stopped and every open dialog
				// closed. Retry calls start_operator without setting isretry, so with no token it
				// scans again.
				case AppConstants.DEVICE_SCAN_TIMEOUT:
					Log.i(TAG, "Scan_timeout,There is no device nearby");
					dismissDialog(mProgress_searching);
					dismissDialog(Select_dialog);
					dismissDialog(msg_dialog);
					tgbleManager.candidateStopScan();
					View view = LayoutInflater.from(ProfileActivity.this)
					.inflate(R.layout.scan_timeout, null);
                   msg_dialog = new Dialog(ProfileActivity.this, R.style.dialog1);
				   msg_dialog.setCancelable(false);
				   msg_dialog.setContentView(view);
			msg_dialog.show();
					ImageView but_retry = (ImageView) view
							.findViewById(R.id.but_retry);
					ImageView but_cancle = (ImageView) view
							.findViewById(R.id.but_cancle);		
					but_retry.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
							start_operator();
						}
					});
					but_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG, "cancle button clicked---");
							dismissDialog(msg_dialog);
						}
					});
					break;
				// Handled the same as a connect timeout: counts a failure, disconnects, and picks
				// the dialog by token presence.
				case AppConstants.DEVICE_BOND_TIMEOUT:
					StateTracker.addConnFailedCount();
					dismissDialog(mProgress);
					tgbleManager.disconnect();
					Log.i(TAG, "bond timeout");
					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG, "has no token");
						msg_dialog = createNoTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					} else {
						Log.i(TAG, "has token");
						msg_dialog = createHasTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					}
					break;
				// The band answered the profile write; the text of msg.obj decides success. Only
				// "TGSendSuccess" persists values; anything else puts the stored values back into
				// the shared Profile through setOldProfile.
				case 112:
					System.out.println("MSG_USER_PROFILE");
					Log.i(TAG, "Profile updated: " + msg.obj);
					setProfile_success=true;
					cancelTimer();
					dismissDialog(mProgress);
					dismissDialog(msg_dialog);
					dismissDialog(Select_dialog);
					if ("TGSendSuccess".equals(msg.obj.toString())) {
						// After setNewProfile the pending values were sent, so they are saved and
						// then copied into the stored fields; the next checkItems compares against
						// them and reports nothing changed.
						if(setprofile_isnew){
						editor.putString("user_name",user_name_change);
						
						 editor.putString("birth",
								birth_change);
						 editor.putBoolean("gender",
								gender_change);
						 editor.putBoolean("wrist",
								wrist_change);
						 editor.putBoolean("is24",
								is24_change);
						 editor.putBoolean("isunits",isunits_change);
						 
						 editor.putInt("height",
								height_change);
						 editor.putInt("height_foot",height_foot_change);
						 editor.putInt("height_inch",height_inch_change);
						 editor.putString("weights",
								weight_change);
						 // The manual stride key is written only in manual mode, keeping the last
						 // manual value for the edit field when auto is chosen.
						 if(!walk_is_auto_change){
							 editor.putInt("walk_length_manual",walk_length_change);
							 editor.putBoolean("walk_is_auto",false);
						   }else{
							   editor.putBoolean("walk_is_auto",true);
						   }
						   if(!run_is_auto_change){
							   editor.putInt("run_length_manual",run_length_change);
							   editor.putBoolean("run_is_auto",false);
						   }else{
							   editor.putBoolean("run_is_auto",true);
						   }
						 // Written in both modes; in auto mode checkItems has set the pending
						 // length to 0, so 0 is saved.
						 editor.putInt("walk_length",
								walk_length_change);
						 editor.putInt("run_length",
								run_length_change);
						
						 // commit writes synchronously, so the preferences hold the new values
						 // before the stored fields are overwritten.
						 editor.commit();
						  walk_is_auto=walk_is_auto_change;
						  run_is_auto=run_is_auto_change;
						birth = birth_change;
						gender = gender_change;
						wrist = wrist_change;
						is24 = is24_change;
						 isunits=isunits_change;
						 height=height_change;
						 height_foot=height_foot_change;
						 height_inch=height_inch_change;
						 weight=weight_change;
						 walk_length=walk_length_change;
						 run_length=run_length_change;
						 user_name=user_name_change;
						 Toast.makeText(ProfileActivity.this, "Set Profile completed.",Toast.LENGTH_LONG).show();
						}else{
							editor.putString("user_name",user_name);
							
							 editor.putString("birth",
									birth);
							 editor.putBoolean("gender",
									gender);
							 editor.putBoolean("wrist",
									wrist);
							 editor.putBoolean("is24",
									is24);
							 editor.putBoolean("isunits",isunits);
							 
							 editor.putInt("height",
									height);
							 editor.putInt("height_foot",height_foot);
							 editor.putInt("height_inch",height_inch);
							 editor.putString("weights",
									weight);
							 if(!walk_is_auto){
								 editor.putInt("walk_length_manual",walk_length);
								 editor.putBoolean("walk_is_auto",false);
							   }else{
								   editor.putBoolean("walk_is_auto",true);
							   }
							   if(!run_is_auto){
								   editor.putInt("run_length_manual",run_length);
								   editor.putBoolean("run_is_auto",false);
							   }else{
								   editor.putBoolean("run_is_auto",true);
							   }
							 editor.putInt("walk_length",
									walk_length);
							 editor.putInt("run_length",
									run_length);

							 editor.commit();
						}
						Log.i(TAG, "Set Profile completed");
					} else {
						setOldProfile();
					}
					// Any profile response, success or not, clears the failure count.
					StateTracker.reSetConnFailedCount();
					break;
				// A profile write is only sent to a bonded band, so the dialog is always the
				// with-token variant.
				case AppConstants.MSG_PROFILE_SET_TIMEOUT:
					dismissDialog(mProgress);
					tgbleManager.disconnect();
					msg_dialog = createHasTokenDialog("Set profile time out",
							"Timed out while setting profile.");
					msg_dialog.show();
					break;
				// Connection lost: the pending edits are withdrawn from the shared Profile and a
				// dialog appears only when state reports the band was communicating.
				case 3:
					Log.i(TAG, "Update FW BLE_STATE_CONNECTED_LOST!");
					cancelTimer();
					dismissDialog(msg_dialog);
					setOldProfile();
					if(state.isCommunicating()){
					dismissDialog(mProgress);
					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG, "has no token");
						msg_dialog = createNoTokenDialog("Connection lost",
								"Connection lost from band.");
						msg_dialog.show();
					} else {
						Log.i(TAG, "has token");
						msg_dialog = createHasTokenDialog("Connection lost",
								"Connection lost from band.");
						msg_dialog.show();
					}
					}
					break;
				case 6:
					Log.i(TAG, "Error: " + msg.obj);
					break;
				// The pending timeout is replaced by the profile timeout and syncing starts
				// through state.syncBand and the service; the progress dialog switches to "Setting
				// Profile".
				case 107:
					cancelTimer();
					state.syncBand();
					startSyncService();
					mProgress.setMessage("Setting Profile");
					exeTimerTask("profile");

					Log.i(TAG, "MSG_BATTERY_LEVEL");
					break;
				}
			}
		};
		
	}

	// When the user declines to enable Bluetooth, ExitApplication closes the whole app rather than
	// just this screen.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if (requestCode == AppConstants.REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Closes the screen when no Bluetooth adapter exists; nothing below works without one.
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		Log.i(TAG, "onResume");
		if (mBluetoothAdapter == null) {
			finish();
			return;
		}
	}

	// Fills every stored field and its "_change" twin from preferences, so nothing counts as
	// changed until the user edits, then paints the views. First-run defaults: birth "1987/01/01",
	// height 168, weight "65" (or "145" in imperial), manual strides 72 and 96, all toggles true.
	private void setValue() {
		Log.i(TAG, "Start setValue");
		user_name = share.getString("user_name", "");
		user_name_change=user_name;
		birth = share.getString("birth", "1987/01/01");
		birth_change=birth;
		// 0 when the stride mode is auto, because checkItems sends and saves 0 in that mode.
		walk_length = share.getInt("walk_length", 0);
		walk_length_change=walk_length;
		walk_length_manual=share.getInt("walk_length_manual", 72);
		run_length = share.getInt("run_length", 0);
		run_length_change=run_length;
		run_length_manual=share.getInt("run_length_manual", 96);
		gender =share.getBoolean("gender", true)  ;
		gender_change=gender;
		wrist = share.getBoolean("wrist", true) ;
		wrist_change=wrist;
		is24 = share.getBoolean("is24", true) ;
		is24_change=is24;
		isunits=share.getBoolean("isunits", true);
		isunits_change=isunits;
		isImperialUnit = isunits;
		// In imperial mode the feet and inches are read too; height is the saved centimetres in
		// both modes.
		if(isImperialUnit){
			height=share.getInt("height", 168);
			height_change=height;
			height_foot=share.getInt("height_foot",5);
			height_inch=share.getInt("height_inch",8);
			height_foot_change=height_foot;
			height_inch_change=height_inch;
			weight=share.getString("weights","145");
			// The feet and inch fields are filled only in imperial mode; in metric mode they keep
			// their layout text until the units toggle fills them.
			edt_height_foot.setText(""+height_foot);
			edt_height_inch.setText(""+height_inch);
		}else{
			height=share.getInt("height", 168);
			height_change=height;
			weight = share.getString("weights", "65");
		}
		weight_change=weight;
		run_is_auto=share.getBoolean("run_is_auto", true);
		run_is_auto_change=run_is_auto;
		walk_is_auto=share.getBoolean("walk_is_auto", true);
		walk_is_auto_change=walk_is_auto;
		tv_birth.setText(birth);
		edt_height.setText(height+"");
		edt_weight.setText(weight+"");
		// The edit fields show the manual strides, not walk_length and run_length, so a mode
		// switch to manual shows the last manual value rather than 0.
		edt_walk_length.setText(walk_length_manual+"");
		edt_run_length.setText(run_length_manual+"");
		edt_username.setText(user_name);
		// The selected button gets the filled background and white text, the other the outline
		// background and blue text; the click listeners repeat this scheme.
		if(walk_is_auto_change){
			edt_walk_length.setVisibility(View.INVISIBLE);
			but_auto_walk.setBackground(getResources().getDrawable(R.drawable.lift_1_short));
			but_auto_walk.setTextColor(Color.WHITE);
			but_manual_walk.setBackground(getResources().getDrawable(R.drawable.right_2_short));
			but_manual_walk.setTextColor(Color.BLUE);
		}else{
			edt_walk_length.setVisibility(View.VISIBLE);
			but_auto_walk.setBackground(getResources().getDrawable(R.drawable.lift_2_short));
			but_auto_walk.setTextColor(Color.BLUE);
			but_manual_walk.setBackground(getResources().getDrawable(R.drawable.right_1_short));
			but_manual_walk.setTextColor(Color.WHITE);
		}
		if(run_is_auto_change){
			edt_run_length.setVisibility(View.INVISIBLE);
			but_auto_run.setBackground(getResources().getDrawable(R.drawable.lift_1_short));
			but_auto_run.setTextColor(Color.WHITE);
			but_manual_run.setBackground(getResources().getDrawable(R.drawable.right_2_short));
			but_manual_run.setTextColor(Color.BLUE);
		}else{
			edt_run_length.setVisibility(View.VISIBLE);
			but_auto_run.setBackground(getResources().getDrawable(R.drawable.lift_2_short));
			but_auto_run.setTextColor(Color.BLUE);
			but_manual_run.setBackground(getResources().getDrawable(R.drawable.right_1_short));
			but_manual_run.setTextColor(Color.WHITE);
		}
		if (gender) {
			but_gender_left.setBackground(getResources().getDrawable(
					R.drawable.lift_1));
			but_gender_left.setTextColor(Color.WHITE);
			but_gender_right.setBackground(getResources().getDrawable(
					R.drawable.right_2));
			but_gender_right.setTextColor(Color.BLUE);

		} else {
			but_gender_left.setBackground(getResources().getDrawable(
					R.drawable.lift_2));
			but_gender_left.setTextColor(Color.BLUE);
			but_gender_right.setBackground(getResources().getDrawable(
					R.drawable.right_1));
			but_gender_right.setTextColor(Color.WHITE);

		}
		if (wrist) {
			but_wrist_left.setBackground(getResources().getDrawable(
					R.drawable.lift_1));
			but_wrist_left.setTextColor(Color.WHITE);
			but_wrist_right.setBackground(getResources().getDrawable(
					R.drawable.right_2));
			but_wrist_right.setTextColor(Color.BLUE);

		} else {
			but_wrist_left.setBackground(getResources().getDrawable(
					R.drawable.lift_2));
			but_wrist_left.setTextColor(Color.BLUE);
			but_wrist_right.setBackground(getResources().getDrawable(
					R.drawable.right_1));
			but_wrist_right.setTextColor(Color.WHITE);
		}
		if (is24) {
			img_is24.setImageDrawable(getResources().getDrawable(R.drawable.on));

		} else {
			img_is24.setImageDrawable(getResources().getDrawable(R.drawable.off));

		}
		if(isunits){
			img_isunits.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}else{
			img_isunits.setImageDrawable(getResources().getDrawable(R.drawable.off));
		}
		displayImperialUnit(isImperialUnit);
	
	}

	// Attaches every control's listener. The toggles only change "_change" fields and button
	// looks; nothing is saved until the band confirms a profile write.
	public void setLinster() {
		    // However the device list dialog closes, by a pick, a timeout or back, the candidate
		    // scan is stopped.
		    Select_dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				   tgbleManager.candidateStopScan();
					Log.i(TAG,"Device select dialog dismiss");
				}
			});
		// Validation runs first; StateTracker's function is set to "profile" before start_operator
		// picks the next step.
		img_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkItems()){
				StateTracker.setFunction("profile");
				System.out.println("start sync-----");
				start_operator();}			
			}
		});
		img_birth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Log.i(TAG, "img_birth button is clicked---");  
				int year, monthOfYear, dayOfMonth;
				// Until a date is picked on this screen, the picker starts from the saved birth
				// date, "yyyy/MM/dd" with a 1-based month. Later opens use the date last picked,
				// which is stored with a 0-based month because DatePickerDialog expects one.
				if (isfirst) {
					// With the default "1987/01/01" the picker opens at year 1987, month 0 and day
					// 1.
					String[] parts = birth.split("/");
					year = Integer.parseInt(parts[0]);
					monthOfYear = Integer.parseInt(parts[1]) - 1;
					dayOfMonth = Integer.parseInt(parts[2]);
				}else{
					year=share.getInt("years",1989);
					monthOfYear=share.getInt("months",12);
					dayOfMonth=share.getInt("days",4);
				}
				dismissDialog(msg_dialog);
				// The date picker takes the shared dialog slot, so any other message dialog was
				// dismissed above.
				msg_dialog=new DatePickerDialog(ProfileActivity.this,
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {						
         	// Pads to two digits: a pick of 5 March 1990 arrives as monthOfYear 2, becomes "03"
         	// and "05", and birth_change "1990/03/05".
         	DecimalFormat df = new DecimalFormat();
			df.applyPattern("00");	
			String month = df.format(monthOfYear+1);
			String day = df.format(dayOfMonth);	
		birth_change = new StringBuilder().append(year).append("/")
									.append(month).append("/")
									.append(day).toString();											
							tv_birth.setText(birth_change);
							isfirst = false;
							// The padded month goes back to 0-based, "03" becoming 2, as the
							// picker's next start value.
							editor.putInt("years", year);
							editor.putInt("months", Integer.parseInt(month)-1);
							editor.putInt("days", Integer.parseInt(day));
							editor.commit();
						}
			},year, monthOfYear, dayOfMonth);
				msg_dialog.show(); 

			}
		});

		// Left means gender true, which setNewProfile sends as not female.
		but_gender_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_gender_left button is clicked---");
				but_gender_left.setBackground(getResources().getDrawable(
						R.drawable.lift_1));
				but_gender_left.setTextColor(Color.WHITE);
				but_gender_right.setBackground(getResources().getDrawable(
						R.drawable.right_2));
				but_gender_right.setTextColor(Color.BLUE);
				gender_change = true;
			}
		});
		// The four stride mode handlers set walk and run together, so both modes are always equal
		// after any click.
		but_auto_run.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_gender_left button is clicked---");
				but_auto_run.setBackground(getResources().getDrawable(
						R.drawable.lift_1_short));
				but_auto_run.setTextColor(Color.WHITE);
				but_manual_run.setBackground(getResources().getDrawable(
						R.drawable.right_2_short));
				but_manual_run.setTextColor(Color.BLUE);
				edt_run_length.setVisibility(View.INVISIBLE);
				run_is_auto_change = true;
				
				but_auto_walk.setBackground(getResources().getDrawable(
						R.drawable.lift_1_short));
				but_auto_walk.setTextColor(Color.WHITE);
				but_manual_walk.setBackground(getResources().getDrawable(
						R.drawable.right_2_short));
				but_manual_walk.setTextColor(Color.BLUE);
				edt_walk_length.setVisibility(View.INVISIBLE);
				walk_is_auto_change = true;
			}
		});
		but_manual_run.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_manual_run button is clicked---");
				but_auto_run.setBackground(getResources().getDrawable(
						R.drawable.lift_2_short));
				but_auto_run.setTextColor(Color.BLUE);
				but_manual_run.setBackground(getResources().getDrawable(
						R.drawable.right_1_short));
				but_manual_run.setTextColor(Color.WHITE);
				edt_run_length.setVisibility(View.VISIBLE);
				run_is_auto_change = false;
				
				but_auto_walk.setBackground(getResources().getDrawable(
						R.drawable.lift_2_short));
				but_auto_walk.setTextColor(Color.BLUE);
				but_manual_walk.setBackground(getResources().getDrawable(
						R.drawable.right_1_short));
				but_manual_walk.setTextColor(Color.WHITE);
				edt_walk_length.setVisibility(View.VISIBLE);
				walk_is_auto_change = false;
			}
		});
		
		
		but_auto_walk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_auto_walk button is clicked---");
				but_auto_walk.setBackground(getResources().getDrawable(
						R.drawable.lift_1_short));
				but_auto_walk.setTextColor(Color.WHITE);
				but_manual_walk.setBackground(getResources().getDrawable(
						R.drawable.right_2_short));
				but_manual_walk.setTextColor(Color.BLUE);
				edt_walk_length.setVisibility(View.INVISIBLE);
				walk_is_auto_change = true;
				
				but_auto_run.setBackground(getResources().getDrawable(
						R.drawable.lift_1_short));
				but_auto_run.setTextColor(Color.WHITE);
				but_manual_run.setBackground(getResources().getDrawable(
						R.drawable.right_2_short));
				but_manual_run.setTextColor(Color.BLUE);
				edt_run_length.setVisibility(View.INVISIBLE);
				run_is_auto_change = true;
			}
		});
		but_manual_walk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_manual_walk button is clicked---");
				but_auto_walk.setBackground(getResources().getDrawable(
						R.drawable.lift_2_short));
				but_auto_walk.setTextColor(Color.BLUE);
				but_manual_walk.setBackground(getResources().getDrawable(
						R.drawable.right_1_short));
				but_manual_walk.setTextColor(Color.WHITE);
				edt_walk_length.setVisibility(View.VISIBLE);
				walk_is_auto_change = false;
				
				but_auto_run.setBackground(getResources().getDrawable(
						R.drawable.lift_2_short));
				but_auto_run.setTextColor(Color.BLUE);
				but_manual_run.setBackground(getResources().getDrawable(
						R.drawable.right_1_short));
				but_manual_run.setTextColor(Color.WHITE);
				edt_run_length.setVisibility(View.VISIBLE);
				run_is_auto_change = false;
			}
		});
		
		but_wrist_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_wrist_left button is clicked---");
				but_wrist_left.setBackground(getResources().getDrawable(
						R.drawable.lift_1));
				but_wrist_left.setTextColor(Color.WHITE);
				but_wrist_right.setBackground(getResources().getDrawable(
						R.drawable.right_2));
				but_wrist_right.setTextColor(Color.BLUE);
				wrist_change = true;
			}
		});
		but_gender_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_gender_right button is clicked---");
				but_gender_left.setBackground(getResources().getDrawable(
						R.drawable.lift_2));
				but_gender_left.setTextColor(Color.BLUE);
				but_gender_right.setBackground(getResources().getDrawable(
						R.drawable.right_1));
				but_gender_right.setTextColor(Color.WHITE);
				gender_change = false;
			}
		});
		but_wrist_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "but_wrist_right button is clicked---");
				but_wrist_left.setBackground(getResources().getDrawable(
						R.drawable.lift_2));
				but_wrist_left.setTextColor(Color.BLUE);
				but_wrist_right.setBackground(getResources().getDrawable(
						R.drawable.right_1));
				but_wrist_right.setTextColor(Color.WHITE);
				wrist_change = false;
			}
		});
		// Flips only the pending 24-hour value and its on/off image.
		img_is24.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "img_is24 button is clicked---");
				if (is24_change) {
					img_is24.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					is24_change = false;
				} else {
					img_is24.setImageDrawable(getResources().getDrawable(
							R.drawable.on));
					is24_change = true;
				}
			}
		});
		// Switching units overwrites the current entries with fixed defaults: metric gets height
		// 168 and weight 65, imperial gets 5 ft 8 in and weight 145. isImperialUnit follows the
		// toggle so checkItems reads the matching height fields.
		img_isunits.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "img_isunits button is clicked---");
				if (isunits_change) {
					img_isunits.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					isImperialUnit=false;
					edt_height.setText("168");
					edt_weight.setText("65");
					isunits_change = false;
				} else {
					img_isunits.setImageDrawable(getResources().getDrawable(
							R.drawable.on));
					edt_height_foot.setText("5");
					edt_height_inch.setText("8");
					edt_weight.setText("145");
					isImperialUnit=true;
					isunits_change = true;
				}
				displayImperialUnit(isImperialUnit);
			}
		});
		// Leaves without saving; pending edits are discarded with the activity.
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "img_back button is clicked---");
				ProfileActivity.this.finish();
			}
		});
	}
	// GONE removes the hidden height input from the layout, so only one height form takes space.
	public void displayImperialUnit(boolean isImperialUnit){
		if(isImperialUnit){
			edt_height.setVisibility(View.GONE);
			ll_imperialUnit.setVisibility(View.VISIBLE);
		}else{
			edt_height.setVisibility(View.VISIBLE);
			ll_imperialUnit.setVisibility(View.GONE);
		}
	}

	// Looks up the views and builds the reusable dialogs. The device list comes from a separately
	// inflated layout hosted by Select_dialog, not from the activity layout.
	public void init() {
        Log.i(TAG, "start init");
		// The font asset styles only the profile title.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/steelfishrg.ttf");
		img_birth = (ImageView) findViewById(R.id.img_birth);
		
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		but_gender_left = (Button) findViewById(R.id.but_gender_left);
		but_gender_right = (Button) findViewById(R.id.but_gender_right);
		but_wrist_left = (Button) findViewById(R.id.but_wrist_left);
		but_wrist_right = (Button) findViewById(R.id.but_wrist_right);
		 but_auto_walk=(Button) findViewById(R.id.but_auto_walk);
		 but_manual_walk=(Button) findViewById(R.id.but_manual_walk);
		 but_auto_run=(Button) findViewById(R.id.but_auto_run);
		 but_manual_run=(Button) findViewById(R.id.but_manual_run);
			edt_height = (EditText) findViewById(R.id.edt_height);
			edt_height_foot=(EditText) findViewById(R.id.edt_height_foot);
			edt_height_inch=(EditText) findViewById(R.id.edt_height_inch);
			ll_imperialUnit = (LinearLayout) findViewById(R.id.height_imperial);
			edt_weight = (EditText) findViewById(R.id.edt_weight); 
			edt_walk_length=(EditText) findViewById(R.id.edt_walk_length);
			edt_run_length=(EditText) findViewById(R.id.edt_run_length);
			edt_username=(EditText) findViewById(R.id.edt_username);
		img_is24 = (ImageView) findViewById(R.id.img_is24);
		img_isunits = (ImageView) findViewById(R.id.img_isunits);
		View view = LayoutInflater.from(ProfileActivity.this).inflate(
				R.layout.dialog_select, null);
		list_select = (ListView) view.findViewById(R.id.list_select);
		profileTv = (TextView) findViewById(R.id.profile_tv);
		profileTv.setTypeface(fontFace);
		img_set = (ImageView) findViewById(R.id.img_set);
		img_back = (ImageView) findViewById(R.id.img_back);
		Select_dialog = new Dialog(ProfileActivity.this, R.style.dialog1);
		Select_dialog.setContentView(view);
        // mProgress is not cancelable; it closes only when the handler or a dialog builder
        // dismisses it.
        mProgress = new ProgressDialog(this, R.style.dialog);
		mProgress.setMessage("Connecting");
		mProgress.setCancelable(false);
	}

	// Decides the next step: auto-sync running, then only a toast; bonded, then send the profile;
	// Bluetooth off, then a dialog pointing to settings; more than 3 failures, then advice; no
	// token and no retry, then scan; otherwise connect and bond to the saved band.
	private void start_operator() {
		if(state.isAutoSync()){
		       Toast.makeText(this, "in auto syncing", Toast.LENGTH_LONG).show();
		}else{
		          // Cleared per attempt; the profile response sets it again.
		          setProfile_success=false;
			if (state.isBonedState()) {
				// Checked again because the retry and scan-timeout dialogs reach here without the
				// set button; checkItems also refreshes the pending values from the fields.
				if(checkItems()){
				   state.syncBand();
				   setNewProfile();
				   // The shared Profile is filled and the timeout armed before the service is
				   // started.
				   exeTimerTask("profile");
				   startSyncService();
				   mProgress.setMessage("Setting Profile");
				   mProgress.show();
				 }
			}else{
				 if(!mBluetoothAdapter.isEnabled()){
			        	dismissDialog(msg_dialog);
			        	View view = LayoutInflater.from(this)
			        			.inflate(R.layout.dialog_bond, null);
			        	msg_dialog = new Dialog(this, R.style.dialog1);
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
			        		public void onClick(View v) {
			        			dismissDialog(msg_dialog);
			        		}
			        	});
				     but_ok.setOnClickListener(new OnClickListener() {
			        	@Override
			        			public void onClick(View v) {
			        			dismissDialog(msg_dialog);
			        				Intent intent=new Intent();
			    					// Opens the system Bluetooth settings screen by its action
			    					// string.
			    					intent.setAction("android.settings.BLUETOOTH_SETTINGS");
			    					startActivity(intent);
			        			}
			        		});
			        	
			        }
			else if (StateTracker.getConnFailedCount() > 3) {
				// The first argument is the body text and the second the title; an empty title is
				// hidden.
				msg_dialog = createDialog(
						"Connect failed many times,Please turn off bluetooth and turn back on,or reboot your phone.",
						"");
				msg_dialog.show();
				StateTracker.reSetConnFailedCount();
			}else if(tgbleManager.getBondToken()==null&&!isretry){
				    exeTimerTask("scan");
				    state.scanBand();    
				    startSyncService();
				    mProgress_searching = new ProgressDialog(this, R.style.dialog);
					mProgress_searching.setMessage("Searching bands");
					mProgress_searching.setCancelable(false);
					mProgress_searching.show();
					// A new adapter replaces the device list, so bands from an earlier scan are
					// gone.
					mLeDeviceListAdapter = new LeDeviceListAdapter();
					list_select.setAdapter(mLeDeviceListAdapter);
					list_select.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							// The tapped row's position indexes the same list the adapter draws
							// from.
							device = mLeDevices.get(position);
							dismissDialog(msg_dialog);
							dismissDialog(Select_dialog);
							View view = LayoutInflater.from(ProfileActivity.this)
									.inflate(R.layout.dialog_two_button, null);
							msg_dialog = new Dialog(ProfileActivity.this, R.style.dialog1);
							msg_dialog.setCancelable(false);
							msg_dialog.setContentView(view);
							msg_dialog.show();
							TextView tv = (TextView) view.findViewById(R.id.tv_value);
							ImageView ok = (ImageView) view.findViewById(R.id.img_ok_two);
							ImageView cancle = (ImageView) view
									.findViewById(R.id.img_cancle_two);
							// The %1$s and %2$s placeholders are filled by plain replace; a
							// nameless device uses the address-only message.
							if (device.getName() == null || "".equals(device.getName())) {
								tv.setText(getString(R.string.msg_connect_bonds2)
										.replace("%1$s", device.getAddress()));
							} else {
								tv.setText(getString(R.string.msg_connect_bonds)
										.replace("%1$s", device.getName())
										.replace("%2$s", device.getAddress()));
							}
							Log.i(TAG, "select one device:" + device.getAddress());
							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The chosen address is saved before connecting, so later
									// retries reach the same band.
									editor.putString("device_address", device.getAddress());
									editor.commit();
									dismissDialog(msg_dialog);
									// The manager is closed before connAndBond starts a fresh
									// connect under the connect timeout.
									tgbleManager.close();
									state.connAndBond();
									startSyncService();
									exeTimerTask("connect");
									mProgress.show();
								}
							});
							cancle.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.i(TAG, "cancle button clicked---");
									dismissDialog(msg_dialog);
								}
							});

						}
					});
			}
			else {
				// A token exists or the user asked to retry; isretry is cleared so a later attempt
				// without a token scans again.
				mProgress.setMessage("Connecting");
				isretry=false;
				state.connAndBond();
				startSyncService();
				exeTimerTask("connect");
				mProgress.show();
				}
			
			}
			
		}
	}

	// Called on every step; starting an already running service delivers another start command
	// rather than a second instance.
	private void startSyncService() {
		Intent intent = new Intent(this, SyncService.class);
		startService(intent);
	}

	/*
	 * Dialog
	 */

	public Dialog createDialog(String value, String msg) {

		// Both the old dialog and the progress dialog are closed before the new one takes the
		// shared slot.
		dismissDialog(msg_dialog);
		dismissDialog(mProgress);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		System.out.println("msg_dialog_first:"+msg_dialog);
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);
		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		ImageView img = (ImageView) view.findViewById(R.id.img_ok);
		tv.setText(value);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if ("".equals(msg)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(msg);
		}
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});
		return msg_dialog;
	}
	// A touch on the screen background hides the soft keyboard and moves focus to the username
	// field.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				edt_username.requestFocus();
			}
		}

		return super.onTouchEvent(event);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Hands the handler to SyncService, so its messages reach this screen from now on.
		SyncService.setClientHandler(handler);
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        final IntentFilter mHomeFilter = new IntentFilter(  
        Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
        // The home key receiver listens for system-dialog closing and screen off; onStop
        // unregisters this same instance.
        mHomeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, mHomeFilter); 	}

	    @Override  
	    protected void onStop() 
	    {  
	        if (mHomeKeyBroadcastReceiver != null) {  
	           unregisterReceiver(mHomeKeyBroadcastReceiver);  
	       } 
	        super.onStop();  
	    } 
	@Override
	protected void onDestroy(){
		Log.i(TAG,"onDestroy");
		ExitApplication.getInstance().removeActivity(this);
		// A pending timeout would otherwise show its dialog on this finished screen.
		cancelTimer();
		super.onDestroy();
	}

	 // Back closes the screen; false is returned for every key, including back.
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			  finish();
			}
	        return false;
	    }

	 // Reads and validates the fields into the "_change" values, then compares them with the
	 // stored ones. If only the name differs it is saved locally without contacting the band. If
	 // anything else differs, the first failing check shows a toast; it returns true only when
	 // something changed and every check passed.
	 public boolean checkItems() {
	        boolean isOk = false,isNum_edt_height=false,isNum_edt_weight=false,is_weiht=false,
	        		is_weiht_inRange=false,is_heiht_inRange=false,isNum_edt_walk_length=false
	        		,isNum_edt_run_length=false,isfolat_edt_weight=false,is_walk_inRange=false,is_run_inRange=false,isEmail=false;
	        // Digits only; the empty case is handled above, so an empty height stays invalid.
	        if (!"".equals(edt_height.getText().toString())) {
				isNum_edt_height=edt_height.getText().toString().matches("^[0-9]*$");
			}
	        Log.i(TAG,"isNum_edt_height:"+isNum_edt_height);
			if (!"".equals(edt_weight.getText().toString())) {
				isNum_edt_weight=edt_weight.getText().toString().matches("^[0-9]*$");
				
			}
			Log.i(TAG,"isNum_edt_weight:"+isNum_edt_weight);
			if (!"".equals(edt_weight.getText().toString())) {
				// Allows at most one decimal digit: "70.5" passes, "70.55" and ".5" do not.
				isfolat_edt_weight=edt_weight.getText().toString().matches("^[0-9]+(\\.[0-9]{1})?$");						
			}
      	Log.i(TAG,"isfolat_edt_weight:"+isfolat_edt_weight);
			if (!"".equals(edt_walk_length.getText().toString())) {
				isNum_edt_walk_length=edt_walk_length.getText().toString().matches("^[0-9]*$");
			}
			Log.i(TAG,"isNum_edt_walk_length:"+isfolat_edt_weight);
			if (!"".equals(edt_run_length.getText().toString())) {
				isNum_edt_run_length=edt_run_length.getText().toString().matches("^[0-9]*$");		
			}
			Log.i(TAG,"isNum_edt_run_length:"+isfolat_edt_weight);		
			if (!"".equals(edt_username.getText().toString())) {
				isEmail=edt_username.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");		
			}
			Log.i(TAG, "isEmail:"+isEmail);
			if(isNum_edt_weight||isfolat_edt_weight){
				is_weiht=true;
			}
			Log.i(TAG,"is_weiht:"+is_weiht);
			if (!"".equals(edt_height.getText().toString())) {
				// In imperial mode this branch still needs digits in the hidden centimetre field,
				// which keeps whatever setValue or the units toggle wrote there.
				if(isNum_edt_height){
					if (isImperialUnit) {
						try {
							height_foot_change = Integer.parseInt(edt_height_foot
									.getText().toString());
							height_inch_change = Integer.parseInt(edt_height_inch
									.getText().toString());
							// feet and inches to centimetres, rounded
							int height_foot_imperial = (int) ((Double.parseDouble(edt_height_foot
									.getText().toString())) * 30.48 + 0.5);
							int height_inch_imperial = (int) ((Double.parseDouble(edt_height_inch
									.getText().toString())) * 2.54 + 0.5);
							// Each part is rounded on its own: 5 ft 8 in gives (int)(152.4 + 0.5)
							// = 152 plus (int)(20.32 + 0.5) = 20, so 172.
							height_change = height_foot_imperial + height_inch_imperial;
						} catch (NumberFormatException e) {
							// an empty or over-long feet or inches field: no height, which the
							// range check below rejects
							height_change = 0;
						}
					} else {
						// Read as a double, so an over-long digit string is out of range rather
						// than a NumberFormatException; the same holds for the lengths below.
						height_change = (int) Double.parseDouble(edt_height.getText().toString());
					}
				}else{
					height_change=0;
				}
			} else {
				height_change = 0;
			}
			if (!"".equals(edt_weight.getText().toString())) {
				if(is_weiht){
					weight_change = edt_weight.getText().toString();
				}else{
					weight_change = "0";
				}
			} else {
				weight_change = "0";
			}
			
			// Auto mode always sends stride 0, matching what the success branch saves.
			if(walk_is_auto_change){
				walk_length_change=0;
			}else if (!"".equals(edt_walk_length.getText().toString())) {
				if(isNum_edt_walk_length){
				walk_length_change = (int) Double.parseDouble(edt_walk_length.getText()
						.toString());
				}else{
					walk_length_change = 0;
				}
			}
			else {
				walk_length_change = 0;
			}
			if(run_is_auto_change){
				run_length_change=0;
			}else if (!"".equals(edt_run_length.getText().toString())) {
				if(isNum_edt_run_length){
				run_length_change = (int) Double.parseDouble(edt_run_length.getText()
						.toString());
				}else{
					 run_length_change=0;
				  }
			}
			else {
				run_length_change = 0;
			}
			if (!"".equals(edt_username.getText().toString())) {		
			  user_name_change=edt_username.getText().toString();
			}else{
				  user_name_change="";
			  }
			if (!"".equals(edt_weight.getText().toString())) {
				// Inclusive range: "10" and "1300" pass, "9.9" fails.
				if(Float.parseFloat(weight_change)>=10.0f&&Float.parseFloat(weight_change)<=1300.0f){
					is_weiht_inRange=true;
				}
			}
			Log.i(TAG,"is_weiht_inRange:"+is_weiht_inRange);
			if(!"".equals(edt_height.getText().toString())){
				// Height must be within 25 to 250 inclusive. The check is skipped in imperial
				// mode, except for a height of 0 (an empty or unreadable feet or inches field).
				if(height_change>=25&&height_change<=250){
				   is_heiht_inRange=true;
				}
			}
			if(isImperialUnit&&height_change!=0){
				is_heiht_inRange=true;
			}
			Log.i(TAG,"is_heiht_inRange:"+is_heiht_inRange);	
			if(!"".equals(edt_walk_length.getText().toString())){
				// Auto mode passes whatever the hidden field holds; manual needs 1 to 255
				// inclusive, so 0 fails.
				if((walk_length_change>0&&walk_length_change<=255)||walk_is_auto_change){
					is_walk_inRange=true;
				}
			}
			Log.i(TAG,"is_walk_inRange:"+is_walk_inRange);	
			if(!"".equals(edt_run_length.getText().toString())){
				if((run_length_change>0&&run_length_change<=255)||run_is_auto_change){
					is_run_inRange=true;
				}
			}
			Log.i(TAG,"is_run_inRange:"+is_run_inRange);
			System.out.println("walk_length_change:"+walk_length_change+"   walk_length:"+walk_length);
			System.out.println("run_length_change:"+run_length_change+"   run_length:"+run_length);
			System.out.println("a:"+birth.equals(birth_change)+"   b:"+(gender_change==gender));
			System.out.println("c:"+((height==height_change))+"   d:"+((weight_change.equals(weight))));
			System.out.println("e:"+(walk_length_change==walk_length)+"   f:"+(run_length_change==run_length));
			System.out.println("g:"+(wrist_change==wrist)+"   h:"+(is24_change==is24));
			System.out.println("i:"+(isunits_change==isunits));	
			// Compares every band setting but not the name, which is handled separately because it
			// is never sent to the band.
			if (birth.equals(birth_change)&&gender_change==gender&&(height==height_change)
					&&(weight_change.equals(weight))&&(walk_length_change==walk_length)
					&&(run_length_change==run_length)&&(wrist_change==wrist)
					&&(is24_change==is24)&&(isunits_change==isunits)) {
				System.out.println("---------------");
				if(user_name.equals(user_name_change)){
					Toast.makeText(ProfileActivity.this, "Profile Nothing Changed,There's No Need To Set.",Toast.LENGTH_SHORT).show();
				}else{
					editor.putString("user_name", user_name_change);
					editor.commit();
					user_name=user_name_change;					
					Toast.makeText(this, "Set Profile completed.",Toast.LENGTH_LONG).show();
				 }		
            }else{
            	System.out.println("-============");
				// Checks run in field order and only the first failure is reported.
				if (!isImperialUnit&&!isNum_edt_height) {
					Toast.makeText(ProfileActivity.this,
							"This Height is invalid, please check and try again.",
							Toast.LENGTH_SHORT).show();
				}else if (!is_heiht_inRange) {
					Toast.makeText(ProfileActivity.this,
							"height should be between 25  and 250.",
							Toast.LENGTH_SHORT).show();
				}else if (!is_weiht) {
					Toast.makeText(ProfileActivity.this,
							"This Weight is invalid, please check and try again.",
							Toast.LENGTH_SHORT).show();
				}else if (!is_weiht_inRange) {
					Toast.makeText(ProfileActivity.this,
							"weight  should be between 10.0  and 1300.0.",
							Toast.LENGTH_SHORT).show();
				}else if (!isNum_edt_walk_length) {
					Toast.makeText(ProfileActivity.this,
							"This Walking Length is invalid, please check and try again.",
							Toast.LENGTH_SHORT).show();
				} else if (!is_walk_inRange) {
					Toast.makeText(ProfileActivity.this,
							"walking length  should be between 0  and 255.",
							Toast.LENGTH_SHORT).show();
				} 
				else if (!isNum_edt_run_length) {
					Toast.makeText(ProfileActivity.this,
							"This Running Length is invalid, please check and try again.",
							Toast.LENGTH_SHORT).show();
				}
				else if (!is_run_inRange) {
					Toast.makeText(ProfileActivity.this,
							"running length  should be between 0  and 255.",
							Toast.LENGTH_SHORT).show();
				}else if (isImperialUnit&&edt_height_inch.getText()!=null&&Integer.parseInt(edt_height_inch.getText().toString())>=12) {
					Toast.makeText(ProfileActivity.this,
							"The inch must be less than 12.",
							Toast.LENGTH_SHORT).show();
				} else {
					isOk = true;
				}
            }
			return isOk;
		}	 
	 // Retry sets isretry, so start_operator connects to the saved band instead of scanning,
	 // unless it is bonded, Bluetooth is off or the failure limit is passed.
	 public Dialog createHasTokenDialog(String title,String msg){
	    	dismissDialog(msg_dialog);
	    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_unbond_fail, null);
	    	msg_dialog = new Dialog(this, R.style.dialog1);
	    	 msg_dialog.setCancelable(false);
	    	 msg_dialog.setContentView(view);
	    	 msg_dialog.show();
	    	 dismissDialog(mProgress);
	    	 ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
	    	 ImageView but_cancel = (ImageView) view.findViewById(R.id.but_cancle);
	    	 TextView tv_msg=(TextView) view.findViewById(R.id.tv_msg);
	    	 TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
	    	 tv_msg.setText(title);
	    	 tv_value.setText(msg);
	    	 but_retry.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				isretry=true;
	 				dismissDialog(msg_dialog);
	 				Log.i(TAG, "retry button clicked222---");
	 				start_operator();
	 			}
	 		});
	    	 but_cancel.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				dismissDialog(msg_dialog);
	 			}
	 		});
	    	 return msg_dialog;
	    }
	 // "Try another" calls start_operator without isretry, so with no token it scans for bands;
	 // retry sets isretry and reconnects to the saved one.
	 public Dialog createNoTokenDialog(String title,String msg){
	    	dismissDialog(msg_dialog);
	    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_bondfailed, null);
	    	msg_dialog = new Dialog(this, R.style.dialog1);
	    	 msg_dialog.setCancelable(false);
	    	 msg_dialog.setContentView(view);    	 
	    	 msg_dialog.show();
	    	 dismissDialog(mProgress);
	    	ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
	    	ImageView but_another = (ImageView) view.findViewById(R.id.but_another); 
	    	ImageView but_cancle1 = (ImageView) view.findViewById(R.id.but_cancle);	
	    	TextView tv_msg=(TextView) view.findViewById(R.id.tv_msg);
	    	TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
	    	 tv_msg.setText(title);
	    	 tv_value.setText(msg);
	    	but_cancle1.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			dismissDialog(msg_dialog);
	    		}
	    	});
	        but_another.setOnClickListener(new OnClickListener() {
		   		@Override
		    			public void onClick(View v) {
		    		Log.i(TAG, "try another button clicked---");
		    		dismissDialog(msg_dialog);
		    		 start_operator();
		    		
		    		}
		    	});
	    	but_retry.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			dismissDialog(msg_dialog);
	    			isretry=true;
	    				start_operator();
	    			
	    			}
	    	});			
			return msg_dialog;
	 }
	 // Copies the pending values into StateTracker's shared Profile, creating it if absent.
	 // "1990/03/05" gives year 1990, month 3 (1-based here), day 5; weight "70.5" is truncated to
	 // 70. Marks the pending values as the ones to save on success.
	 public void setNewProfile() {
		 System.out.println("start setProfile");
		 setprofile_isnew=true;
			String[] parts = birth_change.split("/");
					if (StateTracker.getProfile() == null) {
					     StateTracker.setProfile(new Profile());
					}
					StateTracker.getProfile().setBirthYear(
					Integer.parseInt(parts[0]));
					StateTracker.getProfile().setBirthMonth(
					Integer.parseInt(parts[1]));
					StateTracker.getProfile().setBirthDay(
					Integer.parseInt(parts[2]));
					StateTracker.getProfile().setGenderFemale(
					(gender_change == true) ? false : true);
					StateTracker.getProfile().setHeight(height_change);
					StateTracker.getProfile().setWeight(
					(int) Float.parseFloat(weight_change));
					StateTracker.getProfile().setWalkLength(walk_length_change);
					StateTracker.getProfile().setRunLength(run_length_change);
					StateTracker.getProfile().setWristRight(wrist_change);
					StateTracker.getProfile().setTime24Hour(is24_change);
					StateTracker.getProfile().setImperialUnits(
					isunits_change ? true : false);
					setProfile_success=false;
			
	 }
	 // Puts the stored values back into the shared Profile after a failure or lost link, closes
	 // the progress dialog, and marks the stored values as the ones to save.
	 public void setOldProfile() {
		 dismissDialog(mProgress);
		 Log.i(TAG, "Set Profile completed");
		 setprofile_isnew=false;
			String[] parts = birth.split("/");
					if (StateTracker.getProfile() == null) {
					     StateTracker.setProfile(new Profile());
					}
					StateTracker.getProfile().setBirthYear(
					Integer.parseInt(parts[0]));
					StateTracker.getProfile().setBirthMonth(
					Integer.parseInt(parts[1]));
					StateTracker.getProfile().setBirthDay(
					Integer.parseInt(parts[2]));
					StateTracker.getProfile().setGenderFemale(
					(gender == true) ? false : true);
					StateTracker.getProfile().setHeight(height);
					StateTracker.getProfile().setWeight(
					(int) Float.parseFloat(weight));
					StateTracker.getProfile().setWalkLength(walk_length);
					StateTracker.getProfile().setRunLength(run_length);
					StateTracker.getProfile().setWristRight(wrist);
					StateTracker.getProfile().setTime24Hour(is24);
					StateTracker.getProfile().setImperialUnits(
					isunits ? true : false);
		}
	 // Draws the activity's device list in the select dialog; the constructor replaces that list
	 // with an empty one, so each adapter starts clean.
	 private class LeDeviceListAdapter extends BaseAdapter {
			private LayoutInflater mInflator;

			public LeDeviceListAdapter() {
				mLeDevices = new ArrayList<BluetoothDevice>();
				mInflator = getLayoutInflater();
			}

			public void addDevice(BluetoothDevice device) {
				// A device already in the list is skipped, so repeated reports of one band give
				// one row.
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
				// The row position is the id; rows are never reordered or removed.
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				ViewHolder viewHolder;
				// Rows are recycled: a new row is inflated only when no old view is passed, and
				// its lookups are kept in the tag.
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
				final String deviceName = device.getName();
				final String deviceAddress = device.getAddress();
				// The second image is always hidden; named devices show "name,address" and unnamed
				// ones a blank row.
				viewHolder.img2.setVisibility(View.GONE);
				if (deviceName != null && deviceName.length() > 0) {
					viewHolder.deviceName.setText(deviceName + ","
							+ deviceAddress);
				} else {
					viewHolder.deviceName.setText("");
				}
				return view;
			}
		}
	}
