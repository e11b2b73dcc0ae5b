/*
 * Stand-in for the callback interface of the ECG and sleep algorithm library (see TGLibEKG): a plain
 * stand-in written for this project from the three methods its callers implement.
 */
package com.obrozo.algorithm;

import java.util.Date;

public interface TGLibEKGcallback {

	/**
	 * One result of the ECG analysis: 201 filtered sample, 203 R-R interval (ms), 205 heart rate,
	 * 207 HRV (ms), 209 mood (1..100), 211 training zone (0, 1, 2), 213 heart level (%). value is an
	 * Integer.
	 */
	void dataReceived(int type, Object value);

	/**
	 * The analysis of one sleep window [startDate, endDate]; the times are minutes.
	 */
	void sleepResults(int errCode, Date startDate, Date endDate, int durationMinutes, int preSleepMinutes,
			int notSleepMinutes, int deepSleepMinutes, int lightSleepMinutes, int wakeUpCount,
			int totalSleepMinutes, int preWakeUpMinutes, int efficiency);

	/**
	 * The phase changes of the sleep window: times[i] starts phases[i].
	 */
	void sleepSmoothData(int errCode, Date[] times, int[] phases);
}
