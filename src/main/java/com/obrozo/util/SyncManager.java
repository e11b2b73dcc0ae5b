/*
 * Keeps one shared instance that holds a Context, the preferences, their editor and the BLE
 * manager, and runs sync housekeeping against the external storage root captured in sdPath. It
 * schedules or cancels a repeating wake-up alarm that starts SyncService with the extra
 * "autosync". confDefaultInfo pushes stored settings to the band once, on first run, and then
 * always runs checkAppVersion, which copies a bundled firmware asset when the stored app version
 * changes. saveProfile and saveSyncDataStatistics write lines through static writers, which
 * closeSave closes. checkNet starts background uploads of archived files only when a network is
 * active and a user name is stored.
 */
package com.obrozo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.SyncDataStatistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data Sync Handler
 */
public class SyncManager {
	private final String TAG = "SyncManager";
	/**
	 * The external storage root, fixed when the instance is built, mounted or not: the paths below
	 * lie under it, and find nothing there (or fail to write) while the media is not mounted.
	 */
	private String sdPath = Environment.getExternalStorageDirectory().toString();
	/**
	 * Once set, it is kept for the life of the process, so the Context, preferences and BLE
	 * manager passed to the first getInstance call are used by every later caller.
	 */
	private static SyncManager syncManager = null;
	private Context context = null;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private TGBleManager tgBleManager;

	/**
	 * The editor is taken once here and reused by every later write in this class.
	 */
	private SyncManager(Context con, SharedPreferences sp, TGBleManager tbm) {
		context = con;
		share = sp;
		editor = share.edit();
		tgBleManager = tbm;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 */
	public static SyncManager getInstance(Context con, SharedPreferences sp, TGBleManager tbm) {
		if (syncManager == null) {
			syncManager = new SyncManager(con, sp, tbm);
		}
		return syncManager;
	}

	/**
	 * Does nothing unless the "sync_isopen" preference is true.
	 */
	public void initAutoSync() {
		boolean isopen = share.getBoolean("sync_isopen", false);
		if (isopen) {
			Log.w(TAG, "start---init---autoAlarm---");
			// Cancels any alarm matching the same PendingIntent first, so one repeating schedule
			// remains.
			cancelAutoSync();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0,
					new Intent(context, SyncService.class).putExtra("start_flg", "autosync"), 0);
			// Hour and minute are stored as strings; a non-numeric value throws
			// NumberFormatException.
			int hours = Integer.parseInt(share.getString("sync_hour", "0"));
			int minite = Integer.parseInt(share.getString("sync_minite", "30"));
			// The product is computed in int before widening to long. With the defaults 0 and 30
			// it is (0 + 1800) * 1000 = 1,800,000 ms. With 1 hour and 30 minutes it is (3600 +
			// 1800) * 1000 = 5,400,000 ms. The value is used both as the first delay from now and
			// as the repeat interval.
			long dalay_time = (hours * 60 * 60 + minite * 60) * 1000;
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + dalay_time, dalay_time,
					pendingIntent);
		}
	}

	/**
	 * Builds a PendingIntent with the same request code and target service as initAutoSync. Intent
	 * equality ignores extras, so this matches the scheduled alarm and cancels it.
	 */
	public void cancelAutoSync() {
		Log.w(TAG, "cancel---autoAlarm---");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, SyncService.class).putExtra("start_flg", "autosync"), 0);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Removes both playback directories recursively, including the directories themselves.
	 */
	public void DeletePlayBackFiles() {
		File del = new File(sdPath + "/obrozo/Data/");
		delete(del);
		File deRT = new File(sdPath + "/obrozo/RTData/");
		delete(deRT);
	}

	/**
	 * Only the first 19 characters of name are matched, and a shorter name throws
	 * StringIndexOutOfBoundsException. The Data directory is tried first, and RTData is searched
	 * only when nothing there matched.
	 */
	public void delPlayBackFileByName(String name) {
		String fileName = name.substring(0, 19);
		File del = new File(sdPath + "/obrozo/Data/");
		File delrt = new File(sdPath + "/obrozo/RTData/");
		if (!delFileSucc(del, fileName)) {
			delFileSucc(delrt, fileName);
		}
	}

	/**
	 * Returns true once an entry with exactly this name is found and passed to delete. Whether the
	 * deletion succeeded is not checked, and the search stops at the first match.
	 */
	private boolean delFileSucc(File delName, String fileName) {
		boolean isDel = false;
		if (delName.exists()) {
			File[] file = delName.listFiles();
			for (File f : file) {
				if (f.getName().equals(fileName)) {
					delete(f);
					isDel = true;
					break;
				}
			}
		}
		return isDel;
	}

	/**
	 * Unlike the sdPath field, this checks the mount state on every call and returns null when the
	 * media is not mounted.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : null;

	}

	/**
	 * Deletes depth-first, removing children before their parent, because File.delete fails on a
	 * non-empty directory. Return values are ignored, so partial failures pass silently, and a
	 * path that is neither a file nor a directory is left alone.
	 */
	public void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * The current versionName is stored before the comparison, so the copy runs once per version
	 * change. On a first install the default "0.0.0" differs from any real version name, so the
	 * firmware file is copied then too.
	 */
	public void checkAppVersion() {
		String oldver = share.getString("app_version", "0.0.0");
		String nowver = "0.0.0";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			nowver = packageInfo.versionName;
			editor.putString("app_version", nowver);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!oldver.equals(nowver)) {
			String filePath = sdPath + "/obrozo/FW/";
			String filename = "DVT2_1.1.12.bin";
			try {
				copyBigDataToSD(filePath, filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each static writer is closed.
	 */
	public void closeSave() {
		Log.i(TAG, "start closeSveFile");
		SaveDataWriter.close();
		SaveEKGWriter.close();
		SaveFATWriter.close();
		SavePedWriter.close();
		SaveProfileWriter.close();
		SaveSleepWriter.close();
		SaveSyncLogWriter.close();
	}

	/**
	 * The first-run flag is cleared and committed before the settings are sent, so an exception
	 * part-way through does not repeat this block on the next call.
	 */
	public void confDefaultInfo() {
		boolean isFirstRun = share.getBoolean("isFirstRun", true);
		if (isFirstRun) {
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			tgBleManager.setGoalSteps(Integer.parseInt(share.getString("total_step", "3000")));
			// The birth date must be "year/month/day". With the default, strs is
			// {"1987","01","01"}, which gives day 1, month 1 and year 1987.
			String[] strs = share.getString("birth", "1987/01/01").split("/");
			tgBleManager.setBirthDay(Integer.parseInt(strs[2]));
			tgBleManager.setBirthMonth(Integer.parseInt(strs[1]));
			tgBleManager.setBirthYear(Integer.parseInt(strs[0]));
			tgBleManager.setFemale(share.getBoolean("gender", false));
			tgBleManager.setHeight(share.getInt("height", 168));
			// weight is sent in tenths
			tgBleManager.setWeight((int) (Float.parseFloat(share.getString("weights", "65")) * 10));
			tgBleManager.setWalkingStepLength(share.getInt("walk_length", 72));
			tgBleManager.setRunningStepLength(share.getInt("run_length", 96));
			tgBleManager.setBandOnRight(share.getBoolean("wrist", true));
			tgBleManager.setDisplayTime24Hour(share.getBoolean("is24", true));
			tgBleManager.setDisplayImperialUnits(share.getBoolean("isunits", true));
			DeletePlayBackFiles();
		}
		// Runs on every call, first run or not.
		checkAppVersion();
	}

	/**
	 * Gender, age, height and weight are read back from the BLE manager, and the step lengths come
	 * from preferences. Each line is the key, two spaces, then the value.
	 */
	public void saveProfile() {
		Log.i(TAG, "Start saveProfile");
		SaveProfileWriter.init();
		int gender = 0;
		if (tgBleManager.getFemale()) {
			gender = 1;
		}
		int age = tgBleManager.getAge();
		int height = tgBleManager.getHeight();
		int weight = tgBleManager.getWeight();
		int walk_step_size = share.getInt("walk_length", 70);
		int run_step_size = share.getInt("run_length", 80);
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset excludes daylight saving, and integer division truncates toward zero. An
		// offset of +5:30 (19,800,000 ms) gives 5, and -3:30 gives -3.
		int time_zone = tz.getRawOffset() / (60 * 60 * 1000);
		SaveProfileWriter.write("gender" + "  " + String.valueOf(gender));
		SaveProfileWriter.write("age" + "  " + String.valueOf(age));
		SaveProfileWriter.write("height" + "  " + String.valueOf(height));
		SaveProfileWriter.write("weight" + "  " + String.valueOf(weight));
		SaveProfileWriter.write("walk_step_size" + "  " + String.valueOf(walk_step_size));
		SaveProfileWriter.write("run_step_size" + "  " + String.valueOf(run_step_size));
		SaveProfileWriter.write("time_zone" + "  " + String.valueOf(time_zone));
	}

	/**
	 * Each field is written as its own labelled line after the sync-log writer is initialised.
	 */
	public void saveSyncDataStatistics(SyncDataStatistics syncDataStatistics) {
		SaveSyncLogWriter.initSyncLogWriter();
		SaveSyncLogWriter.write(" " + "-Time" + " " + syncDataStatistics.getSyncTime());
		SaveSyncLogWriter.write(" " + "-Manual/Auto" + " " + syncDataStatistics.getSyncType());
		SaveSyncLogWriter.write(" " + "-Pass/Fail" + " " + syncDataStatistics.getSyncResult());
		SaveSyncLogWriter.write(" " + "-FW Version" + " " + syncDataStatistics.getFWVersion());
		SaveSyncLogWriter.write(" " + "-SDK Version" + " " + syncDataStatistics.getSDKVersion());
		SaveSyncLogWriter.write(" " + "-Device Model" + " " + syncDataStatistics.getDeviceModel());
		SaveSyncLogWriter.write(" " + "-Data Received" + " " + syncDataStatistics.getDataReceived());
		SaveSyncLogWriter.write(" " + "-Total Data Available" + " " + syncDataStatistics.getTotalDataAvailable());
	}

	/**
	 * Returns at once when no network is active; the listing and uploads run on a new thread.
	 */
	public void uploadSyncLog() {
		if (isNetworkConnected(context)) {
			new Thread() {
				public void run() {
					Upload upload = new Upload(context);
					String path = sdPath + "/obrozo/synclog/";
					File file = new File(path);
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					int todayInt = Integer.parseInt(dateformat.format(new Date()));
					Log.w(TAG, "---todayInt---" + String.valueOf(todayInt));
					if (file.exists()) {
						File f[] = file.listFiles();
						List<File> histroyLogs = new ArrayList<File>();
						if (f.length > 0) {
							for (int i = 0; i <= f.length - 1; i++) {
								String name = f[i].getName();
								// The file name must carry a yyyyMMdd date that starts right after
								// the first "_" and ends at index 15. For example, with "_" at
								// index 7, substring(8, 16) gives the eight digits. Numeric
								// comparison orders such dates correctly.
								int dateInt = Integer.parseInt(name.substring(name.indexOf("_") + 1, 16));
								Log.w(TAG, "---dateInt---" + String.valueOf(dateInt));
								if (dateInt < todayInt) {
									histroyLogs.add(f[i]);
								}
								// Every log is uploaded, including today's. Only logs dated before
								// today are queued for deletion, and they are deleted after the
								// loop.
								upload.upload2PHPServer(path, name, "SYNCLOG", share.getString("user_name", "obrozo"),
										tgBleManager.getHwSerialNumber(), getUploadVersion(), context);
							}
							if (histroyLogs.size() > 0) {
								deleteHistroyLog(histroyLogs);
							}
						}
					}
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Delete results are ignored.
	 */
	private void deleteHistroyLog(List<File> histroyLogs) {
		Log.w(TAG, "---Delete FILE---");
		for (File logFile : histroyLogs) {
			logFile.delete();
		}
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it reports
	 * isAvailable, not isConnected.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Joins the app versionName, BLE library version, algorithm version and the stored firmware
	 * and hardware versions with "-". Unset preferences leave empty fields, giving trailing "--".
	 */
	private String getUploadVersion() {
		String fwStr = share.getString("FW_Version", "");
		String hwStr = share.getString("HW_Version", "");
		String bleStr = new StringBuilder().append(TGBleManager.getVersion()).toString();
		TGLibEKG myTGLibEKG = new TGLibEKG(25);
		String algoStr = String.valueOf(myTGLibEKG.getVersion());
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName + "-" + bleStr + "-" + algoStr + "-" + fwStr + "-" + hwStr;
	}

	/**
	 * The version string is built once on the calling thread. The five threads then run
	 * independently, with no order or completion signal between them. Network state is not checked
	 * here; checkNet does that.
	 */
	public void upLoadData() {
		final String version = getUploadVersion();
		new Thread() {
			public void run() {
				Log.i(TAG, "start upload PEDData");
				Upload upload = new Upload(context);
				String path = sdPath + "/obrozo/Archive/PEDData/";
				File file = new File(path);
				if (file.exists()) {
					File f[] = file.listFiles();
					if (f.length > 0) {
						for (int i = 0; i <= f.length - 1; i++) {
							String name = f[i].getName();
							Log.i(TAG, "name:" + name);
							// Files in this directory are uploaded without the empty-file check
							// the other directories use, and only "SleepLog.txt" is tagged SLEEP.
							if ("SleepLog.txt".equals(name)) {
								upload.upload2PHPServer(path, name, "SLEEP", share.getString("user_name", "jar"),
										tgBleManager.getHwSerialNumber(), version, context);
							} else {
								upload.upload2PHPServer(path, name, "PED", share.getString("user_name", "jar"),
										tgBleManager.getHwSerialNumber(), version, context);
							}
						}
					}
				}
			}
		}.start();

		new Thread() {
			public void run() {
				Log.i(TAG, "start upload EKGData");
				Upload upload = new Upload(context);
				String path = sdPath + "/obrozo/Archive/EKGData/";
				File file = new File(path);
				if (file.exists()) {
					File f[] = file.listFiles();
					if (f.length > 0) {
						for (int i = 0; i <= f.length - 1; i++) {
							if (f[i].length() != 0) {
								String name = f[i].getName();
								Log.i(TAG, "name:" + name);
								upload.upload2PHPServer(path, name, "ECG", share.getString("user_name", "jar"),
										tgBleManager.getHwSerialNumber(), version, context);
							}
						}
					}
				}
			}
		}.start();

		new Thread() {
			public void run() {
				Log.i(TAG, "start upload RTData");
				Upload upload = new Upload(context);
				String path = sdPath + "/obrozo/Archive/RTData/";
				File file = new File(path);
				if (file.exists()) {
					File f[] = file.listFiles();
					if (f.length > 0) {
						for (int i = 0; i <= f.length - 1; i++) {
							if (f[i].length() != 0) {
								String name = f[i].getName();
								Log.i(TAG, "name:" + name);
								// RT files go up with the same "ECG" type as the EKG archive.
								upload.upload2PHPServer(path, name, "ECG", share.getString("user_name", "jar"),
										tgBleManager.getHwSerialNumber(), version, context);
							}
						}
					}
				}
			}
		}.start();

		new Thread() {
			public void run() {
				Log.i(TAG, "start upload FATData");
				Upload upload = new Upload(context);
				String path = sdPath + "/obrozo/Archive/FATData/";
				File file = new File(path);
				if (file.exists()) {
					File f[] = file.listFiles();
					if (f.length > 0) {
						for (int i = 0; i <= f.length - 1; i++) {
							long s = f[i].length();
							System.out.println("ECG===============");
							if (s != 0) {
								String name = f[i].getName();
								upload.upload2PHPServer(path, name, "FAT", share.getString("user_name", "jar"),
										tgBleManager.getHwSerialNumber(), version, context);
							}
						}
					}
				}
			}
		}.start();

		new Thread() {
			public void run() {
				Log.i(TAG, "start upload userPro");
				Upload upload = new Upload(context);
				String path = sdPath + "/obrozo/Archive/";
				String name = "userPro.txt";
				File f1 = new File(path + name);
				if (f1.exists()) {
					System.out.println("PROFILE===============");
					upload.upload2PHPServer(path, name, "PROFILE", share.getString("user_name", "jar"),
							tgBleManager.getHwSerialNumber(), version, context);
				}
			}
		}.start();
	}

	/**
	 * strOutFileName is a directory path that must end with "/", because the file name is appended
	 * directly.
	 */
	private void copyBigDataToSD(String strOutFileName, String filename) throws IOException {
		Log.i(TAG, "strOutFileName:" + strOutFileName);
		File floder = new File(strOutFileName);
		if (!floder.exists()) {
			try {
				floder.mkdirs();
				Log.e("TAG", "mkdirs success !");
			} catch (Exception e) {
				Log.e("TAG", "mkdirs failed !");
				e.printStackTrace();
			}
		}
		File file = new File(strOutFileName + filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.e("TAG", "createNewFile success !");
			} catch (IOException e) {
				Log.e("TAG", "createNewFile failed !");
				e.printStackTrace();
			}
		} else {
			// An existing copy is deleted and recreated, so the asset always replaces it.
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		OutputStream myOutput = new FileOutputStream(strOutFileName + filename);
		InputStream myInput = context.getAssets().open(filename);
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}

	/**
	 * Uploads start only with an active network and a non-empty stored user name.
	 */
	public void checkNet() {
		if (isNetworkConnected(context)) {
			Log.i(TAG, "has net");
			String name = share.getString("user_name", "");
			Log.i(TAG, "name====" + name);
			if (!"".equals(name)) {
				Log.i(TAG, "start upload2S3");
				upLoadData();
			}
		}
	}

}
