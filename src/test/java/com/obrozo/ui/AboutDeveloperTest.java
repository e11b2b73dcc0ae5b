package com.obrozo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrozo.Host;
import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;
import com.obrozo.seagull.R;
import com.obrozo.util.LogcatFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, Developer, Help, leaving and log capture: the screens opened from the dashboard's menu
 * and driven as a user does; the band stand-in answers (its figures are read from the band file).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutDeveloperTest {

	@Before
	public void freshProcess() {
		Host.prepare();
	}

	@Test
	public void about() throws Exception {
		AboutActivity about = open(dashboard().get(), R.id.but_about, AboutActivity.class);
		assertEquals(TGBleManager.getVersion(), text(about, R.id.ble_version));
		assertEquals(new TGLibEKG(25).getVersion(), text(about, R.id.algo_version));
		assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				text(about, R.id.app_version));
		assertEquals(View.INVISIBLE, about.findViewById(R.id.fw_version).getVisibility());

		// the first update pairs the band, then the band takes the image and reports its progress
		updateFirmware(about);
		pair();
		View bar = about.findViewById(R.id.fram_progress);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 200 && !showing(R.id.but_connect); i++) {
			Host.run(10);
			String percent = text(about, R.id.tv_update);
			if (bar.getVisibility() == View.VISIBLE && !shown.contains(percent)) {
				shown.add(percent);
			}
		}
		assertTrue(shown.toString(), shown.size() > 1 && shown.get(0).endsWith("%"));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		reconnect();
		// the versions and battery of the bonded band
		assertEquals(band("battery") + "%", text(about, R.id.battery_value));
		assertEquals(band("fw-version"), text(about, R.id.fw_version));
		assertEquals(band("hw-version"), text(about, R.id.hw_version));
		assertEquals(View.VISIBLE, about.findViewById(R.id.fw_version).getVisibility());

		// an update on the band already bonded reaches the band too
		updateFirmware(about);
		Host.run(1000);
		assertTrue(showing(R.id.but_connect));
		reconnect();

		// identify, then release the bond: after it there is no band to identify
		about.findViewById(R.id.but_bond).performClick();
		Host.run(300);
		assertTrue(dialogText().contains("Your associated band should display the numbers " + band("code")));
		click(R.id.img_ok);

		about.findViewById(R.id.but_connect_new_bond).performClick();
		click(R.id.but_ok);
		Host.run(300);
		assertTrue(dialogText().contains("The app can now connect to any \"UNBONDED BAND\"."));
		click(R.id.img_ok);
		assertEquals(View.INVISIBLE, about.findViewById(R.id.battery_value).getVisibility());
		about.findViewById(R.id.but_bond).performClick();
		assertTrue(dialogText().contains("It does not have any bands associated with this app."));
	}

	@Test
	public void aboutLinkLostWhileConnectingEndsTheProgress() throws Exception {
		AboutActivity about = open(dashboard().get(), R.id.but_about, AboutActivity.class);
		updateFirmware(about);
		Host.run(500);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_select), band("name"));
		click(R.id.img_ok_two);
		Host.run(50);
		assertTrue(progressShowing());
		// the link drops before the band answers: the band's answers go, the SDK reports the loss (3)
		TGBleManager.getInstance().close();
		sdk().obtainMessage(3).sendToTarget();
		Host.run(300);
		assertFalse(progressShowing());
		assertTrue(dialogText().contains("Connection lost from band."));
		click(R.id.but_cancle);
		about.findViewById(R.id.back_btn_iv).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void aboutReconnectAfterAnUpdateRefusedByTheBandEndsTheProgressAndTheLink() throws Exception {
		AboutActivity about = open(dashboard().get(), R.id.but_about, AboutActivity.class);
		updateFirmware(about);
		pair();
		for (int i = 0; i < 200 && !showing(R.id.but_connect); i++) {
			Host.run(10);
		}
		// the updated band forgot its bond (the stand-in reads a copy of the band file as a new band)
		File copy = new File("target/band-after-update.txt");
		String band = System.getProperty("seagull.band");
		Files.copy(new File(band).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("seagull.band", copy.getPath());
		try {
			click(R.id.but_connect);
			Host.run(1000);
			assertTrue(dialogText().contains("Factory Reset"));
			assertFalse(progressShowing());
			assertFalse(bandFlag("connected"));
		} finally {
			System.setProperty("seagull.band", band);
		}
	}

	@Test
	public void firmwareListWithoutStorageOrAReadableFolderFindsNoImage() throws Exception {
		AboutActivity about = open(dashboard().get(), R.id.but_about, AboutActivity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		noImage(about);
		// mounted, but a file stands where the FW folder should be, so it can be neither made nor read
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "obrozo/FW");
		for (File image : folder.isDirectory() ? folder.listFiles() : new File[0]) {
			image.delete();
		}
		folder.delete();
		assertTrue(folder.createNewFile());
		noImage(about);
	}

	/** Update firmware and OK to the warning: the toast says no image is found and the list is empty. */
	private static void noImage(AboutActivity about) {
		about.findViewById(R.id.but_update_fw).performClick();
		click(R.id.but_ok);
		assertEquals("ERROR: No firmware image found!", ShadowToast.getTextOfLatestToast());
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(0, ((ListView) list.findViewById(R.id.list_select)).getAdapter().getCount());
		list.dismiss();
	}

	@Test
	public void developer() throws Exception {
		DeveloperActivity developer = open(dashboard().get(), R.id.but_develop, DeveloperActivity.class);
		// vibration on pairs the band first, then the band vibrates
		confirm(developer, R.id.but_enablevbm);
		pair();
		Host.run(500);
		assertTrue(bandFlag("vibration"));
		confirm(developer, R.id.but_disablevbm);
		Host.run(300);
		assertFalse(bandFlag("vibration"));
		View press = developer.findViewById(R.id.but_vibrati);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Host.run(300);
		assertTrue(bandFlag("vibration"));
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.run(300);
		assertFalse(bandFlag("vibration"));

		// erase, reset (the band restarts, so its link drops), release
		confirm(developer, R.id.but_erase);
		Host.run(500);
		assertTrue(ShadowToast.showedToast("Erase Data completed."));
		confirm(developer, R.id.but_reset);
		Host.run(500);
		assertTrue(ShadowToast.showedToast("Reset Band completed."));
		confirm(developer, R.id.but_release);
		Host.run(300);
		assertTrue(dialogText().contains("The app can now connect to any \"UNBONDED BAND\"."));
		assertNull(TGBleManager.getInstance().getBondToken());

		developer.findViewById(R.id.but_username).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_username)).setText("ada");
		click(R.id.img_ok_two);
		assertEquals("ada", prefs().getString("user_name", ""));
	}

	@Test
	public void developerClosedDuringAScanLeavesNoTimeoutBehind() throws Exception {
		// no band in reach: the scan's 15 s timeout is pending when the screen goes (turned, or closed
		// by the system)
		String band = System.getProperty("seagull.band");
		System.setProperty("seagull.band", "target/no-band-here.txt");
		try {
			MainActivity main = dashboard().get();
			main.findViewById(R.id.but_develop).performClick();
			ActivityController<DeveloperActivity> developer = Robolectric.buildActivity(DeveloperActivity.class,
					shadowOf(main).getNextStartedActivity()).setup();
			confirm(developer.get(), R.id.but_enablevbm);
			Host.run(300);
			developer.pause().stop().destroy();
			int shown = ShadowDialog.getShownDialogs().size();
			Thread.sleep(16000);
			Host.run(300);
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			System.setProperty("seagull.band", band);
		}
	}

	@Test
	public void help() {
		HelpActivity help = open(dashboard().get(), R.id.but_help, HelpActivity.class);
		for (String topic : new String[] { "hr", "hrv", "stress", "cardioplot", "playback", "rint", "heart", "zone",
				"mood", "pluse" }) {
			for (String part : new String[] { "titile_", "value_" }) {
				View view = help.findViewById(help.getResources().getIdentifier(part + topic, "id", help.getPackageName()));
				assertTrue(part + topic, view.isShown() && ((TextView) view).getText().length() > 0);
			}
		}
	}

	@Test
	public void leaving() throws Exception {
		MainActivity main = dashboard().get();
		DeveloperActivity developer = open(main, R.id.but_develop, DeveloperActivity.class);
		confirm(developer, R.id.but_enablevbm);
		pair();
		Host.run(500);
		assertTrue(State.getInstance().isBonedState());
		// Home and screen off close the link of the idle band
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Host.run(300);
		assertFalse(bandFlag("connected") || State.getInstance().isBonedState());
		confirm(developer, R.id.but_enablevbm);
		Host.run(1000);
		assertTrue(bandFlag("connected") && State.getInstance().isBonedState());
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(300);
		assertFalse(bandFlag("connected") || State.getInstance().isBonedState());

		// Back on the dashboard asks; OK closes every open screen
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogText().contains(main.getString(R.string.msg_confirm_exit)));
		click(R.id.img_ok_two);
		assertTrue(main.isFinishing() && developer.isFinishing());
	}

	@Test
	public void logCapture() throws Exception {
		ActivityController<MainActivity> main = dashboard();
		Field dumper = LogcatFileManager.class.getDeclaredField("logDumper");
		dumper.setAccessible(true);
		Thread capture = (Thread) dumper.get(LogcatFileManager.getInstance());
		// the app's own line, with its process id, as the log reader shows it
		String line = String.format("I/MainActivity(%5d): menu button clicked---", android.os.Process.myPid());
		File folder = new File(Environment.getExternalStorageDirectory(), "LifeBeatLog");
		// the dashboard works (its menu opens and closes) until the capture holds its line
		for (int i = 0; i < 100 && !captured(folder).contains(line); i++) {
			main.get().findViewById(R.id.but_menu).performClick();
			Host.run(100);
			Thread.sleep(100);
		}
		main.pause().stop().destroy();
		capture.join(5000);
		assertFalse(capture.isAlive());
		assertTrue(captured(folder), captured(folder).matches(
				"(?s).*\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} " + Pattern.quote(line) + "\n.*"));
	}

	/** What the capture wrote under the folder. */
	private static String captured(File folder) throws Exception {
		String text = "";
		for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
			text += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		return text;
	}

	/************************* a user's steps ****************************/

	private static ActivityController<MainActivity> dashboard() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(300);
		return main;
	}

	/** Taps the dashboard's menu item and opens the screen it starts. */
	private static <T extends Activity> T open(Activity from, int item, Class<T> type) {
		from.findViewById(item).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/**
	 * Pairs the band through the screen's own flow: the band found in the scan is picked, the connection
	 * confirmed, and its code confirmed as the one the band shows; the band's answer is still to come.
	 */
	private static void pair() {
		Host.run(500);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_select), band("name"));
		assertTrue(dialogText().contains(band("address")));
		click(R.id.img_ok_two);
		Host.run(500);
		assertTrue(dialogText().contains("Do you see the numbers " + band("code")));
		click(R.id.img_ok_two);
	}

	/** Update firmware, OK to the warning, then the bundled image picked from the FW folder's list. */
	private static void updateFirmware(AboutActivity about) {
		about.findViewById(R.id.but_update_fw).performClick();
		click(R.id.but_ok);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_select), "DVT2_1.1.12.bin");
	}

	/** Connect in the dialog after a transfer: the app bonds again and reports the update done. */
	private static void reconnect() {
		click(R.id.but_connect);
		Host.run(1000);
		assertTrue(ShadowToast.showedToast("Update FW completed."));
	}

	/** A Developer button and OK in its warning. */
	private static void confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		click(R.id.but_ok);
	}

	private static void pick(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (text(view).contains(row)) {
				list.performItemClick(view, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(row + " not listed");
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static boolean showing(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
	}

	private static String dialogText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view) {
		String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
	}

	/** A figure of the band the stand-in plays, from the band file. */
	private static String band(String key) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("seagull.band")));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					if (line.startsWith(key + ":")) {
						return line.substring(key.length() + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no " + key + " in the band file");
	}

	/** The handler the band's SDK reports to (SyncService's). */
	private static android.os.Handler sdk() throws Exception {
		Field field = TGBleManager.class.getDeclaredField("handler");
		field.setAccessible(true);
		return (android.os.Handler) field.get(TGBleManager.getInstance());
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** What the band itself does (it vibrates, it is linked): the stand-in's own flag. */
	private static boolean bandFlag(String flag) throws Exception {
		Field field = TGBleManager.class.getDeclaredField(flag);
		field.setAccessible(true);
		return field.getBoolean(TGBleManager.getInstance());
	}
}
