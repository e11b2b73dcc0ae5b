/*
 * Shows the heart page: three LinearLayout containers from heart_view each get one achartengine
 * chart view built in onCreate. Two of them are bubble charts from fixed seven-point series, and
 * one is a chart from a fixed twelve-value array. init must run before setLinster because the back
 * image listener is attached to the view that init looks up. A home-key receiver is registered in
 * onStart and unregistered in onStop. The activity joins ExitApplication on create and leaves it
 * on destroy.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrozo.seagull.R;
import com.obrozo.util.AverageTemperatureChart;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.ProjectStatusBubbleChart;

import org.achartengine.model.XYValueSeries;

/**
 * 心率页面
 */
public class HeartActivity extends CommonActivity {
	private LinearLayout lin1;
	private LinearLayout lin2;
	private LinearLayout lin;
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_view);
		init();
		// Runs after init; calling it first would hit a null backIv.
		setLinster();
		/**
		 * 将当前activity添加到ExitApplication中
		 */
		ExitApplication.getInstance().addActivity(this);
		
		newTicketSeries = new XYValueSeries("");
		// Each point is (x, y, value) with x running 1 to 7 and the same third value 12, so only y
		// differs between points.
		newTicketSeries.add(1, 5, 12);
		newTicketSeries.add(2, 8, 12);
		newTicketSeries.add(3, 3, 12);
		newTicketSeries.add(4, 9, 12);
		newTicketSeries.add(5, 6, 12);
		newTicketSeries.add(6, 4, 12);
		newTicketSeries.add(7, 7, 12);
		view = new ProjectStatusBubbleChart().execute1(this, newTicketSeries);
		lin.addView(view);
		
		highValues = new double[] { 12.3, 12.5, 13.8, 16.8, 20.4, 24.4, 26.4,
				26.1, 23.6, 20.3, 17.2, 13.9 };
		
		// The twelve fixed values go to the chart builder, and the view it returns fills lin1.
		view1 = new AverageTemperatureChart().execute1(this, highValues);
		lin1.addView(view1);
		newTicketSeries1 = new XYValueSeries("");
		newTicketSeries1.add(1, 5, 12);
		newTicketSeries1.add(2, 8, 12);
		newTicketSeries1.add(3, 3, 12);
		newTicketSeries1.add(4, 9, 12);
		newTicketSeries1.add(5, 6, 12);
		newTicketSeries1.add(6, 4, 12);
		newTicketSeries1.add(7, 7, 12);
		view2 = new ProjectStatusBubbleChart().execute1(this, newTicketSeries1);
		lin2.addView(view2);
		
	}
	private View view;
	private View view1;
	private View view2;
	private XYValueSeries newTicketSeries;
	private XYValueSeries newTicketSeries1;
	
	private double[] highValues ;
	ImageView backIv;

	public void setLinster() {
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imgback_button_isclick = true;
				finish();
			}
		});
	}

	public void init() {
		lin = (LinearLayout) findViewById(R.id.lin);
		lin1 = (LinearLayout) findViewById(R.id.lin1);
		lin2 = (LinearLayout) findViewById(R.id.lin2);
		backIv = (ImageView) findViewById(R.id.but_back);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Following code was to register the HomeKeyBroadcastReceiver
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		// A new receiver is built on every start, so the instance onStop unregisters is always the
		// one registered here.
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		// unregister the HomeKeyBroadcastReceiver
		if (mHomeKeyBroadcastReceiver != null)
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the chart views from their containers before the activity is torn down.
		lin.removeAllViews();
		lin1.removeAllViews();
		lin2.removeAllViews();
		System.gc();
		/**
		 * 从ExitApplication中移除当前activity
		 */
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	boolean back_button_isclick = false;
	boolean imgback_button_isclick = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, so the event is reported as unhandled; only the back key also
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_button_isclick = true;
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
