/*
 * Writes text lines to SleepLog.txt in obrozo/Archive/PEDData/ under the external storage root,
 * through one static PrintStream shared by all the methods. init first closes any open stream,
 * then builds the folder, deletes and recreates the file so each run starts empty, and opens an
 * appending stream. write prints one line per call and flushes on every 50th call. close flushes,
 * closes and nulls the stream and resets the counter, so calling init again restarts both the file
 * and the flush cycle.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveSleepWriter {
	static String path;
	static String fileName;
	static String longStr ;
	static PrintStream out=null;
	private static final String TAG = "SaveSleepWriter";
	private static int counter=0;
    public static void init(){
    	// A stream left open by an earlier init is closed, not leaked.
    	close();
    	// Without mounted storage there is no file: init returns without opening a stream.
    	if (getSDPath() == null) {
    		return;
    	}
    	// With a root of /storage/emulated/0 the file becomes
    	// /storage/emulated/0/obrozo/Archive/PEDData/SleepLog.txt.
    	path = getSDPath() + "/obrozo/Archive/PEDData/";
    	fileName="SleepLog.txt";
    	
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
    				// Since close ran at the start of init, a failure here leaves out null, and
    				// later writes are dropped.
    				return; 
    			}
    		}else{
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
				// If opening fails, out stays null because of the earlier close, so write and
				// flush do nothing.
				out =new PrintStream(new FileOutputStream(path+fileName, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "Open stream failed: "+ e.toString());
			}
    }
    public static void write(String data) {
		// Calls made while out is null still advance the counter, so the flush every 50th call
		// follows calls, not lines.
		counter++;
		if (out != null) {
				out.println(data);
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
			// The counter is reset only when a stream was open, which init triggers through its
			// opening close().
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
