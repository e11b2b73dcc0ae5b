package com.obrozo;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;
import com.obrozo.seagull.R;
import com.obrozo.entity.StateTracker;
import com.obrozo.sqlite.MyDatabaseHelper;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.MonthGraphPoints;
import com.obrozo.util.SixMonthGraphPoints;
import com.obrozo.util.SyncManager;
import com.obrozo.util.YearGraphPoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on, as the tests set it up: external storage mounted, Bluetooth allowed, and the
 * services the app starts run as Android runs them (created once, then each start handed to onStartCommand).
 */
public final class Host {

	private static final Class<?>[] SINGLETONS = { TGBleManager.class, State.class, SyncManager.class, DataManager.class,
			MyDatabaseHelper.class, ExitApplication.class, MonthGraphPoints.class, SixMonthGraphPoints.class,
			YearGraphPoints.class };

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private Host() {
	}

	/**
	 * Each test is a new start of the app: the singletons an earlier test of the same JVM left go. The phone has
	 * Bluetooth on, and uploads go to a closed local port unless a test points them at the server stand-in.
	 * The app's process has the JVM's own id, as the log reader's stand-in (stubs/host/logcat) reports it.
	 */
	public static Application prepare() {
		for (Class<?> type : SINGLETONS) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isPrivate(modifiers) && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		StateTracker.setFunction("");
		StateTracker.reSetConnFailedCount();
		StateTracker.setAutoSyncSuc(false);
		StateTracker.setNeedRefreshDraws(false);
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS).edit().putString("upload_server", "127.0.0.1:9")
				.commit();
		services.clear();
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		return app;
	}

	/** Lets the main looper run for the given time, starting the services the app asks for as it goes. */
	public static void run(long millis) {
		for (long done = 0; done < millis; done += 10) {
			startServices();
			ShadowLooper.idleMainLooper(Math.min(10, millis - done), TimeUnit.MILLISECONDS);
		}
		startServices();
	}

	/**
	 * The user pairs through the flow a screen has started: picks the band the scan found, confirms the
	 * connection, then confirms the code the band shows; the band's answers follow.
	 */
	public static void pair() {
		run(500);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_select)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_ok_two).performClick();
		run(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_ok_two).performClick();
		run(500);
	}

	/** Hands each service start that the app asked for to its service, creating the service first. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			try {
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, service);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}
}
