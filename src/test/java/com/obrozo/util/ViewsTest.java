/*
 * Tests three pieces of UI code under Robolectric: the sliding menu layout, the Bluetooth device
 * list adapter, and how the home-key receiver treats a bonded band. Each piece posts to one
 * main-looper handler that records every message's what code in order, so the tests compare lists
 * of codes. Before each test, setUp resets the shared State singleton and the redraw flag, so
 * state left by an earlier test does not carry over.
 */
package com.obrozo.util;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrozo.Host;
import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * The code the layout is expected to post when the menu closes while a redraw is pending.
	 */
	private static final int MSG_SCROLL_MENU = 0xF00016;
	private static final String BAND = "C4:BE:84:3A:7F:21"; // stubs/band/example-band.txt

	private Application app;
	/**
	 * Filled only when Host.run lets the main looper deliver the posted messages, so each test
	 * calls Host.run before it checks this list.
	 */
	private final List<Integer> received = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		app = Host.prepare();
		// State and StateTracker are process-wide, so without this reset a bonded or syncing state
		// from another test would change what the layout and receiver do.
		State.getInstance().resetState();
		StateTracker.setNeedRefreshDraws(false);
	}

	/**
	 * The layout has two children: index 0 is the menu and index 1 is the content, which moves
	 * aside when the menu opens.
	 */
	private SlidingLayout layout() {
		SlidingLayout layout = new SlidingLayout(app);
		layout.addView(new View(app));
		layout.addView(new View(app));
		layout.setMainHandler(handler);
		return layout;
	}

	/**
	 * Fixes the size at exactly 1000 x 1600, so the 700 px offset of an open menu can be checked
	 * on the content child's left edge.
	 */
	private static void lay(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1000, 1600);
	}

	@Test
	public void menuToggleAndCodes() {
		SlidingLayout layout = layout();
		// Each scrollMenu(-1) call toggles the menu: the first opens it and the second closes it
		// again.
		layout.scrollMenu(-1);
		lay(layout);
		assertTrue(layout.isLeftLayoutVisible());
		assertEquals(700, layout.getChildAt(1).getLeft());
		layout.scrollMenu(-1);
		lay(layout);
		assertFalse(layout.isLeftLayoutVisible());
		assertEquals(0, layout.getChildAt(1).getLeft());

		// The layout opens the menu and then closes it with code 5, and it posts that same 5 to
		// the handler.
		layout.scrollMenu(-1);
		layout.scrollMenu(5);
		Host.run(10);
		assertFalse(layout.isLeftLayoutVisible());
		assertEquals(Arrays.asList(5), received);
	}

	@Test
	public void closeAsksForTheRedrawOnce() {
		SlidingLayout layout = layout();
		StateTracker.setNeedRefreshDraws(true);
		// Four toggles (open, close, open, close) close the menu twice, yet only one
		// MSG_SCROLL_MENU is posted, because the first close also clears the redraw flag.
		layout.scrollMenu(-1);
		layout.scrollMenu(-1);
		layout.scrollMenu(-1);
		layout.scrollMenu(-1);
		Host.run(10);
		assertEquals(Arrays.asList(MSG_SCROLL_MENU), received);
		assertFalse(StateTracker.isNeedRefreshDraws());
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * The row text is "name,address"; a device with no name gives an empty string.
	 */
	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString();
	}

	@Test
	public void deviceRowsFollowTheCallersList() {
		ArrayList<BluetoothDevice> devices = new ArrayList<>();
		devices.add(device(BAND, "Seagull"));
		LeDeviceListAdapter adapter = new LeDeviceListAdapter(app, devices);
		ListView list = new ListView(app);
		list.setAdapter(adapter);
		lay(list);
		assertEquals(1, list.getChildCount());
		assertEquals("Seagull," + BAND, row(list, 0));

		// The adapter reads the caller's list directly, so changing that list and calling
		// notifyDataSetChanged reorders the rows without building a new adapter.
		devices.add(device("00:11:22:33:44:55", null));
		devices.add(0, device("00:11:22:33:44:66", "WAT2"));
		adapter.notifyDataSetChanged();
		lay(list);
		assertEquals(3, list.getChildCount());
		assertEquals("WAT2,00:11:22:33:44:66", row(list, 0));
		assertEquals("Seagull," + BAND, row(list, 1));
		assertEquals("", row(list, 2));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img2).getVisibility());
	}

	/** Links the band and marks it bonded, as the bonding screens leave it. */
	private void bondBand() {
		TGBleManager.getInstance().initTGBleManager(app, null, handler);
		TGBleManager.getInstance().candidateConnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND));
		Host.run(200);
		State.getInstance().finishBonding();
		// Cleared so that only the messages caused by the broadcast under test get counted.
		received.clear();
	}

	private void send(Intent intent) {
		// Calls the receiver directly instead of broadcasting, then runs the looper so the
		// messages it posts reach the handler.
		new HomeKeyBroadcastReceiver().onReceive(app, intent);
		Host.run(200);
	}

	private static Intent closeDialogs(String reason) {
		return new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason);
	}

	@Test
	public void homeOrScreenOffDropsAnIdleBondedBand() {
		bondBand();
		send(closeDialogs("homekey"));
		// Code 2 is posted when the link drops; State stays initialized, so the app can bond again
		// later.
		assertEquals(Arrays.asList(2), received); // disconnected
		assertTrue(State.getInstance().isInitialized());

		bondBand();
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(Arrays.asList(2), received);
		assertTrue(State.getInstance().isInitialized());
	}

	@Test
	public void otherReasonsOrABusyBandKeepTheLink() {
		bondBand();
		send(closeDialogs("recentapps"));
		assertTrue(State.getInstance().isBonedState());

		// While the band is syncing, the home key and screen-off leave the link up and post
		// nothing.
		State.getInstance().syncBand();
		send(closeDialogs("homekey"));
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(State.getInstance().isSyncing());
		assertEquals(new ArrayList<Integer>(), received);
	}
}
