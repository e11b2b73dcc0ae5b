/*
 * Shows one day's distance for a date picked from DataManager's list: an hourly bar chart, a ring
 * for progress toward the distance goal, and day totals for calories, distance, steps, active time
 * and sleep. onCreate binds views in init and wires handlers in setLinster. It then loads the
 * first date's hourly distances and calls refreshUIValue; the next and previous buttons move index
 * through dateArr and repeat that load. For index 0 the totals come from SharedPreferences, for
 * other days from DataManager. The ring masks a source drawable to a pie wedge and lays a rotated
 * end cap over it.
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
 * Turns off the lint warning for touch listeners that never call performClick, which covers the
 * drag listener on rel.
 */
@SuppressLint("ClickableViewAccessibility")
public class ActivityDistanceActivity extends CommonActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("activity onCreate","activity onCreate-----------");
		setContentView(R.layout.activity_distance_view);
		// init must run before setLinster, because the listeners are attached to views that init
		// looks up.
		init();
		ExitApplication.getInstance().addActivity(this);
		setLinster();
		// setLinster has already run, but that is fine because its handlers only read dataManager
		// when they fire.
		dataManager = new DataManager(this);
		dateArr = new ArrayList<String>();
		dateArr = dataManager.getDateArr();
		// This sleep text stays only when dateArr is empty; otherwise refreshUIValue overwrites
		// it.
		dayTotalSleepTv.setText(StateTracker.getSleep_time());
		
		// With no dates there is no chart and refreshUIValue is skipped, since it calls
		// dateArr.get(index); only the stored distance is shown.
		if (dateArr.size() > 0) {
			// index is still 0 here, so the first entry of dateArr is the day loaded.
			hoursDistanceArr = dataManager.getHourArr(dateArr.get(index),"distance");
			view = new SalesStackedBarChart().execute1(this, hoursDistanceArr,
					dataManager.getOneDayTotalDistance(), Color.rgb(40, 190, 30));
			lin.addView(view);
			refreshUIValue();
		}else{

			// Stored distance is in metres, since the metric branch prints it unchanged with "m".
			// With isunits true (the default), values under 1610 m, about one mile, show in yards
			// and larger ones in miles. Metric shows metres under 1000 and kilometres from 1000
			// up.
			if (share.getBoolean("isunits", true)){
				if(Double.parseDouble(share.getString("distance_value", "0"))<1610){
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd",share.getString("distance_value", "0")) + "yd");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi",share.getString("distance_value", "0")) + "mi");
				}
			}else{
				if(Double.parseDouble(share.getString("distance_value", "0"))<1000){
					dayTotalDistTv.setText(share.getString("distance_value", "0") + "m");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km",share.getString("distance_value", "0")) + "km");
				}
			}
		}
		Log.e("activity onCreate","activity onCreate end!!!!!!-----------");
	}
	
	
	/**
	 * Builds a ring with a fixed 90 degree sweep and the cap turned 90 degrees, then shows it. Its
	 * bitmaps are local, so recle1 does not recycle them.
	 */
	public void drawCircle(){
		Bitmap sourceBitmap =BitmapFactory.decodeResource( getResources(), R.drawable.progress_distance_1);
		Bitmap targetBitmapLeft = getImageArc(sourceBitmap);
		Bitmap end_iamge = getImageEnd(sourceBitmap);
		Bitmap ringBitmap = addImage(targetBitmapLeft, end_iamge);
		circleImage.setImageBitmap(ringBitmap);

	}
	
	/**
	 * Kept in a field, like the three bitmaps declared below, so recle1 can recycle them later.
	 */
	Bitmap sourceBitmapRight;
	/**
	 * right_f is the fraction of a full circle, 0 to 1, starting at the top and going clockwise:
	 * 0.75 sweeps 270 degrees and turns the cap to 269. All four bitmaps are built even for 0, but
	 * then the image is hidden instead of showing an empty ring.
	 */
	public void drawCircle(float right_f){
		
		sourceBitmapRight =BitmapFactory.decodeResource( getResources(), R.drawable.progress_distance_1);
		targetBitmapRight = getImageArc(sourceBitmapRight, right_f);
		endBitmapRight = getImageEnd(sourceBitmapRight, right_f);
		ringBitmapRight = addImage(targetBitmapRight, endBitmapRight);
		
		if(right_f==0){
			circleImage.setVisibility(View.GONE);
		}else{
			circleImage.setImageBitmap(ringBitmapRight);
			circleImage.setVisibility(View.VISIBLE);
		}
	}
	
	
	Bitmap targetBitmapRight,endBitmapRight,ringBitmapRight;
	/**
	 * Gap between the finger's raw X and the marker's left margin. It is set on ACTION_DOWN and
	 * subtracted on ACTION_MOVE so the marker does not jump to the finger.
	 */
	private int _xDelta;
	/**
	 * Fills every label for dateArr.get(index), so dateArr must not be empty. Callers set index
	 * first, and in the click handlers they load that day with getHourArr before calling.
	 */
	public void refreshUIValue(){
		// The goal is in the same units as the distance, 2200 if unset. It must parse as a
		// non-zero integer, because both branches divide by it.
		String distanceGoal=share.getString("total_distance", "2200");
		// Index 0 reads the live totals kept in SharedPreferences; any other index reads
		// DataManager's totals.
		if(index==0){
			dayTotalCaloTv.setText(share.getString("calories_value", "0")+"kcal");
			
			// Same unit choice as the empty-list branch in onCreate.
			if (share.getBoolean("isunits", true)){
				if(Double.parseDouble(share.getString("distance_value", "0"))<1610){
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd",share.getString("distance_value", "0")) + "yd");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi",share.getString("distance_value", "0")) + "mi");
				}
			}else{
				if(Double.parseDouble(share.getString("distance_value", "0"))<1000){
					dayTotalDistTv.setText(share.getString("distance_value", "0") + "m");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km",share.getString("distance_value", "0")) + "km");
				}
			}
			
			dayTotalStepTv.setText(share.getString("step_value", "0")+" Steps");
			dayTotalActiveTv.setText(share.getString("active_time", "0"));
			
			
			// Integer math: 1650 of 2200 gives 165000/2200 = 75, so the label reads 75% and the
			// ring gets 0.75. The division truncates, so 2199 shows 99%. distance_value must be a
			// whole number here, since Integer.valueOf rejects decimals.
			int percent=(100*Integer.valueOf(share.getString("distance_value", "0")))/Integer.parseInt(distanceGoal);
			if (percent>100) {
				percent = 100;
			}
			distancePercentTv.setText(new StringBuilder().append(percent).append("%").toString());
			
			drawCircle((float)(percent/100.0));
			
		}else{
			// The day's calories are truncated to a whole number before kcal is added.
			dayTotalCaloTv.setText((int)dataManager.getOneDayTotalCalories()+"kcal");
			
			if (share.getBoolean("isunits", true)){
				if(Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance()))<1610){
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd",String.valueOf(dataManager.getOneDayTotalDistance()))+"yd");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi",String.valueOf(dataManager.getOneDayTotalDistance()))+"mi");
				}
			}else{
				if(Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance()))<1000){
					// Under 1000 m the total is truncated, so 999.8 shows as 999m.
					dayTotalDistTv.setText((int) dataManager.getOneDayTotalDistance()+"m");
				}else{
					dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km",String.valueOf(dataManager.getOneDayTotalDistance()))+"km");
				}
			}
			
			dayTotalStepTv.setText((int) dataManager.getOneDayTotalStep()+" Steps");
			setActiveTime();
			// The cast applies to the total alone, before multiplying: 1650.7 becomes 1650, and
			// 1650*100/2200 = 75.
			int percent=(int)dataManager.getOneDayTotalDistance()*100/Integer.parseInt(distanceGoal);
			if (percent>100) {
				percent = 100;
			}
			distancePercentTv.setText(new StringBuilder().append(percent).append("%").toString());
			
			// This ratio is capped at 1 like the percentage label is, and it keeps the
			// fraction: 1650.7/2200 draws about 0.75 of the ring.
			drawCircle((float)Math.min(1, dataManager.getOneDayTotalDistance()/Integer.parseInt(distanceGoal)));
			
		}
		ArrayList<String> sleepTimeDateArr = dataManager.getSleepDBTimeArray();
		// With no sleep records the label reads 0h0m for every day, replacing the StateTracker
		// text set in onCreate.
		if(sleepTimeDateArr.size()==0){
			dayTotalSleepTv.setText(0+"h"+0+"m");
		}else{
			// calculateSleepTime, for the night that ended on the day on screen, must run before
			// getTotalEndTime, which gives minutes. Example: 455 becomes 7h35m.
			dataManager.calculateSleepTime(dateArr.get(index),null);
			int times= dataManager.getTotalEndTime();
			int h = times / 60;
			int m = times % 60;
			dayTotalSleepTv.setText(h+"h"+m+"m");
		}
		try {
			// dateArr entries are yyyy-MM-dd strings, reformatted as a month abbreviation and day
			// with spaces around them. On a ParseException the trace is printed and the old date
			// text stays.
			Date date= format.parse(dateArr.get(index));
			String dateStr=df.format(date);
			dateTv.setText(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * calculateActiveTime gives seconds per kind, as the /3600 and /60 below show. Each kind is
	 * rounded half up by adding 0.5 and truncating, then the two are summed: 1800.4 and 2999.6
	 * become 1800 and 3000, so 4800 s shows 1h20m.
	 */
	public void setActiveTime(){
		String date = dateArr.get(index);
		double walk_time_tatal = dataManager.calculateActiveTime(date,"walk");
		int walktime=(int)(walk_time_tatal+0.5);
		double run_time_tatal = dataManager.calculateActiveTime(date,"run");
		int runtime = (int)(run_time_tatal+0.5);
		
		dayTotalActiveTv.setText((walktime+runtime)/3600+"h"+((walktime+runtime)%3600)/60+"m");
	}
	
	 /**
	  * Wires day navigation, the chart marker drag and the links to sibling screens. Back and all
	  * the sibling links finish this activity.
	  */
	 public void setLinster(){
		 but_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// next moves toward index 0, the date loaded in onCreate; at 0 it only logs.
					if ((index - 1) < 0) {

						Log.e("", "no laster data----");
					} else {
						Log.e("display ",
								new StringBuilder().append(
										dateArr.get(index - 1)).append(
										"  data").toString());
						lin.removeAllViews();
						hoursDistanceArr = dataManager.getHourArr(
								dateArr.get(index - 1),"distance");
						view = new SalesStackedBarChart().execute1(
								ActivityDistanceActivity.this, hoursDistanceArr,
								dataManager.getOneDayTotalDistance(), Color.rgb(40, 190, 30));
						// index is lowered after the chart is built from index - 1 and before
						// refreshUIValue, which reads dateArr.get(index).
						index--;
						lin.addView(view);
						refreshUIValue();
						
					}
				}
			});
		 
		 but_previs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// previous moves to higher indices and stops at the last entry of dateArr.
					if ((index + 1) >= dateArr.size()) {

						Log.e("", "no more previous data----");
					} else {
						Log.e("display ",
								new StringBuilder().append(
										dateArr.get(index + 1)).append(
										"  data").toString());
						lin.removeAllViews();
						hoursDistanceArr = dataManager.getHourArr(
								dateArr.get(index + 1),"distance");
						view = new SalesStackedBarChart().execute1(
								ActivityDistanceActivity.this, hoursDistanceArr,
								dataManager.getOneDayTotalDistance(), Color.rgb(40, 190, 30));
						lin.addView(view);
						// index must be raised before refreshUIValue so the labels match the chart
						// just added.
						index++;
						refreshUIValue();
					}
				}
			});
		 
		 // Dragging the marker shows the value of the hourly bar beneath it
		 rel.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw X is relative to the screen, so the offset stays valid while the view
					// itself moves.
					final int X = (int) event.getRawX();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
								.getLayoutParams();
						// The offset is recorded once per press and reused by every MOVE of that
						// press.
						_xDelta = X - lParams.leftMargin;
						break;

					// Up and pointer events change nothing, but they still reach the return true
					// below.
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
								.getLayoutParams();

						// The margin is kept between 0 and 950 pixels, so a finger dragged past
						// either end pins the marker there.
						int distances_left = (X - _xDelta);
						if(distances_left<0)
							distances_left=0;
						if(distances_left>950)
							distances_left=950;
						// Only the margins change here; the view moves when these params are
						// applied at the end of the case.
						layoutParams.leftMargin = distances_left;
						layoutParams.topMargin = 0;
						layoutParams.rightMargin = -250;
						layoutParams.bottomMargin = 0;
						
						// The chart geometry is set on AChartUtil before every lookup, so
						// getColumnarX works from start 6, bar width 32 and spacing 6.
						AChartUtil.setStartX(6);
						AChartUtil.setColumnarWidth(32);
						AChartUtil.setBarSpace(6);

						// Bar n spans the range from getColumnarX(n, "0"), exclusive, to
						// getColumnarX(n, "1"), inclusive, and shows hoursDistanceArr entry n-1.
						// Values are cut to whole numbers.
						if (distances_left <= AChartUtil.getColumnarX(1, "1")
								& distances_left > AChartUtil.getColumnarX(1,
										"0")) {
							// Each branch checks only that the list is not empty. An empty list,
							// as before any day is loaded, leaves tv_info unchanged even over a
							// bar.
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder().append(
									(int) Double.parseDouble(hoursDistanceArr.get(0)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								2, "1")
								& distances_left > AChartUtil.getColumnarX(2,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(1)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								3, "1")
								& distances_left > AChartUtil.getColumnarX(3,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(2)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								4, "1")
								& distances_left > AChartUtil.getColumnarX(4,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(3)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								5, "1")
								& distances_left > AChartUtil.getColumnarX(5,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(4)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								6, "1")
								& distances_left > AChartUtil.getColumnarX(6,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(5)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								7, "1")
								& distances_left > AChartUtil.getColumnarX(7,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(6)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								8, "1")
								& distances_left > AChartUtil.getColumnarX(8,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(7)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								9, "1")
								& distances_left > AChartUtil.getColumnarX(9,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(8)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								10, "1")
								& distances_left > AChartUtil.getColumnarX(10,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(9)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								11, "1")
								& distances_left > AChartUtil.getColumnarX(11,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(10)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								12, "1")
								& distances_left > AChartUtil.getColumnarX(12,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(11)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								13, "1")
								& distances_left > AChartUtil.getColumnarX(13,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(12)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								14, "1")
								& distances_left > AChartUtil.getColumnarX(14,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(13)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								15, "1")
								& distances_left > AChartUtil.getColumnarX(15,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(14)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								16, "1")
								& distances_left > AChartUtil.getColumnarX(16,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(15)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								17, "1")
								& distances_left > AChartUtil.getColumnarX(17,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(16)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								18, "1")
								& distances_left > AChartUtil.getColumnarX(18,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(17)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								19, "1")
								& distances_left > AChartUtil.getColumnarX(19,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(18)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								20, "1")
								& distances_left > AChartUtil.getColumnarX(20,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int)  Double.parseDouble(hoursDistanceArr.get(19)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								21, "1")
								& distances_left > AChartUtil.getColumnarX(21,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(20)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								22, "1")
								& distances_left > AChartUtil.getColumnarX(22,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(21)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								23, "1")
								& distances_left > AChartUtil.getColumnarX(23,
										"0")) {
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(22)
											.toString())).toString());
							}
						} else if (distances_left <= AChartUtil.getColumnarX(
								24, "1")
								& distances_left > AChartUtil.getColumnarX(24,
										"0")) {
							
							if(hoursDistanceArr.size()>0){
							setTv_info(new StringBuilder()
									.append((int) Double.parseDouble(hoursDistanceArr.get(23)
											.toString())).toString());
							}
						}else {
							// Outside every bar, including the gap left of the first one, the
							// label is set to "0" directly, without the conversion setTv_info
							// applies.
							tv_info.setText("0");
						}

						// Applying the params triggers the layout pass that moves the marker.
						v.setLayoutParams(layoutParams);
						break;
					}

					// Returning true claims the gesture, so MOVE events keep arriving after DOWN.
					return true;
				}
			});
		 
		 but_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set just before finish; Back from the hardware key sets
				// back_button_isclick instead.
				imgback_button_isclick = true;
				finish();
			}
		});
		 
		 but_calo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each sibling link starts the other screen and finishes this one, so switching
				// screens does not pile copies on the back stack.
				Intent intent = new Intent(ActivityDistanceActivity.this,
						ActivityCaloriesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		 
		 but_step.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDistanceActivity.this,
							ActivityStepActivity.class);
					startActivity(intent);
					finish();
				}
			});
		 
		 but_sleep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDistanceActivity.this,
							SleepActivity.class);
					startActivity(intent);
					finish();
				}
			});
		 
		 but_activeTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDistanceActivity.this,
							ActiveTimeActivity.class);
					startActivity(intent);
					finish();
				}
			});
	 }
	 
	 /**
	  * Hourly values are metres: imperial mode converts them to yards without adding a unit, and
	  * metric shows the number as given.
	  */
	 public void setTv_info(String value) {
			if (share.getBoolean("isunits", true)){
				
				tv_info.setText(PaserUtil.convertToDisplayUnit("yd", value));
			}else
				tv_info.setText(value);
		}

	/**
	 * Must run right after setContentView, since every lookup reads that layout. Every preference
	 * this screen reads comes from the private file obrozo.
	 */
	public void init() {
		share = super.getSharedPreferences("obrozo", MODE_PRIVATE);
		editor = share.edit();
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");
		circleImage = (ImageView) findViewById(R.id.circleImage);
		lin = (LinearLayout) findViewById(R.id.lin);
		but_next = (ImageView) findViewById(R.id.but_next);
		but_previs = (ImageView) findViewById(R.id.but_previs);
		
		but_back = (ImageView) findViewById(R.id.but_back);
		but_calo = (ImageView) findViewById(R.id.img_calories);
		but_step = (ImageView) findViewById(R.id.img_steps);
		but_sleep = (ImageView) findViewById(R.id.img_sleep);
		but_activeTime = (ImageView) findViewById(R.id.img_activity_time);
		rel = (RelativeLayout) findViewById(R.id.rel);
		
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		dateTv=(TextView) findViewById(R.id.date_tv);
		dateTv.setTypeface(fontFace);
		
		titleTv=(TextView) findViewById(R.id.title_tv);
		titleTv.setTypeface(fontFace);
		
		distancePercentTv=(TextView) findViewById(R.id.distance_percent);
		distancePercentTv.setTypeface(fontFace);
		
		dayTotalStepTv=(TextView) findViewById(R.id.day_total_step);
		dayTotalCaloTv=(TextView) findViewById(R.id.day_total_calo);
		dayTotalSleepTv=(TextView) findViewById(R.id.day_total_sleep);
		dayTotalActiveTv=(TextView) findViewById(R.id.day_total_active);
		dayTotalDistTv=(TextView) findViewById(R.id.day_total_dist);
		stepBottomTv=(TextView) findViewById(R.id.steps_bottom);
		caloBottomTv=(TextView) findViewById(R.id.calo_bottom);
		
		dayTotalDistTv.setTypeface(fontFace);
		stepBottomTv.setTypeface(fontFace);
		caloBottomTv.setTypeface(fontFace);
		
		dayTotalStepTv.setTypeface(fontFace);
		dayTotalCaloTv.setTypeface(fontFace);
		dayTotalSleepTv.setTypeface(fontFace);
		dayTotalActiveTv.setTypeface(fontFace);
		
		
		
		zuoTv=(TextView) findViewById(R.id.zuo_tv);
		zhongTv=(TextView) findViewById(R.id.zhong_tv);
		youTv=(TextView) findViewById(R.id.you_tv);
		
		secondTimeTv=(TextView) findViewById(R.id.secondTime_tv);
		fouthTimeTv=(TextView) findViewById(R.id.fouthTime_tv);
		secondTimeTv.setTypeface(fontFace);
		fouthTimeTv.setTypeface(fontFace);
		zuoTv.setTypeface(fontFace);
		zhongTv.setTypeface(fontFace);
		youTv.setTypeface(fontFace);

		// df turns a date into a month abbreviation and day for the header, and format parses the
		// yyyy-MM-dd keys in dateArr; both use the device locale.
		df = new SimpleDateFormat(" MMM dd ", Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		// Starts empty, so the touch handler has a list before any day is loaded.
		hoursDistanceArr = new ArrayList<Double>();
	}
	
	/**
	 * Draws a filled 90 degree pie wedge from the top onto a transparent bitmap the size of the
	 * source. Canvas angle 270 is 12 o'clock, since 0 is the 3 o'clock side. SRC_IN then keeps
	 * source pixels only inside the wedge.
	 */
	public Bitmap getImageArc(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		canvas.drawArc(rectF, 270, 90, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/**
	 * Draws the cap drawable turned 90 degrees about the source's centre. SRC_ATOP then paints the
	 * source only where the cap is opaque, so the cap takes the ring's colours at that spot.
	 */
	public Bitmap getImageEnd(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Bitmap capBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.progress_activity3);
		Matrix matrix = new Matrix();
		matrix.setRotate(90, bitmap.getWidth()/2, bitmap.getHeight()/2);
		canvas.drawBitmap(capBitmap, matrix, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;

	}
	
	/**
	 * bitmap2 is drawn first and DST_OVER slips bitmap1 beneath it, so the cap sits on top of the
	 * arc. The result has bitmap1's size.
	 */
	public Bitmap addImage(Bitmap bitmap1, Bitmap bitmap2){
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap2, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawBitmap(bitmap1, 0, 0, paint);
		
		return out;
	}
	
	/**
	 * Like the fixed version, but the sweep is angle times 360: 0.25 gives 90 degrees and 1 the
	 * full ring.
	 */
	public Bitmap getImageArc(Bitmap bitmap, float angle) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		canvas.drawArc(rectF, 270, angle*360, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/**
	 * The cap turns to angle*360 minus one degree, so for 0.5 it sits at 179 degrees, one degree
	 * short of the arc's end.
	 */
	public Bitmap getImageEnd(Bitmap bitmap, float angle){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Bitmap capBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.progress_activity3);
		Matrix matrix = new Matrix();
		matrix.setRotate(angle*360-1, bitmap.getWidth()/2, bitmap.getHeight()/2);
		canvas.drawBitmap(capBitmap, matrix, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;

	}
	
	TextView dateTv;
	TextView distancePercentTv;
	TextView dayTotalStepTv;
	TextView dayTotalCaloTv;
	TextView dayTotalSleepTv;
	TextView dayTotalActiveTv;
	TextView dayTotalDistTv;
	TextView stepBottomTv;
	TextView caloBottomTv;
	TextView titleTv;
	
	TextView zuoTv,zhongTv,youTv;
	TextView secondTimeTv,fouthTimeTv;
	
	SharedPreferences share;
	SharedPreferences.Editor editor;
	/**
	 * Position in dateArr of the day on screen; 0 is the day shown at start, next lowers it and
	 * previous raises it.
	 */
	int index = 0;
	private DataManager dataManager;
	ArrayList<String> dateArr;
	DateFormat df;
	SimpleDateFormat format;
	/**
	 * Set when the hardware Back key is pressed, just before finish.
	 */
	boolean back_button_isclick = false;
	private LinearLayout lin;

	private View view;
	/**
	 * Hourly distances of the loaded day; the touch handler reads them by position 0 to 23 and
	 * parses each through toString.
	 */
	ArrayList<Double> hoursDistanceArr;
	boolean imgback_button_isclick = false;
	private TextView tv_info;
	private RelativeLayout rel;
	private ImageView but_back;
	private ImageView but_calo;
	private ImageView but_step;
	private ImageView but_sleep;
	private ImageView but_next;
	private ImageView but_previs;
	private ImageView but_activeTime;
	private ImageView circleImage;
	ImageView circleImageRight;
	
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
		// A new receiver is registered in each onStart and removed in onStop, so registrations
		// stay paired across start and stop cycles.
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(this.mHomeKeyBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		if (mHomeKeyBroadcastReceiver!=null){
			unregisterReceiver(this.mHomeKeyBroadcastReceiver);
		}
		
		
		super.onStop();
	}
	
	
	/**
	 * Recycles the four bitmaps kept by drawCircle(float). That method must have run first, since
	 * the fields start null, and the ring shown in circleImage must not be drawn after this.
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
		// Removes the chart view before the activity goes and requests a garbage collection, which
		// System.gc only hints at.
		lin.removeAllViews();
		System.gc();
		
		// Drops this screen from ExitApplication's list, pairing the add in onCreate.
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// BACK key pressed
			back_button_isclick = true;
			finish();
		}
		// false is returned for every key, including Back after finish has been called.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
		
}
