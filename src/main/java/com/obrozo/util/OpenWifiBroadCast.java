/*
 * Reacts to Wi-Fi network-state broadcasts by uploading archived files. When Wi-Fi reports
 * CONNECTED, an active network is available and a user name is stored, upLoadS3 builds a combined
 * version string and starts five independent threads. Each thread scans one archive location under
 * external storage and passes each file to Upload.upload2PHPServer with a type label. The share
 * field is reassigned on each broadcast and is read by the threads for the user name.
 */
package com.obrozo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.ble.TGBleManager;

import java.io.File;

public class OpenWifiBroadCast extends BroadcastReceiver{
	
	static final String TAG_MAIN = "OpenWifiBroadCast";
	
	/**
	 * Holds the last preferences fetched. The upload threads read it after onReceive returns.
	 */
	SharedPreferences share;

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Broadcasts without network info are ignored, as are every state other than
			// CONNECTED.
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				System.out.println("isConnected:" + isConnected);
				if (isConnected) {
					// Wi-Fi may report CONNECTED before the connectivity service has an available
					// active network; in that case only a toast is shown and nothing is uploaded.
					if(isNetworkConnected(context)){
						share = context.getSharedPreferences("obrozo", Context.MODE_PRIVATE);
						String user_name = share.getString("user_name", "");
						// An empty or missing user name means no upload is started.
						if(!"".equals(user_name)){
							upLoadS3(context);
						}
					}else{
						Toast.makeText(context, "has no net", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} 
	}
	
	/**
	 * Returns false for a null context or no active network; otherwise returns the network's
	 * availability.
	 */
	public boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}
	
	public void upLoadS3(final Context context){
		Log.i(TAG_MAIN, "Start upLoad2S3");
		share = context.getSharedPreferences("obrozo", Context.MODE_PRIVATE);
		String fwStr = share.getString("FW_Version","");
		String hwStr = share.getString("HW_Version","");
		TGBleManager tgbleManager = TGBleManager.getInstance();
		// The version parts are joined with hyphens in the order app, BLE library, algorithm,
		// firmware, hardware. For example, 1.0, 2, 3, "A" and "B" give "1.0-2-3-A-B", and an unset
		// firmware gives "1.0-2-3--B".
		String bleStr = TGBleManager.getVersion()+"";
		final String code = tgbleManager.getHwSerialNumber();
		// The same serial code and version string are captured by all five threads.
		TGLibEKG myTGLibEKG = new TGLibEKG(25);
		String algoStr = myTGLibEKG.getVersion()+"";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pi.versionName;
		final String version = versionName + "-"+bleStr+"-"+algoStr+"-"+fwStr+"-"+hwStr;
		
		// The threads are started without ordering or joining, so the five folders upload
		// concurrently. Each thread evaluates getSDPath before exists, so an unmounted card skips
		// its folder.
		new Thread() {
			public void run() {
				Log.i(TAG_MAIN, "start upload PEDData");
				Upload upload = new Upload(context);
				String path = getSDPath() + "/obrozo/Archive/PEDData/";
				File file = new File(path);
				if (getSDPath() != null && file.exists()) {
					File[] files = file.listFiles();
					if(files != null && files.length>0){
						for (int i = 0; i <= files.length - 1; i++) {
							String name = files[i].getName();
							Log.i(TAG_MAIN, "name:" + name);
							// Here only SleepLog.txt is labelled SLEEP and every other file PED,
							// and empty files are not skipped, unlike in the other folders.
							if("SleepLog.txt".equals(name)){
								// If the stored user name has been removed by the time a thread
								// reads it, the upload uses "jar".
								upload.upload2PHPServer(path, name,"SLEEP", share.getString("user_name", "jar"), code, version,context);
							}else{
								upload.upload2PHPServer(path, name,"PED", share.getString("user_name", "jar"), code, version,context);
							}
						}
					}
				}
			}
		}.start();
		
		new Thread() {
			public void run() {
				Log.i(TAG_MAIN, "start upload EKGData");
				Upload upload = new Upload(context);
				String path = getSDPath() + "/obrozo/Archive/EKGData/";
				File file = new File(path);
				if (getSDPath() != null && file.exists()) {
					File[] files = file.listFiles();
					if(files != null && files.length>0){
						for (int i = 0; i <= files.length - 1; i++) {
							long s = files[i].length();
							// Zero-length files are left out. EKGData and RTData files are both
							// sent with the ECG label.
							if (s != 0){
								String name = files[i].getName();
								Log.i(TAG_MAIN, "name:" + name);
								upload.upload2PHPServer(path, name,"ECG", share.getString("user_name", "jar"), code, version,context);
							}
						}
					}
				}
			}
		}.start();
		
		new Thread() {
			public void run() {
				Log.i(TAG_MAIN, "start upload RTData");
				Upload upload = new Upload(context);
				String path = getSDPath() + "/obrozo/Archive/RTData/";
				File file = new File(path);
				if (getSDPath() != null && file.exists()) {
					File[] files = file.listFiles();
					if(files != null && files.length>0){
						for (int i = 0; i <= files.length - 1; i++) {
							long s = files[i].length();
							if (s != 0) {
								String name = files[i].getName();
								Log.i(TAG_MAIN, "name:" + name);
								upload.upload2PHPServer(path, name,"ECG", share.getString("user_name", "jar"), code,version,context);
							}
						}
					}
				}
			};
		}.start();
		
		new Thread(){
			public void run() {
				Log.i(TAG_MAIN, "start upload FATData");
				Upload upload = new Upload(context);
				String path = getSDPath()+"/obrozo/Archive/FATData/";
				File file = new File(path);
				if(getSDPath() != null && file.exists()){
					File[] files = file.listFiles();
					if(files != null && files.length>0){
						for(int i=0;i<=files.length-1;i++){
							long s = files[i].length();
							System.out.println("ECG===============");
							// Empty files are skipped, and the remaining files are sent with the
							// FAT label.
							if(s != 0){
								String name = files[i].getName();
								upload.upload2PHPServer(path, name,"FAT", share.getString("user_name", "jar"), code,version,context);
							}
						}
					}
				}
			};
		}.start();
		
		new Thread(){
			public void run() {
				Log.i(TAG_MAIN,"start upload userPro");
				Upload upload = new Upload(context);
				String path = getSDPath()+"/obrozo/Archive/";
				String name = "userPro.txt";
				File file = new File(path+name);
				// Only the single file userPro.txt is uploaded, labelled PROFILE, and only if it
				// exists.
				if(getSDPath() != null && file.exists()){
					System.out.println("PROFILE===============");
					upload.upload2PHPServer(path, name,"PROFILE", share.getString("user_name", "jar"), code,version,context);
				}
			};
		}.start();
	}
	
	/**
	 * Returns the external storage root only when the media is mounted, else null: the uploads then skip
	 * their folders.
	 */
	public String getSDPath() {  
        File sdDir = null;  
        boolean sdCardExist = Environment.getExternalStorageState()  
                .equals(android.os.Environment.MEDIA_MOUNTED);  
        if (sdCardExist) {  
            sdDir = Environment.getExternalStorageDirectory();  
        }  
        return sdDir != null ? sdDir.toString() : null;  
  
    }  
}
