package com.obrozo.util;

import android.app.Application;

/**
 * The application class. CommonActivity reports each resume and pause here, so SyncService can
 * tell whether any screen of the app is in the foreground.
 */
public class SeagullApplication extends Application {
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
