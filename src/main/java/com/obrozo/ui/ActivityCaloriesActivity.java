/*
 * Shows one day's calorie data: an hourly bar chart, a ring whose arc fills with the share of the
 * calorie goal reached, and day totals for steps, distance, active time and sleep. onCreate calls
 * init to bind views and open the preferences, wires the listeners, then loads the date list from
 * DataManager and, if there is any, builds the chart for index 0 and calls refreshUIValue. The
 * arrow buttons move index through dateArr, rebuild the chart and refresh the labels. Dragging the
 * rel layout shows the value of the hour column under it. Index 0 reads today's figures from
 * preferences, other indexes ask DataManager, and the ring is built from bitmaps by PorterDuff
 * masking.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.AChartUtil;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.PaserUtil;
import com.obrozo.util.SalesStackedBarChart;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity中创建的图表
 */
@SuppressLint("ClickableViewAccessibility")
public class ActivityCaloriesActivity extends CommonActivity {
	 TextView dateTv ,zuoTv,zhongTv,youTv,secondTimeTv, fouthTimeTv;
	 TextView titleTv,caloriesPercentTv, dayTotalStepTv,stepBottomTv, caloBottomTv,dayTotalDistTv;
	 TextView dayTotalCaloTv, dayTotalSleepTv, dayTotalActiveTv;
	 /**
	  * but_next moves toward index 0 and but_previs toward higher indexes of dateArr; the other
	  * four switch screens.
	  */
	 private ImageView but_next, but_previs,  but_back, but_dist, but_step, but_sleep, but_activeTime;
	 ImageView circleImageRight;
	 /**
	  * The four ring bitmaps from the latest drawCircle(float) call are kept in fields so recle1
	  * can recycle them; they stay null until that method first runs.
	  */
	 Bitmap sourceBitmapRight,targetBitmapRight;
	 Bitmap endBitmapRight,ringBitmapRight;
	 private ImageView circleImage;
	 private LinearLayout lin;
	 private RelativeLayout rel;
	 private TextView tv_info;
	 private View view;
	 /**
	  * Distance between the finger's raw X and the dragged view's left margin at ACTION_DOWN, so
	  * later moves keep the same grab point instead of jumping the view's edge to the finger.
	  */
	 private int _xDelta;
	 
	 /**
	  * Dates as "yyyy-MM-dd" strings from DataManager; refreshUIValue treats position 0 as the
	  * current day and reads live preference values for it.
	  */
	 ArrayList<String> dateArr;
	 /**
	  * Position in dateArr of the day on screen; the arrow handlers keep it between 0 and size
	  * minus 1.
	  */
	 int index = 0;
	 boolean back_button_isclick = false;
	 boolean imgback_button_isclick = false;
	 private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	 private static final String FILENAME = "obrozo";
	 SharedPreferences share;
	 SharedPreferences.Editor editor;
	 /**
	  * df renders the on-screen date as " MMM dd " with surrounding spaces; format parses dateArr
	  * entries.
	  */
	 DateFormat df ;
	 SimpleDateFormat format ;
	 private DataManager dataManager;
	 /**
	  * Hourly calorie values of the day on screen, replaced from getHourArr before each chart
	  * build; the drag handler reads entries 0 to 23, and init starts it empty, so a drag with no
	  * data finds size 0.
	  */
	 ArrayList<Double> hoursCaloriesArr;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("activity onCreate", "activity onCreate-----------");
		setContentView(R.layout.activity_calories_view);
		// init must run before setLinster and refreshUIValue, because it binds every view and
		// opens the share preferences they read.
		init();
		// Registers with ExitApplication; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);
		setLinster();
		
		// setLinster already ran, but its click listeners only reach dataManager when they fire,
		// after onCreate has finished.
		dataManager = new DataManager(this);
		dateArr = new ArrayList<String>();
		dateArr = dataManager.getDateArr();
		
		// Seeds the sleep label from StateTracker; when there is data, refreshUIValue overwrites
		// it from the sleep database.
		dayTotalSleepTv.setText(StateTracker.getSleep_time());//sleep
		
		// With data, index 0 is shown, and getHourArr runs before getMaxHourStepInOneDay and
		// before refreshUIValue, whose DataManager totals take no date argument.
		if(dateArr.size()>0){//has data
			hoursCaloriesArr = dataManager.getHourArr(dateArr.get(index), "calories");
		    view = new SalesStackedBarChart().execute1(ActivityCaloriesActivity.this, hoursCaloriesArr, dataManager.getMaxHourStepInOneDay(), Color.rgb(255, 60, 140));
		    lin.addView(view);
			refreshUIValue();
		}else{
			
		// Without data, only distance is filled, from the stored distance_value string. isunits
		// defaults to true and picks yards below 1610 or miles otherwise; in metric, values below
		// 1000 are shown as stored with "m", and larger ones are converted to km.
		if(share.getBoolean("isunits", true)){
			if(Double.parseDouble(share.getString("distance_value", "0")) < 1610){
				dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")) +"yd");//distance
        	}else{
        		dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")) +"mi");//distance
        	}
		}else{
			if(Double.parseDouble(share.getString("distance_value", "0")) < 1000){
				dayTotalDistTv.setText(""+share.getString("distance_value", "0") +"m");//distance
				  
			}else{
				dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")) +"km");//distance
			}
		}
		}
		
		Log.e("activity onCreate", "activity onCreate end!!!!!!-----------");
	}
	
	public void drawCircle(){
//		透过使用PorterDuffXferMode,能处理Bitmap间透明部分的交错
		Bitmap sourceBitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.progress_activity2);
		Bitmap targetBitmapLeft = getImageArc(sourceBitmapLeft);
	    Bitmap endBitmapLeft =getImageEnd(sourceBitmapLeft);
	    Bitmap ringBitmap = addImage(targetBitmapLeft,endBitmapLeft);
	    circleImage.setImageBitmap(ringBitmap);
	}
	
	
	
	/**
	 * Draws the calorie ring for a fraction from 0 to 1 of the goal: the arc mask and the rotated
	 * end cap are both built from progress_calories_1 and merged by addImage. At 0 circleImage is
	 * hidden, otherwise it gets the merged ring; the bitmaps are built in both cases and kept for
	 * recle1.
	 */
	public void drawCircle(float right_f){
//		透过使用PorterDuffXferMode,能处理Bitmap间透明部分的交错
		sourceBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.progress_calories_1);
        targetBitmapRight = getImageArc(sourceBitmapRight,right_f);
        endBitmapRight =getImageEnd(sourceBitmapRight,right_f);
        ringBitmapRight = addImage(targetBitmapRight,endBitmapRight);
        if(right_f == 0){
        	circleImage.setVisibility(View.GONE);
        }else{
        	circleImage.setImageBitmap(ringBitmapRight);
        	circleImage.setVisibility(View.VISIBLE);
        }
	}

	
	
	
	
	/**
	 * Fills every day label for dateArr.get(index), so dateArr must be non-empty and index must
	 * already point at the day being shown. Index 0 takes steps, calories, distance and active
	 * time from preferences; other days use dataManager's date-less totals, which follow the
	 * getHourArr call each caller makes just before.
	 */
	public void refreshUIValue(){
	
        dayTotalStepTv.setText(share.getString("step_value", "0") + " Steps");//current in day step
		// The goal string defaults to "2000" and is parsed as an int for both percent
		// calculations.
		String caloriesGoal =  share.getString("total_calories", "2000");
		
		if(index == 0){//current day
			dayTotalCaloTv.setText(share.getString("calories_value", "0") +"kcal");//current in day calories  
			
			if(share.getBoolean("isunits", true)){
				if(Double.parseDouble(share.getString("distance_value", "0")) < 1610){
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")) +"yd");//distance
	        	}else{
	        		dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")) +"mi");//distance
	        	}
			}else{
				if(Double.parseDouble(share.getString("distance_value", "0")) < 1000){
					dayTotalDistTv.setText(""+share.getString("distance_value", "0") +"m");//distance
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")) +"km");//distance
				}
			}
	        
	    	dayTotalStepTv.setText(share.getString("step_value", "0") + " Steps");//current in day step
			
	    	dayTotalActiveTv.setText(share.getString("active_time", "0"));
	    	// Integer percent of the goal: for example 1500 kcal of 2000 gives 1500*100/2000 = 75;
	    	// values above the goal are capped to 100 below, so the ring never passes a full turn.
	    	int percent = Integer.parseInt(share.getString("calories_value", "0"))*100/Integer.parseInt(caloriesGoal);
			if(percent>100){
				percent =100;
			}
			
			caloriesPercentTv.setText(percent + "%");
			// The ring gets the capped percent as a fraction, so 40 becomes 0.4, a 144-degree
			// sweep, and 0 hides the ring.
			drawCircle((float)(percent/100.0));
		
		}
		else{
			// The stored total is truncated to an int for the label.
			dayTotalCaloTv.setText((int)(dataManager.getOneDayTotalCalories()) +"kcal");//calories of the selected day
			
			if(share.getBoolean("isunits", true)){
				// Same unit choice as for today, applied to getOneDayTotalDistance: imperial below
				// 1610 uses yd, otherwise mi; metric below 1000 shows whole metres, otherwise km.
				if(Double.parseDouble(String.valueOf((dataManager.getOneDayTotalDistance()))) < 1610){
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", String.valueOf((dataManager.getOneDayTotalDistance())))+"yd");//distance
	        	}else{
	        		dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", String.valueOf((dataManager.getOneDayTotalDistance())))+"mi");//distance
	        	}
			}else{
				if(Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance())) < 1000){
					dayTotalDistTv.setText(String.valueOf((int)dataManager.getOneDayTotalDistance())+"m");//distance
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", String.valueOf((dataManager.getOneDayTotalDistance())))+"km");//distance
				}
			}
			
	    	dayTotalStepTv.setText((int)dataManager.getOneDayTotalStep()+" Steps");//steps of the selected day
			
	    	// Active time for a past day comes from that date's walk and run records instead of
	    	// preferences.
	    	setActiveTime();
	    	
			// The cast applies to the total before multiplying, so 1499.8 kcal of 2000 gives
			// 1499*100/2000 = 74.
			int percent = (int) (dataManager.getOneDayTotalCalories())*100/Integer.parseInt(caloriesGoal);
			if(percent>100){
				percent =100;
			}
			
			caloriesPercentTv.setText(percent + "%");
			// The ring fraction here is the day's calories divided by the goal as a double, capped
			// at 1 like the label. For example, 1500/2000 = 0.75 gives a 270-degree arc.
			drawCircle((float)Math.min(1, dataManager.getOneDayTotalCalories()/Integer.parseInt(caloriesGoal)));
		
			
		}
		
		// Sleep is read for every day, index 0 included, so the StateTracker value set in onCreate
		// is replaced once data exists.
		ArrayList<String> sleepTimeDateArr = dataManager.getSleepDBTimeArray();
		if(sleepTimeDateArr.size()==0){
			dayTotalSleepTv.setText("0h0m");//sleep
		}else{
			// The night that ended on the day on screen; a day without one shows 0h0m.
			dataManager.calculateSleepTime(dateArr.get(index), null);
			// The result is treated as minutes and split into hours and remainder; for example 455
			// shows as 7h35m.
			int times= dataManager.getTotalEndTime();
			int h = times/60;
			int min = times%60;
			dayTotalSleepTv.setText(h+"h"+min+"m");//sleep
		}
		// Reformats the "yyyy-MM-dd" key as " MMM dd "; on a ParseException the date label keeps
		// its previous text.
		try {
			Date date =format.parse(dateArr.get(index));
			String dateStr = df.format(date);
			dateTv.setText(dateStr);//current in day date
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sums walk and run time for dateArr.get(index) as seconds, rounding each to the nearest whole
	 * second by adding 0.5 before the int cast. For example 1800.4 and 3629.7 become 1800 and
	 * 3630, total 5430, shown as 5430/3600 = 1h and 1830/60 = 30m.
	 */
	public void setActiveTime(){
		String dateStr = dateArr.get(index);
		
		int walkTime = (int) (dataManager.calculateActiveTime(dateStr, "walk")+0.5);
		int runtime = (int) (dataManager.calculateActiveTime(dateStr, "run")+0.5);
		dayTotalActiveTv.setText((walkTime+runtime)/3600 + "h" + (walkTime+runtime)%3600/60+"m");
	}
	
	/**
	 * Wires the two day arrows, the drag-to-inspect touch handler on rel, the back button and four
	 * buttons that switch to other screens.
	 */
	public void setLinster() {
		// 递减天数
				but_next.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// At index 0 this only logs. Otherwise the chart is built for index-1
						// before index is decremented, and refreshUIValue runs after the
						// decrement, since it reads dateArr.get(index).
						if (index - 1 < 0) {
							Log.e("", "no laster data----");
						} else {
							Log.e("display ",dateArr.get(index -1)+"  data");
							// Removes the old chart so lin holds one chart at a time.
							lin.removeAllViews();
							
							hoursCaloriesArr = dataManager.getHourArr(dateArr.get(index -1), "calories");
							view = new SalesStackedBarChart().execute1(ActivityCaloriesActivity.this, hoursCaloriesArr, dataManager.getMaxHourStepInOneDay(), Color.rgb(255, 60, 140));
						    index--;
						  lin.addView(view);
						  refreshUIValue();
						}
						
					}
				});
			
				// 递增天数
				but_previs.setOnClickListener(new View.OnClickListener() {
					 @Override
						public void onClick(View v) {
							// Stops at the last date in dateArr; the same rebuild order applies,
							// with index incremented before refreshUIValue.
							if (index + 1 >= dateArr.size()) {
								Log.e("", "no more previous data----");
							} else {
								Log.e("display ",dateArr.get(index+1)+"  data");
								lin.removeAllViews();
								
								hoursCaloriesArr = dataManager.getHourArr(dateArr.get(index +1), "calories");
								view = new SalesStackedBarChart().execute1(ActivityCaloriesActivity.this, hoursCaloriesArr, dataManager.getMaxHourStepInOneDay(), Color.rgb(255, 60, 140));
							   lin.addView(view);
							   index++;
							   refreshUIValue();
							}
							
						}
				});
				
				// Drags rel sideways and shows in tv_info the calorie value of the hour column
				// under its left edge.
				rel.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Raw screen X is used so the reading does not shift as the view itself
						// moves under the finger.
						final int X = (int) event.getRawX();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
							
							_xDelta = X - lParams.leftMargin;
							break;
							
						case MotionEvent.ACTION_MOVE:
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
							// The new left margin is clamped to 0..950 pixels; for example a
							// finger at raw X 1000 with _xDelta 30 gives 970, which becomes 950.
							int left = X - _xDelta;
							Log.w("left",String.valueOf(left));
							if(left<0){
								left =0;
							}
							if(left>950){
								left =950;
							}
							layoutParams.leftMargin = left;
							layoutParams.topMargin = 0;
							layoutParams.rightMargin = -250;
							layoutParams.bottomMargin = 0;
							
							// Start X 6, column width 32 and bar space 6 are set on each move,
							// just before the getColumnarX lookups below.
							AChartUtil.setStartX(6);
							AChartUtil.setColumnarWidth(32);
							AChartUtil.setBarSpace(6);
							
							// Columns 1 to 24 are the hours of the day, and column n shows element
							// n-1 of hoursCaloriesArr truncated to an int. A position inside no column
							// shows "0".
							if(left <= AChartUtil.getColumnarX(1,"1") & left > AChartUtil.getColumnarX(1,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(0).toString())));
								}
								
							}else if(left <= AChartUtil.getColumnarX(2,"1") & left > AChartUtil.getColumnarX(2,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(1).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(3,"1") & left > AChartUtil.getColumnarX(3,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(2).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(4,"1") & left > AChartUtil.getColumnarX(4,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(3).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(5,"1") & left > AChartUtil.getColumnarX(5,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(4).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(6,"1") & left > AChartUtil.getColumnarX(6,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(5).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(7,"1") & left > AChartUtil.getColumnarX(7,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(6).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(8,"1") & left > AChartUtil.getColumnarX(8,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(7).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(9,"1") & left > AChartUtil.getColumnarX(9,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(8).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(10,"1") & left > AChartUtil.getColumnarX(10,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(9).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(11,"1") & left > AChartUtil.getColumnarX(11,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(10).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(12,"1") & left > AChartUtil.getColumnarX(12,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(11).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(13,"1") & left > AChartUtil.getColumnarX(13,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(12).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(14,"1") & left > AChartUtil.getColumnarX(14,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(13).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(15,"1") & left > AChartUtil.getColumnarX(15,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(14).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(16,"1") & left > AChartUtil.getColumnarX(16,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(15).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(17,"1") & left > AChartUtil.getColumnarX(17,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(16).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(18,"1") & left > AChartUtil.getColumnarX(18,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(17).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(19,"1") & left > AChartUtil.getColumnarX(19,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(18).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(20,"1") & left > AChartUtil.getColumnarX(20,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(19).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(21,"1") & left > AChartUtil.getColumnarX(21,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(20).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(22,"1") & left > AChartUtil.getColumnarX(22,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(21).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(23,"1") & left > AChartUtil.getColumnarX(23,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(22).toString())));
								}
							}else if(left <= AChartUtil.getColumnarX(24,"1") & left > AChartUtil.getColumnarX(24,"0")){
								if(hoursCaloriesArr.size()>0){
									tv_info.setText(String.valueOf((int)Double.parseDouble(hoursCaloriesArr.get(23).toString())));
								}
							}else {
								tv_info.setText("0");
							}
							// The updated params are applied only on ACTION_MOVE; ACTION_DOWN just
							// records _xDelta.
							v.setLayoutParams(layoutParams);
							break;
						}
						// Returning true consumes ACTION_DOWN, so the view keeps receiving the
						// MOVE events that follow in the gesture.
						return true;
					}
				});
				// calories界面返回
				but_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgback_button_isclick = true;
						finish();
					}
				});


				// Each of the four screen buttons starts its activity and then finishes this one,
				// so going back from the new screen does not return here.
				but_dist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCaloriesActivity.this, ActivityDistanceActivity.class);
						startActivity(intent);
						finish();
					}
				});
				but_step.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCaloriesActivity.this, ActivityStepActivity.class);
						startActivity(intent);
						finish();
					}
				});
				but_sleep.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCaloriesActivity.this, SleepActivity.class);
						startActivity(intent);
						finish();
					}
				});
				but_activeTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCaloriesActivity.this, ActiveTimeActivity.class);
				
						startActivity(intent);
						finish();
					}
				});
		
	}

	/**
	 * Binds views and state. It must run after setContentView, because findViewById searches that
	 * layout, and before anything reads share or the views.
	 */
	public void init() {

		// These private preferences hold today's step, calorie, distance and active-time strings,
		// plus the isunits flag and the calorie goal read by refreshUIValue.
		share =super.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    	editor = share.edit();
		// One font loaded from assets is applied to the date, title, percent, total and bottom
		// labels.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/steelfishrg.ttf");
		circleImage = (ImageView) findViewById(R.id.circleImage);
		lin = (LinearLayout)findViewById(R.id.lin);
		but_next = (ImageView) findViewById(R.id.but_next);
		but_previs = (ImageView) findViewById(R.id.but_previs);
		but_back = (ImageView) findViewById(R.id.but_back);
		but_dist = (ImageView) findViewById(R.id.img_distance);
		but_step = (ImageView) findViewById(R.id.img_steps);
		but_sleep = (ImageView) findViewById(R.id.img_sleep);
		but_activeTime = (ImageView) findViewById(R.id.img_activity_time);
		rel = (RelativeLayout)findViewById(R.id.rel);
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		
		 dateTv = (TextView) findViewById(R.id.date_tv);
		 dateTv.setTypeface(fontFace);
		 titleTv = (TextView) findViewById(R.id.title_tv);
		 titleTv.setTypeface(fontFace);
		 caloriesPercentTv = (TextView) findViewById(R.id.calories_percent);
		 caloriesPercentTv.setTypeface(fontFace);
		 dayTotalStepTv = (TextView) findViewById(R.id.day_total_step);
		 dayTotalCaloTv = (TextView) findViewById(R.id.day_total_calo);
		 dayTotalSleepTv = (TextView) findViewById(R.id.day_total_sleep);
		 dayTotalActiveTv = (TextView) findViewById(R.id.day_total_active);
		 dayTotalDistTv = (TextView) findViewById(R.id.day_total_dist);
		 stepBottomTv = (TextView) findViewById(R.id.steps_bottom);
	    caloBottomTv = (TextView) findViewById(R.id.calo_bottom);
	    
		 dayTotalDistTv.setTypeface(fontFace);
		 stepBottomTv.setTypeface(fontFace);
		 caloBottomTv.setTypeface(fontFace);
		 
		 dayTotalStepTv.setTypeface(fontFace);
		 dayTotalCaloTv.setTypeface(fontFace);
		 dayTotalSleepTv.setTypeface(fontFace);
		 dayTotalActiveTv.setTypeface(fontFace);
		 
		 zuoTv = (TextView) findViewById(R.id.zuo_tv);
		 zhongTv = (TextView) findViewById(R.id.zhong_tv);
		 youTv = (TextView) findViewById(R.id.you_tv);
		 secondTimeTv = (TextView) findViewById(R.id.secondTime_tv);
		 fouthTimeTv = (TextView) findViewById(R.id.fouthTime_tv);
		
		 zuoTv.setTypeface(fontFace);
		 zhongTv.setTypeface(fontFace);
		 youTv.setTypeface(fontFace);
		 secondTimeTv.setTypeface(fontFace);
		 fouthTimeTv.setTypeface(fontFace);
		 
		// Both formats use the default locale, so month names in df follow the device language.
		df = new  SimpleDateFormat(" MMM dd " ,Locale.getDefault());
		format = new SimpleDateFormat ("yyyy-MM-dd",Locale.getDefault());
		hoursCaloriesArr = new ArrayList<Double>();
	}

	/**
	 * Clips the source image to a filled 90-degree wedge starting at 12 o'clock: drawArc with
	 * useCenter true paints the wedge in the default paint, then SRC_IN keeps source pixels only
	 * where the wedge is opaque.
	 */
	public Bitmap getImageArc(final Bitmap bitmap) {
	        int width = bitmap.getWidth();
	        int height=bitmap.getHeight();
	        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        Paint paint = new Paint();
	        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        RectF rectF = new RectF(rect);
	        canvas.drawArc(rectF, 270, 90, true, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, 0, 0, paint);
			return output;
	 
	}
	
	/**
	 * Draws progress_activity3 rotated 90 degrees about the source's centre, then SRC_ATOP paints
	 * the source only over the cap's pixels, so the cap takes the source's colours and the rest
	 * stays transparent.
	 */
	public Bitmap getImageEnd(final Bitmap bitmap) {
	        int width = bitmap.getWidth();
	        int height=bitmap.getHeight();
	        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        Paint paint = new Paint();
	        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.progress_activity3);
	        Matrix matrix = new Matrix();
	        matrix.setRotate(90, bitmap.getWidth()/2, bitmap.getHeight()/2);
	        canvas.drawBitmap(bmp, matrix, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	        canvas.drawBitmap(bitmap, 0, 0, paint);
			return output;
	 
	}
	 
	
	/**
	 * Overlays the end cap on the arc: the cap is drawn first, and DST_OVER puts the arc behind
	 * existing pixels, so the cap stays on top where they overlap. The output takes the arc
	 * bitmap's size.
	 */
	public Bitmap addImage(final Bitmap bitmap,Bitmap endBitmap) {
        int width = bitmap.getWidth();
        int height=bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        canvas.drawBitmap(endBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
	
	
	/**
	 * Same clipping as the 90-degree version, with a sweep of progress*360 from 12 o'clock; for
	 * example 0.25 gives 90 degrees and 1 a full disc.
	 */
	public Bitmap getImageArc(final Bitmap bitmap, float progress) {
        int width = bitmap.getWidth();
        int height=bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        
        // 360度
        float sweep = progress*360;
        canvas.drawArc(rectF, 270, sweep, true, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
 
}

/**
 * Turns the cap to the arc's end: the rotation is progress*360-1 degrees about the source's
 * centre, so 0.5 gives 179 degrees; SRC_ATOP then colours the cap with the source.
 */
public Bitmap getImageEnd(final Bitmap bitmap,float progress) {
        int width = bitmap.getWidth();
        int height=bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.progress_activity3);
        Matrix matrix = new Matrix();
        // 旋转
        matrix.setRotate(progress*360-1, bitmap.getWidth()/2, bitmap.getHeight()/2);
        canvas.drawBitmap(bmp, matrix, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
 
}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
		// 注册home键服务和锁屏服务
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);

	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		if(mHomeKeyBroadcastReceiver != null){
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}
	
	
	
	/**
	 * Recycles the four ring bitmaps kept by drawCircle(float), skipping any already recycled.
	 * drawCircle(float) must have run first, since the fields start null.
	 */
	public void recle1(){
		//回收位图
		if(!sourceBitmapRight.isRecycled()){
			sourceBitmapRight.recycle();
		}
		if(!targetBitmapRight.isRecycled()){
			targetBitmapRight.recycle();
		}
		if(!endBitmapRight.isRecycled()){
			endBitmapRight.recycle();
		}
		if(!ringBitmapRight.isRecycled()){
			ringBitmapRight.recycle();
		}
		
	}

	@Override
	protected void onDestroy() {
	
		// Drops the chart view, asks the VM for a collection and leaves ExitApplication's list
		// before the superclass teardown.
		lin.removeAllViews();
		 System.gc();
		//activity 管理器中 移除
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	
	// 监听按返回键

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{     
		 // Back sets back_button_isclick and finishes; false is returned for every key, so the
		 // event is reported as not handled.
		 if (keyCode == KeyEvent.KEYCODE_BACK)                                                 // 返回键
	         {    
			 back_button_isclick = true;
	             finish();
	        }               
		return false;   

	}
	
	@Override
	protected void onResume() {
		
		// Only the superclass runs here; the labels are filled in onCreate and by the arrow
		// handlers, not on resume.
		super.onResume();
	}
	
	
	
	
}
