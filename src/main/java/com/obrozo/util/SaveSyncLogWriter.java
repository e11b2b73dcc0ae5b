/*
 * Appends text lines to a daily file synclog_ plus yyyyMMdd plus .txt in obrozo/synclog/, through
 * one static PrintStream shared by all the methods. Unlike the other writers, init keeps an
 * existing file, so every init on the same day appends to the same log. write prints one line with
 * no flush of its own; flush and close push data to the file, and close nulls the stream.
 */
package com.obrozo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveSyncLogWriter {
	private static String path;
	private static String fileName;
	private static PrintStream outStream = null;
	/** Initial sync log writer */
	public static void initSyncLogWriter() {
		// A stream left open by an earlier init is closed; without mounted storage no file is opened.
		close();
		if (CommonUtil.getSDPath() == null) {
			return;
		}
		path = CommonUtil.getSDPath() + "/obrozo/" + "synclog/";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		fileName = "synclog_" + sfd.format(new Date()) + ".txt";
		File folder = new File(path);
		// Any exception from the folder, file or stream setup is caught and printed, leaving
		// outStream null because of the earlier close.
		try {
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(path + fileName);
			if (!file.exists()) {
				file.createNewFile();
			} 
			outStream = new PrintStream(new FileOutputStream(path + fileName,true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void write(String data) {
		if (outStream != null) {
			outStream.println(data);
		}
	}

	public static void flush() {
		if (outStream != null) {
			outStream.flush();
		}
	}

	public static void close() {
		if (outStream != null) {
			outStream.flush();
			outStream.close();
			outStream = null;
		}
	}
}
