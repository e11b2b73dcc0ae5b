/*
 * Collects timestamped log lines in a static in-memory string and appends them to a log file on
 * external storage when asked. init must run first, because it sets the timestamp formatter that
 * write uses and picks the file. write only buffers. closeFile appends the buffer to the file and
 * empties it.
 */
package com.obrozo.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NSWriter {

	static String fileName;
	static SimpleDateFormat sdf;
	static String path; 
	static String longStr;
	public static void init(){
		longStr = "";
		// The trailing colon in the pattern separates the timestamp from the text that write
		// appends directly after it.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:");
		// Without mounted storage there is no log file; write() still buffers.
		if (getSDPath() == null) {
			return;
		}
		path = getSDPath() + "/obrozo/NS_log/";
		// This local formatter shadows the static one, so only the file name uses this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    	// The name comes from the moment init runs, so each init call starts a new log file.
    	fileName = sdf.format(new Date()).toString() + "Debug.log";
    	
		File floder=new File(path); 
		if(!floder.exists()){
		      try {
		          floder.mkdirs(); 
		          Log.e("TAG", "mkdirs success !");
		      } catch (Exception e) {
		    	  Log.e("TAG", "mkdirs failed !");
		          e.printStackTrace();
		      }
		  } 
		File file = new File(path+fileName);
		if(!file.exists()){
		      try {
		          file.createNewFile(); 
		          Log.e("TAG", "createNewFile success !");
		      } catch (IOException e) {
		    	  Log.e("TAG", "createNewFile failed !");
		          e.printStackTrace();
		      }
		  } 
	}
	
	public static void write(String log){
		String timestamp= sdf.format(new Date()).toString();
		// Each entry starts with a newline, so the buffer begins with an empty line.
		longStr = longStr + "\n" + timestamp+ log;
	}
	
	public static String getWrittenLog(){
		return longStr;
	}
	
	public static void closeFile(){
		FileWriter fw = null;
	  	BufferedWriter bw = null;
	  	try {  
            // append to the existing log file
            fw = new FileWriter(path+fileName,true);  
            bw = new BufferedWriter(fw);
            bw.write(longStr+ "\n");  
            bw.newLine();  
            bw.flush();    
            bw.close();  
            fw.close();
            // The buffer is cleared only after a successful write. After an IOException it is
            // kept, and the next closeFile tries again with everything collected so far.
            longStr = "";
        } catch (IOException e) {  
            e.printStackTrace();  
            try {
				if (bw != null) bw.close();
				if (fw != null) fw.close();
			} catch (IOException e1) {
				
			}
        } 
	}
	
	/**
	 * Returns the external storage root only when it is mounted, otherwise null.
	 */
	public static String getSDPath() {  
        File sdDir = null;  
        boolean sdCardExist = Environment.getExternalStorageState()  
                .equals(android.os.Environment.MEDIA_MOUNTED);  
        if (sdCardExist) {  
            sdDir = Environment.getExternalStorageDirectory();  
        }  
        return sdDir != null ? sdDir.toString() : null;  
  
    }  
}
