package com.obrozo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process's lines of the system log into a file under a folder, from start() until
 * stop(). Where the host has no log reader the capture simply ends.
 */
public class LogcatFileManager {
	private static LogcatFileManager instance;
	private LogDumper logDumper;

	private LogcatFileManager() {
	}

	public static synchronized LogcatFileManager getInstance() {
		if (instance == null) {
			instance = new LogcatFileManager();
		}
		return instance;
	}

	/**
	 * Starts a new capture into "logcat-yyyyMMdd-HHmmss.txt" under folderPath; a capture still
	 * running is stopped first.
	 */
	public synchronized void start(String folderPath) {
		stop();
		String fileName = "logcat-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date()) + ".txt";
		logDumper = new LogDumper(String.valueOf(android.os.Process.myPid()), new File(folderPath, fileName));
		logDumper.start();
	}

	public synchronized void stop() {
		if (logDumper != null) {
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	private static class LogDumper extends Thread {
		private final String pid;
		private final File file;
		private final Object lock = new Object();
		private volatile boolean running = true;
		private Process logcatProc;

		LogDumper(String pid, File file) {
			this.pid = pid;
			this.file = file;
		}

		void stopLogs() {
			synchronized (lock) {
				running = false;
				if (logcatProc != null) {
					logcatProc.destroy();
				}
			}
		}

		@Override
		public void run() {
			FileOutputStream out = null;
			BufferedReader reader = null;
			try {
				synchronized (lock) {
					if (!running) {
						return;
					}
					logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				}
				reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
				String line;
				while (running && (line = reader.readLine()) != null) {
					// Only the lines of this process: "-v time" puts the pid in "Tag( pid):".
					if (line.contains("(" + pid + ")") || line.contains(" " + pid + ")")) {
						if (out == null) {
							file.getParentFile().mkdirs();
							out = new FileOutputStream(file, true);
						}
						out.write((line + "\n").getBytes());
					}
				}
			} catch (Exception e) {
				// No log reader on this host, or the file cannot be written: the capture ends.
			} finally {
				synchronized (lock) {
					if (logcatProc != null) {
						logcatProc.destroy();
					}
				}
				try {
					if (reader != null) {
						reader.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
