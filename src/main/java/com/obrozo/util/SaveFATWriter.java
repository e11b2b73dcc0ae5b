/*
 * Writes lines to a file in obrozo/Archive/FATData on mounted external storage, using static
 * methods. init takes the datetime string as the file name unchanged, creates the folder, replaces
 * any existing file with an empty one and opens an append stream. write adds one line per call and
 * flushes every 50th call, and close flushes, closes and drops the stream. The order of calls is
 * init, write, close; a write made while no stream is open is dropped without error.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Static writer for one file under /obrozo/Archive/FATData/. All state is static, so one file is
 * written at a time.
 */
public class SaveFATWriter {
	private static final String TAG = "SaveFATWriter";
	static PrintStream out = null;
	static String path;
	static String fileName;
	static String longStr;
	/**
	 * Counts write calls since the last close, including dropped ones; init does not reset it.
	 */
	private static int counter=0;

	public static void init(String datetime) {
		// Without mounted storage there is no file: init returns without opening a stream.
		if (getSDPath() == null) {
			return;
		}
		path = getSDPath() + "" + "/obrozo/Archive/FATData/";

		fileName = datetime;
		File floder = new File(path);
		if (!floder.exists()){
			
			try{
				floder.mkdirs();
				Log.e(TAG,"mkdirs success !");
			}catch(Exception e){
				Log.e(TAG,"mkdirs failed !");
				e.printStackTrace();
			}
		}
		File file = new File(path + fileName);
		// Reusing a datetime string deletes the earlier file and starts it again empty.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.e(TAG,"createNewFile success !");
			} catch (IOException e) {
				Log.e(TAG,"createNewFile failed !");
				e.printStackTrace();
				return;
			}
		}else{
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG,"createNewFile failed !");
				e.printStackTrace();
				return;
			}
		}
		try {
			out = new PrintStream(new FileOutputStream(
					path + fileName, true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "Open stream failed: " + e.toString());
		}

	}

	public static void write(String str) {

		counter++;

		if (out != null) {
			out.println(str);
			if (counter % 50 == 0)
				out.flush();
		}

	}

	public static String getWrittenLog() {
		return longStr;
	}

	public static void flush() {
		if (out != null)
			out.flush();
	}

	public static void close() {
		if (out != null) {
			counter = 0;
			out.flush();
			out.close();
			out = null;
		}
	}
	public static String getSDPath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist){
		sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		return sdDir != null ? sdDir.toString() : null;
		}
	/**
	 * Uses the name exactly as given, matching init, and prints it to standard output first.
	 * Deleting a missing file raises no error.
	 */
	public static void  deleteFile(String files){
		System.out.println("files===="+files);
		if (getSDPath() == null) {
			return;
		}
		String path = getSDPath() + "" + "/obrozo/Archive/FATData/";
		File file = new File(path + files);
		file.delete();
		
	}
}
