package com.obrozo.entity;

import android.bluetooth.BluetoothDevice;

import com.obrozo.ble.TGBleManager;

import java.util.Timer;

/**
 * Store the variables in running time.
 */
public class StateTracker {
	/**
	 * All fields are static, so one copy is shared by the whole process and lasts until
	 * overwritten. Fields start null, 0 or false, except function, which starts non-null.
	 */
	private static String function = "";
	private static BluetoothDevice bluetoothDevice;
	private static String deviceCode;
	private static String deviceName;
	private static String deviceSN;
	/**
	 * Step, distance and calories are kept as the strings given; nothing here parses or checks
	 * them.
	 */
	private static String stepValue;
	private static String distanceValue;
	private static String caloriesValue;
	/**
	 * Changes only through addConnFailedCount and reSetConnFailedCount.
	 */
	private static int connFailedCount;
	private static Timer autoSyncTimer;
	private static TGBleManager tgBleManager;
	/**
	 * Record the result of the bonding.
	 */
	private static String bondResult;
	private static Profile profile;
	/**
	 * Record the screen width/height.
	 */
	private static int  screen_width;
	private static int screen_height;
	/**
	 * Record the sleep time for drawing.
	 */
	private static String sleep_time;
	/**
	 * Judge whether need refresh draws.
	 */
	private static boolean  needRefreshDraws = false;

	/**
	 * Mark the auto-sync is successful.
	 */
	private static boolean autoSyncSuc = false;
	/**
	 * Mark whether the HR and HRV trend needs refreshing.
	 */
	private static boolean refreshHrAndHrvTrend= false;
	public static BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}
	public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		StateTracker.bluetoothDevice = bluetoothDevice;
	}
	public static String getDeviceCode() {
		return deviceCode;
	}
	public static void setDeviceCode(String deviceCode) {
		StateTracker.deviceCode = deviceCode;
	}
	public static String getDeviceName() {
		return deviceName;
	}
	public static void setDeviceName(String deviceName) {
		StateTracker.deviceName = deviceName;
	}
	public static String getDeviceSN() {
		return deviceSN;
	}
	public static void setDeviceSN(String deviceSN) {
		StateTracker.deviceSN = deviceSN;
	}
	public static String getStepValue() {
		return stepValue;
	}
	public static void setStepValue(String stepValue) {
		StateTracker.stepValue = stepValue;
	}
	public static String getDistanceValue() {
		return distanceValue;
	}
	public static void setDistanceValue(String distanceValue) {
		StateTracker.distanceValue = distanceValue;
	}
	public static String getCaloriesValue() {
		return caloriesValue;
	}
	public static void setCaloriesValue(String caloriesValue) {
		StateTracker.caloriesValue = caloriesValue;
	}
	public static String getFunction() {
		return function;
	}
	public static void setFunction(String function) {
		StateTracker.function = function;
	}
	
	public static void addConnFailedCount(){
		// There is no cap; the count keeps growing until reSetConnFailedCount sets it back to 0.
		connFailedCount++;
	}
	public static void reSetConnFailedCount(){
		connFailedCount = 0;
	}
	public static int getConnFailedCount(){
		return connFailedCount;
	}
	/**
	 * Auto sync timer.
	 */
	public static Timer getAutoSyncTimer() {
		return autoSyncTimer;
	}
	/**
	 * Set the auto sync timer.
	 * @param autoSyncTimer
	 */
	public static void setAutoSyncTimer(Timer autoSyncTimer) {
		// Only the reference is replaced; the Timer held before is not cancelled here and keeps
		// running if still scheduled.
		StateTracker.autoSyncTimer = autoSyncTimer;
	}
	/**
	 * Store the tgblemanager instance.
	 */
	public static TGBleManager getTgBleManager() {
		return tgBleManager;
	}
	/**
	 * Assign the TGBleManager instance for the Singleton usage.
	 * @param tgBleManager
	 */
	public static void setTgBleManager(TGBleManager tgBleManager) {
		// Whatever instance was set last, including null, is what getTgBleManager returns.
		StateTracker.tgBleManager = tgBleManager;
	}
	public static String getBondResult() {
		return bondResult;
	}
	public static void setBondResult(String bondResult) {
		StateTracker.bondResult = bondResult;
	}
	/**
	 * @return profile
	 */
	public static Profile getProfile() {
		return profile;
	}
	public static void setProfile(Profile profile) {
		StateTracker.profile = profile;
	}
	/**
	 * @return the screen_width
	 */
	public static int getScreen_width() {
		return screen_width;
	}
	/**
	 * @param screen_width the screen_width to set
	 */
	public static void setScreen_width(int screen_width) {
		// Stays 0 until set, so anything sizing views from it before then gets 0.
		StateTracker.screen_width = screen_width;
	}
	/**
	 * @return the screen_height
	 */
	public static int getScreen_height() {
		return screen_height;
	}
	/**
	 * @param screen_height the screen_height to set
	 */
	public static void setScreen_height(int screen_height) {
		StateTracker.screen_height = screen_height;
	}
	/**
	 * @return the sleep_time
	 */
	public static String getSleep_time() {
		return sleep_time;
	}
	/**
	 * @param sleep_time the sleep_time to set
	 */
	public static void setSleep_time(String sleep_time) {
		StateTracker.sleep_time = sleep_time;
	}
	/**
	 * @return the needRefreshDraws
	 */
	public static boolean isNeedRefreshDraws() {
		return needRefreshDraws;
	}
	/**
	 * @param needRefreshDraws the needRefreshDraws to set
	 */
	public static void setNeedRefreshDraws(boolean needRefreshDraws) {
		// This flag, autoSyncSuc and refreshHrAndHrvTrend stay set until someone sets them false
		// again; reading them does not clear them.
		StateTracker.needRefreshDraws = needRefreshDraws;
	}
	public static boolean isAutoSyncSuc() {
		return autoSyncSuc;
	}
	public static void setAutoSyncSuc(boolean autoSyncSuc) {
		StateTracker.autoSyncSuc = autoSyncSuc;
	}
	public static boolean isRefreshHrAndHrvTrend() {
		return refreshHrAndHrvTrend;
	}
	public static void setRefreshHrAndHrvTrend(boolean refreshHrAndHrvTrend) {
		StateTracker.refreshHrAndHrvTrend = refreshHrAndHrvTrend;
	}
}
