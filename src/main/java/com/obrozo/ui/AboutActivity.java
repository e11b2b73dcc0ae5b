/*
 * Shows the app, BLE library, algorithm library and stored band versions and battery level, and
 * drives three band tasks over BLE: identifying the bonded band, releasing the bond, and flashing
 * a firmware file picked from external storage. Identify and update go through start_operator,
 * which picks a path from the shared state (auto sync, bonded, token held, retry flags): scan for
 * candidates, connect and bond, or go straight to tryBond or the firmware transfer. The handler is
 * registered with SyncService in onStart and moves the flow forward on each reply: connection,
 * candidate found, device code, bond result, bond completion, transfer percent and transfer
 * report. Before a wait, exeTimerTask arms a 15 s watchdog that the matching reply cancels; if the
 * watchdog fires first, the handler shows a timeout dialog. Modal prompts share the msg_dialog
 * slot, and flags such as isretry, is_connect_after_update and isFwdownSuccess carry the current
 * stage between callbacks.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SyncService;
import com.obrozo.util.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/****
 * Purpose: This activity displays the information of this app, and the information of the systems used in MW package.
 * Including (Firmware version, Hardware version, BLE version, algorithm library version, battery level and App Version)
 * In terms of functions, it can be used for FW update, ID band, bond to other band and release current bond.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class AboutActivity extends CommonActivity {
	static final String TAG = "Jarvis";
	TextView aboutTv;
	ImageView backBtnIv;
	/**
	 * Title bar items
	 */
	TextView hwVersionTV, fwVersionTV, bleVersionTV, algoVersionTV,
			battery_value, appVersionTV;
	// but_update opens the firmware warning and file list, but_ident starts the identify flow, and
	// but_connect_new_bond asks to release the bond; all three do nothing while canButtonClick is
	// false.
	Button but_update, but_ident, but_connect_new_bond;
	// Frame around the firmware progress image, made visible by the transfer-percent message while
	// the percent is below 100.
	FrameLayout fram_progress;

	// The "obrozo" preferences, opened with MODE_MULTI_PROCESS; setValues reads battery and
	// versions from them, and the device picker writes "device_address" through editor.
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	
	// Shared manager instance from TGBleManager.getInstance; it is only assigned after the
	// Bluetooth adapter check passes.
	public TGBleManager tgbleManager;
	// Watchdog built by exeTimerTask; every call replaces both timer and timerTask with new
	// objects.
	private Timer timer;
	private TimerTask timerTask;
	private BluetoothAdapter mBluetoothAdapter;

	// Set to true when identify runs on an already bonded band through tryBond, and cleared by the
	// connect branch of start_operator; when it is false, the device-code reply for identify drops
	// the link that was opened for it.
	private boolean isBonedStatus;
	// mProgress is created once in initComponent and its message changes per stage;
	// mProgress_searching is built again for each scan.
	private ProgressDialog mProgress_searching, mProgress;

	// Select_dialog wraps list_select and lists scanned candidates; Select_FW_dialog is rebuilt on
	// each update to list firmware file names.
	Dialog Select_dialog, Select_FW_dialog;
	// Single slot for the current modal prompt; the builders dismiss whatever it holds before they
	// overwrite it, so at most one of these prompts is tracked at a time.
	private Dialog msg_dialog;

	// Candidate picked from the scan list; its address is saved to preferences before connecting.
	private BluetoothDevice device;
	// Backing list of scan results; each new LeDeviceListAdapter replaces it with an empty list,
	// so every scan starts from zero entries.
	private ArrayList<BluetoothDevice> mLeDevices;
	private ListView list_select;
	private LeDeviceListAdapter mLeDeviceListAdapter;

	String battery_level_value;
	// Firmware file name picked in the FW list and passed to SyncService as the "file_name" extra.
	String file_name;
	// Set by the retry buttons and by the reconnect after a transfer; it makes start_operator skip
	// the token-less scan branch and connect directly, and that connect branch clears it again, so
	// it lasts for one attempt.
	boolean isretry = false;
	// Set just before releaseBond; the bond-result reply reads it to report a completed release
	// instead of a bond failure, then clears it.
	boolean isrelease = false;
	// True while the device-code confirm dialog is open; either of its buttons clears it.
	boolean has_code = false;

	// True from the "connect" tap after a successful transfer until the bond completes or the user
	// cancels. It forces start_operator past the bonded branch, and it turns timeout and link-loss
	// replies into the retry dialog.
	private boolean is_connect_after_update = false;
	// Set by a normal transfer result and reset when a new file is chosen; while it is true, a
	// lost link does not close the reconnect prompt.
	private boolean isFwdownSuccess;
	// Built in onCreate on the main thread; SyncService and the watchdog timer both post into it.
	private Handler handler;

    // progress
	private int progress_value;
	// Clip layer of progress_image_about; its level runs 0..10000, so percent times 100 gives the
	// fill.
	private ClipDrawable drawable;
	ImageView progress_image_about;
	TextView tv_update;

	// Registered in onStart and unregistered in onStop, with a new instance on each start.
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	// Filled by listPlayableFile and used directly as the ArrayAdapter's data for the firmware
	// list.
	private String[] filenames;
	WifiManager wifiManager;
	
    static final String TAG_ABOUT = "AboutActivity";
    
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display on while this window is shown, so the screen does not turn off during
		// connect and transfer waits.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.about_view);
		// initComponent must run before setLinster, because the listeners attach to Select_dialog
		// and to buttons that initComponent creates.
		initComponent();
		setLinster();
		
		// The preferences are opened here, so setValues must run after this point.
		share = this.getSharedPreferences("obrozo", MODE_MULTI_PROCESS);
		editor = share.edit();
		
		// Registers with ExitApplication so that its exit call can close this screen; onDestroy
		// removes it again.
		ExitApplication.getInstance().addActivity(this);

		/**
		 * Initialize the bluetooth adapter
		 */
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		/**
		 * Checks if Bluetooth is supported on the device.
		 */
		if (mBluetoothAdapter == null) {
			// Without an adapter the activity ends before tgbleManager and handler are set up.
			finish();
			return;
		}
		
		tgbleManager = TGBleManager.getInstance();
		// Needs both share and tgbleManager, which is why it follows them.
		setValues();
		
		// A Handler built with no looper binds to the creating thread's looper, here the main
		// thread, so messages posted from the Timer thread run handleMessage on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Connected: the connect watchdog is cancelled, the progress switches to "Bonding"
				// and a bond watchdog is armed; a device-code or bond-result reply (111) cancels
				// it.
				case 1: { // BLE_STATE_CONNECTED
					cancelTimer();
					Log.i(TAG_ABOUT, "BLE_STATE_CONNECTED");
					mProgress.setMessage("Bonding");
					
					Log.i(TAG_ABOUT, "called SDK tryBond method ***");
					
					exeTimerTask("bond");
					break;
					}
					
				// Candidate found: the list dialog opens, the searching progress closes and the
				// scan watchdog stops. addDevice skips a device already in the list, so repeated
				// reports of one band add a single row.
				case 5: { // MSG_CANDIDATE_FOUND
					Log.i(TAG_ABOUT, "MSG_CANDIDATE_FOUND");
					Select_dialog.show();
					dismissDialog(mProgress_searching);
					cancelTimer();
					mLeDeviceListAdapter.addDevice(StateTracker.getBluetoothDevice());
					mLeDeviceListAdapter.notifyDataSetChanged();
					break;
					}
					
				// Transfer report. With arg1 0 the result name is carried in obj; String.valueOf
				// turns a null obj into "null", which matches none of the cases below.
				case 126: // MSG_FW_TRANSFER_REPORT
					switch (msg.arg1) {

					case 0:
						cancelTimer();
						String mFwTransferValue = String.valueOf(msg.obj);
						Log.w("Jarvis", mFwTransferValue);
						
						// Normal end of transfer: the band must be reconnected, so a prompt that
						// cannot be cancelled offers connect or cancel.
						if ("TGdownResultNormal".equals(mFwTransferValue)) {
							isFwdownSuccess = true;
							dismissDialog(msg_dialog);
							View view = LayoutInflater.from(AboutActivity.this).inflate(
									R.layout.dialog_reconect_after_update, null);
							msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
							msg_dialog.setCancelable(false);
							msg_dialog.setContentView(view);
							msg_dialog.show();

							ImageView but_connect = (ImageView) view
									.findViewById(R.id.but_connect);
							ImageView but_cancle = (ImageView) view
									.findViewById(R.id.but_cancle);

							// Cancel refreshes the displayed values and replaces the prompt with
							// the factory-reset warning.
							but_cancle.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    dismissDialog(msg_dialog);
                                    setValues();
                                    msg_dialog = createDialog("Canceling will make the band in Factory Reset. Are you sure you want to cancel?", "Warning ");
                                    msg_dialog.show();
								}
							});

							// Both flags are set before start_operator so that it skips the bonded
							// branch and the scan branch and goes straight to connect; the current
							// link is closed first.
							but_connect.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dismissDialog(msg_dialog);
									Log.i(TAG_ABOUT, "connect button clicked---");
									isretry = true;
									is_connect_after_update = true;
									tgbleManager.close();
									start_operator();
								}
							});
						}
						// Each failure result closes the progress and shows a one-button dialog
						// through createDialog, which also dismisses the previous msg_dialog.
						if ("TGdownResultNoFileFound".equals(mFwTransferValue)) {
							dismissDialog(mProgress);
							
							msg_dialog = createDialog("FW update file missing from app!",
									"FW bin file missing");
							msg_dialog.show();
						}
						if ("TGdownResultBatteryTooLowForDownload".equals(mFwTransferValue)) {
							dismissDialog(mProgress);
							msg_dialog = createDialog(
									"Battery level on band too low for FW update!  Recharge it first.",
									"Band battery low!");
							msg_dialog.show();
						}
						if ("TGdownResultError".equals(mFwTransferValue)) {
							dismissDialog(mProgress);
							msg_dialog = createDialog("FW update error!",
									"FW Update Error");
							msg_dialog.show();
						}
						if ("TGdownResultWriteTimeOut".equals(mFwTransferValue)) {
							dismissDialog(mProgress);
							msg_dialog = createDialog(
									"Timed out while trying to flash new FW.",
									"FW Update Error");
							msg_dialog.show();
						}
						if ("TGdownResultErrorImproperImageFile".equals(mFwTransferValue)) {
							dismissDialog(mProgress);
							msg_dialog = createDialog(
									"FW update failed, bad FW update file.",
									"FW Update Error");
							msg_dialog.show();
						}

						break;

					default:
						break;
					}
					break;

				// display progress percent of MSG_FW_TRANSFER_PERCENT
				case 125:
					Log.i(TAG_ABOUT,"PED MSG_FW_TRANSFER_PERCENT: " + msg.arg1);
					System.out.println("MSG_FW_TRANSFER_PERCENT");
					cancelTimer();
					progress_value = Integer.valueOf(msg.arg1);
					dismissDialog(mProgress);
					if (progress_value >= 100) {
						fram_progress.setVisibility(View.INVISIBLE);
						tv_update.setVisibility(View.INVISIBLE);
					} else {
						drawable.setLevel(progress_value * 100);
						tv_update.setText(progress_value + "%");
						fram_progress.setVisibility(View.VISIBLE);
						tv_update.setVisibility(View.VISIBLE);
					}
					break;

				case 3: { // BLE_STATE_CONNECTED_LOST
					Log.i(TAG_ABOUT, "BLE_STATE_CONNECTED_LOST ");
					cancelTimer();
					// With the link gone no reply can close the connecting or bonding progress,
					// so it closes here and the state is reset.
					dismissDialog(mProgress);
					state.resetState();
					
					// After a successful transfer the reconnect prompt must stay up; in every
					// other case the current prompt is closed.
					if (!isFwdownSuccess) {
						dismissDialog(msg_dialog);
					}

					// The order matters: the reconnect attempt gets the retry dialog, a finished
					// transfer keeps its prompt, and otherwise the dialog depends on whether a
					// bond token is held.
					if (is_connect_after_update) {
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();

					} else if (isFwdownSuccess) {
						break;

					} else if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_ABOUT, "has no token");
						msg_dialog = createNoTokenDialog("Connection lost",
								"Connection lost from band.");
						msg_dialog.show();
						
					} else {
						Log.i(TAG_ABOUT, "has token");
						msg_dialog = createHasTokenDialog("Connection lost",
								"Connection lost from band.");
						msg_dialog.show();
					}
					break;
				}

				// bond is completed
				case 107: { 	
					Log.i(TAG_ABOUT, "bond success");

					if (is_connect_after_update) {
						Log.i(TAG_ABOUT,"Update FW Successfully!");
						dismissDialog(mProgress);
						is_connect_after_update = false;
						Toast.makeText(AboutActivity.this,"Update FW completed.",Toast.LENGTH_LONG).show();
						setValues();
						state.finishSyncing();
					} else {
						mProgress.setMessage(getString(R.string.msg_downloading_firmware));

						startService(new Intent(AboutActivity.this, SyncService.class).
										   putExtra("file_name", file_name));
						exeTimerTask("fwdown");
					}
					break;
				}
				
				// Potential-bond reply: arg1 2 carries the band's display code and arg1 3 a bond
				// result, both read from StateTracker.
				case 111: // MSG_POTENTIAL_BOND
					Log.i(TAG_ABOUT, "POTENTIAL_BOND");
					switch (msg.arg1) {
					case 2: // Device code.
						Log.i(TAG_ABOUT, "device_Code==" + StateTracker.getDeviceCode() + 
								         "   device_SN==" + StateTracker.getDeviceSN() + 
								         " device_Name==" + StateTracker.getDeviceName());
						cancelTimer();
						
						// Identify only shows the code. The link is dropped when it was opened
						// just for this (isBonedStatus false), and kept when tryBond ran on an
						// existing bond.
						if (StateTracker.getFunction().equals("identify")) {
							dismissDialog(mProgress);
							if (!isBonedStatus) {
								tgbleManager.disconnect();
							}
							dismissDialog(msg_dialog);

							msg_dialog = createDialog("Your associated band should display the numbers " + StateTracker.getDeviceCode(), "");
							msg_dialog.show();

						} else {
							dismissDialog(msg_dialog);
							View view = LayoutInflater.from(AboutActivity.this)
									.inflate(R.layout.dialog_bond, null);
							
							msg_dialog = new Dialog(AboutActivity.this,
									R.style.dialog1);
							msg_dialog.setCancelable(false);
							msg_dialog.setContentView(view);
							msg_dialog.show();
							has_code = true;
							dismissDialog(mProgress);

							Log.i(TAG_ABOUT, "show device_Code dialog");
							TextView msg1 = (TextView) view.findViewById(R.id.msg);
							msg1.setText("Look on your band display.  Do you see the numbers "
												+ StateTracker.getDeviceCode());

							ImageView but_ok = (ImageView) view.findViewById(R.id.img_ok_two);
							ImageView but_cancle = (ImageView) view.findViewById(R.id.img_cancle_two);

							but_cancle.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											
											dismissDialog(msg_dialog);

											tgbleManager.disconnect();

											has_code = false;
											Log.i(TAG_ABOUT, "cancle button clicked ---");

										}
									});

							but_ok.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											dismissDialog(msg_dialog);

											Log.i(TAG_ABOUT, "called SDK takeBond method ****");
											tgbleManager.takeBond();
											
											mProgress.show();

											has_code = false;											

											Log.i(TAG_ABOUT, "ok button clicked ---");
											exeTimerTask("bond");
										}
									});

						}

						break; // Device code.

					// Bond result: an accepted token ends the handling here. Otherwise the
					// reconnect case, then a pending release, is checked before the result is
					// treated as a failure.
					case 3: // bond success or error

						cancelTimer();
						
						if ("TGbondResultTokenAccepted".equals(StateTracker
								.getBondResult())) {
							// bond success
							break; // case 3: //
						} 
						
						if (is_connect_after_update) {
							// The failed reconnect ends as a bond failure does: its progress
							// closes and the link is dropped.
							dismissDialog(mProgress);
							tgbleManager.disconnect();
							setValues();
							msg_dialog = createDialog("Canceling will make the band in Factory Reset. Are you sure you want to cancel?", 
									                  "Warning ");
							msg_dialog.show();
							break; // case 3: //
						} 
						
						if (isrelease == true) {
							// while clicking disconnect button and bond
							// released message coming
							Log.i(TAG_ABOUT, "Release Bond completed");
							setValues();
							isrelease = false;

							msg_dialog = createDialog(
									"The app can now connect to any \"UNBONDED BAND\".",
									"App Bond released");
							msg_dialog.show();
							break; // case 3: //
						} 
						
						// else is bond fail
						Log.i(TAG_ABOUT, "bond fail");
						dismissDialog(mProgress);
						
						tgbleManager.disconnect();
						
						// bond fail
						String dialog_msg1 = "";
						String dialog_msg2 = "";
						// Maps the result name to a title and a body. A result that matches none
						// of them leaves both strings empty, and the dialog then shows blank text.
						if ("TGbondResultErrorBondedNoMatch"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Communication Error";
							dialog_msg2 = "Band did not receive any token.";
						} else if ("TGbondResultErrorBadTokenFormat"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bond Rejected";
							dialog_msg2 = "App token rejected by band.";
						} else if ("TGbondResultErrorTimeOut"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bonding Error #4";
							dialog_msg2 = "Timed out. Please try again. ";
						} else if ("TGbondResultErrorNoConnection"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bonding Error #5";
							dialog_msg2 = "No connection. Please try again. ";
						} else if ("TGbondResultErrorReadTimeOut"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bonding Error #6";
							dialog_msg2 = "Read timeout. Please try again.";
						} else if ("TGbondResultErrorReadBackTimeOut"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bonding Error #7";
							dialog_msg2 = "ReadBack timeout. Please try again. ";
						} else if ("TGbondResultErrorWriteFail"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bonding Error #8";
							dialog_msg2 = "Write failed.  Please try again. ";
						} else if ("TGbondResultErrorTargetIsAlreadyBonded"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bond Rejected";
							dialog_msg2 = "The target is already bonded. It must be cleared to connect to it.";
						} else if ("TGbondAppErrorNoPotentialBondDelegate"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Bond App Error";
							dialog_msg2 = "No potential bond delegate.";
						} else if ("TGbondResultTokenReleased"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Token Released";
							dialog_msg2 = "The token has been released.";
						} else if ("TGbondResultErrorUnSupportedHardware"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Communication Error";
							dialog_msg2 = "The target is not a supported hardware.";
						} else if ("TGbondResultErrorTargetHasWrongSN"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Communication Error";
							dialog_msg2 = "The target has the wrong S/N.";
						} else if ("TGbondResultErrorPairingRejected"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Pairing Error";
							dialog_msg2 = "User rejected iOS pairing dialog.";
						} else if ("TGbondResultErrorSecurityMismatch"
								.equals(StateTracker.getBondResult())) {
							dialog_msg1 = "Pairing Error";
							dialog_msg2 = "Please open the Bluetooth settings on your phone, and delete/forget the target band.";
						}

						// A held token gives retry and cancel; no token also offers trying another
						// band.
						if (tgbleManager.getBondToken() == null) {
							Log.i(TAG_ABOUT, "has no token");
							msg_dialog = createNoTokenDialog(dialog_msg1,
									dialog_msg2);
							msg_dialog.show();
						} else {
							Log.i(TAG_ABOUT, "has token");
							msg_dialog = createHasTokenDialog(dialog_msg1,
									dialog_msg2);
							msg_dialog.show();
						}

						break; // case 3: //

					default:
						break;
					}
					
					break;

				case 112: // MSG_USER_PROFILE
					Log.i(TAG_ABOUT, "PED MSG_USER_PROFILE: " + msg.arg1);
					break;

				// Connect watchdog fired: the failure is counted in StateTracker, whose count
				// start_operator compares against 3, and the link is dropped before the timeout
				// dialog is chosen.
				case AppConstants.DEVICE_CONNECT_TIMEOUT: // connection timeout
					StateTracker.addConnFailedCount();
					dismissDialog(mProgress);
					Log.i(TAG_ABOUT, "connect timeout");
					tgbleManager.disconnect();
					
					if (is_connect_after_update) {
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_ABOUT, "has no token");
						msg_dialog = createNoTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else {
						Log.i(TAG_ABOUT, "has token");
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					}

					break;

				// Bond watchdog fired: same as a connect timeout, except the wording; the
				// reconnect after a transfer keeps the "Connect time out" text.
				case AppConstants.DEVICE_BOND_TIMEOUT: // bond timeout
					StateTracker.addConnFailedCount();
					dismissDialog(mProgress);
					Log.i(TAG_ABOUT, "bond timeout");
					tgbleManager.disconnect();
					
					if (is_connect_after_update) {
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_ABOUT, "has no token");
						msg_dialog = createNoTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						
						msg_dialog.show();
					} else {
						Log.i(TAG_ABOUT, "has token");
						msg_dialog = createHasTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						
						msg_dialog.show();
					}
					break;
					
				// Scan watchdog fired: scanning stops and the searching and list dialogs close.
				// Dismissing Select_dialog also runs its dismiss listener, which stops the scan
				// too. Retry runs start_operator again with the same state.
				case AppConstants.DEVICE_SCAN_TIMEOUT: { // candidate scan timeout
					Log.i(TAG_ABOUT, "Scan_timeout,There is no device nearby");
					dismissDialog(mProgress_searching);
					dismissDialog(Select_dialog);
					dismissDialog(msg_dialog);
					tgbleManager.candidateStopScan();
					View view = LayoutInflater.from(AboutActivity.this).inflate(
							R.layout.scan_timeout, null);
					msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(view);
					msg_dialog.show();

					ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
					ImageView but_cancel = (ImageView) view.findViewById(R.id.but_cancle);

					but_retry.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG_ABOUT, "retry button clicked---");
							dismissDialog(msg_dialog);

							start_operator();
						}
					});

					but_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i(TAG_ABOUT, "cancle button clicked---");
							dismissDialog(msg_dialog);
						}
					});
					
					break;
				}
					
				// Fwdown watchdog fired, with no transfer percent or report before it: the link is
				// dropped and the failure dialog again depends on whether a token is held.
				case AppConstants.MSG_FWDOWN_TIMEOUT: { // FW download timeout
					dismissDialog(mProgress);
					Log.i(TAG_ABOUT, "fwDown timeout");
					tgbleManager.disconnect();
					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_ABOUT, "has no token");
						msg_dialog = createNoTokenDialog("FwDown time out",
								"Timed out while trying to flash new FW.");
						msg_dialog.show();
					} else {
						Log.i(TAG_ABOUT, "has token");
						msg_dialog = createHasTokenDialog("FwDown time out",
								"Timed out while trying to flash new FW.");
						msg_dialog.show();
					}
					break;
				}
					
				default:
					break;
				}
			}

		};
	}

	// Arms one 15 s watchdog (1000 * 15 = 15000 ms) that posts the matching timeout code to
	// handler: "connect" gives DEVICE_CONNECT_TIMEOUT, "scan" DEVICE_SCAN_TIMEOUT, "bond"
	// DEVICE_BOND_TIMEOUT and "fwdown" MSG_FWDOWN_TIMEOUT.
	// Each expected reply in handler calls cancelTimer first, so the watchdog fires only when that
	// reply never arrives. Any other type posts what = 0, which the handler's default ignores.
	private void exeTimerTask(String type) {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message m = new Message();
				if (type.equals("connect")) {
					m.what = AppConstants.DEVICE_CONNECT_TIMEOUT;
					
				} else if (type.equals("scan")) {
					m.what = AppConstants.DEVICE_SCAN_TIMEOUT;
					
				} else if (type.equals("bond")) {
					m.what = AppConstants.DEVICE_BOND_TIMEOUT;
					
				} else if (type.equals("fwdown")) {
					m.what = AppConstants.MSG_FWDOWN_TIMEOUT;
				}
				// Sent from the Timer's background thread; the handler's looper moves the work to
				// the main thread.
				handler.sendMessage(m);
			}
		};
		timer = new Timer();
		// Runs once after the delay; the Timer thread is not cancelled after it fires.
		timer.schedule(timerTask, (1000 * 15));
	}

	// Skips a null or hidden dialog, so callers can pass fields that were never set or were
	// already closed.
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// A cancelled Timer can no longer schedule tasks, which is why exeTimerTask always builds a
	// new one.
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	// Only the MEDIA_MOUNTED state counts; any other state, read-only mounts included, returns
	// null.
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // judge sd card is
														// valid
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// get directory
		}
		// null while no storage is mounted
		return sdDir == null ? null : sdDir.toString();
	}

	// Fills filenames with the names in the FW folder on external storage, creating the folder
	// when it is absent. An empty folder, one that cannot be read, or no storage mounted gives a
	// zero-length array and a toast, and the selection dialog then opens with no entries.
	private void listPlayableFile() {

		Log.i(TAG_ABOUT,"listPlayableFile");
		
		String sdPath = getSDPath();
		// When sdPath is null this File is built but not used, since both later uses check sdPath
		// first.
		File file = new File(sdPath + "/obrozo/FW/");
		File[] files;
		
		/* folder not exist? */
		if (sdPath != null && !file.exists()) {
            file.mkdirs();
	    }

		/* list files in the folder */
		files = sdPath == null ? null : file.listFiles();
		if (files == null) {
			files = new File[0];
		}
		filenames = new String[files.length];
		if (files.length > 0) {
			// Copies the names in the order listFiles returned them, which the platform does not
			// guarantee to be sorted.
			for (int i = 0; i <= files.length - 1; i++) {
				filenames[i] = files[i].getName();
				Log.i(TAG_ABOUT, "name(" + i + "):" + files[i].getName());
			}
		} else {
			Toast.makeText(this, "ERROR: No firmware image found!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * listener of the View
	 */
	public void setLinster() {

		// However the candidate list closes (selection, cancel or timeout), scanning stops.
		Select_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG_ABOUT, "Device select dialog dismiss");
				tgbleManager.candidateStopScan();
			}
		});

		/* click the button of the release bond */
		but_connect_new_bond.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canButtonClick()) {	
							dismissDialog(msg_dialog);
							
							View view = LayoutInflater.from(AboutActivity.this).
									    inflate(R.layout.dialog_reset,null);
							
							msg_dialog = new Dialog(AboutActivity.this,R.style.dialog1);
							msg_dialog.setContentView(view);
							msg_dialog.setCancelable(false);
							msg_dialog.show();
	
							ImageView ok = (ImageView) view.findViewById(R.id.but_ok);
							ImageView cancle = (ImageView) view.findViewById(R.id.but_cancle);
							TextView value = (TextView) view.findViewById(R.id.tv_value);
							value.setText("Release bond ");
	
							ok.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											
											if (state.isAutoSync()) {
												Toast.makeText(AboutActivity.this,
														"in auto syncing", Toast.LENGTH_LONG).show();
											} else {
												dismissDialog(msg_dialog);
												isrelease = true;
	
												tgbleManager.releaseBond();
	
												Log.i(TAG_ABOUT,"releaseBond button clicked---");
											}
										}
									});
	
							cancle.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (msg_dialog != null
													&& msg_dialog.isShowing()) {
												msg_dialog.dismiss();
											}
										}
									});
						}
					}
		});

		/* click the button of Ident bond */
		but_ident.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The waiting progress opens first; start_operator may close it again when
				// identify cannot go on.
				if (canButtonClick()) {
					Log.i(TAG_ABOUT, "update ident_bond clicked---");
					mProgress.setMessage(getString(R.string.msg_waiting));
					mProgress.show();
					
					// The function name selects tryBond in the bonded branch and the
					// show-code-only path in the device-code reply.
					StateTracker.setFunction("identify");
					start_operator();
				}
			}
		});
		
		/* click the button of update */
		but_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canButtonClick()) {
					Log.i(TAG_ABOUT, "update button clicked---");

					if (msg_dialog != null && msg_dialog.isShowing()) {
						msg_dialog.dismiss();
					}

					View view = LayoutInflater.from(AboutActivity.this).
							    inflate(R.layout.dialog_reset, null);

					msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
					msg_dialog.setContentView(view);
					msg_dialog.setCancelable(false);
					msg_dialog.show();

					ImageView ok = (ImageView) view.findViewById(R.id.but_ok);
					ImageView cancle = (ImageView) view.findViewById(R.id.but_cancle);
					TextView value = (TextView) view.findViewById(R.id.tv_value);
					TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
					tv_msg.setText("Warning");
					value.setText("Firmware update will clear the data in the band. Please sync before.");

					ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (msg_dialog != null
											&& msg_dialog.isShowing()) {
										msg_dialog.dismiss();

									}

									// Must run before the adapter is built, because it replaces
									// filenames; an empty array gives an empty list.
									listPlayableFile();

										View view = LayoutInflater.from(AboutActivity.this)
												.inflate(R.layout.dialog_fw_select, null);

										ListView list_select = (ListView) view.findViewById(R.id.list_select);

										Select_FW_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
										Select_FW_dialog.setContentView(view);
										Select_FW_dialog.show();

										final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AboutActivity.this,
												R.layout.fw_list_item, filenames);
										list_select.setAdapter(adapter);

										list_select.setOnItemClickListener(new OnItemClickListener() {
													public void onItemClick(AdapterView<?> parent,View clickedView, int position,long id) {
														file_name = filenames[position].toString();
														Log.i(TAG_ABOUT,"selcet one FW");
														Log.i(TAG_ABOUT,"file_name:" + file_name);
														
														if (Select_FW_dialog != null && Select_FW_dialog.isShowing()) {
															Select_FW_dialog.dismiss();
														}
														
														StateTracker.setFunction("fwdown");
														isFwdownSuccess = false;
														start_operator();
													}
										});
								}
					});

					cancle.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDialog(msg_dialog);
								}
					});
				}
			}
		});

		/* click the back button */
		backBtnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canButtonClick()) {
					finish();
					Log.i(TAG_ABOUT, "back button clicked---");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult-------");

		// A cancelled Bluetooth-enable request closes the whole app through ExitApplication.
		if (requestCode == AppConstants.REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(TAG_ABOUT, "onresume");
		// Checks the adapter again each time the screen resumes.
		if (mBluetoothAdapter == null)
			finish();
	}

	// Band battery, firmware and hardware are shown only while a bond token is held. The values
	// come from the "obrozo" preferences, and the battery default "0" shows as "0%".
	public void setValues() {
		if (tgbleManager.getBondToken() != null) {
			battery_value.setVisibility(View.VISIBLE);
			fwVersionTV.setVisibility(View.VISIBLE);
			hwVersionTV.setVisibility(View.VISIBLE);

		} else {
			battery_value.setVisibility(View.INVISIBLE);
			fwVersionTV.setVisibility(View.INVISIBLE);
			hwVersionTV.setVisibility(View.INVISIBLE);
		}

		battery_value.setText(share.getString("battery_level", "0") + "%");
		
		String fwStr = share.getString("FW_Version", "");
		Log.e("fwStr = ",fwStr);

		String hwStr = share.getString("HW_Version", "");
		Log.e("hwStr = ",hwStr);

		// getString with a "" default returns null only when null is stored, so the views keep
		// their text in that case.
		if (fwStr != null) {
			fwVersionTV.setText(fwStr);
		}

		if (hwStr != null) {
			hwVersionTV.setText(hwStr);
		}
		
		// Appending "" turns the version into a string whatever type getVersion returns.
		bleVersionTV.setText(TGBleManager.getVersion() + "");
		
	    // A TGLibEKG instance is built only to read its version.
	    TGLibEKG myTGLibEKG = new TGLibEKG(25);
	    algoVersionTV.setText(myTGLibEKG.getVersion() + "");
		
		/* get the version of this app in string */
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			Log.e("versionName = ",versionName);

			// The app version view keeps its layout text when versionName is null or empty.
			if (versionName != null && versionName.length() > 0) {
				appVersionTV.setText(versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// Builds a one-button dialog in msg_dialog and returns it unshown, after dismissing the
	// previous one; the OK image only closes it.
	public Dialog createDialog(String text, String value) {
		Log.i(TAG_ABOUT, "createDialog");
		
		dismissDialog(msg_dialog);
		
		View view = LayoutInflater.from(AboutActivity.this).
				    inflate(R.layout.dialog_one_button, null);
		
		msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);

		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView img = (ImageView) view.findViewById(R.id.img_ok);

		tv.setText(text);
		// The empty title is how the identify and many-failures messages hide the title row.
		if ("".equals(value)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(value);
		}

		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);

			}
		});
		return msg_dialog;
	}

	public void initComponent() {
		
		Log.i(TAG_ABOUT, "Start init");
		// Loaded from assets on every onCreate; the call fails if the font file is missing.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/steelfishrg.ttf");

		/* show the progress bar */
		mProgress = new ProgressDialog(AboutActivity.this,R.style.dialog);
		mProgress.setMessage("Connecting ");
		mProgress.setCancelable(false);// can't change out
										// using onBackPressed()

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
		// list_select lives inside the view that becomes Select_dialog's content, so scan results
		// show in that dialog.
		list_select = (ListView) view.findViewById(R.id.list_select);

		/* initial Button view variables */
		but_update = (Button) findViewById(R.id.but_update_fw);
		but_ident = (Button) findViewById(R.id.but_bond);
		but_connect_new_bond = (Button) findViewById(R.id.but_connect_new_bond);
		fram_progress = (FrameLayout) findViewById(R.id.fram_progress);

		Select_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
		Select_dialog.setContentView(view);

		progress_image_about = (ImageView) findViewById(R.id.progress_image_about);
		// The cast requires the layout to give this image a ClipDrawable; any other drawable
		// throws here.
		drawable = (ClipDrawable) progress_image_about.getDrawable();

		tv_update = (TextView) findViewById(R.id.tv_update);

		/* initial title bar variables */
		backBtnIv = (ImageView) findViewById(R.id.back_btn_iv);
		hwVersionTV = (TextView) findViewById(R.id.hw_version);
		fwVersionTV = (TextView) findViewById(R.id.fw_version);
		bleVersionTV = (TextView) findViewById(R.id.ble_version);
		algoVersionTV = (TextView) findViewById(R.id.algo_version);
		battery_value = (TextView) findViewById(R.id.battery_value);
		appVersionTV = (TextView) findViewById(R.id.app_version);
		
		aboutTv = (TextView) findViewById(R.id.about_tv);
		/* font setting */
		aboutTv.setTypeface(fontFace); 

		/* font setting */
		hwVersionTV.setTypeface(fontFace);
		fwVersionTV.setTypeface(fontFace);
		bleVersionTV.setTypeface(fontFace);
		algoVersionTV.setTypeface(fontFace);
		appVersionTV.setTypeface(fontFace);
		battery_value.setTypeface(fontFace);
	}

	// Chooses the next step. Auto sync blocks everything. A bonded band outside the reconnect goes
	// straight to tryBond or the transfer. Otherwise: Bluetooth off leads to settings, more than 3
	// counted failures stop once, no token without retry leads to a scan, and anything else
	// connects and bonds.
	private void start_operator() {
		
		if (state.isAutoSync()) {
			Toast.makeText(this, "in auto syncing ",
					Toast.LENGTH_LONG).show();
			
		} else if (state.isBonedState() && !is_connect_after_update) {

			if ("identify".equals(StateTracker.getFunction())) {
				Log.i(TAG_ABOUT, "called SDK tryBond method");
				
				// Tells the device-code reply to keep this existing link open.
				isBonedStatus = true;
				
				tgbleManager.tryBond();
				
			} else {
				mProgress.setMessage(getString(R.string.msg_downloading_firmware));
				mProgress.show();
				// Already bonded, so connect and bond are skipped and the transfer starts at once,
				// guarded by the fwdown watchdog.
				state.syncBand();
				startService(new Intent(this, SyncService.class)
								   .putExtra("file_name", file_name));
				
				exeTimerTask("fwdown");
			}
			
		} else {
			Log.i(TAG_ABOUT, "need connect");
			
			// With Bluetooth off, OK opens the system Bluetooth settings; nothing is retried on
			// return.
			if (!mBluetoothAdapter.isEnabled()) {
				
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_bond,
						null);
				msg_dialog = new Dialog(this, R.style.dialog1);
				msg_dialog.setCancelable(false);
				msg_dialog.setContentView(view);
				msg_dialog.show();
				
				dismissDialog(mProgress);

				TextView msg1 = (TextView) view.findViewById(R.id.msg);
				msg1.setText("Bluetooth is powered off,Turn it on in the settings.");
				ImageView but_ok = (ImageView) view.findViewById(R.id.img_ok_two);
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
								Intent intent = new Intent();

								intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent);
							}
						});
				
			} else if (StateTracker.getConnFailedCount() > 3) {
				
				// Shows the "failed many times" message and resets the count instead of
				// connecting; the next tap connects normally.
				msg_dialog = createDialog(getString(R.string.msg_failed_connect_manytimes),"");
				msg_dialog.show();
				StateTracker.reSetConnFailedCount();
				
			} else if (tgbleManager.getBondToken() == null && !isretry) {

				// Identify needs an existing bond, so without a token it only reports that no band
				// is associated.
				if ("identify".equals(StateTracker.getFunction())) {
					dismissDialog(mProgress);
					
					dismissDialog(msg_dialog);
					
					msg_dialog = createDialog(
							"It does not have any bands associated with this app.", "");
					msg_dialog.show();
					
				} else {
					mProgress_searching = new ProgressDialog(AboutActivity.this,R.style.dialog);
					mProgress_searching.setMessage(getString(R.string.msg_searching_bonds));
					/* Cancel not allowed */
					mProgress_searching.setCancelable(false);
					mProgress_searching.show();

					state.scanBand();
					
					startSyncService();
					exeTimerTask("scan");

					// A new adapter also empties mLeDevices, clearing results from an earlier
					// scan.
					mLeDeviceListAdapter = new LeDeviceListAdapter();
					list_select.setAdapter(mLeDeviceListAdapter);

					list_select.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
									View clickedView, int position, long id) {
                             
							tgbleManager.candidateStopScan();

							// The position maps straight into mLeDevices because the adapter shows
							// that list in order.
							AboutActivity.this.device = mLeDevices.get(position);
							dismissDialog(msg_dialog);
							dismissDialog(Select_dialog);

							View view = LayoutInflater.from(AboutActivity.this)
									.inflate(R.layout.dialog_two_button, null);

							msg_dialog = new Dialog(AboutActivity.this,
									R.style.dialog1);
							msg_dialog.setCancelable(false);
							msg_dialog.setContentView(view);
							msg_dialog.show();

							TextView tv = (TextView) view.findViewById(R.id.tv_value);
							ImageView ok = (ImageView) view
									.findViewById(R.id.img_ok_two);
							ImageView cancle = (ImageView) view
									.findViewById(R.id.img_cancle_two);

							Log.i(TAG_ABOUT, "select one device:" + device.getAddress());

							if (device.getName() != null
									&& device.getName().length() > 0) {
								// The placeholders are replaced as literal text rather than
								// formatted. For example "%1$s (%2$s)" with name B and address A
								// becomes "B (A)".
								tv.setText(getString(R.string.msg_connect_bonds)
										.replace("%1$s", device.getName())
										.replace("%2$s", device.getAddress()));
								
							} else {
								tv.setText(getString(R.string.msg_connect_bonds2)
										.replace("%1$s", device.getAddress()));
							}

							ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.i(TAG_ABOUT, "Ok button clicked ---");
									
									Log.d(TAG_ABOUT, "Dana ####  save the  device_address");
									// The address is saved before connecting; commit writes it
									// synchronously.
									editor.putString("device_address", device.getAddress());
									editor.commit();

									dismissDialog(msg_dialog);
                                    // The current link is closed before connAndBond starts a new
                                    // connection.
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
											Log.i(TAG_ABOUT, "cancle button clicked ---");
											dismissDialog(Select_dialog);
											dismissDialog(msg_dialog);
										}
									});

						}
					});
				}

			} else {
				// Reached on a retry or while a token is held: connect and bond straight away.
				// Clearing isretry here makes the retry last one attempt, and clearing
				// isBonedStatus makes identify drop this link after the code is shown.
				mProgress.setMessage(getString(R.string.msg_connecting));
				isretry = false;
				isBonedStatus = false;
				
				state.connAndBond();
				
				startSyncService();
				exeTimerTask("connect");
				
				mProgress.show();
			}
		}
	}
	
	// Buttons and the back key do nothing while state reports communication.
	private boolean canButtonClick() {
		return !state.isCommunicating();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Set again on every start, so replies reach the handler of the screen that is currently
		// visible.
		SyncService.setClientHandler(handler);
		
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the home key sends.
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG_ABOUT, "onDestroy");
		
		System.out.println("onDestroy--------------about");
		// Unregisters from ExitApplication to match the addActivity in onCreate.
		ExitApplication.getInstance().removeActivity(this);
		// A pending timeout would otherwise show its dialog on this finished screen.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen only when no communication is running; super.onKeyDown is not
		// called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK && canButtonClick()) {
			finish();
		}
		return false;
	}

	/**
	 * Failure dialog shown while the app holds a bond token:
	 * offers retry and cancel.
	 */
	public Dialog createHasTokenDialog(String title, String value) {
		if (msg_dialog != null && msg_dialog.isShowing()) {
			msg_dialog.dismiss();
		}
		
		View view1 = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_unbond_fail, null);
		msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);
		msg_dialog.show();

		ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
		ImageView but_cancle = (ImageView) view1.findViewById(R.id.but_cancle);
		TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);

		tv_msg.setText(title);
		tv_value.setText(value);

		but_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Retry sets isretry so that start_operator connects directly instead of scanning.
				isretry = true;
				dismissDialog(msg_dialog);
				Log.i(TAG_ABOUT, "retry button clicked---");
				start_operator();
			}
		});

		but_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// During the reconnect after a transfer, cancel ends that mode, shows the
				// factory-reset warning (createDialog closes this dialog first) and refreshes the
				// values.
				if (is_connect_after_update) {
					is_connect_after_update = false;
					msg_dialog = createDialog("Canceling will make the band in Factory Reset. Are you sure you want to cancel?", 
							                  "Warning");
					msg_dialog.show();
					setValues();

				} else {
					dismissDialog(msg_dialog);
				}
			}
		});
		return msg_dialog;
	}

	/**
	 * Failure dialog shown while the app holds no bond token:
	 * offers retry, trying another band and cancel.
	 */
	public Dialog createNoTokenDialog(String title, String value) {
		
		dismissDialog(msg_dialog);
		
		View view1 = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_bondfailed, null);
		msg_dialog = new Dialog(AboutActivity.this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);
		msg_dialog.show();

		ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
		ImageView but_another = (ImageView) view1.findViewById(R.id.but_another);
		ImageView but_cancle = (ImageView) view1.findViewById(R.id.but_cancle);
		TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);
		tv_msg.setText(title);
		tv_value.setText(value);

		but_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
				Log.i(TAG_ABOUT, "cancle button clicked---");
			}
		});

		// Another band runs start_operator without isretry, so with no token it starts a new scan.
		but_another.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
				Log.i(TAG_ABOUT, "try another button clicked---");
				start_operator();
			}
		});

		but_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry skips the scan and goes to the connect branch of start_operator.
				isretry = true;
				dismissDialog(msg_dialog);
				Log.i(TAG_ABOUT, "retry button clicked---");
				start_operator();
			}
		});
		
		return msg_dialog;
	}
	
	private void startSyncService() {
		// Starts SyncService without extras; only the firmware paths add "file_name".
		Intent intent = new Intent(this, SyncService.class);
		startService(intent);
	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflator;
		
		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = AboutActivity.this.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device) {
			// BluetoothDevice equality compares hardware addresses, so one band reported several
			// times keeps one row.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public int getCount() {
			return mLeDevices.size();
		}

		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		public long getItemId(int i) {
			// The row id is just the position.
			return i;
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			
			ViewHolder viewHolder;
			
			// A recycled row reuses the ViewHolder stored in its tag instead of looking its views
			// up again.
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

			// The second image is hidden on every row, recycled ones included.
			viewHolder.img2.setVisibility(View.GONE);
			
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName + ","
						+ deviceAddress);
				
			} else {
				// An unnamed device shows an empty row, and its address is not displayed.
				viewHolder.deviceName.setText("");
			}
			
			return view;
		}
	}

}
