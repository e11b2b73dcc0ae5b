/*
 * Runs a Bluetooth LE session in the background and relays the device's messages to a client
 * Handler. The constructor registers the handler from createHandler with the TGBleManager
 * singleton, so every manager message reaches that handler's switch. doInBackground only starts
 * real-time EKG, and only when StateTracker reports "realtime". The handler then forwards most
 * events to clientHandler through sendClientMessage, stores the battery level in
 * SharedPreferences, and streams EKG samples to SaveRTDataWriter and SaveRTDataForS3Writer. It
 * also resets or finishes the shared State singleton on timeout or end messages.
 */
package com.obrozo.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class InteractTask extends AsyncTask<String, Integer, String>{
	private String TAG = InteractTask.class.getSimpleName();
	private TGBleManager mTgbleManager = null;
	private Handler mHandler;
	private SharedPreferences share;
	private SharedPreferences.Editor editor ;
	private Handler clientHandler ;
	private State state ;
	int total_hrv, total_hr, hrv_count, hr_count, final_hr;
	
	/**
	 * The device and dataManager arguments are not read here. createHandler must run before
	 * initTGBleManager consumes its result, which the argument order guarantees. The editor is
	 * created once and reused for every battery-level write.
	 */
	public InteractTask(Context ctx,BluetoothAdapter bluetoothAdapter,SharedPreferences preferences,
			BluetoothDevice device,DataManager dataManager,Handler handler){
		share = preferences;
		editor = share.edit();
		clientHandler = handler;
		mTgbleManager = TGBleManager.getInstance(); 
        mTgbleManager.initTGBleManager(ctx, bluetoothAdapter, createHandler());
        mTgbleManager.setupTGBleManager(true);
        state = State.getInstance();
	}
	
	@Override
	protected String doInBackground(String... params) {		
		// Only starts the stream. All results arrive later on mHandler, so the returned empty
		// string carries no data.
		if(StateTracker.getFunction().equals("realtime")){
			mTgbleManager.startRealTimeEKG();
		}
				
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.w(TAG, "onPostExecute");
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Swaps only the manager used by doInBackground and by the serial lookup in the EKG header.
	 * The handler registered in the constructor stays attached to the old instance.
	 */
	public void setTGBleManager(TGBleManager tgBleManager){
		mTgbleManager = tgBleManager;
	}
	
	/**
	 * Builds the handler, keeps it in mHandler and returns the same object. Messages arrive on the
	 * thread whose Looper it binds at construction.
	 */
	public Handler createHandler() {
        mHandler =  new Handler() {
        	public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
	                case 3: // connection lost
	                	Log.w(TAG, "BLE_STATE_CONNECTED_LOST");
	                	sendClientMessage(3, 0, null);
	                	break;
		                
	                case 6:
	                		// Reads msg.obj.toString(), so a message with this code and a null obj
	                		// would throw. Any other text is ignored without notifying the client.
	                		if("TGBleCurrentCountRequestTimedOut".equals(msg.obj.toString())){
	                			state.resetState();
	                			sendClientMessage(6,0,null);
	                		}
	                	break;
	                	
		            case 107: // battery level
		            	Log.i(TAG, "MSG_BATTERY_LEVEL");
		            	// arg1 is stored as text, e.g. 85 becomes "85". The client message carries
		            	// arg1 0, so the client must read the "battery_level" preference itself.
		            	editor.putString("battery_level", String.valueOf(msg.arg1));
		            	editor.commit();
		            	sendClientMessage(107,0,null);
		            	break;
		            	
		            case 122: // realtime EKG
		            	if(StateTracker.getFunction().equals("realtime")){
		                	switch(msg.arg1){
			                	// Sub-code 2 opens a recording session and must precede the sample
			                	// messages, which write into these writers. The S3 file is named
			                	// from the current time in yyyy_MM_dd_HH_mm_ss form. It first
			                	// receives that name plus ".txt", then "#
			                	// <serial>-<name>Z-RAW.txt", then msg.obj.
			                	case 2:
			                		Log.w(TAG, "MSG_REALTIME_EKG_COMMENT");
			                		SaveRTDataWriter.init();
			                		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
			                    	String fileName = sdf.format(new Date()).toString();
			                    	SaveRTDataForS3Writer.init(fileName);
			                    	String header = "# "+mTgbleManager.getHwSerialNumber()+"-"+fileName+"Z-RAW.txt";
			                		SaveRTDataForS3Writer.write(fileName+ ".txt");
			                		SaveRTDataForS3Writer.write(header);
			                		SaveRTDataForS3Writer.write(""+msg.obj);
			                		sendClientMessage(122, 2,null);
			                		break;
			                	case 3:
			                		Log.w(TAG, "MSG_REALTIME_EKG_SAMPLE");
			                		// Each sample value in arg2 goes to both writers: bare to the
			                		// plain writer and prefixed "RAW:" to the S3 writer.
			                		SaveRTDataWriter.write(msg.arg2+"");
			                		SaveRTDataForS3Writer.write("RAW:"+msg.arg2);
			                		break;
			                	case 4:
			                		// Marks syncing finished on the shared State before the client
			                		// learns of it, and passes msg.obj through unchanged.
			                		state.finishSyncing();
			                		sendClientMessage(122,4,msg.obj);
			                		break;
		                	}
		                }
		            	break;
		            
	                // Codes 201, 203, 209 and 211 reach the client only in "realtime" mode. 205,
	                // 207, 213 and 225 are forwarded in any mode. The *_TS codes and 229, 230, 301
	                // and 302 are only logged.
	                case 201:
	                	if(StateTracker.getFunction().equals("realtime")){
	                		sendClientMessage(201,msg.arg1,null);
	                	}
	                	break;
	                	
	                case 203:
	                	if(StateTracker.getFunction().equals("realtime")){
	                		Log.w(TAG, "rrInt: "+msg.arg1);
	                		sendClientMessage(203,msg.arg1,null);
	                	}
	                	break;
	                	
	                case 204:
	                	Log.i(TAG, "rrInt_TS: "+msg.obj);
	                	break;
	                	
	                case 205:
                		Log.i(TAG, "HR: "+msg.arg1);
                		sendClientMessage(205,msg.arg1,null);
                    	break;
                    	
	                case 206:
                		Log.i(TAG, "HR_TS: "+msg.obj);
                    	break;
                    	
	                case 207:
                		Log.i(TAG, "HRV: "+msg.arg1);
                		sendClientMessage(207, msg.arg1, null);
                    	break;
                    	
	                case 208:
                		Log.i(TAG, "HRV_TS: "+msg.obj);
                		
                    	break;
                    	
	                case 209:
                		Log.i(TAG, "Mood: "+msg.arg1);
                		if(StateTracker.getFunction().equals("realtime"))
                			sendClientMessage(209, msg.arg1, null);
                    	break;
                    	
	                case 210:
                		Log.i(TAG, "Mood_TS: "+msg.obj);
                    	break;
                    	
	                case 211:
	                	Log.i(TAG, "trainingZone: "+msg.arg1);
	                	if(StateTracker.getFunction().equals("realtime")){
		                	sendClientMessage(211,msg.arg1,null);
	                	}
                    	break;
                    	
	                case 212:
	                	Log.i(TAG, "trainingZone_TS"+msg.obj);
                    	break;
                    	
	                case 213:
	                	sendClientMessage(213, msg.arg1, null);
                		break;
                		
                	case 225:
                		sendClientMessage(225,msg.arg1,null);
                		Log.w(TAG, "MSG_STRESS : "  + String.valueOf(msg.arg1));
                		break;
                	case 229:
                		Log.w(TAG, "MSG_HEART_RATE_ROBUST : "  + String.valueOf(msg.arg1));
                		break;
                	case 230:
                		Log.w(TAG, "MSG_HEART_RATE_ROBUST_TS : "  + msg.obj);
                		break;
                	case 301:
                		Log.w(TAG, "MSG_EKG_SIGNAL_QUALITY : "  + String.valueOf(msg.arg1));
                		break;
                	case 302:
                		Log.w(TAG, "MSG_EKG_OVERALL_SIGNAL_QUALITY : "  + msg.obj);
                		break;
	            }
            };
        };
        
        return  mHandler;
    }

	/**
	 * Builds a fresh Message with arg2 left at 0 and queues it on clientHandler, which runs it on
	 * its own thread.
	 */
	private void sendClientMessage(int what,int arg1,Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		clientHandler.sendMessage(msg);
	}
}
