/*
 * Stand-in for the ECG and sleep algorithm library (TGLibEKG), which no package serves: a plain stand-in
 * written for this project that computes from its input.
 * ECG: the baseline is filtered out, R peaks are found by a threshold on the filtered signal with a
 * refractory period, and the R-R intervals give the heart rate, the HRV (RMSSD), mood, training zone and
 * heart level. Sleep: the minutes in each phase over a window, and the phase changes.
 */
package com.obrozo.algorithm;

import java.util.ArrayList;
import java.util.Date;

public class TGLibEKG {

	private static final String VERSION = "1.0";

	// sleep phases as DataManager reads them
	private static final int RESTLESS = 1;
	private static final int LIGHT = 2;
	private static final int DEEP = 3;
	private static final int ONSET = 4;

	// the tallest recent peak fades by this factor per sample (to half in about 5 s at 256 Hz)
	private static final double LEVEL_DECAY = 0.9995;

	private int sampleRate = 256;
	private int age;
	private long index;
	private double lastRaw;
	private double filtered;
	private double level;
	private boolean above;
	private long lastBeat = -1;
	private final ArrayList<Integer> intervals = new ArrayList<Integer>();

	private final ArrayList<Date> sleepTimes = new ArrayList<Date>();
	private final ArrayList<Integer> sleepPhases = new ArrayList<Integer>();
	private Date windowStart;
	private Date windowEnd;

	/**
	 * The callers pass 50 for an analysis and 25 when they only read the version; what the number
	 * means is not known from them, and this stand-in does not use it.
	 */
	public TGLibEKG(int option) {
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Starts a new ECG analysis; the start time and the mode (0 for a record, 2 for a live stream)
	 * do not change this plain analysis.
	 */
	public void initEkgAnalysis(Date start, int sampleRate, int mode) {
		this.sampleRate = sampleRate;
		index = 0;
		filtered = 0;
		level = 0;
		above = false;
		lastBeat = -1;
		intervals.clear();
	}

	/**
	 * Only the age is used: zone and heart level are taken against the maximum heart rate 220 - age.
	 */
	public void setUserProfile(int age, boolean female, boolean bandOnRight) {
		this.age = age;
	}

	/**
	 * One raw sample in; the filtered sample comes back as 201, and at each R peak the values from
	 * the R-R intervals (203 to 213), all before this returns.
	 */
	public void requestEkgAnalysis_s(short sample, TGLibEKGcallback callback) {
		if (index == 0) {
			lastRaw = sample;
		}
		// first-order high-pass: removes the baseline and its slow wander
		filtered = sample - lastRaw + 0.995 * filtered;
		lastRaw = sample;
		callback.dataReceived(201, (int) Math.round(filtered));

		// the threshold is half the tallest recent peak; the first second only learns that peak
		level = Math.max(level * LEVEL_DECAY, filtered);
		boolean over = filtered > level / 2;
		if (over && !above && index >= sampleRate && (lastBeat < 0 || index - lastBeat >= sampleRate / 4)) {
			beat(callback);
		}
		above = over;
		index++;
	}

	private void beat(TGLibEKGcallback callback) {
		if (lastBeat >= 0) {
			int interval = (int) ((index - lastBeat) * 1000 / sampleRate);
			// a gap over 2 s means beats were missed, so it is no R-R interval
			if (interval <= 2000) {
				intervals.add(interval);
				if (intervals.size() > 30) {
					intervals.remove(0);
				}
				report(interval, callback);
			}
		}
		lastBeat = index;
	}

	private void report(int interval, TGLibEKGcallback callback) {
		callback.dataReceived(203, interval);

		// heart rate from the mean of the last five intervals
		int count = Math.min(5, intervals.size());
		int sum = 0;
		for (int i = intervals.size() - count; i < intervals.size(); i++) {
			sum += intervals.get(i);
		}
		int hr = (int) Math.round(60000.0 * count / sum);
		callback.dataReceived(205, hr);

		if (intervals.size() >= 2) {
			// HRV: root mean square of the successive differences of the last 30 intervals
			double squares = 0;
			for (int i = 1; i < intervals.size(); i++) {
				double d = intervals.get(i) - intervals.get(i - 1);
				squares += d * d;
			}
			int hrv = (int) Math.round(Math.sqrt(squares / (intervals.size() - 1)));
			callback.dataReceived(207, hrv);
			// mood: the HRV on a scale of 1 to 100, a higher HRV a calmer mood
			callback.dataReceived(209, Math.max(1, Math.min(100, hrv)));
		}

		// heart level: the heart rate as a share of the maximum; zone 1 (fat burn) from 60 %, 2 from 70 %
		int heartLevel = hr * 100 / (220 - age);
		callback.dataReceived(211, heartLevel < 60 ? 0 : (heartLevel < 70 ? 1 : 2));
		callback.dataReceived(213, heartLevel);
	}

	public void sleepInitAnalysis() {
		sleepTimes.clear();
		sleepPhases.clear();
		windowStart = null;
		windowEnd = null;
	}

	/**
	 * One phase from the band, in time order; it lasts until the next one.
	 */
	public void sleepAddData(Date time, int phase) {
		sleepTimes.add(time);
		sleepPhases.add(phase);
	}

	/**
	 * Answers sleepResults before it returns: over [start, end], the minutes of onset (before sleep),
	 * restless (not asleep), deep and light sleep, the wake-ups (restless after light or deep), the
	 * asleep minutes (light and deep), the minutes after the last asleep phase, and the asleep share of
	 * the window in percent as efficiency.
	 */
	public void sleepRequestAnalysis(TGLibEKGcallback callback, Date start, Date end) {
		windowStart = start;
		windowEnd = end;
		if (start == null || end == null || !end.after(start)) {
			callback.sleepResults(1, start, end, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			return;
		}
		long[] phaseMs = new long[ONSET + 1];
		int wakeUps = 0;
		int previous = 0;
		long lastAsleepEnd = -1;
		for (int i = 0; i < sleepTimes.size(); i++) {
			long from = Math.max(sleepTimes.get(i).getTime(), start.getTime());
			long to = Math.min(i + 1 < sleepTimes.size() ? sleepTimes.get(i + 1).getTime() : end.getTime(), end.getTime());
			if (to <= from) {
				continue;
			}
			int phase = sleepPhases.get(i);
			if (phase >= RESTLESS && phase <= ONSET) {
				phaseMs[phase] += to - from;
			}
			if (phase == LIGHT || phase == DEEP) {
				lastAsleepEnd = to;
			} else if (phase == RESTLESS && (previous == LIGHT || previous == DEEP)) {
				wakeUps++;
			}
			previous = phase;
		}
		long window = end.getTime() - start.getTime();
		long asleep = phaseMs[LIGHT] + phaseMs[DEEP];
		int afterSleep = lastAsleepEnd < 0 ? 0 : minutes(end.getTime() - lastAsleepEnd);
		callback.sleepResults(0, start, end, minutes(window), minutes(phaseMs[ONSET]), minutes(phaseMs[RESTLESS]),
				minutes(phaseMs[DEEP]), minutes(phaseMs[LIGHT]), wakeUps, minutes(asleep), afterSleep,
				(int) (asleep * 100 / window));
	}

	/**
	 * Answers sleepSmoothData before it returns with the phase changes in the window of the last
	 * sleepRequestAnalysis (all data when there was none): the first entry is the phase in effect at the
	 * window's start, and the last is at the window's end with the phase in effect there, so the entries
	 * span the window (the screen draws its chart over the minutes from the first entry to the last). A
	 * phase lasting less than the interval (minutes) is merged into the one before; the flag is not used.
	 */
	public void sleepSetInterval(TGLibEKGcallback callback, int interval, boolean flag) {
		long start = windowStart == null ? Long.MIN_VALUE : windowStart.getTime();
		long end = windowEnd == null ? Long.MAX_VALUE : windowEnd.getTime();
		ArrayList<Date> times = new ArrayList<Date>();
		ArrayList<Integer> phases = new ArrayList<Integer>();
		int endPhase = 0;
		for (int i = 0; i < sleepTimes.size(); i++) {
			long from = Math.max(sleepTimes.get(i).getTime(), start);
			long to = Math.min(i + 1 < sleepTimes.size() ? sleepTimes.get(i + 1).getTime() : end, end);
			if (sleepTimes.get(i).getTime() <= end) {
				endPhase = sleepPhases.get(i);
			}
			if (to <= from) {
				continue;
			}
			int phase = sleepPhases.get(i);
			if (!phases.isEmpty() && (phase == phases.get(phases.size() - 1) || to - from < interval * 60000L)) {
				continue;
			}
			times.add(new Date(from));
			phases.add(phase);
		}
		if (windowEnd != null && !times.isEmpty()) {
			times.add(new Date(end));
			phases.add(endPhase);
		}
		int[] phaseArray = new int[phases.size()];
		for (int i = 0; i < phaseArray.length; i++) {
			phaseArray[i] = phases.get(i);
		}
		callback.sleepSmoothData(0, times.toArray(new Date[times.size()]), phaseArray);
	}

	private static int minutes(long ms) {
		return (int) (ms / 60000);
	}
}
