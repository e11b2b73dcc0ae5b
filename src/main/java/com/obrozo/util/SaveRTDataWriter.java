/*
 * Writes text lines to a file named by the time of each init call, through one static PrintStream
 * that all the methods share. init formats the current time with the pattern yyyy_MM_dd_HH_mm_ss,
 * builds the folder, deletes and recreates that file, then opens an appending stream. write prints
 * one line per call, flushes on every 50th call and logs an error when no stream is open. close
 * flushes, closes and nulls the stream and resets the counter. deleteFile works apart from the
 * stream, on .txt files in a different folder.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static writer that names each file after the time init() runs, under /obrozo/RTData/.
 */
public class SaveRTDataWriter {
	static String path;
	static String fileName;
	static String longStr ;
	static PrintStream out=null;
	private static final String TAG = "SaveRTDataWriter";
	private static int counter=0;
	static SimpleDateFormat sdf;
    public static void init(){
    	// Without mounted storage there is no file: init returns without opening a stream.
    	if (getSDPath() == null) {
    		return;
    	}
    	path = getSDPath() + "/obrozo/RTData/";
	    // A new formatter is built on each init; the name has no extension and resolves only to
	    // the second, so two inits within the same second produce the same name.
	    sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",Locale.getDefault());
    	fileName=sdf.format(new Date()).toString();
    	
			File floder = new File(path);
    		if (!floder.exists()) {
    			try {
    				floder.mkdirs();
    				Log.e(TAG, "mkdirs success !");
    			}catch (Exception e) {
    				Log.e(TAG, "mkdirs failed !");
    				e.printStackTrace();
    			}
    		}
    		File file = new File(path+fileName);
    		if (!file.exists()) {
    			try {
    				file.createNewFile();
    				Log.e(TAG, "createNewFile success !");
    			} catch (IOException e) {
    				Log.e(TAG, "createNewFile failed !");
    				e.printStackTrace();
    				return; 
    			}
    		}else{
    			// A same-second name collision lands here: the earlier file is deleted and
    			// recreated empty.
    			file.delete();
    			try {
    				file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "createNewFile failed !");
    				return; 
				}
    		}
    		
    		try {
				// Append mode is set, but the file is empty at this point; if opening fails, out
				// keeps its earlier value.
				out =new PrintStream(new FileOutputStream(path+fileName, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "Open stream failed: "+ e.toString());
			}
    }
    public static void write(String data) {
		// The counter rises even on calls that only log the null-stream error, so the flush every
		// 50th call follows calls, not lines.
		counter++;
		if (out != null) {
				out.println(data);
			if(counter%50==0) {
				out.flush();
			}
		}else{
			Log.e(TAG, "out stream is null, can't write ");
		}
	}
  
	public static void flush(){
		if (out!=null)
			out.flush();
	}
	
	public static void close() {
		if (out != null) {
			// The reset happens only when a stream was open; a later init then restarts the
			// 50-call cycle.
			counter=0;
			out.flush();
			out.close();
			out = null;
		}
	}
    public static String getWrittenLog() {
    	return longStr;
	}

	public static String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if   (sdCardExist)   
		{                                
		  sdDir = Environment.getExternalStorageDirectory();//获取根目录 
	  }
		return sdDir != null ? sdDir.toString() : null; 
	}
    /**
     * Removes <files>.txt under /obrozo/Data/. The result of delete() is not checked, so a
     * missing file passes silently.
     */
    public static void deleteFile(String files){
      	if (getSDPath() == null) {
      		return;
      	}
      	// This local path shadows the static field, so deleteFile leaves the writer's folder
      	// untouched; "abc" would target obrozo/Data/abc.txt under the storage root.
      	String path = getSDPath() + "/obrozo/Data/";
    	String file_name =files+".txt";
    	File file = new File(path+file_name);
    	file.delete();
    }
}
