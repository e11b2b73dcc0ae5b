/*
 * Lets the user pick an alarm time and a repeat mode (once, every day, or a set of weekdays) and
 * returns the choice to the activity that started it. onCreate must call init before setValue and
 * setLinster, because both use the views that init looks up. setValue restores the checkbox states
 * from the private preferences file, and the click listeners keep the once, everyday and weekday
 * flags consistent with each other. The set button writes those flags back to preferences, turns
 * them into a one-byte repeat code and two-digit hour and minute strings, returns them through
 * setResult and finishes.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.obrozo.seagull.R;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlarmActivity extends CommonActivity{

	
	private TimePicker timer;
	/**
	 * One checkbox per repeat option. Each is mirrored by the matching is* flag below, and the set
	 * button reads the flags rather than the boxes.
	 */
	private CheckBox check_once,check_everyday,check_monday,check_tuesday,check_wednesday,check_thursday,check_friday,check_saturday,check_sunday;
	private ImageView img_set,img_back;
	private static final String FILENAME = "obrozo";
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private String hour,minute;
	/**
	 * Repeat flags. Once and everyday exclude each other and any weekday; weekdays may be combined
	 * freely. A fresh activity starts in once mode.
	 */
	boolean isonce = true;
	boolean iseveryday = false;
	boolean ismonday = false;
	boolean istuesday = false;
	boolean iswednesday = false;
	boolean isthursday = false;
	boolean isfriday = false;
	boolean issaturday = false;
	boolean issunday = false;
	/**
	 * Names of the chosen repeat options. The set button rebuilds this list from the flags before
	 * encoding it into value.
	 */
	ArrayList<String> repeatList = new ArrayList<String>();
	/**
	 * Repeat code returned to the caller. Bit 0x1 belongs to no weekday; Monday to Sunday take
	 * bits 0x2 to 0x80.
	 */
	int value = 0x0;
	int monday_value = 0x2;
	int tuesday_value = 0x4;
	int wednesday_value = 0x8;
	int thursday_value = 0x10;
	int friday_value = 0x20;
	int saturday_value = 0x40;
	int sunday_value = 0x80;
	boolean back_button_isclick = false;
	boolean imgback_button_isclick = false;
	boolean isTurn2Setting = false;
	/**
	 * Created and registered in onStart and unregistered in onStop, so it is only registered while
	 * the activity is visible.
	 */
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	static final String TAG_ALARM = "AlarmActivity";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.alarm_view);
    	Log.i(TAG_ALARM,"Oncreate");
    	// The set button writes the repeat flags to this private file under the same keys that
    	// setValue reads.
    	share = super.getSharedPreferences(FILENAME, MODE_PRIVATE);
    	editor = share.edit();
    	// Adds the activity to the shared ExitApplication registry; onDestroy removes it again.
    	ExitApplication.getInstance().addActivity(this);
    	// Views must be bound first, because setValue checks boxes and setLinster attaches
    	// listeners to them.
    	init();
    	setValue();
    	setLinster();
	}

	private void setValue() {
		Log.i(TAG_ALARM,"Start setValue");
		// The key "minite" is spelled as it is in the result extras. The value, hour and minute
		// read here are replaced by the set button before anything is returned.
		value = share.getInt("value", 0);
		hour = share.getString("hour", "");
		minute = share.getString("minite", "");
		isonce = share.getBoolean("isonce", true);
		iseveryday = share.getBoolean("iseveryday", false);
		ismonday = share.getBoolean("ismonday", false);
		istuesday = share.getBoolean("istuesday", false);
		iswednesday = share.getBoolean("iswednesday", false);
		isthursday = share.getBoolean("isthursday", false);
		isfriday = share.getBoolean("isfriday", false);
		issaturday = share.getBoolean("issaturday", false);
		issunday = share.getBoolean("issunday", false);
		// Boxes are only ever checked here, never unchecked. Any option not stored as true keeps
		// the state the layout gives it, and with empty preferences only once is true.
		if(isonce){
			check_once.setChecked(true);
		}
		if(iseveryday){
			check_everyday.setChecked(true);
		}
		if(ismonday){
			check_monday.setChecked(true);
		}
		if(istuesday){
			check_tuesday.setChecked(true);
		}
		if(iswednesday){
			check_wednesday.setChecked(true);
		}
		if(isthursday){
			check_thursday.setChecked(true);
		}
		if(isfriday){
			check_friday.setChecked(true);
		}
		if(issaturday){
			check_saturday.setChecked(true);
		}
		if(issunday){
			check_sunday.setChecked(true);
		}
	}

	/**为各个页面控件设置监听器*/
	public void setLinster(){
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED and no time.
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG_ALARM,"back button click---");
				imgback_button_isclick = true;			
				finish();
			}
		});
		img_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG_ALARM,"set button click---");
				// Resets all nine stored flags first, so that only the options still selected end
				// up true after the checks below.
				editor.putBoolean("isonce", false);
				editor.putBoolean("iseveryday", false);
				editor.putBoolean("ismonday", false);
				editor.putBoolean("istuesday", false);
				editor.putBoolean("iswednesday", false);
				editor.putBoolean("isthursday", false);
				editor.putBoolean("isfriday", false);
				editor.putBoolean("issaturday", false);
				editor.putBoolean("issunday", false);
				value = 0x0;
				// Once, everyday and Monday each start a new list, discarding earlier entries.
				// Tuesday to Sunday append, so Monday plus Friday gives [monday, friday].
				if(isonce){
					editor.putBoolean("isonce", true);
					repeatList = new ArrayList<String>();
					repeatList.add("once");
				}
				if(iseveryday){
					editor.putBoolean("iseveryday", true);
					repeatList = new ArrayList<String>();
					repeatList.add("everyday");
				}
				if(ismonday){
					editor.putBoolean("ismonday", true);
					repeatList = new ArrayList<String>();
					repeatList.add("monday");
				}
				if(istuesday){
					editor.putBoolean("istuesday", true);
					repeatList.add("tuesday");
				}
				if(iswednesday){
					editor.putBoolean("iswednesday", true);
					repeatList.add("wednesday");
				}
				if(isthursday){
					editor.putBoolean("isthursday", true);
					repeatList.add("thursday");
				}
				if(isfriday){
					editor.putBoolean("isfriday", true);
					repeatList.add("friday");
				}
				if(issaturday){
					editor.putBoolean("issaturday", true);
					repeatList.add("saturday");
				}
				if(issunday){
					editor.putBoolean("issunday", true);
					repeatList.add("sunday");
				}
				
				// commit writes the flags synchronously before the result is built.
				editor.commit();
				for(int i=0;i<repeatList.size();i++){
					System.out.println("repeatList=="+repeatList.get(i).toString());
					Log.i(TAG_ALARM,"repeatList("+i+"):"+repeatList.get(i).toString());
				}
				// An empty list leaves value at 0. A list with two or more entries can only hold
				// weekdays, since the listeners never combine them with once or everyday.
				if(repeatList.size()!=0){
					if(repeatList.size()!=1){
						// Sets one bit per chosen weekday. For example, Monday and Wednesday give
						// 0x2 | 0x8 = 0xA.
						for(int j=0;j<repeatList.size();j++){
							if(repeatList.get(j).toString().equals("monday")){
								value = value |monday_value;
							}else if(repeatList.get(j).toString().equals("tuesday")){
								value = value |tuesday_value;
							}else if(repeatList.get(j).toString().equals("wednesday")){
								value = value | wednesday_value;
							}else if(repeatList.get(j).toString().equals("thursday")){
								value = value | thursday_value;
							}else if(repeatList.get(j).toString().equals("friday")){
								value = value | friday_value;
							}else if(repeatList.get(j).toString().equals("saturday")){
								value = value | saturday_value;
							}else if(repeatList.get(j).toString().equals("sunday")){
								value = value | sunday_value;
							}
						}
						// The code is inverted, so chosen days end up as cleared bits and every
						// unchosen day, plus bit 0x1, ends up set.
						value = ~value;
					}else{
						// Once gives 0, with every bit cleared. Everyday gives 1, which matches
						// the inverted form of all seven weekday bits. A single weekday is
						// inverted the same way as in the multi-day branch.
						if(repeatList.get(0).toString().equals("once")){
							value = 0;
						}else if(repeatList.get(0).toString().equals("everyday")){
							value = 1;
						}else if(repeatList.get(0).toString().equals("monday")){
							value = ~monday_value;
						}else if(repeatList.get(0).toString().equals("tuesday")){
							value = ~tuesday_value;
						}else if(repeatList.get(0).toString().equals("wednesday")){
							value = ~wednesday_value;
						}else if(repeatList.get(0).toString().equals("thursday")){
							value = ~thursday_value;
						}else if(repeatList.get(0).toString().equals("friday")){
							value = ~friday_value;
						}else if(repeatList.get(0).toString().equals("saturday")){
							value = ~saturday_value;
						}else if(repeatList.get(0).toString().equals("sunday")){
							value = ~sunday_value;
						}
					}
				}
				// Inversion makes the int negative, so only the low byte is kept. For example,
				// ~0xA is -11, and -11 & 255 = 245 (0xF5). A lone Monday gives 253.
				value = value & 255;				
				DecimalFormat df = new DecimalFormat();
				// The pattern "00" pads to two digits, so 7 becomes "07" and 23 stays "23".
				df.applyPattern("00");
				minute = df.format(timer.getCurrentMinute());
				hour = df.format(timer.getCurrentHour());
				Log.i(TAG_ALARM,"hour:"+hour+"    minutes:"+minute+"   value:"+value);
				// The result travels in the same intent that started this activity, under the keys
				// hour, value and minite. The hour and minute are re-read from the picker, not
				// taken from the fields.
				getIntent().putExtra("hour", hour);
				getIntent().putExtra("value", value);
				getIntent().putExtra("minite", minute);
				isTurn2Setting = true;
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		timer.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
				// Times from 00:00 to 00:29 are pushed to 00:30, so 00:30 is the earliest time the
				// picker keeps.
				if(hourOfDay==0 && minutes<30){
					view.setCurrentMinute(30);
				}
				DecimalFormat df = new DecimalFormat();
				df.applyPattern("00");
				// Keeps the fields current as the picker changes. The set button still reads the
				// picker directly.
				minute = df.format(minutes);
				hour = df.format(hourOfDay);

			}
		});
		// Everyday and once behave as a toggle pair: checking everyday unchecks once, and
		// unchecking everyday falls back to once.
		check_everyday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG_ALARM,"check_everyday button click----");
				if(check_everyday.isChecked()){
					check_everyday.setChecked(true);
					check_once.setChecked(false);
					iseveryday = true;
					isonce = false;
				}else{
					check_everyday.setChecked(false);
					check_once.setChecked(true);
					iseveryday = false;
					isonce = true;
				}
				// Switching between once and everyday always clears every weekday box and flag, so
				// no weekday survives a mode change.
				check_monday.setChecked(false);
	    		check_tuesday.setChecked(false);
	    		check_wednesday.setChecked(false);
	    		check_thursday.setChecked(false);
	    		check_friday.setChecked(false);
	    		check_saturday.setChecked(false);
	    		check_sunday.setChecked(false);
	    		ismonday = false;
	    		istuesday = false;
	    		iswednesday = false;
	    		isthursday = false;
	    		isfriday = false;
	    		issaturday = false;
	    		issunday = false;

			}
		});
		// Mirrors the everyday listener: unchecking once switches to everyday, and the weekdays
		// are cleared either way.
		check_once.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG_ALARM,"check_once button click----");
				if(check_once.isChecked()){
					check_everyday.setChecked(false);
	    			check_once.setChecked(true);
	    			iseveryday = false;
	    			isonce = true;    			
				}else{
					check_everyday.setChecked(true);
	    			check_once.setChecked(false);
	    			iseveryday = true;
	    			isonce = false;  
				}
				check_monday.setChecked(false);
	    		check_tuesday.setChecked(false);
	    		check_wednesday.setChecked(false);
	    		check_thursday.setChecked(false);
	    		check_friday.setChecked(false);
	    		check_saturday.setChecked(false);
	    		check_sunday.setChecked(false);
	    		ismonday = false;
	    		istuesday = false;
	    		iswednesday = false;
	    		isthursday = false;
	    		isfriday = false;
	    		issaturday = false;
	    		issunday = false;
	    		
			}
		});
		// Every weekday listener below follows this same pattern and differs only in which flag
		// and list entry it touches.
		check_monday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_monday button click----");
				if(check_monday.isChecked()){
					// Leaving once or everyday mode starts a fresh list, so a stale "once" or
					// "everyday" entry cannot be mixed with weekdays.
					if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			ismonday = true;
				}else{
					ismonday = false;
					// Removes one occurrence of the name, if present. The flag itself is what the
					// set button uses.
					repeatList.remove("monday");
					// When the last weekday is unchecked, the activity falls back to once mode so
					// that some repeat option is always selected.
					if(!istuesday&&!iswednesday&&!isthursday&&!isfriday&&!issaturday&&!issunday){
						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Tuesday.
		check_tuesday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_tuesday button click----");
				if(check_tuesday.isChecked()){
					if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			istuesday = true;
				}else{
					istuesday = false;
					repeatList.remove("tuesday");
					if(!ismonday&&!iswednesday&&!isthursday&&!isfriday&&!issaturday&&!issunday){

						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Wednesday.
		check_wednesday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_wednesday button click----");
        		if(check_wednesday.isChecked()){
        			if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			iswednesday = true;
				}else{
					iswednesday = false;
					repeatList.remove("wednesday");
					if(!ismonday&&!istuesday&&!isthursday&&!isfriday&&!issaturday&&!issunday){

						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Thursday.
		check_thursday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_thursday button click----");
				if(check_thursday.isChecked()){
					if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			isthursday = true;
				}else{
					isthursday = false;
					repeatList.remove("thursday");
					if(!ismonday&&!istuesday&&!iswednesday&&!isfriday&&!issaturday&&!issunday){

						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Friday.
		check_friday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_friday button click----");
        		if(check_friday.isChecked()){
        			if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			isfriday = true;
				}else{
					isfriday = false;
					repeatList.remove("friday");
					if(!ismonday&&!istuesday&&!iswednesday&&!isthursday&&!issaturday&&!issunday){
						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Saturday.
		check_saturday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_saturday button click----");
        		if(check_saturday.isChecked()){
        			if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			issaturday = true;
				}else{
					issaturday = false;
					repeatList.remove("saturday");
					if(!ismonday&&!istuesday&&!iswednesday&&!isthursday&&!isfriday&&!issunday){
						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
		// Same pattern as the Monday listener, for Sunday.
		check_sunday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_ALARM,"check_sunday button click----");
        		if(check_sunday.isChecked()){
        			if(iseveryday||isonce){
						repeatList = new ArrayList<String>();
					}
					check_everyday.setChecked(false);
	    			check_once.setChecked(false);
	    			iseveryday = false;
	    			isonce = false;    			
	    			issunday = true;
				}else{
					issunday = false;
					repeatList.remove("sunday");
					if(!ismonday&&!istuesday&&!iswednesday&&!isthursday&&!isfriday&&!issaturday){
						check_everyday.setChecked(false);
		    			check_once.setChecked(true);
		    			iseveryday = false;
		    			isonce = true;
					}

				}

			}
		});
	}
	
	/**变量的初始化工作
	 */
	public void init(){
		// Only looks up views and attaches no behaviour. It must run after setContentView, or
		// every lookup fails to find its view.
		Log.i(TAG_ALARM,"Start init");
		timer = (TimePicker) findViewById(R.id.timer);
		check_once = (CheckBox) findViewById(R.id.check_once);
		check_everyday = (CheckBox) findViewById(R.id.check_everyday);
		check_monday = (CheckBox) findViewById(R.id.check_monday);
		check_tuesday = (CheckBox) findViewById(R.id.check_tuesday);
		check_wednesday = (CheckBox) findViewById(R.id.check_wednesday);
		check_thursday = (CheckBox) findViewById(R.id.check_thursday);
		check_friday = (CheckBox) findViewById(R.id.check_friday);
		check_saturday = (CheckBox) findViewById(R.id.check_saturday);
		check_sunday = (CheckBox) findViewById(R.id.check_sunday);
		img_set = (ImageView) findViewById(R.id.img_set);
		img_back = (ImageView) findViewById(R.id.img_back);


	}
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
		// A new receiver is created on each start. It listens for the system-dialog close
		// broadcast, which is sent when the home key is pressed, and for screen-off.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onStop() {
		System.out.println("onStop");
		// Unregisters the receiver created in the matching onStart, before the superclass stops
		// the activity.
		if(mHomeKeyBroadcastReceiver!=null){
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added to the ExitApplication registry.
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so it behaves like the back image and returns
		// RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Returns false for every key, including back after finishing, so none of them is reported
		// as handled.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
