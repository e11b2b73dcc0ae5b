/*
 * Stand-in for the band's SDK (TGBleManager): a plain stand-in written for this project. No band is
 * rebuilt; it answers as a band would, from a plain text file named by the system property seagull.band
 * (its format is described at the top of stubs/band/example-band.txt). Robolectric's Bluetooth adapter
 * stands in for the phone's.
 * Every answer is posted on the main looper, a little later, to the Handler last given to
 * initTGBleManager; the values set are kept and read back.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.algorithm.TGLibEKGcallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class TGBleManager {

	private static final String VERSION = "1.0";
	private static final String SEND_SUCCESS = "TGSendSuccess";

	private static TGBleManager instance;

	// the pending answers carry one of these, so a stopped scan or a dropped link takes them back
	private final Object scanAnswers = new Object();
	private final Object linkAnswers = new Object();
	private final Object streamAnswers = new Object();

	private final Handler timer = new Handler(Looper.getMainLooper());
	private Handler handler;
	private BluetoothAdapter adapter;

	private Band band;
	private String bandKey;

	private boolean connecting;
	private boolean connected;
	private boolean potentialBond;
	private String bondToken;
	private String serial;
	private String fwVersion;
	private String hwVersion;
	private int finalHRV;

	private boolean setup;
	private boolean syncFilter;
	private boolean vibration;
	private boolean diagnosticFilesOff;

	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private boolean female;
	private int height;
	private int weight;
	private int walkingStepLength;
	private int runningStepLength;
	private boolean bandOnRight;
	private boolean time24Hour;
	private boolean imperialUnits;
	private int alarmHour;
	private int alarmMinute;
	private int alarmRepeat;
	private int goalSteps;
	private int goalDurationHour;
	private int goalDurationMinute;
	private int goalDurationSecond;

	public static synchronized TGBleManager getInstance() {
		if (instance == null) {
			instance = new TGBleManager();
		}
		return instance;
	}

	public static String getVersion() {
		return VERSION;
	}

	public void initTGBleManager(Context context, BluetoothAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	public void setupTGBleManager(boolean setup) {
		this.setup = setup;
	}

	public String getSdkVersion() {
		return VERSION;
	}

	public String getHwSerialNumber() {
		return serial;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public String getBondToken() {
		return bondToken;
	}

	public int getFinalHRV() {
		return finalHRV;
	}

	public void diagnosticFilesDisabled(boolean disabled) {
		diagnosticFilesOff = disabled;
	}

	/************************* scan, link, bond ****************************/

	/**
	 * The band is found (5, with its BluetoothDevice) when its name is in the list.
	 */
	public void candidateScan(String[] names) {
		final Band found = band();
		if (found == null || !Arrays.asList(names).contains(found.name)) {
			return;
		}
		later(scanAnswers, 200, new Answer() {
			public void run() {
				BluetoothDevice device = adapter().getRemoteDevice(found.address);
				nameDevice(device, found.name);
				send(5, 0, 0, device);
			}
		});
	}

	public void candidateStopScan() {
		timer.removeCallbacksAndMessages(scanAnswers);
	}

	/**
	 * Connected (1) when the band is at that address; otherwise no answer comes.
	 */
	public void candidateConnect(BluetoothDevice device) {
		final Band found = band();
		connecting = true;
		if (found == null || device == null || !found.address.equalsIgnoreCase(device.getAddress())) {
			return;
		}
		later(linkAnswers, 100, new Answer() {
			public void run() {
				connecting = false;
				connected = true;
				// the device information is read as the link comes up
				serial = found.serial;
				fwVersion = found.fwVersion;
				hwVersion = found.hwVersion;
				send(1, 0, 0, null);
			}
		});
	}

	public void candidateReConnect(BluetoothDevice device) {
		candidateConnect(device);
	}

	/**
	 * Drops the link or the attempt; disconnected (2) follows.
	 */
	public void disconnect() {
		boolean linked = connected || connecting;
		close();
		if (linked) {
			reply(null, 50, 2, 0, 0, null);
		}
	}

	/**
	 * Drops the link without an answer, before a new connect.
	 */
	public void close() {
		timer.removeCallbacksAndMessages(linkAnswers);
		timer.removeCallbacksAndMessages(streamAnswers);
		connecting = false;
		connected = false;
		potentialBond = false;
	}

	/**
	 * The band shows its code: 111 with arg1 0 (code), 1 (serial), 2 (name); takeBond may follow.
	 */
	public void tryBond() {
		if (!connected) {
			reply(null, 50, 111, 3, 0, "TGbondResultErrorNoConnection");
			return;
		}
		potentialBond = true;
		reply(linkAnswers, 50, 111, 0, 0, band.code);
		reply(linkAnswers, 60, 111, 1, 0, band.serial);
		reply(linkAnswers, 70, 111, 2, 0, band.name);
	}

	/**
	 * The user saw the code: the band hands out a new token and keeps it; 111/3 accepted, 111/4 the
	 * token, then the battery (107).
	 */
	public void takeBond() {
		if (!connected) {
			reply(null, 50, 111, 3, 0, "TGbondResultErrorNoConnection");
			return;
		}
		if (!potentialBond) {
			reply(linkAnswers, 50, 111, 3, 0, "TGbondAppErrorNoPotentialBondDelegate");
			return;
		}
		potentialBond = false;
		final Band bonded = band;
		later(linkAnswers, 100, new Answer() {
			public void run() {
				String token = UUID.randomUUID().toString();
				bonded.token = token;
				bondToken = token;
				send(111, 3, 0, "TGbondResultTokenAccepted");
				send(111, 4, 0, token);
				send(107, bonded.battery, 0, null);
			}
		});
	}

	/**
	 * Bonds again with a token the band gave: accepted and the battery (107), or an error result.
	 */
	public void adoptBond(String token, String serialNumber) {
		if (!connected) {
			reply(null, 50, 111, 3, 0, "TGbondResultErrorNoConnection");
			return;
		}
		final Band bonded = band;
		final boolean match = token != null && token.equals(band.token) && band.serial.equals(serialNumber);
		later(linkAnswers, 100, new Answer() {
			public void run() {
				if (match) {
					send(111, 3, 0, "TGbondResultTokenAccepted");
					send(107, bonded.battery, 0, null);
				} else {
					send(111, 3, 0, "TGbondResultErrorBondedNoMatch");
				}
			}
		});
	}

	/**
	 * The token goes, here and (over a link) on the band.
	 */
	public void releaseBond() {
		bondToken = null;
		if (connected) {
			band.token = null;
		}
		reply(null, 50, 111, 3, 0, "TGbondResultTokenReleased");
	}

	/**
	 * The band restarts, so the link drops (3).
	 */
	public void resetBand() {
		if (!connected) {
			return;
		}
		close();
		reply(null, 100, 3, 0, 0, null);
	}

	public void enableVBM() {
		vibration = true;
	}

	public void disableVBM() {
		vibration = false;
	}

	/************************* counts and history ****************************/

	/**
	 * 123 with arg1 1, 2, 3, 6: steps, calories, distance, heart rate (arg2); without a link the
	 * request times out (6).
	 */
	public void askCurrentCount() {
		if (!connected) {
			reply(null, 500, 6, 0, 0, "TGBleCurrentCountRequestTimedOut");
			return;
		}
		reply(linkAnswers, 30, 123, 1, band.steps, null);
		reply(linkAnswers, 40, 123, 2, band.calories, null);
		reply(linkAnswers, 50, 123, 3, band.distance, null);
		reply(linkAnswers, 60, 123, 6, band.heartRate, null);
	}

	public void enableSyncFilter() {
		syncFilter = true;
	}

	/**
	 * Sends the stored history: 115 with the percent, then each record (117 pedometer, 118 ECG with the
	 * 205/207 found in its samples, 119 sleep, 120 fat burn) followed by its percent, the 114 counts,
	 * and 114/8 "TGsyncResultNormal". The history stays until eraseData.
	 */
	public void startSyncData() {
		if (!connected) {
			return;
		}
		final Band synced = band;
		ArrayList<Answer> records = new ArrayList<Answer>();
		final int total = synced.ped.size() + synced.ekg.size() + synced.sleep.size() + synced.fat.size();
		for (Entry entry : synced.ped) {
			records.add(record(117, entry, synced, (records.size() + 1) * 100 / total));
		}
		for (Entry entry : synced.ekg) {
			records.add(record(118, entry, synced, (records.size() + 1) * 100 / total));
		}
		for (Entry entry : synced.sleep) {
			records.add(record(119, entry, synced, (records.size() + 1) * 100 / total));
		}
		for (Entry entry : synced.fat) {
			records.add(record(120, entry, synced, (records.size() + 1) * 100 / total));
		}
		final int ped = synced.ped.size();
		final int ekg = synced.ekg.size();
		final int sleep = synced.sleep.size();

		long at = 20;
		reply(linkAnswers, at, 115, 0, 0, null);
		for (Answer record : records) {
			at += 10;
			later(linkAnswers, at, record);
		}
		later(linkAnswers, at + 10, new Answer() {
			public void run() {
				send(114, 0, ped, null);
				send(114, 1, ped, null);
				send(114, 2, ekg, null);
				send(114, 3, ekg, null);
				send(114, 4, 0, null);
				send(114, 5, 0, null);
				send(114, 6, sleep, null);
				send(114, 7, sleep, null);
				send(114, 8, 0, "TGsyncResultNormal");
			}
		});
	}

	private Answer record(final int what, final Entry entry, final Band synced, final int percent) {
		return new Answer() {
			public void run() {
				send(what, 0, 0, entry.time);
				if (what == 117) {
					for (int i = 0; i < entry.values.length; i++) {
						send(117, i + 1, entry.values[i], null);
					}
				} else if (what == 118) {
					finalHRV = entry.values[1];
					send(118, 1, synced.sampleRate, null);
					send(118, 2, 0, entry.comment);
					sendSamples(this, entry, synced.sampleRate);
					send(118, 5, entry.values[0], null);
					send(118, 4, 0, null);
				} else if (what == 119) {
					send(119, 1, entry.values[0], null);
					send(119, 2, 0, String.valueOf(entry.values[1]));
				} else {
					for (int i = 0; i < entry.values.length; i++) {
						send(120, i + 1, entry.values[i], null);
					}
				}
				send(115, percent, 0, null);
			}
		};
	}

	/**
	 * The record's samples (118/3), with the heart rate and HRV (205, 207) the algorithm finds in them.
	 */
	private void sendSamples(final Answer answer, Entry entry, int sampleRate) {
		TGLibEKG lib = new TGLibEKG(50);
		lib.initEkgAnalysis(new Date(), sampleRate, 0);
		lib.setUserProfile(getAge(), female, bandOnRight);
		TGLibEKGcallback callback = new TGLibEKGcallback() {
			public void dataReceived(int type, Object value) {
				if (type == 205 || type == 207) {
					answer.send(type, (Integer) value, 0, null);
				}
			}

			public void sleepResults(int errCode, Date startDate, Date endDate, int durationMinutes,
					int preSleepMinutes, int notSleepMinutes, int deepSleepMinutes, int lightSleepMinutes,
					int wakeUpCount, int totalSleepMinutes, int preWakeUpMinutes, int efficiency) {
			}

			public void sleepSmoothData(int errCode, Date[] times, int[] phases) {
			}
		};
		for (int sample : entry.samples) {
			answer.send(118, 3, sample, null);
			lib.requestEkgAnalysis_s((short) sample, callback);
		}
	}

	/**
	 * The history goes; 128 follows.
	 */
	public void eraseData() {
		if (!connected) {
			return;
		}
		band.ped.clear();
		band.ekg.clear();
		band.sleep.clear();
		band.fat.clear();
		reply(linkAnswers, 100, 128, 0, 0, null);
	}

	/************************* live ECG ****************************/

	/**
	 * 122/2 with the comment and the battery (107), then each sample of the band's live stream as 122/3
	 * (arg2) with the algorithm's 201 to 213 (arg1), at the band's rate; 122/4 "TGekgTerminatedDataStopped"
	 * at its end.
	 */
	public void startRealTimeEKG() {
		later(streamAnswers, 50, new Answer() {
			public void run() {
				if (!connected) {
					send(122, 4, 0, "TGekgTerminatedLostConnection");
					return;
				}
				if (band.live.isEmpty()) {
					send(122, 4, 0, "TGekgTerminatedNoData");
					return;
				}
				TGLibEKG lib = new TGLibEKG(50);
				lib.initEkgAnalysis(new Date(), band.sampleRate, 2);
				lib.setUserProfile(getAge(), female, bandOnRight);
				finalHRV = 0;
				send(122, 2, 0, band.liveComment);
				send(107, band.battery, 0, null);
				later(streamAnswers, 31, new StreamPart(lib, band.live, 0, Math.max(1, Math.round(band.sampleRate * 0.031f))));
			}
		});
	}

	public void stopRealTimeEKG() {
		timer.removeCallbacksAndMessages(streamAnswers);
		if (connected) {
			reply(linkAnswers, 50, 122, 4, 0, "TGekgTerminatedNormally");
		}
	}

	/**
	 * The samples of 31 ms of the stream; it posts the next part.
	 */
	private class StreamPart extends Answer implements TGLibEKGcallback {
		private final TGLibEKG lib;
		private final ArrayList<Integer> samples;
		private final int position;
		private final int count;

		StreamPart(TGLibEKG lib, ArrayList<Integer> samples, int position, int count) {
			this.lib = lib;
			this.samples = samples;
			this.position = position;
			this.count = count;
		}

		public void run() {
			int end = Math.min(position + count, samples.size());
			for (int i = position; i < end; i++) {
				send(122, 3, samples.get(i), null);
				lib.requestEkgAnalysis_s((short) (int) samples.get(i), this);
			}
			if (end == samples.size()) {
				send(122, 4, 0, "TGekgTerminatedDataStopped");
			} else {
				later(streamAnswers, 31, new StreamPart(lib, samples, end, count));
			}
		}

		public void dataReceived(int type, Object value) {
			if (type == 207) {
				finalHRV = (Integer) value;
			}
			send(type, (Integer) value, 0, null);
		}

		public void sleepResults(int errCode, Date startDate, Date endDate, int durationMinutes,
				int preSleepMinutes, int notSleepMinutes, int deepSleepMinutes, int lightSleepMinutes,
				int wakeUpCount, int totalSleepMinutes, int preWakeUpMinutes, int efficiency) {
		}

		public void sleepSmoothData(int errCode, Date[] times, int[] phases) {
		}
	}

	/************************* firmware ****************************/

	/**
	 * 125 with the percent, then 126/0 "TGdownResultNormal"; "TGdownResultNoFileFound" when the file
	 * is not there, "TGdownResultErrorImproperImageFile" when it is empty.
	 */
	public void fwDown(String folder, String fileName) {
		if (!connected) {
			return;
		}
		File image = new File(folder, fileName);
		if (!image.isFile()) {
			reply(linkAnswers, 100, 126, 0, 0, "TGdownResultNoFileFound");
			return;
		}
		if (image.length() == 0) {
			reply(linkAnswers, 100, 126, 0, 0, "TGdownResultErrorImproperImageFile");
			return;
		}
		for (int percent = 10; percent <= 100; percent += 10) {
			reply(linkAnswers, percent * 5, 125, percent, 0, null);
		}
		reply(linkAnswers, 600, 126, 0, 0, "TGdownResultNormal");
	}

	/************************* settings ****************************/

	public void setBirthYear(int year) {
		birthYear = year;
	}

	public void setBirthMonth(int month) {
		birthMonth = month;
	}

	public void setBirthDay(int day) {
		birthDay = day;
	}

	public void setFemale(boolean female) {
		this.female = female;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setWalkingStepLength(int length) {
		walkingStepLength = length;
	}

	public void setRunningStepLength(int length) {
		runningStepLength = length;
	}

	public void setBandOnRight(boolean right) {
		bandOnRight = right;
	}

	public void setDisplayTime24Hour(boolean time24) {
		time24Hour = time24;
	}

	/**
	 * The last of the profile: the band answers 112.
	 */
	public void setDisplayImperialUnits(boolean imperial) {
		imperialUnits = imperial;
		sent(112);
	}

	public void setAlarmHour(int hour) {
		alarmHour = hour;
	}

	public void setAlarmMinute(int minute) {
		alarmMinute = minute;
	}

	/**
	 * The last of the alarm: the band answers 113.
	 */
	public void setAlarmRepeat(int repeat) {
		alarmRepeat = repeat;
		sent(113);
	}

	public void setGoalSteps(int steps) {
		goalSteps = steps;
		sent(113);
	}

	public void setGoalDurationHour(int hour) {
		goalDurationHour = hour;
	}

	public void setGoalDurationMinute(int minute) {
		goalDurationMinute = minute;
	}

	/**
	 * The last of the timer: the band answers 113.
	 */
	public void setGoalDurationSecond(int second) {
		goalDurationSecond = second;
		sent(113);
	}

	private void sent(int what) {
		if (connected) {
			reply(linkAnswers, 50, what, 0, 0, SEND_SUCCESS);
		}
	}

	public boolean getFemale() {
		return female;
	}

	/**
	 * Whole years since the birth date; 0 while no birth year is set.
	 */
	public int getAge() {
		if (birthYear == 0) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthYear;
		int month = now.get(Calendar.MONTH) + 1;
		if (month < birthMonth || (month == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birthDay)) {
			age--;
		}
		return age;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public boolean getBandOnRight() {
		return bandOnRight;
	}

	/************************* answers ****************************/

	/**
	 * An answer of the band, run on the main looper at its time. Its messages go to the Handler
	 * last given to initTGBleManager, stamped with the answer's time so they come before any later
	 * answer.
	 */
	private abstract class Answer implements Runnable {
		private long when;

		void send(int what, int arg1, int arg2, Object obj) {
			Handler target = handler;
			if (target != null) {
				target.sendMessageAtTime(target.obtainMessage(what, arg1, arg2, obj), when);
			}
		}
	}

	private void later(Object token, long delay, Answer answer) {
		answer.when = SystemClock.uptimeMillis() + delay;
		timer.postAtTime(answer, token, answer.when);
	}

	private void reply(Object token, long delay, final int what, final int arg1, final int arg2, final Object obj) {
		later(token, delay, new Answer() {
			public void run() {
				send(what, arg1, arg2, obj);
			}
		});
	}

	private BluetoothAdapter adapter() {
		return adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * A phone's Bluetooth stack names the device from its advertisement. Here the phone is
	 * Robolectric, whose device shadow holds the name; elsewhere nothing is done.
	 */
	private static void nameDevice(BluetoothDevice device, String name) {
		try {
			Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
					.invoke(null, device);
			shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
		} catch (Exception e) {
			// not under Robolectric
		}
	}

	/**
	 * The band of the file that seagull.band names, read again when the property or the file
	 * changes (a new band: no link, no token). A missing file is a band out of reach.
	 */
	private Band band() {
		String path = System.getProperty("seagull.band");
		File file = path == null ? null : new File(path);
		String key = path + " " + (file != null && file.isFile() ? file.lastModified() : -1);
		if (!key.equals(bandKey)) {
			close();
			bandKey = key;
			band = null;
			if (file != null && file.isFile()) {
				try {
					band = Band.read(file);
				} catch (IOException e) {
					throw new IllegalStateException("cannot read the band file " + file, e);
				}
			}
		}
		return band;
	}

	/************************* the band file ****************************/

	/**
	 * One stored record: its time as the band sends it, its values, and for ECG the comment and samples.
	 */
	private static class Entry {
		String time;
		int[] values;
		String comment;
		ArrayList<Integer> samples = new ArrayList<Integer>();
	}

	private static class Band {
		String name;
		String address;
		String serial;
		String fwVersion;
		String hwVersion;
		String code;
		int battery;
		int steps;
		int calories;
		int distance;
		int heartRate;
		int sampleRate = 256;
		String liveComment = "";
		final ArrayList<Entry> ped = new ArrayList<Entry>();
		final ArrayList<Entry> ekg = new ArrayList<Entry>();
		final ArrayList<Entry> sleep = new ArrayList<Entry>();
		final ArrayList<Entry> fat = new ArrayList<Entry>();
		final ArrayList<Integer> live = new ArrayList<Integer>();
		// the token the band handed out and accepts
		String token;

		static Band read(File file) throws IOException {
			Band band = new Band();
			Calendar today = Calendar.getInstance();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				Entry ekg = null;
				int number = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					number++;
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] words = line.split("\\s+");
					try {
						if (words[0].endsWith(":")) {
							band.set(words[0].substring(0, words[0].length() - 1), line.substring(words[0].length()).trim());
						} else if (words[0].equals("ped")) {
							band.ped.add(entry(words, 11, today));
						} else if (words[0].equals("ekg")) {
							ekg = entry(words, 2, today);
							ekg.comment = "";
							for (int i = 5; i < words.length; i++) {
								ekg.comment += (i > 5 ? " " : "") + words[i];
							}
							band.ekg.add(ekg);
						} else if (words[0].equals("samples")) {
							numbers(words, ekg.samples);
						} else if (words[0].equals("sleep")) {
							band.sleep.add(entry(words, 2, today));
						} else if (words[0].equals("fat")) {
							band.fat.add(entry(words, 3, today));
						} else if (words[0].equals("live")) {
							numbers(words, band.live);
						} else {
							throw new IllegalArgumentException("unknown line");
						}
					} catch (RuntimeException e) {
						throw new IllegalArgumentException(file + " line " + number + ": " + line, e);
					}
				}
			} finally {
				reader.close();
			}
			return band;
		}

		private void set(String key, String value) {
			if (key.equals("name")) {
				name = value;
			} else if (key.equals("address")) {
				address = value;
			} else if (key.equals("serial")) {
				serial = value;
			} else if (key.equals("fw-version")) {
				fwVersion = value;
			} else if (key.equals("hw-version")) {
				hwVersion = value;
			} else if (key.equals("code")) {
				code = value;
			} else if (key.equals("battery")) {
				battery = Integer.parseInt(value);
			} else if (key.equals("steps")) {
				steps = Integer.parseInt(value);
			} else if (key.equals("calories")) {
				calories = Integer.parseInt(value);
			} else if (key.equals("distance")) {
				distance = Integer.parseInt(value);
			} else if (key.equals("heart-rate")) {
				heartRate = Integer.parseInt(value);
			} else if (key.equals("sample-rate")) {
				sampleRate = Integer.parseInt(value);
			} else if (key.equals("live-comment")) {
				liveComment = value;
			} else {
				throw new IllegalArgumentException("unknown key " + key);
			}
		}

		/**
		 * "kind day time v1 v2 ...": day is day-N (N days before today) or yyyy-MM-dd, time HH:mm or
		 * HH:mm:ss, both local. The band keeps its times as the app's database does: the local time less
		 * the zone's offset now, sent as y_M_d_H_m_s.
		 */
		private static Entry entry(String[] words, int count, Calendar today) {
			Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			time.clear();
			if (words[1].startsWith("day-")) {
				time.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
				time.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(words[1].substring(4)));
			} else {
				String[] date = words[1].split("-");
				time.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
			}
			String[] clock = words[2].split(":");
			time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clock[0]));
			time.set(Calendar.MINUTE, Integer.parseInt(clock[1]));
			time.set(Calendar.SECOND, clock.length > 2 ? Integer.parseInt(clock[2]) : 0);
			time.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(System.currentTimeMillis()));

			Entry entry = new Entry();
			entry.time = time.get(Calendar.YEAR) + "_" + (time.get(Calendar.MONTH) + 1) + "_" + time.get(Calendar.DAY_OF_MONTH)
					+ "_" + time.get(Calendar.HOUR_OF_DAY) + "_" + time.get(Calendar.MINUTE) + "_" + time.get(Calendar.SECOND);
			entry.values = new int[count];
			for (int i = 0; i < count; i++) {
				entry.values[i] = Integer.parseInt(words[3 + i]);
			}
			return entry;
		}

		private static void numbers(String[] words, ArrayList<Integer> list) {
			for (int i = 1; i < words.length; i++) {
				list.add(Integer.parseInt(words[i]));
			}
		}
	}
}
