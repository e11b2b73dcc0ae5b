/*
 * Writes text lines to userPro.txt in obrozo/Archive/ under the external storage root, through one
 * static PrintStream that all the methods share. init must run first: it builds the folder,
 * deletes and recreates the file so each run starts empty, then opens an appending stream. write,
 * flush and close act only while that stream is non-null. write prints one line per call and
 * flushes on every 50th call; close flushes, closes and nulls the stream, and resets the call
 * counter.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveProfileWriter {
	static String path;
	static String fileName;
	static String longStr ;
	static PrintStream out=null;
	private static final String TAG = "SaveRTDataForS3Writer";
	private static int counter=0;
    public static void init(){
    	
    	// Without mounted storage there is no file: init returns without opening a stream.
    	if (getSDPath() == null) {
    		return;
    	}
    	// getSDPath is read again here, so if the root were /storage/emulated/0 the folder becomes
    	// /storage/emulated/0/obrozo/Archive/ and the file that folder plus userPro.txt.
    	path = getSDPath() + "/obrozo/Archive/";
    	fileName="userPro.txt";
    	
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
    				// When the file cannot be created no stream is opened, and out keeps whatever
    				// it held before this call.
    				return; 
    			}
    		}else{
    			// An existing file is deleted and recreated, so with the append-mode stream below,
    			// writing still begins on an empty file.
    			file.delete();
    			try {
    				file.createNewFile();
    			} catch (IOException e) {
					Log.e(TAG, "createNewFile failed !");
					e.printStackTrace();
					return; 
    			}
    		}
    		
    		try {
				// Append mode is set, but the file was just emptied; if opening fails, out keeps
				// its earlier value.
				out =new PrintStream(new FileOutputStream(path+fileName, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "Open stream failed: "+ e.toString());
			}
    }
    public static void write(String data) {
		// counter counts every call, including calls made while out is null, so the 50-call flush
		// cycle follows calls, not lines written.
		counter++;
		if (out != null) {
				out.println(data);
			// Lines from calls 51 to 99 may stay buffered until call 100, flush() or close().
			if(counter%50==0) {
				out.flush();
			}
		}
	}
    public static String getWrittenLog() {
		return longStr;
	}

	public static void flush(){
		if (out!=null)
			out.flush();
	}
	
	public static void close() {
		if (out != null) {
			// The counter is reset only when a stream was open; with out null, close changes
			// nothing.
			counter=0;
			out.flush();
			out.close();
			out = null;
		}
	}
    /**
     * Returns the external storage root as a string only when its state equals MEDIA_MOUNTED,
     * otherwise null.
     */
    public static String getSDPath(){ 
  	   File sdDir = null; 
  	   boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
  	   if   (sdCardExist)   
  	   {                                
  	     sdDir = Environment.getExternalStorageDirectory();//获取根目录 
  	  }   
  	    return sdDir != null ? sdDir.toString() : null; 
  	   }
}
