/*
 * Runs a foreground Android service that drives a Bluetooth LE band through TGBleManager and turns
 * its events into stored records, preference values and messages for a UI handler. Every band
 * event reaches the single Handler built in onCreate, which dispatches on msg.what, uses arg1 as a
 * sub-code, and reads the value from arg2 or obj. onStartCommand either schedules or runs an auto
 * sync, or calls startSync, whose action depends on the State singleton's current state and on the
 * function string in StateTracker. A history sync runs as a chain of messages: bonding, battery
 * level, current counts, then per-record pedometer, sleep, EKG and fat-burn fields, then a
 * transfer result and a data-erased report. Partial records live in instance fields between
 * messages, so each record's sub-codes must arrive in order, and setClientHandler must be called
 * before any event is forwarded to the UI.
 */
package com.obrozo.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.AppConstants;
import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;
import com.obrozo.entity.SyncDataStatistics;
import com.obrozo.seagull.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses lint's warning about the anonymous Handler subclass created in onCreate, which keeps
 * a reference to this service.
 */
@SuppressLint("HandlerLeak")
public class SyncService extends Service {

	private static final String TAG = "SyncService";

	/**
	 * Taken from the system BluetoothManager in initData; used to look up the saved band address
	 * and handed to TGBleManager each time it is re-initialized.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Band driver singleton. It posts its events to mHandler, and the service calls it to scan,
	 * connect, bond, transfer data and write settings.
	 */
	private TGBleManager mTgbleManager;
	/**
	 * Receives finished pedometer, sleep and heart records through its insert_ methods.
	 */
	private DataManager dataManager;
	/**
	 * Singleton that handles default settings, auto-sync scheduling, profile saving, sync logs and
	 * uploads.
	 */
	private SyncManager syncManager;

	/**
	 * Saved band, resolved again from the "device_address" preference on each onStartCommand. It
	 * is used for connecting and for the device model in the sync statistics.
	 */
	private BluetoothDevice remoteDevice;
	/**
	 * Shared state machine. Its current state selects the branch in startSync, and its auto-sync
	 * flag decides whether events are forwarded to the UI.
	 */
	private State state;
	/**
	 * Device-name filter handed to candidateScan when the state is BAND_SCANNING.
	 */
	private String[] nameList;

	/**
	 * Preferences file "obrozo", opened with MODE_MULTI_PROCESS. The one editor below is reused
	 * for every write, and each write is followed by commit().
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	private Handler mHandler;
	/**
	 * Static, so the UI can register it through setClientHandler. Every sendClientMessage call
	 * posts to it.
	 */
	private static Handler clientHandler;

	/**
	 * Created fresh when a "sync" function starts. Transfer-report messages fill its counters, and
	 * callSaveSyncDataStatistics finalizes and saves it.
	 */
	private SyncDataStatistics syncDataStatistics;

	/**
	 * This list and the two below are replaced with empty lists when a history transfer starts.
	 * One file timestamp is appended for each EKG or fat-burn record received.
	 */
	private ArrayList<String> dataTimeList;
	private ArrayList<String> fatTimeList;

	private ArrayList<String> ekgTimeList;

	/**
	 * Set when a realtime InteractTask is launched. The next start from the initialized state
	 * re-initializes TGBleManager with mHandler before startSync runs.
	 */
	private boolean isRealtimeExe;

	/**
	 * These two flags are set only by startSync. They make the 112 and 113 acknowledgements take
	 * effect only for a profile, goal, alarm or timer write that this service requested.
	 */
	private boolean settingProfile;
	private boolean settingGoal;

	/**
	 * Each buffer builds one text line across several messages: it is cleared by the record's
	 * timestamp sub-code and written out when its closing sub-code arrives.
	 */
	private StringBuffer sleep_strBuf;
	private StringBuffer pedStrBuf;
	private StringBuffer fatStrBuf;
	/**
	 * Fields of the record in progress, kept between messages until its last sub-code inserts the
	 * whole record into the database.
	 */
	private int sleep_phase, ped_steps, ped_calories, ped_distance, ped_mode;
	private float walkingtime, runningtime;
	private String ped_time, sleep_time, ekg_time;

	/**
	 * Running sums and counts from the 205 (HR) and 207 (HRV) messages. EKG sub-code 4 averages
	 * them and then resets them to zero for the next record.
	 */
	private int hr_count, total_hr, final_hr, hrv_count, total_hrv;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Must be created before initData, which passes mHandler to TGBleManager. It is created in
		// onCreate on the main thread, so every band event is handled there, one at a time.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				int msgArg1 = msg.arg1;
				int msgArg2 = msg.arg2;
				Object msgObj = msg.obj;
				BluetoothDevice bd;

				switch (msg.what) {
				// A battery report that arrives while the state is communicating is taken as the
				// end of bonding. The versions are stored, the state moves to syncing, and then
				// the UI is told (manual mode) or the sync starts at once (auto mode).
				case 107:
					Log.i(TAG, "---MSG_BATTERY_LEVEL---" + msgArg1);
					refreshBattery(msgArg1);
					if (state.isCommunicating()) {
						Log.i(TAG, "bond success");
						editor.putString("FW_Version", mTgbleManager.getFwVersion());
						editor.putString("HW_Version", mTgbleManager.getHwVersion());
						editor.commit();
						state.syncBand();
						// 与远端外设之间配对成功
						if (!state.isAutoSync()) {
							sendClientMessage(107, 0, null);
						} else {
							StateTracker.setFunction("sync");
							// The function is set to "sync" just before this call, so the
							// BAND_SYNCING branch of startSync never reads the null intent.
							startSync(null);
						}
					}
					break;
				// arg1 chooses the counter and arg2 holds its count. Sub-codes 0 to 7 alternate
				// between available and received for pedometer, EKG, diagnostic and sleep data,
				// and 8 carries the final result string in obj.
				case 114:
					Log.i(TAG, "MSG_TRANSFER_REPORT");
					switch (msgArg1) {
					case 0:
						Log.w(TAG, "---MSG_SYNC_PED_AVAI---" + msgArg2);
						syncDataStatistics.dataPedAvail = msgArg2;
						break;
					case 1:
						Log.w(TAG, "---MSG_SYNC_PED_RECV---" + msgArg2);
						syncDataStatistics.dataPedRecv = msgArg2;
						break;
					case 2:
						Log.w(TAG, "---MSG_SYNC_EKG_AVAIL---" + msgArg2);
						syncDataStatistics.dataEkgAvail = msgArg2;
						break;
					case 3:
						Log.w(TAG, "---MSG_SYNC_EKG_RECV---" + msgArg2);
						syncDataStatistics.dataEkgRecv = msgArg2;
						break;
					case 4:
						Log.w(TAG, "---MSG_SYNC_DIAG_AVAIL---" + msgArg2);
						syncDataStatistics.dataDiagAvail = msgArg2;
						break;
					case 5:
						Log.w(TAG, "---MSG_SYNC_DIAG_RECV---" + msgArg2);
						syncDataStatistics.dataDiagRecv = msgArg2;
						break;
					case 6:
						Log.w(TAG, "---MSG_SYNC_SLEEP_AVAIL---" + msgArg2);
						syncDataStatistics.dataSleepAvail = msgArg2;
						break;
					case 7:
						Log.w(TAG, "---MSG_SYNC_SLEEP_RECV---" + msgArg2);
						syncDataStatistics.dataSleepRecv = msgArg2;
						break;
					case 8:
						// sync finished; erase band data only on a normal result
						if (!state.isAutoSync()) {
							sendClientMessage(114, 8, msgObj);
						}
						// Band data is erased only for the normal result; any other result leaves
						// the data on the band and records "Fail".
						if (msgObj.toString().equals("TGsyncResultNormal")) {
							mTgbleManager.eraseData();
							syncDataStatistics.setSyncResult("Pass");
						} else
						{
							syncDataStatistics.setSyncResult("Fail");
						}

						// Statistics are saved while the auto-sync flag is still set, so the sync
						// type is recorded correctly. The sync manager then closes its save and
						// uploads its log.
						callSaveSyncDataStatistics();

						syncManager.closeSave();
						syncManager.uploadSyncLog();

						break;
					}
					break;
				case 115:
					Log.i(TAG, "pencnt in service:" + String.valueOf(msgArg1));
					// Pen count is forwarded only during a manual sync; an auto sync runs with no
					// UI updates.
					if (!state.isAutoSync()) {
						sendClientMessage(115, msgArg1, null);
					}
					break;
				case 119:

					// Sleep record: sub-code 0 clears the buffer and sets sleep_time, 1 stores the
					// phase, and 2 adds the init code, inserts the row and writes the line. They
					// must arrive in that order.
					switch (msgArg1) {
					case 0:
						Log.i(TAG, "SLEEP TS: " + msg.obj);
						String sleep_ts = String.valueOf(msg.obj);
						// Parsing and then formatting again rewrites the timestamp in the fixed
						// pattern. A second format turns it into the database form with dashes and
						// colons.
						SimpleDateFormat sfd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
						sleep_strBuf.setLength(0);
						try {
							sleep_strBuf.append(sfd.format(sfd.parse(sleep_ts)).toString());
							sleep_strBuf.append(":\t");

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							sleep_time = sdf.format(sfd.parse(sleep_ts));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;
					case 1:
						sleep_phase = Integer.valueOf(msg.arg2);
						sleep_strBuf.append(String.valueOf(msg.arg2) + "\t");
						Log.i(TAG, "SLEEP Phase: " + msg.arg2);
						break;
					case 2:
						Log.i(TAG, "MSG_HISTORY_SLEEP_INITCODE: " + msg.obj);
						String init_code = String.valueOf(msg.obj);

						sleep_strBuf.append(init_code + "\t");

						Log.w(TAG, sleep_time);
						Log.w(TAG, sleep_phase + "");
						Log.w(TAG, init_code);
						Log.w(TAG, sleep_strBuf.toString());
						// The init code arrives as text in obj; it is parsed to an int for the
						// database row, while the raw text goes into the file line.
						dataManager.insert_sleep(sleep_time, sleep_phase, Integer.valueOf(init_code));
						SaveSleepWriter.write(sleep_strBuf.toString());
						break;
					case 120:
						Log.i(TAG, "FatBurn value: " + msg.arg2);
						break;
					}

					break;
				case 117:

					// Pedometer record: sub-code 0 resets it, and 1 to 11 deliver fields in order.
					// The file line is written at 7, but the database row is inserted only at 11.
					switch (msgArg1) {
					case 0:
						Log.i(TAG, "PED TS: " + msg.obj);
						String ped_ts = String.valueOf(msg.obj);
						SimpleDateFormat sfd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
						pedStrBuf.setLength(0);
						try {
							pedStrBuf.append(sfd.format(sfd.parse(ped_ts)).toString());
							pedStrBuf.append(":\t");

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							ped_time = sdf.format(sfd.parse(ped_ts));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;
					case 1:
						Log.i(TAG, "PED Steps: " + msg.arg2);
						ped_steps = Integer.valueOf(msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 2:
						Log.i(TAG, "PED Calories: " + msg.arg2);
						ped_calories = Integer.valueOf(msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 3:
						Log.i(TAG, "PED Distance: " + msg.arg2);
						// Distance goes to the database only; it is not appended to the text line.
						ped_distance = Integer.valueOf(msg.arg2);
						break;
					case 4:
						Log.i(TAG, "PED SpeedBPM: " + msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 5:
						Log.i(TAG, "PED Energy: " + msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 6:
						Log.i(TAG, "PED Mode: " + msg.arg2);
						ped_mode = msg.arg2;
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 7:
						Log.i(TAG, "PED SleepPhase: " + msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2));

						// Anything appended after this point (sub-codes 8 to 11) stays in the
						// buffer until the next timestamp clears it, so it never reaches the file.
						SavePedWriter.write(pedStrBuf.toString());
						break;

					case 8:
						pedStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 9:
						Log.i(TAG, "Sedentary Time: " + msg.arg2);
						pedStrBuf.append(String.valueOf(msg.arg2));
						break;
					case 10:
						Log.i(TAG, "Walking Time: " + msg.arg2);

						// The integer minutes from arg2 are widened to float for insert_ped.
						walkingtime = msg.arg2;
						pedStrBuf.append(String.valueOf(msg.arg2));
						break;
					case 11:
						Log.i(TAG, "Running Time: " + msg.arg2);
						runningtime = msg.arg2;
						// last value of a pedometer record: store the whole record
						dataManager.insert_ped(ped_time, ped_steps, ped_calories, ped_distance, ped_mode, runningtime, walkingtime);
						pedStrBuf.append(String.valueOf(msg.arg2));
						break;
					}

					break;
				case 118:

					// EKG record: sub-code 0 opens the files, 3 streams raw samples, 5 stores the
					// final HR, and 4 closes the record with averaged HR and HRV.
					switch (msgArg1) {
					case 0:
						Log.i(TAG, "EKG TS: " + msg.obj);
						String ekg_ts = String.valueOf(msg.obj);
						String ekg_write_time;
						SimpleDateFormat sfd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
						try {
							Date date = sfd.parse(ekg_ts);

							ekg_write_time= sfd.format(date).toString();

							ekgTimeList.add(ekg_write_time);

							// The EKG file is named after the local timestamp. Its first lines are
							// the file name and a header built from the band serial number.
							SaveEKGWriter.init(ekg_write_time);
							String ekg_str = "# " + mTgbleManager.getHwSerialNumber() + "-" + ekg_write_time + "Z-RAW.txt";

							SaveEKGWriter.write(ekg_write_time + ".txt");
							SaveEKGWriter.write(ekg_str);

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							ekg_time = sdf.format(date);

							// the default time zone's UTC offset now, daylight saving included
							int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

							// Example: with a default zone of UTC+8, offset is 28,800,000 ms, so a
							// record stamped 08:00:00 gets a data file named for 16:00:00. The
							// current offset is used, not the offset in force at the record's own
							// time.
							Date date2 = new Date(date.getTime() + offset);

							String time = sfd.format(date2);
							System.out.println("time:"+time);
							dataTimeList.add(time);
							SaveDataWriter.init(time);

						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;
					case 1:
						Log.i(TAG, "EKG Sample Rate: " + msg.arg2);
						break;
					case 2:
						Log.i(TAG, "EKG Comment: " + msg.obj);
						SaveEKGWriter.write(String.valueOf(msg.obj));
						break;
					case 3:
						// Each raw sample goes to both files: with a "RAW : " prefix in the EKG
						// file and as a bare number in the data file.
						SaveEKGWriter.write("RAW : " + String.valueOf(msg.arg2));
						SaveDataWriter.write(String.valueOf(msg.arg2));
						break;
					case 5:

						Log.i(TAG, "Final HR: " + msg.arg2);
						final_hr = Integer.parseInt(String.valueOf(msg.arg2));

						break;
					case 4:
						// Averages use integer division and are zero when no HR or HRV message
						// arrived. Example: HR values 70, 71 and 74 give total 215 and count 3, so
						// the average is 71.
						int avge_hr = 0;
						int avge_hrv = 0;

						if (hr_count != 0) {
							avge_hr = total_hr / hr_count;

						}

						if (hrv_count != 0) {
							avge_hrv = total_hrv / hrv_count;

						}

						Log.e(TAG, "EKG Sync stop: " + msg.obj);

					    // The final HRV is read from the manager, not from a message, while the
					    // final HR comes from sub-code 5, which must precede this one.
					    int final_hrv = mTgbleManager.getFinalHRV();
					    System.out.println("final_hrv:"+final_hrv);

						dataManager.insert_heart(ekg_time, final_hr, avge_hr, avge_hrv, final_hrv);

						SaveEKGWriter.write("HR:" + avge_hr);
						SaveEKGWriter.write("HRV:" + final_hrv);
						total_hr=0;
						total_hrv=0;
						hr_count=0;
						hrv_count=0;
						break;
					}
					break;
				case 120:
					// Fat-burn record: sub-code 0 opens a file named for the timestamp and clears
					// the buffer, 1 and 2 add the HR and the value, and 3 adds the training zone
					// and writes the line.
					switch (msgArg1) {

					case 0:
						Log.i(TAG, "FAT BURN TS: " + msg.obj);
						String fat_ts = String.valueOf(msg.obj);
						SimpleDateFormat sfd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

						fatStrBuf.setLength(0);
						try {
							String fat_write_time=sfd.format(sfd.parse(fat_ts)).toString();
							fatTimeList.add(fat_write_time);

                           SaveFATWriter.init(fat_write_time);
							fatStrBuf.append(fat_write_time);
							fatStrBuf.append(":\t");

						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;
					case 1:
						Log.i(TAG, "FAT BURN HR: " + msg.arg2);
						fatStrBuf.append(String.valueOf(msg.arg2) + "\t");

						break;
					case 2:
						Log.i(TAG, "MSG_HISTORY_FATBURN_VALUE: " + msg.arg2);
						fatStrBuf.append(String.valueOf(msg.arg2) + "\t");
						break;
					case 3:
						Log.i(TAG, "MSG_HISTORY_FATBURN_TRAININGZONE: " + msg.arg2);
						fatStrBuf.append(String.valueOf(msg.arg2)+"\t");

						SaveFATWriter.write(fatStrBuf.toString());

						break;
					}
					break;
				case 123:
					// Current counts arrive as sub-codes 1 to 3 and are kept as strings in
					// StateTracker. Sub-code 6 (HR) comes last and starts the history transfer.
					switch (msgArg1) {
					case 1:
						Log.i(TAG, "MSG_REALTIME_COUNT_STEPS: " + msg.arg2);
						StateTracker.setStepValue(String.valueOf(msg.arg2));
						break;
					case 2:
						StateTracker.setCaloriesValue(String.valueOf(msg.arg2));
						break;
					case 3:
						StateTracker.setDistanceValue(String.valueOf(msg.arg2));
						break;
					case 6:
						Log.i(TAG, "MSG_REALTIME_COUNT_HR: " + msg.arg2);

						// current counts received: save them and start the history sync
						editor.putString("step_value", StateTracker.getStepValue());
						editor.putString("calories_value", StateTracker.getCaloriesValue());
						editor.putString("distance_value", StateTracker.getDistanceValue());
						editor.commit();

						// The filter is enabled before the transfer starts. The timestamp lists
						// and the pedometer and sleep writers are then reset, so each sync starts
						// with fresh files.
						mTgbleManager.enableSyncFilter();

						mTgbleManager.startSyncData();

						dataTimeList = new ArrayList<String>();
						ekgTimeList = new ArrayList<String>();
						fatTimeList = new ArrayList<String>();

						SavePedWriter.init();
						SaveSleepWriter.init();

						break;
					}
					break;
				case 122:
					// Realtime EKG events are handled only while the function is "realtime": 2
					// opens the realtime files with a comment line, 3 streams samples to both, and
					// 4 ends the session and passes obj to the UI.
					if (StateTracker.getFunction().equals("realtime")) {
						switch (msgArg1) {
						case 2:
							Log.w(TAG, "MSG_REALTIME_EKG_COMMENT");
							SaveRTDataWriter.init();

							SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

							String datetime=sdfLogName.format(new Date()).toString();

							SaveRTDataForS3Writer.init(datetime);
							String ekg_str = "# " + mTgbleManager.getHwSerialNumber() +"-"+datetime+"Z-RAW.txt";
							SaveRTDataForS3Writer.write(datetime + ".txt");
							SaveRTDataForS3Writer.write(ekg_str);
							SaveRTDataForS3Writer.write(msg.obj+"");
							break;

						case 3:
							Log.w(TAG, "MSG_REALTIME_EKG_SAMPLE");
							SaveRTDataWriter.write(String.valueOf(msg.arg2));
							SaveRTDataForS3Writer.write("RAW:" + String.valueOf(msg.arg2));
							break;
						case 4:
							if (StateTracker.getFunction().equals("realtime")) {
								switch (msgArg1) {
								case 4:
									state.finishSyncing();
									sendClientMessage(122, 4, msg.obj);
									break;
								}
							}
							break;

						}
					}
					break;
				case 205:
					Log.i(TAG, "HR: " + msg.arg1);
					// Collected for the average computed at EKG sub-code 4; the timestamp messages
					// 206 and 208 are only logged.
					hr_count=hr_count+1;

					total_hr=total_hr+msg.arg1;
					break;
				case 206:
					Log.i(TAG, "HR_TS: " + msg.obj);
					break;
				case 207:
					Log.i(TAG, "HRV: " + msg.arg1);
					hrv_count=hrv_count+1;
					total_hrv=total_hrv+msg.arg1;
					break;
				case 208:
					Log.i(TAG, "HRV_TS: " + msg.obj);
					break;
				case 211:
					// Training zone values are forwarded only during a realtime session.
					if (StateTracker.getFunction().equals("realtime")) {
						sendClientMessage(211, msgArg1, null);
						Log.i(TAG, "trainingZone: " + msg.arg1);
					}
					break;
				case 212:
					Log.i(TAG, "trainingZone_TS" + msg.obj);
					break;
				case 3:
					// A lost connection is only reported to the UI; the state is not reset here,
					// unlike the disconnect handled under case 2.
					Log.i(TAG,"BLE_STATE_CONNECTED_LOST" );
					sendClientMessage(3, 0, null);
					break;
				// 设备连接成功
				case 1:
					state.connAndBond();
					// With a saved bond token, the existing bond is adopted together with the
					// serial number, unless the function is "identify", which always asks for a
					// new bond.
					if (mTgbleManager.getBondToken() != null && !StateTracker.getFunction().equals("identify")) {

						Log.i(TAG, "token: " + mTgbleManager.getBondToken() + "SN: " + mTgbleManager.getHwSerialNumber());
						mTgbleManager.adoptBond(mTgbleManager.getBondToken(), mTgbleManager.getHwSerialNumber());
					} else {
						mTgbleManager.tryBond();
					}
					StateTracker.reSetConnFailedCount();
					if (!state.isAutoSync()) {
						sendClientMessage(1, 0, null);
					}
					break;

				// 与远端外设断开连接
				case 2:
					state.resetState();
					break;
				case 6:
					// Only the current-count timeout resets the state and notifies the UI; other
					// obj values in this message are ignored.
					if ("TGBleCurrentCountRequestTimedOut".equals(msg.obj.toString())) {
						state.resetState();
						sendClientMessage(6, 0, null);
					}
					break;
				case 112:
					// Acts only once per request: settingProfile is cleared afterwards, so a
					// repeated acknowledgement falls through. If no activity is visible,
					// checkBgState then drops the connection.
					if (state.isSyncing() && StateTracker.getFunction().equals("profile") && settingProfile) {
						state.finishSyncing();
						sendClientMessage(112, 0, msg.obj);
						checkBgState();
						settingProfile = false;
						StateTracker.setNeedRefreshDraws(true);
					}
					break;
				case 113:
					// The same one-shot handling as for profiles, shared by goal, alarm and timer
					// writes, which all set settingGoal.
					if ((state.isSyncing()) && (StateTracker.getFunction().equals("goal") || StateTracker.getFunction().equals("alarm") || StateTracker.getFunction().equals("timer")) && settingGoal) {
						state.finishSyncing();
						sendClientMessage(113, 0, msg.obj);
						checkBgState();
						settingGoal = false;
						StateTracker.setNeedRefreshDraws(true);
					}
					break;
				case 125:
					// Firmware transfer progress is forwarded in every mode, and the result under
					// 126 ends the syncing state.
					Log.i(TAG, "PED MSG_FW_TRANSFER_PERCENT: " + msg.arg1);
					sendClientMessage(125, msgArg1, null);
					break;
				case 126:
					switch (msgArg1) {

					case 0:
						Log.w("SyncServiceMSG_FW_TRANSFER_REPORT_RESULT", String.valueOf(msg.arg1));
						Log.w("SyncServiceMSG_FW_TRANSFER_REPORT_RESULT", msg.obj.toString());
						state.finishSyncing();
						sendClientMessage(126, 0, msg.obj);
						checkBgState();

						break;

					}
					break;
				case 128:
					Log.i(TAG, "MSG_DATA_ERASED");
					// Stores the finish time as "HH:mm MM/dd". In manual mode the UI is told; in
					// auto mode the auto flag is cleared here and success is recorded.
					SimpleDateFormat syncTimeSF = new SimpleDateFormat("HH:mm MM/dd", Locale.getDefault());
					editor.putString("tv_synctime", syncTimeSF.format(new Date()));
					editor.commit();
					state.finishSyncing();
					if (!state.isAutoSync()) {
						sendClientMessage(128, 0, null);
						checkBgState();
					} else {
						state.setAutoSync(false);
						StateTracker.setAutoSyncSuc(true);
						sendClientMessage(AppConstants.MSG_AUTO_SYNC_SUC, 0, null);

					}

					syncManager.saveProfile();

					// "wifi_isonly" defaults to true, so when the preference is absent the upload
					// check runs only while Wi-Fi is switched on. isWifiEnabled reports whether
					// the radio is on, not whether it is connected.
					if (share.getBoolean("wifi_isonly", true)) {
						Log.i(TAG, "wifi_isonly");
						WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

						if (wifiMgr.isWifiEnabled()) {
							syncManager.checkNet();
						} else {
							Log.i(TAG, "has no wifi");
						}
					} else {
						Log.i(TAG, "wifi_is not only");
						syncManager.checkNet();
					}

					break;

				case 111:
					// Device info: sub-code 0 gives the code, 1 the serial, 2 the name (also
					// reported to a manual-mode UI), 3 the bond result and 4 the token, which is
					// only logged.
					switch (msgArg1) {
					case 0:
						StateTracker.setDeviceCode(msg.obj.toString());
						break;
					case 1:
						StateTracker.setDeviceSN(msg.obj.toString());
						break;
					case 2:
						StateTracker.setDeviceName(msg.obj.toString());
						if (!state.isAutoSync()) {
							sendClientMessage(111, 2, null);
						}
						break;
					case 3:

						// 提示设备连接成功
						if (!state.isAutoSync()) {
							// The bond result is acted on only in manual mode. An accepted token
							// moves the state to syncing and any other result resets it.
							if (msg.obj.toString().equals("TGbondResultTokenAccepted")) {
								state.syncBand();
							} else {
								state.resetState();
							}
							sendClientMessage(111, 3, null);
							StateTracker.setBondResult(msg.obj.toString());
						}
						break;
					case 4:
						Log.i(TAG, "Bond token: " + msg.obj);
						break;

					}
					break;

				case 5:
					bd = (BluetoothDevice) msg.obj;
					// A scanned device is kept only when it has a non-null address that passes the
					// check against the empty string; the UI is then told to read it from
					// StateTracker.
					if (bd.getAddress() != null && bd.getAddress() != "") {
						StateTracker.setBluetoothDevice(bd);
						sendClientMessage(5, 0, null);
					}
					break;

				case 301:
					Log.w(TAG, "MSG_EKG_SIGNAL_QUALITY : " + String.valueOf(msg.arg1));
					break;
				case 302:
					Log.w(TAG, "MSG_EKG_OVERALL_SIGNAL_QUALITY : " + String.valueOf(msg.obj));
					break;
				case 229:
					Log.w(TAG, "MSG_HEART_RATE_ROBUST : " + String.valueOf(msg.arg1));
					break;
				case 230:
					Log.w(TAG, "MSG_HEART_RATE_ROBUST_TS : " + String.valueOf(msg.obj));
					break;

				}
			}
		};

		Log.w("SyncService", "start---oncreate---syncService---");
		// Runs after mHandler exists and before confDefaultInfo, because syncManager is created
		// inside initData.
		initData();

		syncManager.confDefaultInfo();

		Notification notification = new Notification();
		notification.icon = R.drawable.ph_setting_view_sync;
		// Notification id 1 keeps the service in the foreground until onDestroy calls
		// stopForeground.
		startForeground(1, notification);
	}

	/**
	 * Must be set before any event is forwarded, because sendClientMessage posts to this handler
	 * without checking it.
	 */
	public static void setClientHandler(Handler hd) {
		clientHandler = hd;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An empty saved address leaves remoteDevice as it was, which is null before the first
		// successful lookup.
		if (!share.getString("device_address", "").equals("")) {

			remoteDevice = mBluetoothAdapter.getRemoteDevice(share.getString("device_address", ""));

		}

		if (intent != null) {

			// "setting_autotimer" reschedules auto sync. "autosync" runs one sync if "sync_isopen"
			// is true and otherwise cancels the schedule. Intents without this extra start a sync
			// only from the initialized state, and a null intent does nothing further.
			if (intent.getStringExtra("start_flg") != null) {
				if (intent.getStringExtra("start_flg").equals("setting_autotimer")) {
					Log.w(TAG, "---autoSync()---");
					autoSync();
				} else if (intent.getStringExtra("start_flg").equals("autosync")) {
					if (share.getBoolean("sync_isopen", false)) {
						Log.w(TAG, "---doAutoSync()---");
						doAutoSync();
					} else {
						syncManager.cancelAutoSync();
					}
				}
			} else

			if (!state.isInitialized()) {
				// Follows a realtime session: the manager is re-initialized with mHandler before
				// the next sync, and the flag is cleared.
				if (isRealtimeExe) {
					mTgbleManager.initTGBleManager(SyncService.this, mBluetoothAdapter, mHandler);
					isRealtimeExe = false;
				}
				startSync(intent);
			}
		}

		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "service is destory");
		stopForeground(true);
		// Cancels the auto-sync schedule so that no later auto-sync start intent is scheduled
		// after the service is gone.
		syncManager.cancelAutoSync();
		super.onDestroy();
	}

	/**
	 * Callers pass a null intent only after setting the function to "sync", whose branch never
	 * reads it; the fwdown, alarm, goal and timer branches need their extras.
	 */
	private void startSync(Intent intent) {
		switch (state.getCurState()) {
		// 手环搜索
		case BAND_SCANNING:
			mTgbleManager.candidateScan(nameList);
			break;
		// 建立手环与APP的连接
		case BAND_CONNECT_BONDING:
			// Only Samsung devices with a failure count of exactly 2 use candidateReConnect; every
			// other case, including counts above 2, uses candidateConnect.
			if (Build.MANUFACTURER.equals("samsung") && StateTracker.getConnFailedCount() == 2) {
				mTgbleManager.candidateReConnect(remoteDevice);
			} else {
				mTgbleManager.candidateConnect(remoteDevice);
			}
			break;
		// APP和手环同步功能
		case BAND_SYNCING:

			if (StateTracker.getFunction().equals("sync")) {
				// Re-initializing with mHandler and creating new statistics comes before
				// askCurrentCount, whose answer arrives as 123 messages ending with sub-code 6.
				mTgbleManager.initTGBleManager(SyncService.this, mBluetoothAdapter, mHandler);
				syncDataStatistics = new SyncDataStatistics();

				mTgbleManager.askCurrentCount();
			} else if (StateTracker.getFunction().equals("fwdown")) {
				if (intent.getStringExtra("file_name") != null && !intent.getStringExtra("file_name").isEmpty()) {
					// The firmware file is read from the "obrozo/FW" folder under the SD path, and
					// only when "file_name" is present and non-empty.
					mTgbleManager.fwDown(syncManager.getSDPath() + "/obrozo/FW/", intent.getStringExtra("file_name"));
				}

			} else if (StateTracker.getFunction().equals("realtime")) {
				// Realtime work runs in an InteractTask on the serial executor and is reported
				// directly to clientHandler.
				InteractTask iTask = new InteractTask(SyncService.this, mBluetoothAdapter, share, remoteDevice, dataManager, clientHandler);
				isRealtimeExe = true;
				iTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
			} else if (StateTracker.getFunction().equals("alarm")) {
				settingGoal = true;
				// The alarm array holds hour, minute and repeat in that order, and the timer array
				// holds hour, minute and second. All three writes, like goal, are acknowledged
				// through 113.
				int[] paras = intent.getExtras().getIntArray("alarm");
				mTgbleManager.setAlarmHour(paras[0]);
				mTgbleManager.setAlarmMinute(paras[1]);
				mTgbleManager.setAlarmRepeat(paras[2]);
			} else if (StateTracker.getFunction().equals("goal")) {
				settingGoal = true;
				// The "step" extra is a decimal string.
				mTgbleManager.setGoalSteps(Integer.parseInt(intent.getStringExtra("step")));

			} else if (StateTracker.getFunction().equals("timer")) {
				settingGoal = true;
				int[] paras = intent.getExtras().getIntArray("timer");
				mTgbleManager.setGoalDurationHour(paras[0]);
				mTgbleManager.setGoalDurationMinute(paras[1]);
				mTgbleManager.setGoalDurationSecond(paras[2]);
			} else if (StateTracker.getFunction().equals("profile")) {
				settingProfile = true;
				setProfile();
			} else if (StateTracker.getFunction().equals("reset")) {
				mTgbleManager.resetBand();
			} else if (StateTracker.getFunction().equals("erase")) {
				mTgbleManager.eraseData();
			} else if (StateTracker.getFunction().equals("vibration") || StateTracker.getFunction().equals("down")) {
				// "vibration" and "down" enable the mode, "vibratioff" and "up" disable it, and
				// both cases then finish bonding right away.
				mTgbleManager.enableVBM();

				state.finishBonding();
			} else if (StateTracker.getFunction().equals("vibratioff") || StateTracker.getFunction().equals("up")) {
				mTgbleManager.disableVBM();
				state.finishBonding();
			}
			break;
		}
	}

	/**
	 * BluetoothManager needs API level 18, so the lint check for newer APIs is suppressed here.
	 */
	@SuppressLint("NewApi")
	private void initData() {

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mTgbleManager = TGBleManager.getInstance();
		// Uses mHandler, so it must run after onCreate has built the handler; the manager is then
		// set up before the preferences and managers that depend on it.
		mTgbleManager.initTGBleManager(this, mBluetoothAdapter, mHandler);
		mTgbleManager.setupTGBleManager(true);

		share = getSharedPreferences("obrozo", MODE_MULTI_PROCESS);
		editor = share.edit();
		syncManager = SyncManager.getInstance(getApplicationContext(), share, mTgbleManager);
		dataManager = new DataManager(this);

		nameList = new String[] { "Seagull", "WAT2", "Life Beat", "Pelican", "BeatBand" };

		sleep_strBuf = new StringBuffer();
		pedStrBuf = new StringBuffer();
		fatStrBuf = new StringBuffer();
		state = State.getInstance();
		StateTracker.setTgBleManager(mTgbleManager);
		// 重置状态机
		state.resetState();

	}

	/**
	 * Copies every profile field from StateTracker to the band; the band acknowledges the write
	 * with message 112.
	 */
	private void setProfile() {
		mTgbleManager.setBirthYear(StateTracker.getProfile().getBirthYear());
		mTgbleManager.setBirthMonth(StateTracker.getProfile().getBirthMonth());
		mTgbleManager.setBirthDay(StateTracker.getProfile().getBirthDay());
		mTgbleManager.setFemale(StateTracker.getProfile().isGenderFemale());
		mTgbleManager.setHeight(StateTracker.getProfile().getHeight());
		mTgbleManager.setWeight(StateTracker.getProfile().getWeight());
		mTgbleManager.setWalkingStepLength(StateTracker.getProfile().getWalkLength());
		mTgbleManager.setRunningStepLength(StateTracker.getProfile().getRunLength());
		mTgbleManager.setBandOnRight(StateTracker.getProfile().isWristRight());
		mTgbleManager.setDisplayTime24Hour(StateTracker.getProfile().isTime24Hour());
		mTgbleManager.setDisplayImperialUnits(StateTracker.getProfile().isImperialUnits());
	}

	private void callSaveSyncDataStatistics() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		syncDataStatistics.setSyncTime(dateFormat.format(new Date()));
		syncDataStatistics.setFWVersion(mTgbleManager.getFwVersion());
		syncDataStatistics.setSDKVersion(mTgbleManager.getSdkVersion());
		// The device model comes from remoteDevice's name, so a device must already be resolved
		// from the saved address.
		syncDataStatistics.setDeviceModel(remoteDevice.getName());
		syncDataStatistics.setDataReceived(String.valueOf(syncDataStatistics.getDataRecv()));
		syncDataStatistics.setTotalDataAvailable(String.valueOf(syncDataStatistics.getDataAvail()));

		// The sync type is read while an auto sync still holds its flag, which is cleared only
		// later, when message 128 arrives.
		syncDataStatistics.setSyncType(state.isAutoSync() ? "Auto" : "Manual");

		syncManager.saveSyncDataStatistics(syncDataStatistics);

	}

	private void refreshBattery(int batteryLevel) {
		// Stored as a string in preferences; the UI is told to refresh and reads it from there.
		editor.putString("battery_level", String.valueOf(batteryLevel));
		editor.commit();
		sendClientMessage(AppConstants.MSG_SYNC_BATTERY_FRESH, 0, null);
	}

	/************************* SYNC ****************************/
	public void autoSync() {
		// Cancelling first means repeated calls leave a single schedule.
		syncManager.cancelAutoSync();
		syncManager.initAutoSync();
	}

	/**
	 * Does nothing while an auto sync or any communication is already in progress. A bonded band
	 * goes straight to syncing; otherwise a connect is tried when Bluetooth is on and a bond token
	 * exists, and in every other case the flag is cleared.
	 */
	private void doAutoSync() {
		if (canAutoSync()) {
			Log.i(TAG, "StateTracker.getAppBandSyncState()" + state.getCurState());
			if (state.isBonedState()) {
				state.setAutoSync(true);
				StateTracker.setFunction("sync");
				state.syncBand();
				Log.i(TAG, "Auto---syncing");
				startSync(null);
			} else {
				if (mBluetoothAdapter.isEnabled() && (mTgbleManager.getBondToken() != null)) {
					state.setAutoSync(true);
					StateTracker.setFunction("sync");
					String device_address = share.getString("device_address", "");
					// This local device shadows the field and is looked up from the saved address
					// at the time of the call.
					BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device_address);
					Log.w(TAG, "Auto---candidateConnect");
					mTgbleManager.candidateConnect(remoteDevice);
					// give up the auto sync if the band is still not connected after 15 s
					TimerTask auto_connect = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own background thread 15000 ms later. A state
							// that is still initialized means the connect never progressed, so the
							// attempt is abandoned.
							if (state.isInitialized()) {
								mTgbleManager.disconnect();
								state.setAutoSync(false);
							}
						}
					};
					new Timer().schedule(auto_connect, 15000);
				} else {
					state.setAutoSync(false);
				}
			}
		}
	}

	/**
	 * When no activity is visible, a band left bonded after a foreground operation is disconnected
	 * and the state reset, so the connection is not kept in the background.
	 */
	private void checkBgState() {
		if (!SeagullApplication.isActivityVisible()) {
			if (state.getCurState() != null && state.isBonedState()) {
				TGBleManager.getInstance().disconnect();

				state.resetState();
			}
		}
	}

	/**
	 * An auto sync may start only when none is running and the band is not communicating.
	 */
	private boolean canAutoSync() {
		return !state.isAutoSync() && !state.isCommunicating();
	}

	/************************* SYNC ****************************/

	private void sendClientMessage(int what, int arg1, Object obj) {
		// Posts a new message to clientHandler; what, arg1 and obj carry the same codes the
		// service received from the band.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		clientHandler.sendMessage(msg);
	}

}
