package com.obrozo.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.obrozo.Host;
import com.obrozo.entity.State;
import com.obrozo.seagull.R;
import com.obrozo.server.UploadServer;
import com.obrozo.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The archive files go to the upload server (the stand-in, over HTTPS on a free port of 127.0.0.1, its
 * certificate trusted) after a sync and on a Wi-Fi connect, with a user name set; the sync log goes after each sync.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private static final String LIVE = "2024_05_06_07_08_09";
	private static final List<String> ARCHIVE = Arrays.asList("ecg_single_hr_hrv-ECG", "ecg_single_hr_hrv-ECG",
			"ecg_single_hr_hrv-ECG", "ecg_single_hr_hrv-ECG", "fat-FAT", "fat-FAT", "fat-FAT", "fat-FAT", "ped-PED",
			"sleep-SLEEP", "userpro-PROFILE");

	private Application app;
	private MainActivity main;
	private HttpServer server;
	private File received;

	/** Each test is a new start of the app (the process-wide singletons an earlier test left go), on Wi-Fi. */
	@Before
	public void newProcess() throws Exception {
		app = Host.prepare();
		// the phone's zone is UTC, so a record's local time is also its UTC time, unless a test says otherwise
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		received = Files.createTempDirectory("uploads").toFile();
		server = UploadServer.start(0, received);
		UploadServer.trust();
		prefs().edit().putString("upload_server", "127.0.0.1:" + server.getAddress().getPort())
				.putBoolean("wifi_isonly", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(100);
		// a live ECG session in the archive, as CardioActivity leaves it
		File live = archive("RTData/" + LIVE);
		live.getParentFile().mkdirs();
		FileWriter out = new FileWriter(live);
		out.write(LIVE + ".txt\n# SG15A0417263-" + LIVE + "Z-RAW.txt\nseated\nRAW:250\nRAW:1600\nHR:72\nHRV:40\n");
		out.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void syncUploadsTheArchive() throws Exception {
		prefs().edit().putString("user_name", "walker").commit();
		sync();
		List<String> expected = new ArrayList<String>(ARCHIVE);
		expected.add("synclog-SYNCLOG");
		Collections.sort(expected);
		assertEquals(expected, awaitUploads(expected.size(), 0));
		assertEquals(0, archiveFiles());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "obrozo/synclog").list().length);

		String live = upload("ecg_single_hr_hrv-ECG", "HRV:40");
		assertTrue(live.startsWith("356938035643809-walker\r\nSG15A0417263-2024-05-06T07:08:09Z-1.0-1.0-1.0-1.1.10-DVT2\r\n"
				+ "1\r\n" + LIVE + ".txt\n"));
		assertTrue(upload("ped-PED", "").split("\n").length > 40);
		assertTrue(upload("synclog-SYNCLOG", "").contains(" -Pass/Fail Pass"));
	}

	@Test
	public void uploadsNeedAUserName() throws Exception {
		sync();
		assertEquals(Arrays.asList("synclog-SYNCLOG"), awaitUploads(1, ARCHIVE.size()));
		Thread.sleep(500);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi()));
		Host.run(100);
		Thread.sleep(500);
		assertEquals(Arrays.asList("synclog-SYNCLOG"), awaitUploads(1, ARCHIVE.size()));
		assertEquals(ARCHIVE.size(), archiveFiles());

		// With a user name, connecting to Wi-Fi sends them.
		prefs().edit().putString("user_name", "walker").commit();
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi()));
		Host.run(100);
		List<String> expected = new ArrayList<String>(ARCHIVE);
		expected.add("synclog-SYNCLOG");
		Collections.sort(expected);
		assertEquals(expected, awaitUploads(expected.size(), 0));
		assertEquals(0, archiveFiles());
	}

	@Test
	public void aWifiConnectWithStorageUnmountedSkipsTheFolders() throws Exception {
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			prefs().edit().putString("user_name", "walker").commit();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi()));
			Host.run(100);
			Thread.sleep(1000);
			assertEquals(new ArrayList<Throwable>(), crashes);
			assertEquals(0, received.list().length);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void theRecordTimeIsSentInUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// a synced ECG record, its file named after the band's time, which is UTC
			File synced = archive("EKGData/2024_05_06_03_00_00");
			synced.getParentFile().mkdirs();
			FileWriter out = new FileWriter(synced);
			out.write("2024_05_06_03_00_00.txt\n# SG15A0417263-2024_05_06_03_00_00Z-RAW.txt\nRAW : 250\n");
			out.close();
			prefs().edit().putString("user_name", "walker").commit();
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi()));
			Host.run(100);
			assertEquals(Arrays.asList("ecg_single_hr_hrv-ECG", "ecg_single_hr_hrv-ECG"), awaitUploads(2, 0));
			// the live session began at 07:08:09 local time, +05:30; the synced record's time goes out as it is
			assertTrue(upload("ecg_single_hr_hrv-ECG", "HRV:40").contains("-2024-05-06T01:38:09Z-"));
			assertTrue(upload("ecg_single_hr_hrv-ECG", "RAW : 250").contains("-2024-05-06T03:00:00Z-"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Pairs the band from the dashboard's sync button (scan, pick, confirm, code OK); the sync follows. */
	private void sync() {
		main.findViewById(R.id.but_sync).performClick();
		Host.pair();
		Host.run(2500);
	}

	/**
	 * The uploads the server kept (path-type, sorted), once there are that many and that many archive files are
	 * left on the phone, or 20 s passed: the uploads run on their own threads.
	 */
	private List<String> awaitUploads(int count, int left) throws InterruptedException {
		for (long until = System.currentTimeMillis() + 20000; System.currentTimeMillis() < until
				&& (received.list().length < count || archiveFiles() != left);) {
			Thread.sleep(50);
		}
		List<String> kinds = new ArrayList<String>();
		for (String name : received.list()) {
			kinds.add(name.substring(4, name.length() - 4));
		}
		Collections.sort(kinds);
		return kinds;
	}

	/** The text of the upload of that kind that holds the given text. */
	private String upload(String kind, String holding) throws IOException {
		for (File file : received.listFiles()) {
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (file.getName().endsWith(kind + ".txt") && text.contains(holding)) {
				return text;
			}
		}
		return "";
	}

	/** The archive files on the phone (the sync log aside). */
	private int archiveFiles() {
		int count = archive("userPro.txt").exists() ? 1 : 0;
		for (String folder : new String[] { "PEDData", "EKGData", "FATData", "RTData" }) {
			String[] names = archive(folder).list();
			count += names == null ? 0 : names.length;
		}
		return count;
	}

	private static File archive(String name) {
		return new File(Environment.getExternalStorageDirectory(), "obrozo/Archive/" + name);
	}

	private static NetworkInfo wifi() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
	}
}
