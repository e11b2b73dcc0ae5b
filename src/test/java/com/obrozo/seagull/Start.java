package com.obrozo.seagull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrozo.Host;
import com.obrozo.server.UploadServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its Android host here (not a test: the README runs it with exec:java).
 * It launches the manifest's launcher activity through its lifecycle with the real Application, lets the main
 * looper run a few seconds (the services it starts run as Android runs them), saves a picture of the screen as
 * target/start-screen.png and prints the texts on it.
 * -Dseagull.upload=host:port points the uploads at a server (the "upload_server" pref), over HTTPS; the upload
 * server stand-in's certificate (target/upload-server.p12, once it has run) is trusted then. The app's log goes to
 * target/logcat.txt, which the log reader's stand-in, stubs/host/logcat, follows when it is first on PATH.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.logging", "target/logcat.txt");
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The app's timers and threads would keep the host running: end it here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// The host's phone: external storage mounted and Bluetooth on, as the app expects.
		Context context = Host.prepare();
		String server = System.getProperty("seagull.upload");
		if (server != null) {
			context.getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS).edit()
					.putString("upload_server", server).commit();
			UploadServer.trust();
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Host.run(3000);
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getName() + " is on screen; picture: " + file.getAbsolutePath());
		printTexts(screen);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
