/*
 * Drives the ECG screens from the dashboard through Robolectric. Each test rebuilds the app with
 * Host.prepare and a fresh MainActivity, then pairs through a dashboard button. It follows each
 * started screen with next(), which checks the intent's target and builds that activity from it.
 * Live tests wait for the progress dialog's filtering message before advancing time with Host.run,
 * then read the numbers and the drawn wave off the screen. Recording tests write files under
 * obrozo/RTData in external storage and drive PlaybackListActivity with raw touch events. The
 * expected samples are the live lines of the file named by the seagull.band system property.
 */
package com.obrozo.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrozo.Host;
import com.obrozo.ble.TGBleManager;
import com.obrozo.seagull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live ECG, the recordings list and playback: driven from the dashboard, the band stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgTest {

	/**
	 * Both are replaced before every test. The helpers read strings, resources, preferences and
	 * the database path through app, and next() reads started intents off main.
	 */
	private Application app;
	private MainActivity main;

	/** Each test is a new start of the app: the process-wide singletons an earlier test left go. */
	@Before
	public void newProcess() throws Exception {
		app = Host.prepare();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every step in these tests lets the app's posted work proceed by calling Host.run with a
		// count of milliseconds; here it settles the dashboard before the first click.
		Host.run(100);
	}

	/**
	 * The first session asks for consent. After five seconds of app time, the screen must show a
	 * drawn wave, a heart rate above 40, an R-R above 300, a countdown under 30 and an HRV above
	 * 0.
	 */
	@Test
	public void liveEcg() throws Exception {
		pair(R.id.but_cardioplot);
		ActivityController<CardioActivity> first = next(CardioActivity.class);
		Dialog consent = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.msg_realtime_proceed), text(consent.findViewById(R.id.msg)));
		consent.findViewById(R.id.img_yes).performClick();
		awaitStream();
		Host.run(5000);
		CardioActivity cardio = first.get();
		assertTrue(waveShown(cardio));
		assertTrue(number(cardio, R.id.tv_HR) > 40);
		assertTrue(number(cardio, R.id.tv_R2R) > 300);
		assertTrue(number(cardio, R.id.tv_countDown) < 30);
		assertTrue(number(cardio, R.id.tv_HRV) > 0);
		int level = Integer.parseInt(text(cardio.findViewById(R.id.tv_htlevel)).replace("%", ""));
		// The zone image follows the level: 59 expects INVISIBLE and 60 expects VISIBLE.
		assertEquals(level < 60 ? View.INVISIBLE : View.VISIBLE, cardio.findViewById(R.id.img_cardiozone).getVisibility());
		float moodEdge = app.getResources().getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft);
		// Rel's X must exceed the cardioplot_Rel_marginLeft dimension in pixels, so it has moved
		// beyond its left margin.
		assertTrue(cardio.findViewById(R.id.Rel).getX() > moodEdge);
		cardio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(200);
		assertTrue(cardio.isFinishing());
		// The first controller is torn down before the second click, so the second session does
		// not overlap a live first one.
		first.pause().stop().destroy();

		// Again, with an old battery level on the phone: no consent, and the band's report refreshes the icon.
		prefs().edit().putString("battery_level", "15").commit();
		// No pair() here: the band is still paired from the first session, so the click starts
		// CardioActivity directly.
		main.findViewById(R.id.but_cardioplot).performClick();
		ActivityController<CardioActivity> second = next(CardioActivity.class);
		cardio = second.get();
		// With a battery level already stored, the latest dialog is a progress dialog, not the
		// consent prompt.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ImageView battery = cardio.findViewById(R.id.but_state_connect);
		// Before the band reports, the icon matches the stored level 15, which is disconnect5.
		assertEquals(cardio.getDrawable(R.drawable.disconnect5).getConstantState(), battery.getDrawable().getConstantState());
		awaitStream();
		// Sixteen seconds of app time carry the session to its stop message. By then the band's
		// report has switched the icon to connection2.
		Host.run(16000);
		assertEquals(cardio.getDrawable(R.drawable.connection2).getConstantState(), battery.getDrawable().getConstantState());
		Dialog end = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.msg_realtime_stop), text(end.findViewById(R.id.tv_value)));
		end.findViewById(R.id.img_ok).performClick();
		assertTrue(cardio.isFinishing());
		second.pause().stop().destroy();

		// The whole stream is kept for playback and, with its header and results, for the upload.
		List<String> stream = liveStream();
		// Stays null unless some RTData file's lines equal the stream exactly; the archive read
		// below then has no file name to use.
		String session = null;
		for (File file : folder("RTData").listFiles()) {
			if (lines(file).equals(stream)) {
				session = file.getName();
			}
		}
		// The archive copy holds, in order: the file name, a header naming the session, a
		// description line, the samples prefixed RAW: (only the first is checked), then an HR line
		// and an HRV line. That is the stream size plus five lines, e.g. 1000 samples give 1005
		// lines.
		List<String> archive = lines(new File(folder("Archive/RTData"), session));
		assertEquals(session + ".txt", archive.get(0));
		assertEquals("# SG15A0417263-" + session + "Z-RAW.txt", archive.get(1));
		assertEquals("Realtime ECG, left wrist, seated", archive.get(2));
		assertEquals("RAW:" + stream.get(0), archive.get(3));
		assertEquals(stream.size() + 5, archive.size());
		assertTrue(archive.get(archive.size() - 2).matches("HR:\\d+"));
		assertTrue(archive.get(archive.size() - 1).matches("HRV:\\d+"));
	}

	/**
	 * Back while a pulse runs, the band gone without a word: the fallback still closes the screen, and
	 * nothing animates it once destroyed.
	 */
	@Test
	public void liveEcgBandSilentOnStop() throws Exception {
		pair(R.id.but_cardioplot);
		ActivityController<CardioActivity> controller = next(CardioActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
		awaitStream();
		CardioActivity cardio = controller.get();
		// The pulse icon is a ClipDrawable whose level leaves 0 once a beat animates it. The loop
		// waits up to 20 real seconds for that, sleeping so the app's background thread can run
		// and calling Host.run to deliver what it posts.
		ClipDrawable pulse = (ClipDrawable) ((ImageView) cardio.findViewById(R.id.iv_image)).getDrawable();
		for (long until = System.currentTimeMillis() + 20000; pulse.getLevel() == 0 && System.currentTimeMillis() < until;) {
			Thread.sleep(5);
			Host.run(10);
		}
		assertTrue(pulse.getLevel() > 0);
		// Closing the manager silences the band. Back then gets no reply, and only the app's
		// fallback can finish the screen.
		TGBleManager.getInstance().close();
		cardio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (long until = System.currentTimeMillis() + 20000; !cardio.isFinishing() && System.currentTimeMillis() < until;) {
			Thread.sleep(50);
			Host.run(50);
		}
		assertTrue(cardio.isFinishing());
		controller.pause().stop().destroy();
		// Two alpha reads 300 ms apart after destroy must agree; an animation still running on
		// but_mood would change the second.
		View mood = cardio.findViewById(R.id.but_mood);
		Thread.sleep(100);
		Host.run(100);
		float alpha = mood.getAlpha();
		Thread.sleep(300);
		Host.run(100);
		assertEquals(alpha, mood.getAlpha(), 0);
	}

	@Test
	public void liveEcgWithStorageUnmounted() throws Exception {
		// Set before pairing, so the whole session runs without storage while the screen still
		// shows wave and rate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pair(R.id.but_cardioplot);
		ActivityController<CardioActivity> live = next(CardioActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
		awaitStream();
		Host.run(5000);
		assertTrue(waveShown(live.get()));
		assertTrue(number(live.get(), R.id.tv_HR) > 40);
		// nothing is kept while there is no storage
		assertFalse(folder("RTData").exists());
	}

	@Test
	public void recordingsList() throws Exception {
		// Pairing through sync and three seconds of app time bring the band's history in; the test
		// expects three heart rows from it.
		pair(R.id.but_sync);
		Host.run(3000);
		recordLive();
		assertEquals(3, heartRows());
		PlaybackListActivity list = openList();
		ListView rows = list.findViewById(R.id.list);
		List<String> shown = new ArrayList<String>();
		// Header rows carry title_name and recording rows carry file_name. The text of whichever
		// one exists is collected in row order.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View name = rows.getChildAt(i).findViewById(R.id.file_name);
			shown.add(text(name != null ? name : rows.getChildAt(i).findViewById(R.id.title_name)));
		}
		List<String> expected = new ArrayList<String>();
		// The expected list has a header and then that folder's files, Data before RTData. Each
		// file shows as its name, two spaces and its size in whole KB by integer division, e.g.
		// 2500 bytes shows as (2KB). This relies on listFiles giving the same order the app shows.
		for (String kind : new String[] { "Data", "RTData" }) {
			expected.add(kind.equals("Data") ? "History ECG" : "Realtime ECG");
			for (File file : folder(kind).listFiles()) {
				expected.add(file.getName() + "  (" + file.length() / 1024 + "KB)");
			}
		}
		assertEquals(expected, shown);

		// A swipe to the right deletes the first recording; OK deletes its heart row too.
		String recording = shown.get(1).substring(0, 19);
		View row = rows.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// A press at x 20, moved right in two 100-pixel steps to 220 and released, is the swipe.
		// The file goes at once and the adapter loses one row; a dialog then asks about the heart
		// row, and img_ok_two confirms.
		touch(rows, MotionEvent.ACTION_DOWN, 20, y);
		touch(rows, MotionEvent.ACTION_MOVE, 120, y);
		touch(rows, MotionEvent.ACTION_MOVE, 220, y);
		touch(rows, MotionEvent.ACTION_UP, 220, y);
		assertFalse(new File(folder("Data"), recording).exists());
		assertEquals(shown.size() - 1, rows.getAdapter().getCount());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.msg_del_hr_data), text(confirm.findViewById(R.id.msg)));
		confirm.findViewById(R.id.img_ok_two).performClick();
		assertEquals(2, heartRows());

		// The first realtime recording, a row higher now, still opens as a realtime one.
		Host.run(100);
		// shown still has the old order, so the old index of the Realtime ECG header is now the
		// first realtime recording. For example, a header at index 3 moves to 2 after the
		// deletion, and row 3 is the recording.
		row = rows.getChildAt(shown.indexOf("Realtime ECG"));
		y = row.getTop() + row.getHeight() / 2f;
		// Down and up at the same point is a tap, which opens the recording with file_type
		// realtime.
		touch(rows, MotionEvent.ACTION_DOWN, 20, y);
		touch(rows, MotionEvent.ACTION_UP, 20, y);
		assertEquals("realtime", shadowOf(list).getNextStartedActivity().getStringExtra("file_type"));
	}

	/** Each return to the list shows the folders as they are then: nothing while the storage is away. */
	@Test
	public void recordingsListFollowsStorage() throws Exception {
		recordLive();
		main.findViewById(R.id.but_playback).performClick();
		ActivityController<PlaybackListActivity> controller = next(PlaybackListActivity.class);
		Host.run(100);
		ListView rows = controller.get().findViewById(R.id.list);
		// Two rows: the Realtime ECG header and the one recording. Nothing was paired, so no Data
		// rows appear.
		assertEquals(2, rows.getChildCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Pause then resume makes the list reread the folders. With storage unmounted it shows no
		// rows, headers included.
		controller.pause().resume();
		Host.run(100);
		assertEquals(0, rows.getChildCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller.pause().resume();
		Host.run(100);
		assertEquals(2, rows.getChildCount());
	}

	/** A drag up that starts on a recording scrolls a long list and opens nothing. */
	@Test
	public void recordingsListScrolls() throws Exception {
		File folder = recordLive().getParentFile();
		// Thirty more one-sample recordings, numbered 00 to 29 in their last name field, make the
		// list longer than the screen.
		for (int i = 0; i < 30; i++) {
			FileWriter out = new FileWriter(new File(folder, String.format("2024_05_06_07_09_%02d", i)));
			out.write("100\n");
			out.close();
		}
		PlaybackListActivity list = openList();
		ListView rows = list.findViewById(R.id.list);
		View row = rows.getChildAt(3);
		float y = row.getTop() + row.getHeight() / 2f;
		// A press on row 3 moves up in ten 30-pixel steps to 300 above, then releases. The list
		// must scroll, and no activity may start from the press.
		touch(rows, MotionEvent.ACTION_DOWN, 200, y);
		for (int step = 1; step <= 10; step++) {
			touch(rows, MotionEvent.ACTION_MOVE, 200, y - 30 * step);
		}
		touch(rows, MotionEvent.ACTION_UP, 200, y - 300);
		Host.run(100);
		assertTrue(rows.getFirstVisiblePosition() > 0);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void playback() throws Exception {
		File file = recordLive();
		String recording = file.getName();
		// a blank line in the file, as an editor may leave one, is skipped
		List<String> samples = lines(file);
		// Inserting at index 40 needs the stream to have at least 40 samples, or add throws.
		samples.add(40, "");
		FileWriter out = new FileWriter(file);
		for (String sample : samples) {
			out.write(sample + "\n");
		}
		out.close();
		PlaybackListActivity list = openList();
		ListView rows = list.findViewById(R.id.list);
		View row = rows.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(rows, MotionEvent.ACTION_DOWN, 20, y);
		touch(rows, MotionEvent.ACTION_UP, 20, y);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("realtime", intent.getStringExtra("file_type"));
		// Built from the list's own intent, so it gets the file_type and file_name the list set.
		ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
		PlayBackActivity play = controller.get();
		// Three R-R intervals in, every value has come (the timer's thread posts them to the screen).
		for (long until = System.currentTimeMillis() + 10000; !text(play.findViewById(R.id.tv_countDown)).matches("1?\\d|2[0-7]")
				&& System.currentTimeMillis() < until;) {
			Thread.sleep(20);
			Host.run(20);
		}
		// The wait above ends when the countdown reads 0 to 27 (27 passes, 28 does not) or after
		// ten real seconds.
		assertTrue(waveShown(play));
		assertTrue(number(play, R.id.tv_HR) > 40);
		assertTrue(number(play, R.id.tv_R2R) > 300);
		assertTrue(number(play, R.id.tv_HRV) > 0);
		int level = Integer.parseInt(text(play.findViewById(R.id.tv_htlevel)).replace("%", ""));
		assertEquals(level < 60 ? View.INVISIBLE : View.VISIBLE, play.findViewById(R.id.img_cardiozone).getVisibility());
		float moodEdge = app.getResources().getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft);
		assertTrue(play.findViewById(R.id.Rel).getX() > moodEdge);

		// Back stops the replay: no more beats come.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		Thread.sleep(100);
		Host.run(100);
		// Two countdown reads 1.5 real seconds apart must match; a replay still running would
		// change the second.
		String countDown = text(play.findViewById(R.id.tv_countDown));
		Thread.sleep(1500);
		Host.run(100);
		assertEquals(countDown, text(play.findViewById(R.id.tv_countDown)));
		controller.pause().stop().destroy();
		// Playing a recording leaves its file in place.
		assertTrue(new File(folder("RTData"), recording).exists());
	}

	/** Pairs the band through the app's own flow from the dashboard button given: scan, pick, confirm, code OK. */
	private void pair(int button) {
		main.findViewById(button).performClick();
		Host.pair();
	}

	/** Waits (in real time) until the band's live stream begins: the app asks for it on a background thread. */
	private void awaitStream() throws InterruptedException {
		// Valid only while the latest dialog is the progress dialog; otherwise the cast throws.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		String filtering = app.getString(R.string.msg_realtime_filter_data);
		// After ten real seconds the loop gives up without failing, and the caller's own
		// assertions then fail.
		for (long until = System.currentTimeMillis() + 10000; !filtering.equals(shadowOf(progress).getMessage().toString())
				&& System.currentTimeMillis() < until;) {
			Thread.sleep(10);
			Host.run(10);
		}
	}

	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Takes the next intent main started, checks that its component is the requested class,
		// and builds that activity from it through Robolectric's setup (create, start, resume).
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private PlaybackListActivity openList() {
		main.findViewById(R.id.but_playback).performClick();
		PlaybackListActivity list = next(PlaybackListActivity.class).get();
		Host.run(100);
		return list;
	}

	/** A live session as the app records it under RTData: the band's stream, one sample a line. */
	private File recordLive() throws IOException {
		File file = new File(folder("RTData"), "2024_05_06_07_08_09");
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		for (String sample : liveStream()) {
			out.write(sample + "\n");
		}
		out.close();
		return file;
	}

	/** The samples of the band file's live lines. */
	private static List<String> liveStream() throws IOException {
		List<String> samples = new ArrayList<String>();
		// Each line starting with "live " adds its remaining whitespace-separated tokens in order,
		// e.g. "live 10 20  30" adds 10, 20 and 30. Other lines are skipped.
		for (String line : lines(new File(System.getProperty("seagull.band")))) {
			if (line.startsWith("live ")) {
				samples.addAll(Arrays.asList(line.substring(5).trim().split("\\s+")));
			}
		}
		return samples;
	}

	private int heartRows() {
		// Opens the app's seagull.db read-only and counts the rows of the heart table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seagull.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select count(*) from heart", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/** True when the wave view has drawn the R peaks, well above its zero line. */
	private static boolean waveShown(Activity activity) {
		ViewGroup lin = activity.findViewById(R.id.lin);
		// The wave is the last child of lin.
		View wave = lin.getChildAt(lin.getChildCount() - 1);
		Bitmap picture = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
		wave.draw(new Canvas(picture));
		// Only the top two fifths are scanned, and any pixel that is not 0 counts as drawn. The
		// array can be longer than the pixels read: width 10 and height 7 give 28 entries but 2
		// rows, so 20 pixels. The extra entries stay 0 and cannot count.
		int[] pixels = new int[picture.getWidth() * picture.getHeight() * 2 / 5];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight() * 2 / 5);
		for (int pixel : pixels) {
			if (pixel != 0) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0. Each event is dispatched
		// straight to the given view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private android.content.SharedPreferences prefs() {
		// The test writes battery_level here before the second live session.
		return app.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
	}

	private static File folder(String name) {
		return new File(Environment.getExternalStorageDirectory(), "obrozo/" + name);
	}

	private static List<String> lines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		for (String line; (line = in.readLine()) != null;) {
			lines.add(line);
		}
		in.close();
		return lines;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static int number(Activity activity, int id) {
		// Throws NumberFormatException when the text is not a whole number, e.g. when it is empty.
		return Integer.parseInt(text(activity.findViewById(id)));
	}
}
