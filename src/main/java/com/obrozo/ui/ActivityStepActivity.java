/*
 * Shows one day's step activity: an hourly step bar chart, a ring for progress toward the step
 * goal, and daily totals for steps, calories, distance, sleep and active time. onCreate runs init
 * to find views and formats, then setLinster to attach handlers, then loads the date list from
 * DataManager and, if any dates exist, draws the chart for index 0 and calls refreshUIValue. The
 * field index selects the displayed entry of dateArr. The two arrow buttons move it, rebuild the
 * chart and call refreshUIValue, which fills every label and calls drawCircle(float) to rebuild
 * the ring bitmap. Dragging the slider layout finds the hourly bar it sits over and shows that
 * hour's steps from hoursStepArr.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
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
 * The lint suppression covers the slider touch listener in setLinster, which handles drags itself
 * and returns true without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ActivityStepActivity extends CommonActivity {
	
	/**
	 * Chart view currently held by lin; it is replaced whenever the displayed date changes.
	 */
	private View view1;
	TextView  stepPercentTv,dayTotalStepTv,dayTotalCaloTv,dayTotalSleepTv,
	                 dayTotalActiveTv,dayTotalDistTv,titleTv,dateTv,stepBottomTv,caloBottomTv;
	SimpleDateFormat format;
	DateFormat df;
	TextView zuoTv,zhongTv,youTv,secondTimeTv,fouthTimeTv;
	ArrayList<String> dateArr;
	private DataManager dataManager;
	/**
	 * Position of the displayed date in dateArr. refreshUIValue treats 0 as the current day and
	 * reads it from preferences; the arrow buttons keep it within 0..dateArr.size()-1.
	 */
	int index = 0;
	/**
	 * Hourly step values of the displayed date, read by position in the slider lookup. init gives
	 * it an empty list, so the slider's size check works before any date is loaded.
	 */
	ArrayList<Double> hoursStepArr ;
	private ImageView but_next,but_previs,but_back,but_calo,but_dist,but_sleep,circleImage;
	ImageView circleImageRight;
	private ImageView but_activeTime;
    private RelativeLayout rel;
    private LinearLayout lin;
    SharedPreferences share;
	SharedPreferences.Editor editor;
    private TextView tv_info;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("activity onCreate","activity onCreate-----------");
		setContentView(R.layout.activity_step_view);
		// init must run right after setContentView and before setLinster, because it looks up the
		// views the listeners are attached to.
		init();
		ExitApplication.getInstance().addActivity(this);
		// The listeners only use dataManager when they fire, so it can be created after they are
		// attached.
		setLinster();
		dataManager = new DataManager(ActivityStepActivity.this);
		dateArr = new ArrayList<String>();
		dateArr = dataManager.getDateArr();
		// The sleep label first gets the StateTracker value; when dates exist, refreshUIValue
		// overwrites it from the sleep records.
		dayTotalSleepTv.setText(StateTracker.getSleep_time());
		if (dateArr.size() > 0) {
			// getMaxHourStepInOneDay and the one-day totals in refreshUIValue take no date. Every
			// caller in this class first loads the hour array for the date it is about to show.
			hoursStepArr = dataManager.getHourArr(dateArr.get(index), "step");
			SalesStackedBarChart sb = new SalesStackedBarChart();
			// execute1 builds the bar chart from the hourly values and the day's largest hourly
			// value, in the accent colour rgb(0,190,255).
			view1 = sb.execute1(ActivityStepActivity.this, hoursStepArr,
					dataManager.getMaxHourStepInOneDay(),
					Color.rgb(0, 190, 255));
			lin.addView(view1);
            refreshUIValue();

		}else{
			// With no stored dates there is no chart and no refreshUIValue call; only distance is
			// filled, from the distance_value preference. isunits (default true) picks yards or
			// miles: for example, 1500 gives yards and 1700 gives miles. Otherwise metres or
			// kilometres are used.
			if(share.getBoolean("isunits",true)){
				if(Double.parseDouble(share.getString("distance_value", "0"))<1610){
					dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")))).append("yd").toString());
				}else{
					dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")))).append("mi").toString());
				}
			}else{
				if(Double.parseDouble(share.getString("distance_value", "0"))<1000){
					// Below 1000 the stored metric string is shown as is; for example, "800" shows
					// "800m" with no conversion.
					dayTotalDistTv.setText(new StringBuilder(String.valueOf(share.getString("distance_value", "0"))).append("m").toString());
				}else{
					dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")))).append("km").toString());
		        }
				}
            }
		
		Log.e("activity onCreate","activity onCreate end!!!!!!-----------");
	}
	
	/**
	 * Builds a fixed quarter ring. getImageArc keeps the top-right 90-degree wedge of
	 * progress_activity2, getImageEnd places the end-cap image rotated 90 degrees, and addImage
	 * layers the cap over the arc. Unlike drawCircle(float), it keeps no bitmaps in fields.
	 */
	public void drawCircle() {
	     Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_activity2);
	
	     Bitmap targetBitmapLeft = getImageArc(sourceBitmap);
		 Bitmap endBitmapLeft = getImageEnd(sourceBitmap);
		 Bitmap ringBitmap = addImage(targetBitmapLeft, endBitmapLeft);
		 circleImage.setImageBitmap(ringBitmap);
     }
	
	/**
	 * Pieces of the last progress ring. They are kept as fields so recle1 can recycle them, and
	 * each drawCircle(float) call overwrites them.
	 */
	Bitmap sourceBitmapRight,targetBitmapRight,endBitmapRight,ringBitmapRight;
	/**
	 * Draws the progress ring for a fraction right_f of the goal, from 0 to 1. The arc sweeps
	 * 360*right_f degrees clockwise from the top, with the cap at its end; for example, 0.25 gives
	 * a quarter arc ending at three o'clock. At exactly 0 the arc is empty and the view is hidden,
	 * so only a cap is never shown.
	 */
	public void drawCircle(float right_f) {
		sourceBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.progress_step_1);
		targetBitmapRight = getImageArc(sourceBitmapRight,right_f);
		endBitmapRight = getImageEnd(sourceBitmapRight,right_f);
		ringBitmapRight = addImage(targetBitmapRight, endBitmapRight);
		if(right_f==0){
			circleImage.setVisibility(View.GONE);
		}else{
		    circleImage.setImageBitmap(ringBitmapRight);
		    circleImage.setVisibility(View.VISIBLE);
		    }
		
	}
	/**
	 * Fills every label for dateArr.get(index), so index must already point at the date whose
	 * chart is shown. Index 0 takes calories, distance, steps and active time from preferences.
	 * Other indices compute them from DataManager.
	 */
	public void refreshUIValue(){
		 
		ArrayList<String>sleepTimeDateArr = dataManager.getSleepDBTimeArray();
		// The sleep figure is the night that ended on the date index points at.
		if(sleepTimeDateArr.size()==0){
			dayTotalSleepTv.setText("0h0m");
		}else{
             // Sleep minutes come from calculateSleepTime for the shown date, then
             // getTotalEndTime; for example, 135 minutes shows "2h15m". With no sleep records the
             // label reads "0h0m".
             dataManager.calculateSleepTime(dateArr.get(index), null);
             int times = dataManager.getTotalEndTime();
             int h = times/60;
             int min = times%60;
			 dayTotalSleepTv.setText(new StringBuilder(String.valueOf(h)).append("h").append(min).append("m").toString());
			}
	
		// The stored "yyyy-MM-dd" date is reparsed into the " MMM dd " label form in the device
		// locale. On a parse failure the trace is printed and the label keeps its previous text.
		try {
			Date date = format.parse(dateArr.get(index));
			dateTv.setText(df.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Current day: totals come from the preference values, with the same distance unit choice
		// as in onCreate.
		if(index==0){
			dayTotalCaloTv.setText(new StringBuilder(String.valueOf(share.getString("calories_value", "0"))).append("kcal").toString());
		if(share.getBoolean("isunits",true)){
			if(Double.parseDouble(share.getString("distance_value", "0"))<1610){
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")))).append("yd").toString());
			}else{
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")))).append("mi").toString());
			}
		}else{
			if(Double.parseDouble(share.getString("distance_value", "0"))<1000){
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(share.getString("distance_value", "0"))).append("m").toString());
			}else{
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")))).append("km").toString());
	        }
			}
		
		dayTotalStepTv.setText(new StringBuilder(String.valueOf(share.getString("step_value", "0"))).append(" Steps").toString());
		
		
		// Active time here is the stored preference text; other days are formatted by
		// setActiveTime.
		dayTotalActiveTv.setText(share.getString("active_time", "0"));
		/**draw circle*/
		String stepGoal = share.getString("total_step", "3000");
		Log.e("stepGoal===", stepGoal);
		String s=(share.getString("step_value", "0"));
		// Integer division truncates: 2999 steps of a 3000 goal gives 99, and 4500 gives 150,
		// which is capped to 100. Both preferences must hold integer text for parseInt.
		int percent=Integer.parseInt(s)*100/Integer.parseInt(stepGoal);
		if(percent>100){
			percent = 100;
		}
		stepPercentTv.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
		System.out.println("ssss:"+(percent/100.0));
		// The ring gets the truncated percent as a fraction, so it moves in whole-percent steps.
		drawCircle((float) (percent/100.0));
		}else{
		// Other days: the totals are computed by DataManager and truncated to int for display.
		dayTotalCaloTv.setText(new StringBuilder(String.valueOf((int)dataManager.getOneDayTotalCalories())).append("kcal").toString());

		if(share.getBoolean("isunits",true)){
			if(Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance()))<1610){
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("yd", String.valueOf(dataManager.getOneDayTotalDistance())))).append("yd").toString());
			}else{
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("mi", String.valueOf(dataManager.getOneDayTotalDistance())))).append("mi").toString());
			}
		}else{
			if(Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance()))<1000){
				// Short metric distances are truncated to whole metres before the unit is
				// appended.
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(String.valueOf((int)dataManager.getOneDayTotalDistance()))).append("m").toString());
			}else{
				dayTotalDistTv.setText(new StringBuilder(String.valueOf(PaserUtil.convertToDisplayUnit("km", String.valueOf(dataManager.getOneDayTotalDistance())))).append("km").toString());
	        }
			}
		
		dayTotalStepTv.setText(new StringBuilder(String.valueOf((int)dataManager.getOneDayTotalStep())).append(" Steps").toString());
		// Active time for other days is computed from the walk and run records of that date.
		setActiveTime();
		String stepGoal = share.getString("total_step", "3000");
		Log.e("stepGoal===", stepGoal);
		// The (int) cast applies to the total before multiplying; for example, 1550.7 steps become
		// 1550, which gives 51% of 3000.
		int percent=(int)dataManager.getOneDayTotalStep()*100/Integer.parseInt(stepGoal);
		if(percent>100){
			percent = 100;
		}
		stepPercentTv.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
		/**draw circle*/
		drawCircle((float) Math.min(1, dataManager.getOneDayTotalStep()/Integer.parseInt(stepGoal)));
		}
		}
	/**
	 * Sums the walk and run durations for the shown date, each rounded to the nearest unit by
	 * adding 0.5 before truncation. The formatting treats the sum as seconds: 3725 gives "1h2m",
	 * and leftover seconds are dropped.
	 */
	public void setActiveTime(){
		String dateStr = dateArr.get(index);
		int walkTime = (int)(dataManager.calculateActiveTime(dateStr, "walk")+0.5);
		int runtime = (int)(dataManager.calculateActiveTime(dateStr, "run")+0.5);
		dayTotalActiveTv.setText(new StringBuilder(String.valueOf((walkTime+runtime)/3600)).append("h").append((walkTime+runtime)%3600/60).append("m").toString());
		}
	/**
	 * Attaches every click and touch handler. All the views come from init, so init must run
	 * first.
	 */
	public void setLinster(){
		
		
		// Moves to index-1 and does nothing at index 0. The chart is built for the target date
		// before index changes. refreshUIValue runs only after index is updated, so the labels
		// match the new chart.
		but_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(index-1<0){
					Log.e("", "no laster data----");
				}else{
					Log.e("display ", dateArr.get(index-1)+"  data");
					// Clears the old chart so lin only ever holds the chart of the displayed date.
					lin.removeAllViews();
				    hoursStepArr = dataManager.getHourArr(dateArr.get(index-1), "step");
				    SalesStackedBarChart sb = new SalesStackedBarChart();
				    view1 = sb.execute1(ActivityStepActivity.this, hoursStepArr, dataManager.getMaxHourStepInOneDay(), Color.rgb(0, 190, 255)); 	
				    index--;
				
		            lin.addView(view1);
		            refreshUIValue();
				}
			}
		});
		
		// Moves to index+1 and stops at the last entry of dateArr. The chart is built from index+1
		// before index itself is incremented.
		but_previs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(index+1>=dateArr.size()){
					Log.e("", "no more previous data----");
				}else{
					Log.e("display ", dateArr.get(index+1)+"  data");
					lin.removeAllViews();
					hoursStepArr = dataManager.getHourArr(dateArr.get(index+1), "step");
					SalesStackedBarChart sb = new SalesStackedBarChart();
					view1 = sb.execute1(ActivityStepActivity.this, hoursStepArr, dataManager.getMaxHourStepInOneDay(), Color.rgb(0, 190, 255)); 
					
		            lin.addView(view1);
		            index++;
		            refreshUIValue();
					}
			}
		});
		// Drags the slider layout horizontally and shows the step count of the hourly bar under
		// its left edge. The listener returns true for every event, ACTION_DOWN included, so the
		// following MOVE events keep arriving here.
		rel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getRawX();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                // Stores the offset between the finger and the layout's left margin so the
	                // slider does not jump to the finger. For example, touching at raw X 400 with
	                // a margin of 100 stores 300.
	                _xDelta = X - lParams.leftMargin;
	                break;
	            // Extra pointers are ignored, so a second finger does not reset the stored offset.
	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	                break;
	            case MotionEvent.ACTION_MOVE:
	                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                // Continuing the example, moving to raw X 1300 gives 1000, which is clamped to
	                // 950; positions left of the start clamp to 0.
	                int left = X - _xDelta;
	                if(left<0){
	                	left=0;
	                }
	                if(left>950){
	                	left=950;
	                }
	                layoutParams.leftMargin = left;
	                layoutParams.topMargin = 0;
	                layoutParams.rightMargin = -250;
	                layoutParams.bottomMargin = 0;
	                System.out.println("left:"+left);
	               
	                // The chart geometry is set on every move, ahead of the getColumnarX lookups
	                // below.
	                AChartUtil.setStartX(6);
		    		AChartUtil.setColumnarWidth(32);
		    		AChartUtil.setBarSpace(6);
		    		
		    		// show the step count of the hour bar the slider is over
		    		if( ( left<=AChartUtil.getColumnarX(1, "1")) & (left>AChartUtil.getColumnarX(1, "0")) ==true ){
		    			// Branch n, for n from 1 to 24, matches when left lies in the range from
		    			// getColumnarX(n,"0") exclusive to getColumnarX(n,"1") inclusive. It shows
		    			// hoursStepArr.get(n-1) truncated to an int. With an empty list the label
		    			// is left unchanged.
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(0).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(2, "1")) & (left>AChartUtil.getColumnarX(2, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(1).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(3, "1")) & (left>AChartUtil.getColumnarX(3, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(2).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(4, "1")) & (left>AChartUtil.getColumnarX(4, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(3).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(5, "1")) & (left>AChartUtil.getColumnarX(5, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(4).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(6, "1")) & (left>AChartUtil.getColumnarX(6, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(5).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(7, "1")) & (left>AChartUtil.getColumnarX(7, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(6).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(8, "1")) & (left>AChartUtil.getColumnarX(8, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(7).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(9, "1")) & (left>AChartUtil.getColumnarX(9, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(8).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(10, "1")) & (left>AChartUtil.getColumnarX(10, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(9).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(11, "1")) & (left>AChartUtil.getColumnarX(11, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(10).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(12, "1")) & (left>AChartUtil.getColumnarX(12, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(11).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(13, "1")) & (left>AChartUtil.getColumnarX(13, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(12).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(14, "1")) & (left>AChartUtil.getColumnarX(14, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(13).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(15, "1")) & (left>AChartUtil.getColumnarX(15, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(14).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(16, "1")) & (left>AChartUtil.getColumnarX(16, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(15).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(17, "1")) & (left>AChartUtil.getColumnarX(17, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(16).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(18, "1")) & (left>AChartUtil.getColumnarX(18, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(17).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(19, "1")) & (left>AChartUtil.getColumnarX(19, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(18).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(20, "1")) & (left>AChartUtil.getColumnarX(20, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(19).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(21, "1")) & (left>AChartUtil.getColumnarX(21, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(20).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(22, "1")) & (left>AChartUtil.getColumnarX(22, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(21).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(23, "1")) & (left>AChartUtil.getColumnarX(23, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(22).toString())));
		    			}
		    		}else if( ( left<=AChartUtil.getColumnarX(24, "1")) & (left>AChartUtil.getColumnarX(24, "0")) ==true ){
		    			if(hoursStepArr.size()>0){
		    			tv_info.setText(String.valueOf((int)Double.parseDouble(hoursStepArr.get(23).toString())));
		    			}   			
		    		}else{
		
		    			// A position outside every bar's range, such as a gap between bars, shows
		    			// 0.
		    			tv_info.setText("0");
		    			
		    		}

	                // The changed margins only take effect once the params are set back on the
	                // view.
	                v.setLayoutParams(layoutParams);
	                
	                
	                
	                break;
	            }
				return true;
			}
		});
		
		// Marks the on-screen back image as the exit path, then closes the screen.
		but_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				imgback_button_isclick = true;
				finish();
				
			}
		});
		
		// Each of the four detail buttons opens its own screen and finishes this one, so this
		// screen is not left beneath the new one.
		but_calo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityStepActivity.this, ActivityCaloriesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		but_dist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityStepActivity.this, ActivityDistanceActivity.class);
				startActivity(intent);
				finish();
			}
		});
		but_sleep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityStepActivity.this, SleepActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		but_activeTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityStepActivity.this, ActiveTimeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		}
	/**
	 * Loads the "obrozo" preferences, finds every view, applies the asset typeface to the labels,
	 * and creates the two date formats that refreshUIValue relies on.
	 */
	public void init(){
		share = super.getSharedPreferences("obrozo", MODE_PRIVATE);
		editor = share.edit();
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");
		circleImage = (ImageView) findViewById(R.id.circleImage);
		lin = (LinearLayout) findViewById(R.id.lin);
		but_next = (ImageView) findViewById(R.id.but_next);
		but_previs = (ImageView) findViewById(R.id.but_previs);
		but_back = (ImageView) findViewById(R.id.but_back);
        but_calo = (ImageView) findViewById(R.id.img_carlories);
        but_dist = (ImageView) findViewById(R.id.img_distance);
        but_sleep = (ImageView) findViewById(R.id.img_sleep);
        but_activeTime = (ImageView) findViewById(R.id.img_activity_time);
        rel = (RelativeLayout) findViewById(R.id.rel);
        tv_info = (TextView) findViewById(R.id.tv_info);
        
        
        dateTv = (TextView) findViewById(R.id.date_tv);
        dateTv.setTypeface(type);
        
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setTypeface(type);
        
        stepPercentTv = (TextView) findViewById(R.id.step_percent);
        stepPercentTv.setTypeface(type);
        
        dayTotalStepTv = (TextView) findViewById(R.id.day_total_step);
        dayTotalCaloTv = (TextView) findViewById(R.id.day_total_calo);
        
        dayTotalSleepTv = (TextView) findViewById(R.id.day_total_sleep);
        dayTotalActiveTv = (TextView) findViewById(R.id.day_total_active);
        dayTotalDistTv = (TextView) findViewById(R.id.day_total_dist);
        
        stepBottomTv = (TextView) findViewById(R.id.steps_bottom);
        caloBottomTv = (TextView) findViewById(R.id.calo_bottom);
        
        dayTotalDistTv.setTypeface(type);
        stepBottomTv.setTypeface(type);
        caloBottomTv.setTypeface(type);
        
        dayTotalStepTv.setTypeface(type);
        dayTotalCaloTv.setTypeface(type);
        
        dayTotalSleepTv.setTypeface(type);
        dayTotalActiveTv.setTypeface(type);
        
        zuoTv = (TextView) findViewById(R.id.zuo_tv);
        zhongTv = (TextView) findViewById(R.id.zhong_tv);
        youTv = (TextView) findViewById(R.id.you_tv);
        secondTimeTv = (TextView) findViewById(R.id.secondTime_tv);
        fouthTimeTv = (TextView) findViewById(R.id.fouthTime_tv);
        
        zuoTv.setTypeface(type);
        zhongTv.setTypeface(type);
        youTv.setTypeface(type);
        
        secondTimeTv.setTypeface(type);
        fouthTimeTv.setTypeface(type);
        
        // df renders the date label with padding spaces; format parses the stored dates.
        df = new SimpleDateFormat(" MMM dd ", Locale.getDefault());

		format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		hoursStepArr = new ArrayList<Double>();
		}
	
	/**
	 * Masks bmp to a 90-degree pie wedge that starts at the top: on a Canvas, 270 degrees is
	 * twelve o'clock and angles run clockwise. The wedge is drawn with the default opaque paint on
	 * a transparent bitmap. SRC_IN then keeps bmp's pixels only inside the wedge.
	 */
	public Bitmap getImageArc(Bitmap bmp) {
		 int width = bmp.getWidth();
		 int height = bmp.getHeight();   
		       
		 Bitmap output = Bitmap.createBitmap(width, height,   
		         Bitmap.Config.ARGB_8888);   
		 Canvas canvas = new Canvas(output);   
		       
		 Paint paint = new Paint();   
		 final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());   
		 final RectF rectF = new RectF(rect);   

		 canvas.drawArc(rectF, 270, 90, true, paint);   

		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   

		 canvas.drawBitmap(bmp, 0, 0, paint);   

		 return output;   
		
     }
	/**
	 * Draws progress_activity3 on a transparent canvas, rotated 90 degrees about the centre of
	 * bmp. SRC_ATOP then paints bmp only where that image has pixels. The result keeps the cap
	 * image's outline, with bmp drawn over it inside that outline.
	 */
	public Bitmap getImageEnd(Bitmap bmp) {
		 int width = bmp.getWidth();
		 int height = bmp.getHeight();   
		       
		 Bitmap output = Bitmap.createBitmap(width, height,   
		         Bitmap.Config.ARGB_8888);   
		 Canvas canvas = new Canvas(output);   
		       
		 Paint paint = new Paint();   
		 Bitmap img = BitmapFactory.decodeResource(getResources(),R.drawable.progress_activity3);
		 Matrix matrix = new Matrix();   
		 matrix.setRotate(90, bmp.getWidth()/2, bmp.getHeight()/2);   
		 canvas.drawBitmap(img, matrix, paint);  

		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));   

		 canvas.drawBitmap(bmp, 0, 0, paint);   

		 return output;   
		
   }
	/**
	 * Layers bmp2 over bmp1: bmp2 is drawn first, then DST_OVER puts bmp1 underneath. The output
	 * takes bmp1's size; every caller passes two pieces built from the same source bitmap, so the
	 * sizes match.
	 */
	public Bitmap addImage(Bitmap bmp1, Bitmap bmp2) {
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();

		canvas.drawBitmap(bmp2, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawBitmap(bmp1, 0, 0, paint);
		return output;

	}
	
	/**right：进度显示比率*/
	
	public Bitmap getImageArc(Bitmap bmp,float right){
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final RectF rectF = new RectF(rect);
		// The sweep runs clockwise from the top. For example, right 0.5 gives 180 degrees and
		// keeps the right half of the ring; 1 keeps the whole ring.
		float sweepAngle = 360*right;
		canvas.drawArc(rectF, 270, sweepAngle , true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return output;
		
	}
	
	/**
	 * Builds the cap for a ring of fraction right, rotated to 360*right-1 degrees, one degree
	 * short of the arc's end; for example, 0.5 gives 179. The compositing is the same as in the
	 * one-argument version.
	 */
	public Bitmap getImageEnd(Bitmap bmp,float right){
		 int width = bmp.getWidth();
		 int height = bmp.getHeight();   
		 Bitmap output = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);   
		 Canvas canvas = new Canvas(output);   
		 Paint paint = new Paint();   
		 Bitmap img = BitmapFactory.decodeResource(getResources(),R.drawable.progress_activity3);
		
		 Matrix matrix = new Matrix();   
		 matrix.setRotate(360*right-1, bmp.getWidth()/2, bmp.getHeight()/2);   
		 canvas.drawBitmap(img, matrix, paint);  

		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));   

		 canvas.drawBitmap(bmp, 0, 0, paint);   

		 return output; 
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 拦截home键
		System.out.println("onStart");
		// A new receiver is registered on each start, for ACTION_CLOSE_SYSTEM_DIALOGS and
		// ACTION_SCREEN_OFF. onStop unregisters it, so each registration is paired with one
		// visible period.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onStop() {
		System.out.println("onStop");
		// The null check covers a stop with no receiver yet assigned.
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
		super.onStop();
	}
	/**
	 * Frees the four ring bitmaps kept by drawCircle(float). Those fields are only set there, so
	 * this needs at least one earlier call. Each bitmap is checked so one already recycled is
	 * skipped.
	 */
	public void recle1(){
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
		// Removes the chart view and takes this screen out of ExitApplication's list, undoing the
		// addActivity call in onCreate. System.gc only requests a collection.
		lin.removeAllViews();
		System.gc();
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	/**
	 * Offset captured on ACTION_DOWN and reused by each ACTION_MOVE of the same drag.
	 */
	private int _xDelta;
	/**
	 * Set to true just before finishing through the hardware back key.
	 */
	boolean back_button_isclick = false;
	/**
	 * Set to true just before finishing through the on-screen back image.
	 */
	boolean imgback_button_isclick = false;

	
	/**
	 * The back key sets back_button_isclick and finishes the screen. Every key, back included,
	 * returns false, so none is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_button_isclick = true;
			finish();
		}
		return false;
	}
	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
	}
		

}
