/*
 * Writes pedometer lines to the fixed file Pedometer2Data.txt in obrozo/Archive/PEDData on mounted
 * external storage, using static methods. init creates the folder, replaces the file with an empty
 * one and opens an append stream. write adds one line per call and flushes every 50th call, and
 * close flushes, closes and drops the stream. Writes made before init, or after a failed init, are
 * dropped without error.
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
 * Static writer for the single pedometer file under /obrozo/Archive/PEDData/.
 */
public class SavePedWriter {
	private static final String TAG = "SavePedWriter";
	static PrintStream out = null;
	static String path;
	static String fileName;
	static String longStr;
	/**
	 * Counts write calls since the last close, including dropped ones, and sets the 50-call flush
	 * cadence.
	 */
	private static int counter=0;

	public static void init() {
		// Without mounted storage there is no file: init returns without opening a stream.
		if (getSDPath() == null) {
			return;
		}
		path = getSDPath() + "" + "/obrozo/Archive/PEDData/";

		// Because the name is fixed, each init erases the data left by the previous run.
		fileName = "Pedometer2Data.txt";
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

	/**
	 * Resets the counter only when a stream was open; after close, write does nothing until the
	 * next init.
	 */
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
	
}
