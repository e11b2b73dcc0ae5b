package com.obrozo;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on, as the tests set it up: external storage mounted, Bluetooth allowed, and the
 * services the app starts run as Android runs them (created once, then each start handed to onStartCommand).
 */
public final class Host {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private Host() {
	}

	public static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		services.clear();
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
