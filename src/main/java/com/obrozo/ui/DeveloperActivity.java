/*
 * Screen of developer commands for a band: release the bond, erase data, reset to shipping mode,
 * turn vibration on or off, send press and release vibration commands, and edit a stored user
 * name. Erase, reset and the vibration buttons store the command with StateTracker.setFunction and
 * call start_operator. When a band is already bonded, start_operator runs the command at once.
 * Otherwise it first scans, connects and bonds through state and SyncService, while release calls
 * releaseBond directly. SyncService reports back through the Handler it gets in onStart;
 * handleMessage advances the flow, cancels the 15-second timeout from exeTimerTask and swaps the
 * single msg_dialog slot for the next prompt. Flags such as isrelease, isretry and start_reset
 * carry what a click meant to a later message.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**
 * Developer tools for the band.
 */
@SuppressLint({"NewApi","InflateParams","ClickableViewAccessibility","HandlerLeak"})
public class DeveloperActivity extends CommonActivity {
	// Created in onCreate only when Bluetooth exists, and handed to SyncService in onStart. It
	// runs on the main thread, so the Timer thread in exeTimerTask posts messages to it instead of
	// touching views.
	private Handler handler;
	ImageView backIv;
	private static final int REQUEST_ENABLE_BT = 1;
	// mProgress is one progress dialog reused for connecting, bonding, reset and erase, with its
	// message changed per step. mProgress_searching is rebuilt for each scan and is null until the
	// first scan, which dismissDialog tolerates.
	private ProgressDialog mProgress,mProgress_searching,loadLog_progress;
	private ListView  list_select;
	private Button  but_release,but_erase,but_reset,but_vibrati,but_enablevbm,but_disablevbm,but_username;
	// Rebuilt for each scan in start_operator; its constructor also replaces mLeDevices, so every
	// scan starts from an empty list.
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;


	// Preferences file "obrozo"; this screen reads and writes the keys user_name and
	// device_address through editor.
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	private BluetoothDevice device;
	String level_value,bresult,res;
	// msg_dialog is a single slot for the current prompt or error. Code that opens a new one
	// dismisses the old one first, so no earlier dialog is left on screen without a reference.
	Dialog Select_dialog,msg_dialog;
	// Filled by LeDeviceListAdapter and read by the list click handler by row position. Both use
	// this same list, so position i is always the row the user tapped.
	private ArrayList<BluetoothDevice> mLeDevices;
	static final String TAG = "Jarvis";
	static final String TAG_DEVELOP="DevelopActivity";
	// Timeout scheduling: exeTimerTask overwrites both fields, and cancelTimer cancels the Timer
	// currently stored here.
	private TimerTask timerTask;
	private Timer timer;
	String function="";
	// isretry is set by the Retry buttons and cleared by start_operator once it forces a direct
	// connect. isrelease marks that the next bond-result message answers a release. has_code is
	// true while the pairing-code dialog is open.
	boolean isretry=false,isbond=false,isrelease=false,has_code=false,
			start_candidateConnect=false,has_oneDialog=false,is_disconnect=false,is_bondfail=false,
			back_button_isclick=false,imgback_button_isclick=false,isinoperator=false;
	boolean isTurn2Wifi=false;
	WifiManager wifiManager;
	// Set when a reset is sent, so that lostConnected reads the following disconnect as the reset
	// finishing rather than as an error.
	boolean start_reset=false;
	public TGBleManager tgbleManager;
	TextView logText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.develop_view);

		// initComponent must run before setLinster, because setLinster attaches listeners to
		// Select_dialog and to the buttons that initComponent creates.
		initComponent();
		ExitApplication.getInstance().addActivity(this);
		setLinster();
		share=getSharedPreferences("obrozo", MODE_MULTI_PROCESS);
		editor= share.edit();

		// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
		// BluetoothAdapter through BluetoothManager.
		BluetoothManager mBluetoothManager =(BluetoothManager)this.getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			// Without an adapter, handler and tgbleManager stay unset; onResume repeats the same
			// check.
			finish();
		}else {
			//instantiate tgbleManagers
			tgbleManager = TGBleManager.getInstance();

			//BLE manager and Jarvis communicate with each other sharing messages
			handler = new Handler(){
				@SuppressLint("NewApi")
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					// msg.what selects the event; for 111 the kind of bond event is in msg.arg1.
					// The inner case 3 (bond result) and the outer case 3 (connection lost) are
					// therefore different events.
					switch(msg.what){

					// A band was found during a scan. The scan timer is cancelled so
					// DEVICE_SCAN_TIMEOUT cannot fire, and the device from StateTracker joins the
					// list in Select_dialog once, since addDevice skips duplicates.
					case 5:
						Log.i(TAG_DEVELOP, "MSG_CANDIDATE_FOUND");
						Select_dialog.show();
						dismissDialog(mProgress_searching);
						cancelTimer();
						mLeDeviceListAdapter.addDevice(StateTracker.getBluetoothDevice());
						mLeDeviceListAdapter.notifyDataSetChanged();
						break;
					// The link is up, so the connect timer is replaced by a bond timer. If no bond
					// event cancels it within 15 seconds, DEVICE_BOND_TIMEOUT arrives.
					case 1:
						cancelTimer();
						Log.i(TAG_DEVELOP, "BLE_STATE_CONNECTED");
						mProgress.setMessage("Bonding");
						Log.i(TAG_DEVELOP, "called SDK tryBond method ***");
						exeTimerTask("bond");
						break;
					case 112:
						Log.i(TAG_DEVELOP, "MSG_USER_PROFILE");
						break;
					// A plain disconnect only resets state; the connection-lost event, outer case
					// 3, is the one that shows a dialog.
					case 2:
						state.resetState();
						Log.i(TAG_DEVELOP, "BLE_STATE_DISCONNECTED");
						break;
					case 111:
						Log.i(TAG_DEVELOP, "POTENTIAL_BOND");
						switch(msg.arg1){
						case 2:
							// band shows a code the user has to confirm
							Log.i(TAG_DEVELOP, "device_Code=="+StateTracker.getDeviceCode()+"   device_SN=="+
				                    				StateTracker.getDeviceSN()+" device_Name=="+StateTracker.getDeviceName());
				                    		// Waiting for the user has no time limit, so the bond
				                    		// timer stops here; pressing OK starts a fresh one.
				                    		cancelTimer();
				                    		dismissDialog(msg_dialog);
				                			// The code dialog is not cancelable, so the user must
				                			// choose OK, which calls takeBond, or cancel, which
				                			// disconnects.
				                			View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_bond, null);
									        msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
									        msg_dialog.setCancelable(false);
									        msg_dialog.setContentView(view);	
									        msg_dialog.show();
									        has_code=true;
									        dismissDialog(mProgress);
									        Log.i(TAG_DEVELOP, "show device_Code dialog");
									        TextView msg_text=(TextView) view.findViewById(R.id.msg);
				                    		msg_text.setText("Look on your band display.  Do you see the numbers "+StateTracker.getDeviceCode());
									        ImageView but_ok=(ImageView)view.findViewById(R.id.img_ok_two);
									        ImageView but_cancle=(ImageView)view.findViewById(R.id.img_cancle_two);
									        but_cancle.setOnClickListener(new OnClickListener() {					
									    			@Override
									    			public void onClick(View arg0) {
									    				dismissDialog(msg_dialog);
									    				// Declining the code drops the link instead of
									    				// bonding.
									    				tgbleManager.disconnect();
									    				has_code=false;
									    				Log.i(TAG_DEVELOP, "cancle button clicked ---");
									    			}
									    		});
				                    		but_ok.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													dismissDialog(msg_dialog);
													Log.i(TAG_DEVELOP, "called SDK takeBond method ****");
													// The progress reappears and a new bond timer
													// starts, because the earlier timer was cancelled
													// when the code arrived.
													tgbleManager.takeBond();
													mProgress.show();
													has_code=false;
													Log.i(TAG_DEVELOP, "ok button clicked ---");
													exeTimerTask("bond");
												}
											});
									        break;
						case 4:
							Log.i(TAG_DEVELOP, "Bond token received");

							break;
						case 3:
							// bond result
							cancelTimer();
							// Only a result other than TGbondResultTokenAccepted is handled in
							// this branch. Such a result while isrelease is set is reported as a
							// completed release, and the flag is cleared.
							if(!StateTracker.getBondResult().equals("TGbondResultTokenAccepted")){
								state.resetState();
								if(isrelease){
									Log.i(TAG_DEVELOP, "Release Bond completed");
									isrelease =false;
									msg_dialog=createDialog("The app can now connect to any \"UNBONDED BAND\".","App Bond released");
									msg_dialog.show();
								}else {
									Log.i(TAG_DEVELOP, "bond fail");
									dismissDialog(mProgress);
				                    		tgbleManager.disconnect();
				                    		// Each known result string maps to a title and a text.
				                    		// A result not listed leaves both empty, and the
				                    		// dialog is still shown with blank labels.
				                    		String title="";
				                    		String value="";
					                    	if("TGbondResultErrorBondedNoMatch".equals(StateTracker.getBondResult())){
					                    		title="Communication Error";
					                    		value="Band did not receive any token.";
					                    	}else if("TGbondResultErrorBadTokenFormat".equals(StateTracker.getBondResult())){
					                    		title="Bond Rejected";
					                    		value="App token rejected by band.";
					                    	}else if("TGbondResultErrorTimeOut".equals(StateTracker.getBondResult())){
					                    		title="Bonding Error #4";
					                    		value="Timed out. Please try again. ";
					                    	}else if("TGbondResultErrorNoConnection".equals(StateTracker.getBondResult())){
					                    		title="Bonding Error #5";
					                    		value="No connection. Please try again. ";
					                    	}else if("TGbondResultErrorReadTimeOut".equals(StateTracker.getBondResult())){
					                    		title="Bonding Error #6";
					                    		value="Read timeout. Please try again.";
					                    	}else if("TGbondResultErrorReadBackTimeOut".equals(StateTracker.getBondResult())){
					                    		title="Bonding Error #7";
					                    		value="ReadBack timeout. Please try again. ";
					                    	}else if("TGbondResultErrorWriteFail".equals(StateTracker.getBondResult())){
					                    		title="Bonding Error #8";
					                    		value="Write failed.  Please try again. ";
					                    	}else if("TGbondResultErrorTargetIsAlreadyBonded".equals(StateTracker.getBondResult())){
					                    		title="Bond Rejected";
					                    		value="The target is already bonded. It must be cleared to connect to it.";
					                    	}else if("TGbondAppErrorNoPotentialBondDelegate".equals(StateTracker.getBondResult())){
					                    		title="Bond App Error";
					                    		value="No potential bond delegate.";
					                    	}else if("TGbondResultTokenReleased".equals(StateTracker.getBondResult())){
					                    		title="Token Released";
					                    		value="The token has been released.";
					                    	}else if("TGbondResultErrorUnSupportedHardware".equals(StateTracker.getBondResult())){
					                    		title="Communication Error";
					                    		value="The target is not a supported hardware.";
					                    	}else if("TGbondResultErrorTargetHasWrongSN".equals(StateTracker.getBondResult())){
					                    		title="Communication Error";
					                    		value="The target has the wrong S/N.";
					                    	}else if("TGbondResultErrorPairingRejected".equals(StateTracker.getBondResult())){
					                    		title="Pairing Error";
					                    		value="User rejected iOS pairing dialog.";
					                    	}else if("TGbondResultErrorSecurityMismatch".equals(StateTracker.getBondResult())){
					                    		title="Pairing Error";
					                    		value="Please open the Bluetooth settings on your phone, and delete/forget the target band.";
					                    	}
					                    	// With no stored token, the error dialog also offers
					                    	// trying another band, which means a new scan; with a
					                    	// token, it only offers retry or cancel.
					                    	if(tgbleManager.getBondToken()==null){
					                    		Log.i(TAG_DEVELOP, "has no token");
					                    		msg_dialog=createNoTokenDialog(title,value);
					                    		msg_dialog.show();
					                    	}else {
					                    		Log.i(TAG_DEVELOP, "has token");
					                    		msg_dialog=createHasTokenDialog(title,value);
					                    		msg_dialog.show();
					                    	}
								}

							}
							break;
						}
						break;

					// This screen treats the battery-level message as the sign that bonding is
					// done. It queues the stored function via state.syncBand and starts
					// SyncService. For reset it sets start_reset so the later disconnect reads as
					// completion; for functions other than reset and erase, the progress closes at
					// once.
					case 107:
						Log.i(TAG_DEVELOP, "MSG_BATTERY_LEVEL");
						Log.i(TAG_DEVELOP, "bond success");
						state.syncBand();

						if(StateTracker.getFunction().equals("reset")){
							mProgress.setMessage("Starting Reset");
							Log.i(TAG_DEVELOP, "call SDK resetBand method***");
							start_reset=true;
							startSyncService();
						}else if("erase".equals(StateTracker.getFunction())) {
							mProgress.setMessage("Starting Erase");
                    		startSyncService();
                    	}else {
                    		dismissDialog(mProgress);
                    		startSyncService();
						}
						
						break;
					// Errors are only logged; no dialog closes, so a running timeout still decides
					// what the user sees.
					case 6:
						Log.i(TAG_DEVELOP, "Error: "+msg.obj);

						break;
					// Erase finishes here with a toast, while reset finishes through
					// lostConnected.
					case 128:
						Log.i(TAG_DEVELOP, "MSG_DATA_ERASED");
						//set data erased ui
						Toast.makeText(DeveloperActivity.this, "Erase Data completed.", Toast.LENGTH_LONG).show();				
						dismissDialog(mProgress);
						break;
					case 3:
						// connection lost
						lostConnected();						
						break;
					// No band was found within 15 seconds. The scan stops and every dialog of the
					// scan flow closes before the retry prompt appears. Retry runs start_operator
					// again with the function still stored in StateTracker.
					case AppConstants.DEVICE_SCAN_TIMEOUT:
						Log.i(TAG_DEVELOP, "Scan_timeout,There is no device nearby");
						dismissDialog(mProgress_searching);
						dismissDialog(Select_dialog);
						dismissDialog(msg_dialog);
						tgbleManager.candidateStopScan();
						View view_timeout=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.scan_timeout, null);
						msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(view_timeout);
						msg_dialog.show();
						ImageView but_retry_scan=(ImageView) view_timeout.findViewById(R.id.but_retry);
						ImageView but_cancle_scan=(ImageView) view_timeout.findViewById(R.id.but_cancle);
						but_retry_scan.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Log.i(TAG_DEVELOP, "retry button clicked---");
								dismissDialog(msg_dialog);
								start_operator();
							}
						});
						but_cancle_scan.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Log.i(TAG_DEVELOP, "cancle button clicked---");
								dismissDialog(msg_dialog);
							}
						});
						break;
					// Posted by the "connect" timer, and DEVICE_BOND_TIMEOUT by the "bond" timer. Both
					// disconnect before offering the token-dependent dialog.
					case AppConstants.DEVICE_CONNECT_TIMEOUT:
						dismissDialog(mProgress);
						Log.i(TAG_DEVELOP, "connect timeout");
						tgbleManager.disconnect();
						if(tgbleManager.getBondToken()==null){
							Log.i(TAG_DEVELOP, "has no token");
							msg_dialog=createNoTokenDialog("Connect time out","Timed out while trying to connect to band.");
							msg_dialog.show();
						}else {
							Log.i(TAG_DEVELOP, "has token");
							msg_dialog=createHasTokenDialog("Connect time out","Timed out while trying to connect to band.");
							msg_dialog.show();
						}
						break;
					case AppConstants.DEVICE_BOND_TIMEOUT:
						dismissDialog(mProgress);
						Log.i(TAG_DEVELOP, "bond timeout");
						tgbleManager.disconnect();
						if(tgbleManager.getBondToken()==null){
							Log.i(TAG_DEVELOP, "has no token");
							msg_dialog=createNoTokenDialog("Bond time out","Timed out while trying to bond to band.");
							msg_dialog.show();
						}else {
							Log.i(TAG_DEVELOP, "has token");
							msg_dialog=createHasTokenDialog("Bond time out","Timed out while trying to bond to band.");
							msg_dialog.show();
						}
						break;
					default:
						break;
					}
				}
			};

		}

	}
	// Handles a dropped link. If a reset was pending, the drop is the expected end of the reset
	// and is reported as success. Otherwise an error dialog appears only when
	// state.isCommunicating() is false. In both branches the state is reset, so the next command
	// starts over.
	private void lostConnected(){
		cancelTimer();
		dismissDialog(msg_dialog);	
		// With the link gone no reply can close a connecting, bonding or erase progress.
		dismissDialog(mProgress);
		if(start_reset){
			start_reset=false;
			Toast.makeText(DeveloperActivity.this, "Reset Band completed.", Toast.LENGTH_LONG).show();
			state.resetState();
			dismissDialog(mProgress);
		}else {
            // When isCommunicating is true, no dialog appears; the state is still reset below.
            if(!state.isCommunicating()){
            	if(tgbleManager.getBondToken()==null){
            		Log.i(TAG_DEVELOP, "has no token");
            		msg_dialog=createNoTokenDialog("Connection lost","Connection lost from band.");
            		msg_dialog.show();
            	}else {
            		Log.i(TAG_DEVELOP, "has token");
            		msg_dialog=createHasTokenDialog("Connection lost","Connection lost from band.");
            		msg_dialog.show();
            	}
			}
			state.resetState();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Same check as in onCreate, repeated each time the screen returns to the foreground.
		if(mBluetoothAdapter==null){
			finish();
		}
	}
	/**
	 *  Shows a message dialog with a single OK button.
	 */
	public Dialog createDialog(String value,String title) {
		// The message comes first and the title second; an empty title hides the title view, as in
		// the too-many-failures call in start_operator. The dialog is stored in msg_dialog and
		// returned but not shown, so the caller calls show().
		dismissDialog(msg_dialog);
		dismissDialog(mProgress);
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
		msg_dialog=new Dialog(this,R.style.dialog1);		
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);

		TextView tv=(TextView) view.findViewById(R.id.tv_value);
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		ImageView img=(ImageView) view.findViewById(R.id.img_ok);	
		tv.setText(value);
		if("".equals(title)){
			tv_title.setVisibility(View.GONE);
		}else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
			}
		});

		return msg_dialog;
	}

	// Wires every button and Select_dialog, and needs initComponent to have run. The confirming
	// buttons reuse the dialog_reset layout with different text and act only on OK.
	@SuppressWarnings("deprecation")
	public void setLinster(){

		//Select_dialog  dismiss
		Select_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG_DEVELOP, "Device select dialog dismiss");
				tgbleManager.candidateStopScan();
			}
		});
		//but_enablevbm
		but_enablevbm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
				View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_reset, null);
				msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.setCancelable(false);
				msg_dialog.show();
				ImageView ok=(ImageView) view.findViewById(R.id.but_ok);
				ImageView cancle=(ImageView) view.findViewById(R.id.but_cancle);
				TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
				tv_value.setText("Vibration will be on");
				ok.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
						has_oneDialog=false;
						Log.i(TAG_DEVELOP, "vibrati on button clicked---");
						// The command is stored in StateTracker before start_operator runs,
						// because start_operator reads it to choose a path.
						StateTracker.setFunction("vibration");
						start_operator();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
					}
				});
			}
		});
		//but_vibrati 
		but_vibrati.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Press and release each send their own command, "down" then "up", through
				// start_operator; with no bonded band, both only show a toast. Returning false
				// leaves the touch unconsumed, so the button keeps its normal press handling.
				switch (event.getAction()) {			
				case MotionEvent.ACTION_DOWN:
					StateTracker.setFunction("down");
					start_operator();
					break;
				case MotionEvent.ACTION_UP:
					StateTracker.setFunction("up");
					start_operator();
					break;
				default:
					break;
				}
				return false;
			}
		});
		//but_disablevbm
		but_disablevbm.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
				View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_reset, null);
				msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.setCancelable(false);
				msg_dialog.show();
				ImageView ok=(ImageView) view.findViewById(R.id.but_ok);
				ImageView cancle=(ImageView) view.findViewById(R.id.but_cancle);
				TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
				tv_value.setText("Vibration will be off");
				ok.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
						StateTracker.setFunction("vibratioff");
						start_operator();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
						has_oneDialog=false;
					}
				});	
			}
		});
		//but_erase
		but_erase.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
				View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_reset, null);
				msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.setCancelable(false);
				msg_dialog.show();
				ImageView ok=(ImageView) view.findViewById(R.id.but_ok);
				ImageView cancle=(ImageView) view.findViewById(R.id.but_cancle);
				TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
				tv_value.setText("Erase data will delete ");
				ok.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
						StateTracker.setFunction("erase");
						start_operator();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
					}
				});		
			}
		});

		//but_release
		but_release.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				has_oneDialog=true;
				dismissDialog(msg_dialog);
				View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_reset, null);
				msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.setCancelable(false);
				msg_dialog.show();
				ImageView ok=(ImageView) view.findViewById(R.id.but_ok);
				ImageView cancle=(ImageView) view.findViewById(R.id.but_cancle);
				TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
				tv_value.setText("Release bond ");
				ok.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// During auto sync, the release is refused and the confirmation stays
						// open. Otherwise isrelease is set before releaseBond, so the handler's
						// bond-result branch can tell a release from a failed bond.
						if (state.isAutoSync()) {
							Toast.makeText(DeveloperActivity.this, "in auto syncing ", Toast.LENGTH_LONG).show();
						} else {
							dismissDialog(msg_dialog);
							isrelease =true;
							tgbleManager.releaseBond();
						}
					}
				});
				cancle.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						dismissDialog(msg_dialog);
					}
				});	
			}
		});
		//but_reset
		but_reset.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
					dismissDialog(msg_dialog);
					View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_reset, null);
					msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
					msg_dialog.setContentView(view);
					msg_dialog.setCancelable(false);
					msg_dialog.show();
					ImageView ok=(ImageView) view.findViewById(R.id.but_ok);
					ImageView cancle=(ImageView) view.findViewById(R.id.but_cancle);
					TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
					tv_value.setText("Reset band to shipping mode ");
					ok.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
							// A reset is tracked through start_reset, which start_operator or case
							// 107 sets, so the disconnect that follows reports completion.
							StateTracker.setFunction("reset");
							start_operator();
						}
					});
					cancle.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							dismissDialog(msg_dialog);
						}
					});	
			}
		});
		//but_username
		but_username.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {

				if(msg_dialog!=null &&msg_dialog.isShowing()){
					msg_dialog.dismiss();
				}	
				
				View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_username, null);
				ImageView but_ok=(ImageView) view.findViewById(R.id.img_ok_two);
				ImageView but_cancle=(ImageView) view.findViewById(R.id.img_cancle_two);
				final EditText ed_usernam=(EditText) view.findViewById(R.id.ed_username);
				// The field is prefilled from the saved name, or empty if none is stored. Unlike
				// the other dialogs, this one is cancelable.
				ed_usernam.setText(share.getString("user_name", ""));

				msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
				msg_dialog.setContentView(view);
				msg_dialog.show();

				but_cancle.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						if(msg_dialog!=null &&msg_dialog.isShowing()){
							msg_dialog.dismiss();
						}	
					}
				});
				but_ok.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(msg_dialog!=null &&msg_dialog.isShowing()){
							msg_dialog.dismiss();
						}	
						// commit writes synchronously, so the name is stored before the click
						// handler returns; Cancel leaves the stored value unchanged.
						editor.putString("user_name", ed_usernam.getText().toString());
						editor.commit();
					}
				});	
			}
		});
		//backIv
		backIv.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				DeveloperActivity.this.finish();		
				Log.i(TAG_DEVELOP, "back button clicked---");
			}
		});
	}
	// Finds the views and builds the dialogs that are reused later: Select_dialog wraps the device
	// list, and mProgress and loadLog_progress are non-cancelable progress dialogs.
	public void initComponent(){
		Log.i(TAG_DEVELOP, "start init");
		but_release=(Button) findViewById(R.id.but_release);
		but_erase=(Button) findViewById(R.id.but_erase);
		but_reset=(Button) findViewById(R.id.but_reset);
		but_vibrati=(Button) findViewById(R.id.but_vibrati);
		but_enablevbm=(Button) findViewById(R.id.but_enablevbm);
		but_disablevbm=(Button) findViewById(R.id.but_disablevbm);	
		but_username=(Button) findViewById(R.id.but_username);

		View view=LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
		list_select=(ListView) view.findViewById(R.id.list_select);

		Select_dialog=new Dialog(this,R.style.dialog1);
		Select_dialog.setContentView(view);
		mProgress=new ProgressDialog(this,R.style.dialog);
		mProgress.setMessage("Connecting");
		mProgress.setCancelable(false);

		loadLog_progress=new ProgressDialog(this,R.style.dialog);
		loadLog_progress.setMessage("Loading");
		loadLog_progress.setCancelable(false);

		backIv=(ImageView) findViewById(R.id.back_iv);
		logText=(TextView) findViewById(R.id.log_text);
	}

	// Runs the command stored in StateTracker and refuses it during auto sync. When bonded, the
	// command goes to state.syncBand and SyncService at once. When only initialized, it needs
	// Bluetooth on and at most three failed connects, then connects directly or scans and lets the
	// user pick a band. In any other state nothing happens.
	private void start_operator(){
		if (state.isAutoSync()) {
			Toast.makeText(DeveloperActivity.this, "in auto syncing ", Toast.LENGTH_LONG).show();
		}else {
			// Cleared so that a disconnect reads as reset completion only for a reset started by
			// this call.
			start_reset=false;
			if(state.isBonedState()){
				if("reset".equals(StateTracker.getFunction())) {
					mProgress.setMessage("Starting Reset");
					mProgress.show();
					Log.i(TAG_DEVELOP, "call SDK resetBand method***");
					start_reset=true;
					state.syncBand();
					startSyncService();
				}else if("erase".equals(StateTracker.getFunction())) {
					mProgress.setMessage("Starting Erase");
                    mProgress.show();
                    state.syncBand();
                    startSyncService();
                }else{
                	Log.i(TAG_DEVELOP, "call SDK enableVBM method***");
                	state.syncBand();
                	startSyncService();
				}		
			}else if(state.isInitialized()){
				// The vibration press needs a bonded band, so it never starts a connect.
				if(StateTracker.getFunction().equals("down")||StateTracker.getFunction().equals("up")){
					Toast.makeText(DeveloperActivity.this, "Please connect a band first.", Toast.LENGTH_LONG).show();
				}else {
					if (!mBluetoothAdapter.isEnabled()) {
						dismissDialog(msg_dialog);
						View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_bond, null);
						msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
						msg_dialog.setCancelable(false);
						msg_dialog.setContentView(view);	
						msg_dialog.show();
						dismissDialog(mProgress);
						TextView msg=(TextView) view.findViewById(R.id.msg);				
						msg.setText("Bluetooth is powered off,Turn it on in the settings.");
						ImageView but_ok=(ImageView)view.findViewById(R.id.img_ok_two);
						ImageView but_cancle=(ImageView)view.findViewById(R.id.img_cancle_two);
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
								Intent openSetIntent=new Intent();
								openSetIntent.setAction("android.settings.BLUETOOTH_SETTINGS");
								startActivity(openSetIntent);
							}
						});
					}else {
						Log.i(TAG_DEVELOP, "Start Connecting");
						// Example: a count of 4 shows the failure message and stops, while a count
						// of 3 or below goes on to connect.
						if(StateTracker.getConnFailedCount()>3){
							msg_dialog=createDialog(getString(R.string.msg_failed_connect_manytimes),"");
							msg_dialog.show();
						}else if(tgbleManager.getBondToken()!=null||isretry){
							mProgress.setMessage(getString(R.string.msg_connecting));
							isretry=false;
							state.connAndBond();
							startSyncService();
							exeTimerTask("connect");
							mProgress.show();				
						}else {
							// Each scan gets a new searching dialog and a new adapter; the adapter
							// replaces mLeDevices, so bands from a previous scan are not listed.
							mProgress_searching=new ProgressDialog(this,R.style.dialog);
							mProgress_searching.setMessage(getString(R.string.msg_searching_bonds));
							mProgress_searching.setCancelable(false);
							mProgress_searching.show();	
							state.scanBand();
							startSyncService();
							exeTimerTask("scan");	
							mLeDeviceListAdapter = new LeDeviceListAdapter();
							list_select.setAdapter(mLeDeviceListAdapter);							
							list_select.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
									// Row position arg2 indexes mLeDevices, the same list the
									// adapter draws from.
									tgbleManager.candidateStopScan();
									device=mLeDevices.get(arg2);
									dismissDialog(msg_dialog);
									dismissDialog(Select_dialog);
									View view=LayoutInflater.from(DeveloperActivity.this).inflate(R.layout.dialog_two_button, null);
									msg_dialog=new Dialog(DeveloperActivity.this,R.style.dialog1);
									msg_dialog.setCancelable(false);
									msg_dialog.setContentView(view);	
									msg_dialog.show();

									TextView tv=(TextView) view.findViewById(R.id.tv_value);
									ImageView ok=(ImageView) view.findViewById(R.id.img_ok_two);
									ImageView cancle=(ImageView) view.findViewById(R.id.img_cancle_two);									
									Log.i(TAG_DEVELOP, "select one device:"+device.getAddress());

									// The confirmation names the band by name and address, or by
									// address only when the band reports no name. The string
									// resources are filled by literal replacement of %1$s and
									// %2$s.
									if(device.getName()!=null&&device.getName().length()>0){
										tv.setText(getString(R.string.msg_connect_bonds).replace("%1$s", 
												device.getName()).replace("%2$s", device.getAddress()));
									}else {
										tv.setText(getString(R.string.msg_connect_bonds2).replace("%1$s",
												device.getAddress()));
									}

									ok.setOnClickListener(new OnClickListener() {			
										@Override
										public void onClick(View arg0) {
											Log.i(TAG_DEVELOP, "Ok button clicked ---");
											Log.d(TAG_DEVELOP, "Sam ####  save the  device_address");
											// The chosen address is saved under device_address
											// before the connect starts. The connect then uses the
											// same timer and progress as the direct-connect path.
											editor.putString("device_address", device.getAddress());
											editor.commit();
											dismissDialog(msg_dialog);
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
											Log.i(TAG_DEVELOP, "cancle button clicked ---");
											dismissDialog(Select_dialog);
											dismissDialog(msg_dialog);
										}
									});
								}
							});					
						}
					}
				}	
			}
		}
	}
	@Override
	protected void onDestroy() {		
		System.out.println("onDestroy--------------about");
		// Pairs with the addActivity call in onCreate.
		ExitApplication.getInstance().removeActivity(this);
		// A pending scan, connect or bond timeout would otherwise show its dialog on this
		// finished screen.
		cancelTimer();
		super.onDestroy();
	}


	@Override
	protected void onStop() {
		// A new receiver is registered in every onStart, so each onStop unregisters the one from
		// the matching start.
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. For every key, false is returned without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
	// Error dialog used when no bond token is stored. Another calls start_operator with isretry
	// false, which with no token starts a new scan; Retry sets isretry so start_operator connects
	// directly. The dialog is shown here and stored in msg_dialog after the progress and any open
	// message are closed.
	public Dialog createNoTokenDialog(String title,String value) {

		dismissDialog(mProgress);
		dismissDialog(msg_dialog);
		View view1=LayoutInflater.from(this).inflate(R.layout.dialog_bondfailed, null);
		msg_dialog=new Dialog(this,R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);	
		msg_dialog.show();
		ImageView but_retry=(ImageView) view1.findViewById(R.id.but_retry);
		ImageView but_another=(ImageView) view1.findViewById(R.id.but_another);
		ImageView but_cancle=(ImageView) view1.findViewById(R.id.but_cancle);
		TextView tv_msg=(TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value=(TextView) view1.findViewById(R.id.tv_value);
		tv_msg.setText(title);
		tv_value.setText(value);
		but_cancle.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
			}
		});
		but_another.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);
				start_operator();
			}
		});		
		but_retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				isretry=true;
				dismissDialog(msg_dialog);
				start_operator();				
			}
		});	
		return msg_dialog;
	}

	// Error dialog used when a bond token exists. Retry sets isretry and calls start_operator,
	// which then connects directly; this dialog offers no way to pick another band. It is shown
	// here and stored in msg_dialog.
	public Dialog createHasTokenDialog(String title,String value) {
		dismissDialog(mProgress);
		dismissDialog(msg_dialog);
		View view1=LayoutInflater.from(this).inflate(R.layout.dialog_unbond_fail, null);
		msg_dialog=new Dialog(this,R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view1);	
		msg_dialog.show();

		ImageView but_retry=(ImageView) view1.findViewById(R.id.but_retry);		
		ImageView but_cancel=(ImageView) view1.findViewById(R.id.but_cancle);
		TextView tv_msg=(TextView) view1.findViewById(R.id.tv_msg);
		TextView tv_value=(TextView) view1.findViewById(R.id.tv_value);
		tv_msg.setText(title);
		tv_value.setText(value);

		but_retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				isretry=true;
				dismissDialog(msg_dialog);
				start_operator();

			}
		});	

		but_cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismissDialog(msg_dialog);			
			}
		});	
		return msg_dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// From here on, SyncService delivers its events to this screen's handler.
		SyncService.setClientHandler(handler);	
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}

	// Null-tolerant close used throughout; a dialog that was never created or is already closed is
	// skipped.
	private void dismissDialog(Dialog dialog){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	// Cancels the Timer in the field, if any, and a second call has no further effect. A cancelled
	// Timer cannot be reused, which is why exeTimerTask creates a new one each time.
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}
	// posts the matching timeout message to the handler after 15 seconds
	private void exeTimerTask(final String type) {
		// The task runs on the Timer's own thread and only sends a Message; handler, created on
		// the main thread, does the dialog work.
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
		timer = new Timer();
		// One-shot delay of 15 * 1000 ms, i.e. 15 seconds; a reply that arrives in time has to
		// call cancelTimer to prevent the timeout message.
		timer.schedule(timerTask, 15 * 1000);
	}
	// Called after each request to state. startService on a running service delivers another start
	// request instead of creating a second instance.
	private void startSyncService() {
		Intent serviceIntent = new Intent(this, SyncService.class);
		this.startService(serviceIntent);
	}
	/**
	 *   Lists the bands found while scanning.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {


		private LayoutInflater mInflator;

		/**
		 * Assigns a new empty list to the activity's mLeDevices, so constructing an adapter clears
		 * the results of any earlier scan.
		 */
		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator =DeveloperActivity.this.getLayoutInflater();
		}

		/**
		 * Skips devices already listed, using the list's contains and so BluetoothDevice equality,
		 * so repeated scan reports show one row per band.
		 */
		public void addDevice(BluetoothDevice device) {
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
			return i;
		}

		/**
		 * Reuses the row view and its ViewHolder when one is passed in. The label is
		 * "name,address", e.g. a band named X shows X, a comma, then its address. A band without a
		 * name gets an empty label, and img2 is always hidden.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.img1=(ImageView) view.findViewById(R.id.img1);
				viewHolder.img2=(ImageView) view.findViewById(R.id.img2);
				viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);		
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			BluetoothDevice device = mLeDevices.get(i);
			final String deviceName = device.getName();
			final String deviceAddress = device.getAddress();		
			viewHolder.img2.setVisibility(View.GONE);
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(new StringBuilder(deviceName).append(",").append(deviceAddress).toString());
			else
				viewHolder.deviceName.setText("");
			return view;
		}
	}

}
