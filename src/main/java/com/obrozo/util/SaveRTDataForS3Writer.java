/*
 * Writes text lines to a file named by the caller in obrozo/Archive/RTData/ under the external
 * storage root, through one static PrintStream shared by all the methods. init(datetime) must run
 * first: it builds the folder, deletes and recreates the file, then opens an appending stream.
 * write prints one line per call and flushes on every 50th call. close flushes, closes and nulls
 * the stream and resets the counter, so init can then start a new file.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveRTDataForS3Writer {
	static String path;
	static String fileName;
	static String longStr ;
	static PrintStream out=null;
	private static final String TAG = "SaveRTDataForS3Writer";
	private static int counter=0;
    public static void init(String datetime){
    	// Without mounted storage there is no file: init returns without opening a stream.
    	if (getSDPath() == null) {
    		return;
    	}
    	path = getSDPath() + "/obrozo/Archive/RTData/";
    	// The argument is used verbatim as the file name with no extension added; a null argument
    	// becomes the name "null" through string concatenation.
    	fileName=datetime;
    	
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
    			// Passing a name already used deletes that earlier file's contents, because the
    			// file is removed and recreated empty.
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
				// If opening fails, out keeps its earlier value, so later writes may still go to a
				// previous file.
				out =new PrintStream(new FileOutputStream(path+fileName, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "Open stream failed: "+ e.toString());
			}
    }
    public static void write(String data) {
		// counter counts calls even while out is null, so the flush every 50th call follows calls,
		// not printed lines.
		counter++;
		if (out != null) {
				out.println(data);
			// For example, the 50th and 100th calls flush; lines in between may stay buffered
			// until then, flush() or close().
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
			// The reset happens only when a stream was open, so the next file starts its 50-call
			// cycle from zero.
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
  	    return sdDir != null ? sdDir .toString() : null; 
  	   }
}
