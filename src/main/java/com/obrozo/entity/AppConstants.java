package com.obrozo.entity;

/**
 * Define the configuration parameters in APP.
 */
public class AppConstants {
	/**
	 * RequestCode for Bluetooth enabled.
	 */
	public static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Wait time for display animations.	
	 */
	public static final int ANIMATION_DUR = 200;
	
	/**
	 * Wait time for the band sync completion.	
	 */
	public static final int WAIT_ANIMATION_DUR = 800;
	/**
	 * Display time for a sync completion.
	 */
	public static final int SYNC_SUCCESS_DUR =	400;
	/**
	 * Maximum thread number.
	 */
	public static final int APP_MAX_THREADS = 5;
	
	/**
	 * Message in the handler.
	 */
	public static final int MSG_ENABLE_WIFI = 0xF00005;
	/**
	 * Every handler code in this class sits in the 0xF000xx block and is told apart only by value,
	 * so a new code must differ from all of them, including the DEVICE_*_TIMEOUT codes at the
	 * bottom.
	 */
	public static final int MSG_DISABLE_WIFI = 0xF00004;
	public static final int MSG_SUCCESSFUL_HIDDEN = 0xF00006;
	public static final int MSG_REALTIME_STOP = 0xF00007;
	/**
	 * Ekg pulse/heart.
	 */
	public static final int MSG_PULSE_UP = 0xF00008;
	public static final int MSG_PULSE_DOWN = 0xF00009;
	/**
	 * HRV & HR graph.
	 */
	public static final int MSG_COLOR_ALPHA_HIGH = 0xF00010;
	public static final int MSG_COLOR_ALPHA_LOW = 0xF00011;
	public static final int MSG_WAVE_UPDATE = 0xF00012;
	public static final int MSG_HRV_COUNT = 0xF00013;
	public static final int MSG_BATTERY_LEVEL1 = 0xF00014;
	/**
	 * The progress bar in the settings menu when reset/dataerase/identify.
	 */
	public static final int MSG_PROGRESS_TIMER = 0xF00015;
	public static final int MSG_SCROLL_MENU = 0xF00016;
	public static final int MSG_BONDED_SYNC = 0xF00017;
	public static final int MSG_SETP = 0xF00018;
	public static final int MSG_CALORIES = 0xF00019;
	/**
	 * Auto Sync broadcast.
	 */
	public static final int MSG_AUTO_SYNC_SUC = 0xF00023;
	//refresh battery
	public static final int MSG_BATTERY_FRESH = 0xF00024;
	public static final int MSG_SYNC_BATTERY_FRESH = 0xF00025;
	/**
	 * Duration for the realtime display is running, 15s.
	 */
	public static final int TIMERTASK_DURATION = 15*1000;
	/**
	 * Setting item in APP.
	 */
	public static final String SETTING_AUTO_TIMER = "setting_autotimer";
	
	/**
	 * Timeout and redraw codes fill 0xF00020 to 0xF00022, so the list is not in numeric order. The
	 * highest code in use is 0xF00025, and 0xF0000A to 0xF0000F are unused.
	 */
	public static final int MSG_PROFILE_SET_TIMEOUT = 0xF00021;
	public static final int MSG_FWDOWN_TIMEOUT = 0xF00020;
	
	public static final int MSG_REFRESH_DRAWS = 0xF00022;
	
	/**
	 * Application file.
	 */
	public static final String FILENAME = "obrozo";
	/**
	 * Application operation.
	 */
	public static final String APP_BAND_IDENTIFY = "identify";
	/**
	 * Operation names are told apart by their string value, so each must stay distinct from the
	 * others.
	 */
	public static final String APP_BAND_ERASE = "erase";
	public static final String APP_BAND_RESET = "reset";
	public static final String APP_BAND_REALTIME = "realtime";
	public static final String APP_TOUCH_DOWN = "down";
	public static final String APP_TOUCH_UP = "up";
	public static final String APP_BAND_DEMOMODE = "demo";
	public static final String APP_BAND_SYNC = "sync";
	public static final String AUTO_SYNC_SERVICE = "autosync";
	public static final String APP_BAND_VIBRATION = "vibration";
	public static final String APP_BAND_VIBRATIOFF = "vibratioff";//close the vibration notification
	public static final String APP_BAND_FWDOWN = "fwdown";
	public static final String APP_BAND_SETGOAL = "goal";
	public static final String APP_BAND_SETALARM= "alarm";
	public static final String APP_BAND_SETTIMER = "timer";
	public static final String APP_BAND_PROFILE = "profile";
	/**
	 * These timeouts take 0xF00001 to 0xF00003 from the same block as the MSG_ codes.
	 */
	public static final int DEVICE_SCAN_TIMEOUT = 0xF00001;
	public static final int DEVICE_CONNECT_TIMEOUT = 0xF00002;
	public static final int DEVICE_BOND_TIMEOUT = 0xF00003;
}
