/*
 * Lets the user edit five daily goals (sleep, steps, calories, distance, active time), checks
 * them, and sends them to a Bluetooth LE band. The values are kept in the "obrozo" preferences
 * file. Pressing set runs checkItem and then start_operator. That either syncs at once when
 * already bonded, or asks for Bluetooth, or scans, connects and bonds through the inherited state
 * object and SyncService. Band events come back on the shared handler, which onStart registers
 * with SyncService, along with the 15-second timeouts from exeTimerTask. Only a "TGSendSuccess"
 * goal result commits the edited values. Every dialog builder replaces the shared msg_dialog after
 * dismissing the one showing.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SyncService;
import com.obrozo.util.ViewHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**An activity to set the user's goals
 */

@SuppressLint({ "NewApi", "InflateParams", "HandlerLeak" })
public class GoalActivity extends CommonActivity {

	static final String TAG = "Morgan";
	static final String TAG_GOAL = "GoalActivity";
	// title
	TextView goalTv;
	// title button
	private ImageView img_back, img_set;
	// Opened in setValue; its editor stores the goals after a confirmed send and the chosen device
	// address before connecting.
	private SharedPreferences share;
    private SharedPreferences.Editor editor;

	// TG Band
	public TGBleManager tgbleManager;
	// Null when the phone has no Bluetooth; onCreate and onResume then finish the screen instead
	// of running.
	private BluetoothAdapter mBluetoothAdapter;

	// goal
	private EditText edt_sleep, edt_step, edt_calories, edt_distance,
			edt_activetime;
	// Text read from the edit fields by checkItem; these are what get sent, and they become the
	// saved goals only on a successful send.
	String sleep_change, step_change, calories_change, distance_change,
			activeTime_change;
	// save these original goal in a untouched var
	String sleep, step, calories, distance, activeTime;
	// temp dialog
	Dialog msg_dialog, Select_dialog;
	// mProgress is built once in initComponent and reused for connect, bond and send;
	// mProgress_searching is rebuilt for each scan.
	private ProgressDialog mProgress, mProgress_searching;
	private ListView list_select;
	private static final int REQUEST_ENABLE_BT = 1;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	// Replaced by a fresh empty list each time a LeDeviceListAdapter is built; the device list's
	// click handler reads from it by row position.
	private ArrayList<BluetoothDevice> mLeDevices;
	// device user selected
	private BluetoothDevice device;

	// Set by the retry buttons so that start_operator skips scanning and reconnects straight away;
	// cleared on that path.
	boolean isretry = false;

	private Handler handler;

	boolean isbond = false;
	boolean has_device = false;
	boolean has_connect = false;

	// check if set goal successfully
	boolean goal_isset_success = false;

	// Filled in setValue and used by onTouchEvent to hide the soft keyboard.
	InputMethodManager manager;

	// get device code
	boolean has_code = false;

	boolean start_candidateConnect = false;

	boolean has_oneDialog = false;

	boolean is_disconnect = false;

	boolean is_bondfail = false;

	String function = "";

	boolean back_button_isclick = false;

	boolean imgback_button_isclick = false;

	boolean isinoperator = false;

	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	boolean hasOnStop = false;

	private static final String FILENAME = "obrozo";

	// Holds the Timer made by the most recent exeTimerTask call; cancelTimer stops only this one.
	private Timer timer;
	private TimerTask timerTask;
	boolean trybond_timeout = false;
	boolean isTurn2Wifi = false;

	String level_value, bresult;
	boolean is_first = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goal_view);

		initComponent();
		// Registers the screen with ExitApplication so an app-wide exit can close it; onDestroy
		// removes it.
		ExitApplication.getInstance().addActivity(this);
		// Must follow initComponent, because the listeners attach to the dialog and image views
		// created there.
		setLinster();

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			// No Bluetooth adapter means no band can be reached, so the screen closes before the
			// handler is built.
			finish();
			return;
		}

		tgbleManager = TGBleManager.getInstance();

		// get all value of goal
		setValue();

		// This handler receives two kinds of messages. SyncService sends band events through it
		// after onStart registers it, and the timeout tasks from exeTimerTask post to it. The
		// timeout codes are AppConstants.DEVICE_SCAN_TIMEOUT, DEVICE_CONNECT_TIMEOUT and DEVICE_BOND_TIMEOUT.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// BLE state: connected
				case 1:
					// Connected in time, so the pending connect timeout is cancelled.
					cancelTimer();

					Log.i(TAG_GOAL, "BLE_STATE_CONNECTED");

					// start bonding after connected
					mProgress.setMessage("Bonding");

					Log.i(TAG_GOAL, "called SDK tryBond method ***");
					// Bonding must now report back within 15 seconds, or DEVICE_BOND_TIMEOUT
					// disconnects and shows an error dialog.
					exeTimerTask("bond");
					break;

				// BLE state: connection lost
				case 3:
					Log.i(TAG_GOAL, "BLE_STATE_CONNECTED_LOST!");
					cancelTimer();
					dismissDialog(msg_dialog);

					// Restarts SyncService with the last saved step goal, not the edited one.
					startService(new Intent(GoalActivity.this,
							SyncService.class).putExtra("step", step));

					// The error dialog is shown only when no band exchange is in progress. The
					// choice of dialog depends on whether a bond token is stored: without one the
					// user may also pick another band.
					if (!state.isCommunicating()) {
						if (tgbleManager.getBondToken() == null) {
							Log.i(TAG_GOAL, "has no token");
							msg_dialog = createNoTokenDialog(
									"Connection lost",
									"Connection lost from band.");
							msg_dialog.show();
						} else {
							Log.i(TAG_GOAL, "has token");
							msg_dialog = createHasTokenDialog(
									"Connection lost",
									"Connection lost from band.");
							msg_dialog.show();
						}
					}

					break;

				// BLE state: disconnected
				case 2:
					// A disconnect only clears the tracked state and shows nothing; a lost
					// connection is handled by the case above.
					state.resetState();
					Log.i(TAG_GOAL, "BLE_STATE_DISCONNECTED");
					break;

				// candidate device found
				case 5:
					Log.i(TAG_GOAL, "MSG_CANDIDATE_FOUND");
					// The device list opens on the first candidate and stays open as more arrive,
					// while the searching spinner and scan timeout are stopped.
					Select_dialog.show();
					dismissDialog(mProgress_searching);
					cancelTimer();
					// addDevice ignores a device already listed, so repeated reports of the same
					// band add one row.
					mLeDeviceListAdapter.addDevice(StateTracker
							.getBluetoothDevice());
					mLeDeviceListAdapter.notifyDataSetChanged();
					break;

				// error report
				case 6:
					Log.i(TAG_GOAL, "Error: " + msg.obj);
					break;

				// battery level received: bonding succeeded, send the goal
				case 107:
					Log.i(TAG_GOAL, "MSG_BATTERY_LEVEL");
					Log.i(TAG_GOAL, "bond success");
					// Marks a send in progress, so the later user-goal result is acted on instead
					// of ignored.
					goal_isset_success = true;
					mProgress.setMessage(getString(R.string.msg_set_goal));
					state.syncBand();
					// The service is started with the edited step value, which is the goal being
					// sent.
					startService(new Intent(GoalActivity.this,
							SyncService.class).putExtra("step", step_change));
					break;

				// potential bond
				case 111:
					Log.i(TAG_GOAL, "POTENTIAL_BOND");
					switch (msg.arg1) {

					// bond token
					case 4:

						Log.i(TAG_GOAL, "Bond token: " + msg.obj);

						break;
					// bond finished
					case 3:
						Log.i(TAG_GOAL, "Bond finish: " + msg.obj);

						// Bonding finished in some way, so the bond timeout is no longer wanted.
						cancelTimer();
						// Any result other than an accepted token counts as failure: the progress
						// dialog is closed, the link dropped, and the result mapped to a title and
						// message. A result not listed below leaves both empty.
						if (!StateTracker.getBondResult().equals(
								"TGbondResultTokenAccepted")) {
							dismissDialog(mProgress);
							tgbleManager.disconnect();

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

							// A stored token decides which failure dialog is offered, as in the
							// other error paths.
							if (tgbleManager.getBondToken() == null) {
								Log.i(TAG_GOAL, "has no token");
								msg_dialog = createNoTokenDialog(title,
										value);
								msg_dialog.show();
							} else {
								Log.i(TAG_GOAL, "has token");
								msg_dialog = createHasTokenDialog(title,
										value);
								msg_dialog.show();
							}
						}
						break;

					// device code received
					case 2:

						Log.i(TAG_GOAL, "device_Code=="
								+ StateTracker.getDeviceCode()
								+ "   device_SN=="
								+ StateTracker.getDeviceSN()
								+ " device_Name=="
								+ StateTracker.getDeviceName());

						// The user now has to compare the code on the band, so no timeout runs
						// while the confirmation dialog is open.
						cancelTimer();
						dismissDialog(msg_dialog);

						View view = LayoutInflater.from(GoalActivity.this)
								.inflate(R.layout.dialog_bond, null);
						msg_dialog = new Dialog(GoalActivity.this,
								R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(view);
						msg_dialog.show();

						// Raised while the code dialog is showing; either of its buttons lowers it
						// again.
						has_code = true;
						
						dismissDialog(mProgress);

						Log.i(TAG_GOAL, "show device_Code dialog");
						TextView msg1 = (TextView)view.findViewById(R.id.msg);
						msg1.setText("Look on your band display.  Do you see the numbers "
								+ StateTracker.getDeviceCode());

						ImageView but_ok = (ImageView) view
								.findViewById(R.id.img_ok_two);
						ImageView but_cancle = (ImageView) view
								.findViewById(R.id.img_cancle_two);

						but_cancle
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										dismissDialog(msg_dialog);
										// Rejecting the code drops the connection without bonding.
										tgbleManager.disconnect();
										has_code = false;
										Log.i(TAG_GOAL,
												"cancle button clicked ---");
									}
								});
						but_ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dismissDialog(msg_dialog);
								Log.i(TAG_GOAL,
										"called SDK takeBond method ****");
								// Confirming accepts the bond; the progress dialog returns and a
								// new 15-second bond timeout starts, because the earlier one was
								// cancelled when the code arrived.
								tgbleManager.takeBond();
								mProgress.show();
								has_code = false;
								Log.i(TAG_GOAL, "ok button clicked ---");
								exeTimerTask("bond");

							}
						});

						break;

					default:
						break;
					}
					break;

				// user goal result
				case 113:
					System.out.println("MSG_USER_GOAL");
					Log.i(TAG_GOAL, "MSG_USER_GOAL: " + msg.obj);
					// Results that arrive when no send is pending are ignored, and clearing the
					// flag means a duplicate result is dropped.
					if (goal_isset_success) {
						dismissDialog(mProgress);
						goal_isset_success = false;
						// Only the exact text "TGSendSuccess" counts as success. The five edited
						// values are then saved and copied into the untouched fields, so checkItem
						// compares later edits against them.
						if ((("TGSendSuccess")).equals(msg.obj.toString())) {
							editor.putString("total_sleep", sleep_change);
							editor.putString("total_step", step_change);
							editor.putString("total_calories", calories_change);
							editor.putString("total_distance", distance_change);
							editor.putString("total_activeTime",
									activeTime_change);
							editor.commit();

							sleep = sleep_change;
							step = step_change;
							calories = calories_change;
							distance = distance_change;
							activeTime = activeTime_change;

							Toast.makeText(GoalActivity.this,
									"Set Goal completed.", Toast.LENGTH_LONG)
									.show();

						} else {

							// On failure nothing is saved; the service restarts with the old step
							// goal and a retry dialog is shown.
							startService(new Intent(GoalActivity.this,
									SyncService.class).putExtra("step", step));
							msg_dialog = createHasTokenDialog("Error",
									"Set Goal failed.");
							msg_dialog.show();
						}
					}

					break;

				// scan timeout
				case AppConstants.DEVICE_SCAN_TIMEOUT:
					Log.i(TAG_GOAL, "Scan_timeout,There is no device nearby");

					// A scan timeout closes every dialog of the search flow and stops scanning
					// before showing the retry prompt.
					dismissDialog(mProgress_searching);
					dismissDialog(Select_dialog);
					dismissDialog(msg_dialog);

					tgbleManager.candidateStopScan();

					View timeoutView = LayoutInflater.from(GoalActivity.this)
							.inflate(R.layout.scan_timeout, null);
					msg_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
					msg_dialog.setCancelable(false);
					msg_dialog.setContentView(timeoutView);
					msg_dialog.show();

					ImageView retryButton = (ImageView) timeoutView
							.findViewById(R.id.but_retry);
					ImageView cancelButton = (ImageView) timeoutView
							.findViewById(R.id.but_cancle);

					retryButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {

							Log.i(TAG_GOAL, "retry button clicked---");
							dismissDialog(msg_dialog);
							// Retry runs start_operator again without setting isretry, so with no
							// stored token it starts a new scan.
							start_operator();
						}
					});

					cancelButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									Log.i(TAG_GOAL, "cancle button clicked---");
									dismissDialog(msg_dialog);
								}
							});

					break;

				// bond timeout
				case AppConstants.DEVICE_BOND_TIMEOUT:
					dismissDialog(mProgress);
					Log.i(TAG_GOAL, "bond timeout");

					// The half-made link is dropped before the error dialog offers a retry.
					tgbleManager.disconnect();

					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_GOAL, "has no token");
						msg_dialog = createNoTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					} else {
						Log.i(TAG_GOAL, "has token");
						msg_dialog = createHasTokenDialog("Bond time out",
								"Timed out while trying to bond to band.");
						msg_dialog.show();
					}

					break;

				// connect timeout
				case AppConstants.DEVICE_CONNECT_TIMEOUT:
					dismissDialog(mProgress);
					Log.i(TAG_GOAL, "connect timeout");

					// Same handling as a bond timeout, with connect wording.
					tgbleManager.disconnect();

					if (tgbleManager.getBondToken() == null) {
						Log.i(TAG_GOAL, "has no token");
						msg_dialog = createNoTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					} else {
						Log.i(TAG_GOAL, "has token");
						msg_dialog = createHasTokenDialog("Connect time out",
								"Timed out while trying to connect to band.");
						msg_dialog.show();
					}

					break;

				default:
					break;
				}

			}
		};
	}

	// Loads each goal with a default, so a fresh install shows 8, 3000, 2000, 2200 and 1. Each
	// value goes into its edit text and into both the untouched and the edited field, so checkItem
	// reports no change until the user types. It also fetches the input method manager.
	public void setValue() {

		share = super.getSharedPreferences(FILENAME, MODE_PRIVATE);
        editor = share.edit();
		sleep = share.getString("total_sleep", "8");
		edt_sleep.setText(sleep);
		sleep_change = sleep;

		step = share.getString("total_step", "3000");
		edt_step.setText(step);
		step_change = step;

		calories = share.getString("total_calories", "2000");
		edt_calories.setText(calories);
		calories_change = calories;

		distance = share.getString("total_distance", "2200");
		edt_distance.setText(distance);
		distance_change = distance;

		activeTime = share.getString("total_activeTime", "1");
		edt_activetime.setText(activeTime);
		activeTime_change = activeTime;

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG_GOAL, "onActivityResult");
		// Refusing the Bluetooth-enable request closes the whole app through ExitApplication, not
		// just this screen.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		// super.onResume is reached only when an adapter exists; without one the screen is already
		// finishing from onCreate.
		if (mBluetoothAdapter == null) {
			finish();
		} else {
			super.onResume();
		}
	}

	// Reads all five fields and returns false with a "nothing changed" toast when every one
	// matches its saved value. Otherwise it works out a format flag and a range flag for each
	// field. It then checks sleep, steps, calories, distance and active time in that order, and
	// shows one toast for the first problem. It returns true only when every check passes.
	public boolean checkItem() {
		boolean isOK = false;

		sleep_change = edt_sleep.getText().toString();
		step_change = edt_step.getText().toString();
		calories_change = edt_calories.getText().toString();
		distance_change = edt_distance.getText().toString();
		activeTime_change = edt_activetime.getText().toString();

		if (sleep_change.equals(sleep) && step_change.equals(step)
				&& calories_change.equals(calories)
				&& distance_change.equals(distance)
				&& activeTime_change.equals(activeTime)) {
			Toast.makeText(this,
					"Goal Nothing Changed,There's No Need To Set.",
					Toast.LENGTH_SHORT).show();
		} else {

			// Whole digits only, so "-5", "3,000" and "30.5" are all rejected as invalid for
			// steps, calories and distance.
			boolean isNum_step = step_change.matches("^\\d+$");
			boolean isNum_calories = calories_change.matches("^\\d+$");
			boolean isNum_distance = distance_change.matches("^\\d+$");
			// Digits with at most one decimal place: "7.5" passes, "7.25" and ".5" fail.
			boolean isfloat_sleep = sleep_change
					.matches("^[0-9]+(\\.[0-9]{1})?$");
			boolean isNum_sleep = sleep_change.matches("^\\d+$");

			Log.i(TAG_GOAL, "isNum_step:" + isNum_step + "   isNum_calories:"
					+ isNum_calories + "   isNum_distance:" + isNum_distance
					+ "  isfloat_sleep:" + isfloat_sleep + "  isNum_sleep:"
					+ isNum_sleep);

			boolean is_sleep = false;
			boolean is_active_time = false;

			if (isfloat_sleep || isNum_sleep) {
				is_sleep = true;
			}

			// Active time uses the same one-decimal rule. An empty field fails both patterns, so
			// it gets the "invalid" toast, because no "fill out" message exists for it.
			if (activeTime_change.matches("^[0-9]+(\\.[0-9]{1})?$")
					|| activeTime_change.matches("^\\d+$")) {
				is_active_time = true;
			}

			boolean activeTime_is_inRange = false;
			if (!"".equals(activeTime_change) && is_active_time) {
				// Parsing cannot throw here, since the pattern has already restricted the text to
				// digits with an optional single decimal.
				float active_time = Float.parseFloat(activeTime_change);
				// Accepted from 0.1 to 24.0 inclusive, so "0" and "24.5" are out of range while
				// "0.1" and "24" pass.
				if (active_time >= 0.1 && active_time <= 24.0) {
					activeTime_is_inRange = true;
				} else {
					activeTime_is_inRange = false;
				}
			}

			Log.i(TAG_GOAL, "is_sleep:" + is_sleep);
			boolean sleep_is_inRange = false;
			if (!"".equals(sleep_change) && is_sleep) {
				float sleeps = Float.parseFloat(sleep_change);
				// Same 0.1 to 24.0 window as active time; for example "0.0" parses to 0 and is
				// reported out of range.
				if (sleeps >= 0.1 && sleeps <= 24.0) {
					sleep_is_inRange = true;
				} else {
					sleep_is_inRange = false;
				}
			}

			boolean step_is_inRange = false;
			if (!"".equals(step_change) && isNum_step) {
				// Read as a double, so a digit string of any length, such as "3000000000", is a
				// number (out of range) rather than a NumberFormatException.
				double steps = Double.parseDouble(step_change);
				// Steps are accepted from 1 to 65535, inclusive.
				if (steps >= 1 && steps <= 65535) {
					step_is_inRange = true;
				} else {
					step_is_inRange = false;
				}
			}
			boolean calories_is_inRange = false;
			if (!"".equals(calories_change) && isNum_calories) {

				// This local shadows the untouched calories field inside this block only.
				double calories = Double.parseDouble(calories_change);
				// Calories are accepted from 1 to 65535, inclusive.
				if (calories >= 1 && calories <= 65535) {
					calories_is_inRange = true;
				} else {
					calories_is_inRange = false;
				}
			}
			boolean distance_is_inRange = false;
			if (!"".equals(distance_change) && isNum_distance) {
				double distances = Double.parseDouble(distance_change);
				// The upper bound is strict: 38999 passes but 39000 is rejected.
				if (distances >= 1 && distances < 39000) {
					distance_is_inRange = true;
				} else {
					distance_is_inRange = false;
				}
			}

			Log.i(TAG_GOAL, "step_is_inRange:" + step_is_inRange);

			// The checks run in this chain, so a user with several bad fields fixes them one at a
			// time, sleep first.
			if ("".equals(sleep_change)) {
				Toast.makeText(this, "Please fill out the Sleep blank.",
						Toast.LENGTH_LONG).show();
			} else if (!is_sleep) {
				Toast.makeText(this,
						"This Sleep is invalid, please check and try again",
						Toast.LENGTH_LONG).show();
			} else if (!sleep_is_inRange) {
				Toast.makeText(this,
						"This Sleep should be between 0.1 and 24.0",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(step_change)) {
				Toast.makeText(this, "Please fill out the Step blank.",
						Toast.LENGTH_LONG).show();
			} else if (!isNum_step) {
				Toast.makeText(this,
						"This Step is invalid, please check and try again",
						Toast.LENGTH_LONG).show();
			} else if (!step_is_inRange) {
				Toast.makeText(this,
						"This Step should be between 1 and 65535",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(calories_change)) {
				Toast.makeText(this, "Please fill out the Calories blank",
						Toast.LENGTH_LONG).show();
			} else if (!isNum_calories) {
				Toast.makeText(this,
						"This Calories is invalid, please check and try again",
						Toast.LENGTH_LONG).show();
			} else if (!calories_is_inRange) {
				Toast.makeText(this,
						"This Calories should be between 1 and 65535",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(distance_change)) {
				Toast.makeText(this, "Please fill out the Distance blank",
						Toast.LENGTH_LONG).show();
			} else if (!isNum_distance) {
				Toast.makeText(this,
						"This Distance is invalid, please check and try again",
						Toast.LENGTH_LONG).show();
			} else if (!distance_is_inRange) {
				Toast.makeText(this,
						"This Distance should be between 1 and 39000",
						Toast.LENGTH_LONG).show();
			} else if (!is_active_time) {
				Toast.makeText(this,
						"This Active time is invalid, please check and try again",
						Toast.LENGTH_LONG).show();
			} else if (!activeTime_is_inRange) {
				Toast.makeText(this,
						"This Active time should be between 0.1 and 24.0",
						Toast.LENGTH_LONG).show();
			} else {
				isOK = true;
			}
		}
		return isOK;
	}

	public void setLinster() {

		// However the device list closes, the candidate scan is stopped with it.
		Select_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Log.i(TAG_GOAL, "Device select dialog dismiss");
				tgbleManager.candidateStopScan();
			}
		});

		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				Log.i(TAG_GOAL, "back button clicked---");
			}
		});

		img_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.i(TAG_GOAL, "set buttton clicked---");

				// Nothing is sent unless validation passes; the goal function is then recorded in
				// StateTracker before the band flow starts.
				if (checkItem()) {
					StateTracker.setFunction("goal");
					start_operator();
				}
			}
		});

	}

	public void initComponent() {
		Log.i(TAG_GOAL, "start init");
		// The custom font is applied only to the title text.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/steelfishrg.ttf");
		
		edt_sleep = (EditText) findViewById(R.id.edt_sleep);
		edt_step = (EditText) findViewById(R.id.edt_step);
		edt_calories = (EditText) findViewById(R.id.edt_calories);
		edt_distance = (EditText) findViewById(R.id.edt_distance);
		edt_activetime = (EditText) findViewById(R.id.edt_activetime);

		img_set = (ImageView) findViewById(R.id.img_set);
		img_back = (ImageView) findViewById(R.id.img_back);
		goalTv = (TextView) findViewById(R.id.goal_tv);
		goalTv.setTypeface(fontFace);

		// dialog
		View view = LayoutInflater.from(GoalActivity.this).inflate(
				R.layout.dialog_select, null);
		// Select_dialog is built once and reused for every scan; only the list's adapter and click
		// listener are replaced per scan.
		list_select = (ListView) view.findViewById(R.id.list_select);
		Select_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
		Select_dialog.setContentView(view);

		// Not cancellable, so the user cannot dismiss it while a connect, bond or send is running;
		// the timeouts and results close it.
		mProgress = new ProgressDialog(GoalActivity.this, R.style.dialog);
		mProgress.setMessage("Connecting");
		mProgress.setCancelable(false);
	}

	// Picks one path in this order. A running auto-sync only shows a toast. A bonded band is
	// validated again and sent the goals directly. Bluetooth switched off gets a dialog leading to
	// the system settings. Anything else goes into the connect flow, which is refused once more
	// than three connections have failed.
	private void start_operator() {
		if (state.isAutoSync()) {
			Toast.makeText(this, "in auto syncing ", Toast.LENGTH_LONG).show();
		} else if (state.isBonedState()) {
			if (checkItem()) {
				// Set before sending so that the user-goal result in the handler is processed.
				goal_isset_success = true;

				mProgress.setMessage(getString(R.string.msg_set_goal));
				mProgress.show();
				
				state.syncBand();
				
				startService(new Intent(this, SyncService.class).putExtra(
						"step", step_change));
			}
		}

		else if (!mBluetoothAdapter.isEnabled()) {
			dismissDialog(msg_dialog);

			View view = LayoutInflater.from(GoalActivity.this).inflate(
					R.layout.dialog_bond, null);
			msg_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
			msg_dialog.setCancelable(false);
			msg_dialog.setContentView(view);
			msg_dialog.show();

			dismissDialog(mProgress);
			TextView msg = (TextView) view.findViewById(R.id.msg);
			msg.setText("Bluetooth is powered off,Turn it on in the settings.");
			ImageView but_ok = (ImageView) view.findViewById(R.id.img_ok_two);
			ImageView but_cancle = (ImageView) view
					.findViewById(R.id.img_cancle_two);

			but_cancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (msg_dialog != null) {
						if (msg_dialog.isShowing()) {
							msg_dialog.dismiss();
						}
					}
				}
			});
			but_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(msg_dialog);
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivity(intent);
				}
			});
		} else {

			Log.i(TAG_GOAL, "Start Connecting");
			// A count of 4 or more stops the flow with a message instead of trying again.
			if (StateTracker.getConnFailedCount() > 3) {
				msg_dialog = createDialog(getString(R.string.msg_failed_connect_manytimes), "");
				msg_dialog.show();
			} else {
				// With no bond token and no retry pending, the user must pick a band from a scan.
				// Otherwise the stored token, or the retry, goes straight to connect and bond.
				if (tgbleManager.getBondToken() == null && !isretry) {
					mProgress_searching = new ProgressDialog(this,R.style.dialog);
					mProgress_searching.setMessage(getString(R.string.msg_searching_bonds));
					mProgress_searching.setCancelable(false);
					mProgress_searching.show();
					
					state.scanBand();
					startSyncService();
					
					// The scan gets 15 seconds; the first candidate found cancels this timeout.
					exeTimerTask("scan");

					// A new adapter also replaces mLeDevices, so each scan starts with an empty
					// list.
					mLeDeviceListAdapter = new LeDeviceListAdapter();
					list_select.setAdapter(mLeDeviceListAdapter);

					list_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									tgbleManager.candidateStopScan();

									// The row position indexes mLeDevices, the same list the
									// adapter draws from.
									device = mLeDevices.get(arg2);

									dismissDialog(msg_dialog);
									dismissDialog(Select_dialog);

									View view = LayoutInflater.from(GoalActivity.this).inflate(
											R.layout.dialog_two_button, null);

									msg_dialog = new Dialog(GoalActivity.this,R.style.dialog1);
									msg_dialog.setCancelable(false);
									msg_dialog.setContentView(view);
									msg_dialog.show();

									TextView tv = (TextView) view.findViewById(R.id.tv_value);
									ImageView ok = (ImageView) view
											.findViewById(R.id.img_ok_two);
									ImageView cancle = (ImageView) view
											.findViewById(R.id.img_cancle_two);

									Log.i(TAG_GOAL, "select one device:"
											+ device.getAddress());
									// The prompt text fills "%1$s" and "%2$s" by plain string
									// replacement, using the name and address, or only the address
									// when the band reports no name.
									if (device.getName() != null
											&& device.getName().length() > 0) {
										tv.setText(getString(R.string.msg_connect_bonds)
														.replace("%1$s",
																device.getName())
														.replace("%2$s",
																device.getAddress()));
									} else {
										tv.setText(getString(R.string.msg_connect_bonds2)
														.replace("%1$s",
																device.getAddress()));
									}

									ok.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											Log.i(TAG_GOAL,
													"Ok button clicked ---");
											
											Log.d(TAG_GOAL, "Sam ####  save the  device_address");
											// The chosen address is committed before connecting,
											// whatever the outcome.
											editor.putString("device_address", device.getAddress());
											editor.commit();
											
											dismissDialog(msg_dialog);
											// Any earlier link is closed before connect-and-bond
											// starts, followed by the service, a 15-second connect
											// timeout and the progress dialog.
											tgbleManager.close();
											state.connAndBond();
											startSyncService();
											exeTimerTask("connect");
											mProgress.show();
										}
									});

									cancle.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Log.i(TAG_GOAL,"cancle button clicked ---");
											dismissDialog(Select_dialog);
											dismissDialog(msg_dialog);
										}
									});
								}
							});

				} else {

					mProgress.setMessage(getString(R.string.msg_connecting));
					// The retry flag is spent here, so the next failure starts again from the scan
					// path unless a token now exists.
					isretry = false;

					state.connAndBond();
					startSyncService();
					
					exeTimerTask("connect");
					mProgress.show();
				}
			}
		}
	}

	/**
	 * Create a one-button dialog showing the given text and an optional title
	 * 
	 * @param text
	 *            (dialog value text)
	 * @param title
	 *            (dialog title, hidden when empty)
	 * @return the created dialog
	 */
	public Dialog createDialog(String text, String title) {

		// Only one message dialog exists at a time, so the current one and any progress dialog are
		// closed first.
		dismissDialog(msg_dialog);
		dismissDialog(mProgress);

		View view = LayoutInflater.from(GoalActivity.this).inflate(
				R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);
		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

		ImageView img = (ImageView) view.findViewById(R.id.img_ok);

		tv.setText(text);
		// An empty title hides the title view instead of leaving a blank line.
		if ("".equals(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});

		return msg_dialog;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap on the screen background, which no view consumes, hides the soft keyboard when a
		// focused field has a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {

				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// From here on, band events from SyncService reach this screen's handler.
		SyncService.setClientHandler(handler);
		// Listens for system-dialog closing and screen-off broadcasts while the screen is started;
		// onStop unregisters it.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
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
		System.out.println("onDestroy--------------about");
		ExitApplication.getInstance().removeActivity(this);
		// A pending scan, connect or bond timeout would otherwise show its dialog on this
		// finished screen.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. No key reaches super, and returning false reports every key as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	// Rows for candidate bands found during a scan. The adapter shares the outer mLeDevices list,
	// which it resets when constructed.
	private class LeDeviceListAdapter extends BaseAdapter {

		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();

			// The outer field is reassigned, not a private copy, so the list click handler and
			// this adapter always see the same devices.
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = GoalActivity.this.getLayoutInflater();

		}

		public void addDevice(BluetoothDevice device) {
			// Uses contains, so a device equal to one already listed is added only once.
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
			// Row position doubles as the id, since rows are only ever appended.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder viewHolder;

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

			// The second icon is always hidden, and a band with no name gets an empty label.
			viewHolder.img2.setVisibility(View.GONE);
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName + "," + deviceAddress);
			} else {
				viewHolder.deviceName.setText("");
			}

			return view;
		}

	}

	// Failure dialog used when no bond token is stored. Cancel just closes it. "Another" reruns
	// start_operator without the retry flag, which leads back to a scan. Retry sets the flag, so
	// the next attempt connects directly.
	public Dialog createNoTokenDialog(String title, String value) {

		dismissDialog(mProgress);
		dismissDialog(msg_dialog);

		View view = LayoutInflater.from(GoalActivity.this).inflate(
				R.layout.dialog_bondfailed, null);
		msg_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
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

		but_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				dismissDialog(msg_dialog);
			}
		});

		but_another.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				dismissDialog(msg_dialog);
				start_operator();
			}
		});

		but_retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isretry = true;
				dismissDialog(msg_dialog);
				start_operator();
			}
		});

		return msg_dialog;
	}

	@SuppressLint("InflateParams")
	public Dialog createHasTokenDialog(String title, String msg) {
		dismissDialog(mProgress);
		dismissDialog(msg_dialog);

		View view = LayoutInflater.from(GoalActivity.this).inflate(
				R.layout.dialog_unbond_fail, null);
		msg_dialog = new Dialog(GoalActivity.this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view);
		msg_dialog.show();

		ImageView but_retry = (ImageView) view.findViewById(R.id.but_retry);
		ImageView but_cancel = (ImageView) view.findViewById(R.id.but_cancle);

		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

		tv_msg.setText(title);
		tv_value.setText(msg);

		but_retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isretry = true;
				dismissDialog(msg_dialog);
				start_operator();
			}
		});

		but_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				dismissDialog(msg_dialog);
			}
		});

		return msg_dialog;
	}

	private void dismissDialog(Dialog dialog) {
		// Accepts null and dialogs that are already hidden, so callers can dismiss any dialog
		// field without checking it first.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private void cancelTimer() {
		// Cancelling discards the pending timeout. The field keeps the cancelled timer, so calling
		// this again does nothing.
		if (timer != null) {
			timer.cancel();
		}
	}

	// Posts a timeout message for the given operation after 15 seconds
	private void exeTimerTask(final String type) {
		// Each call builds a task that maps the type to its timeout code when it fires.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				if (type.equals("connect")) {
					message.what = AppConstants.DEVICE_CONNECT_TIMEOUT;
				} else if (type.equals("scan")) {
					message.what = AppConstants.DEVICE_SCAN_TIMEOUT;
				} else if (type.equals("bond")) {
					message.what = AppConstants.DEVICE_BOND_TIMEOUT;
				}
				// The task runs on the Timer's own thread, so it posts through the handler to
				// reach the UI thread.
				handler.sendMessage(message);
			}

		};

		// A new Timer is made on every call and fires once after 15000 ms.
		timer = new Timer();
		timer.schedule(timerTask, 15 * 1000);
	}

	// Starts SyncService with no extras, unlike the send paths, which pass a step value.
	private void startSyncService() {
		Intent intent = new Intent(GoalActivity.this, SyncService.class);
		startService(intent);
	}

}
