/*
 * Reads every activity in the app's package info and starts each one through Robolectric. Each
 * screen must have a child in its content view and must not have finished itself. PlayBackActivity
 * needs a recording, so an empty file is created under obrozo/Data and passed as file_type record,
 * with a file_name in the list's form: the name plus a size suffix.
 */
package com.obrozo.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.obrozo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * Every activity of the manifest opens on its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOpens() throws Exception {
		Application app = Host.prepare();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setClassName(app, info.name);
			if (info.name.endsWith(".PlayBackActivity")) {
				// as PlaybackListActivity starts it: a recording of the Data folder, listed as "name  (size)"
				File recording = new File(Environment.getExternalStorageDirectory(), "obrozo/Data/ekg.txt");
				recording.getParentFile().mkdirs();
				recording.createNewFile();
				intent.putExtra("file_type", "record").putExtra("file_name", "ekg.txt  (0KB)");
			}
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent)
					.setup().get();
			ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
			// The activity's class name is the failure message, so a failing screen is named in
			// the report.
			assertTrue(info.name, content.getChildCount() > 0 && !screen.isFinishing());
		}
	}
}
